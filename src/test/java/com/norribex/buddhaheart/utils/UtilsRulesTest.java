package com.norribex.buddhaheart.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.norribex.foyue.AppHarness;

/** The rules of the small utilities the jobs rest on: MD5, input checks, dates. */
public class UtilsRulesTest extends AppHarness {

	/** The password digest (lower-case hex, leading zeros kept) and the check of digit texts. */
	@Test
	public void md5AndInputChecks() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.addCode("abc"));
		assertEquals("cf84fab807cc714ead54b8f122ff2e99", MD5Utils.addCode("南无阿弥陀佛"));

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
}
