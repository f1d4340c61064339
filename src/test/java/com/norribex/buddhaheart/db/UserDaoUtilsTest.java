package com.norribex.buddhaheart.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The device's store of logged-in users, used as the login, logout and start screens use it. */
@RunWith(RobolectricTestRunner.class)
public class UserDaoUtilsTest {

	@After
	public void drop() {
		ReflectionHelpers.setStaticField(UserDaoUtils.class, "userDaoUtils", null);
	}

	/**
	 * A first login is stored and read back as the last user after the app starts again; logging out updates it
	 * by norribexID; another account logging in on the device takes the last user's record.
	 */
	@Test
	public void lastUserIsSavedReadBackAndUpdatedByNorribexID() {
		assertNull(reopen().getLastCurrentUser());
		CurrentUser u = new CurrentUser();
		u.setNorribexID("101");
		u.setLoginName("13800000001");
		u.setPassword("secret1");
		u.setUserLoginID("7");
		u.setSecretKey("k1");
		u.setLoginState(1);
		u.setVersionCode(3);
		reopen().saveCurrentUser(u, "101");

		UserDaoUtils store = reopen();
		CurrentUser last = store.getLastCurrentUser();
		assertEquals("101|13800000001|secret1|7|k1|1|3", row(last));
		last = store.getCurrentUserById("101");
		last.setLoginState(0);
		store.updateCurrentUser(last);
		assertEquals("101|13800000001|secret1|7|k1|0|3", row(reopen().getLastCurrentUser()));

		last = reopen().getLastCurrentUser();
		last.setNorribexID("202");
		last.setLoginName("13900000002");
		last.setSecretKey("k2");
		last.setLoginState(1);
		reopen().saveCurrentUser(last, "202");
		store = reopen();
		assertEquals("202|13900000002|secret1|7|k2|1|3", row(store.getLastCurrentUser()));
		assertEquals(1, store.loadAllCurrentUser().size());
		assertNull(store.getCurrentUserById("101"));
	}

	/** A new instance, reading currentUser.db as the next start of the app does. */
	private static UserDaoUtils reopen() {
		ReflectionHelpers.setStaticField(UserDaoUtils.class, "userDaoUtils", null);
		return UserDaoUtils.getInstance(RuntimeEnvironment.getApplication());
	}

	private static String row(CurrentUser u) {
		return u.getNorribexID() + "|" + u.getLoginName() + "|" + u.getPassword() + "|" + u.getUserLoginID() + "|"
				+ u.getSecretKey() + "|" + u.getLoginState() + "|" + u.getVersionCode();
	}
}
