package com.norribex.buddhaheart.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import com.norribex.foyue.AppHarness;

import backend.MessageApi;

/** The rules of the small utilities the jobs rest on: request URLs and params, MD5, input checks, dates. */
public class UtilsRulesTest extends AppHarness {

	/**
	 * Each URL builder names a host and port the backend answers on, and the params JSON (Chinese text and the
	 * characters a query gives meaning to) arrives as sent, through ConnectionSend as the feedback screen sends it.
	 */
	@Test
	public void paramsArriveIntactOnTheHostOfEveryBuilder() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("projectID", "15");
		p.put("senderID", signUp("13800000001", "secret1"));
		p.put("content", "南无阿弥陀佛 a&b=c+d%20?e/f");
		p.put("contactWay", "x+y=1&z");
		String m = "msgAddSuggestion.do", json = JsonUtils.getJson(p);
		String[] urls = { JsonUtils.getPtxUrl(m, json), JsonUtils.getMemberUrl(m, json), JsonUtils.getMsgUrl(m, json),
				JsonUtils.getAppCenterURL(m, json), JsonUtils.getBillUrl(m, json) };
		List<MessageApi.Suggestion> got = backend.messages.suggestions;
		for (int i = 0; i < urls.length; i++) {
			assertTrue(urls[i], send(urls[i]).getInt("result") > 0);
			assertEquals(p.get("content"), got.get(i).content);
			assertEquals(p.get("contactWay"), got.get(i).contactWay);
		}
	}

	/** The password digest (lower-case hex, leading zeros kept) and the checks of mobile numbers and digit texts. */
	@Test
	public void md5AndInputChecks() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.addCode("abc"));
		assertEquals("cf84fab807cc714ead54b8f122ff2e99", MD5Utils.addCode("南无阿弥陀佛"));

		assertTrue(VerifyUtils.phoneIsOk("13800000001"));
		for (String bad : new String[] { null, "1380000000", "138000000012", "23800000001", "1380000000a" }) {
			assertFalse(bad, VerifyUtils.phoneIsOk(bad));
		}
		assertTrue(VerifyUtils.isNumeric("007"));
		for (String bad : new String[] { null, "", "1a", "-1", "１２" }) {
			assertFalse(bad, VerifyUtils.isNumeric(bad));
		}
	}

	/** Server dates shown in the screens' formats (a bad text as given), and the end of a time-limited activity. */
	@Test
	public void dateFormatsAndExpiry() {
		String t = "2016-03-05 08:07:09", f = FormatUtils.STANDARD_TIME_FORMAT;
		assertEquals("2016年3月5日 8点", FormatUtils.formatTime(t, f, "yyyy年M月d日 H点"));
		assertEquals("2016年03月05日 08点", FormatUtils.formatTime(t, f, "yyyy年MM月dd日 HH点"));
		assertEquals("不详", FormatUtils.formatTime("不详", f, "yyyy年M月d日"));

		assertTrue(FormatUtils.isExpire("2016-03-05 08:07:09", "2016-03-05 08:07:10"));
		assertFalse(FormatUtils.isExpire("2016-03-05 08:07:09", "2016-03-05 08:07:08"));
		assertFalse(FormatUtils.isExpire("", "2016-03-05 08:07:10"));
	}

	/** Runs the request as the app's thread would, then delivers its reply on the main looper. */
	private JSONObject send(String url) {
		final JSONObject[] reply = new JSONObject[1];
		ConnectionSend c = new ConnectionSend(url);
		c.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			@Override
			public void onReturnJson(JSONObject json) {
				reply[0] = json;
			}
		});
		c.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(url, reply[0]);
		return reply[0];
	}
}
