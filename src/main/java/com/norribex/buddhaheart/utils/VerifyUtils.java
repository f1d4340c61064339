package com.norribex.buddhaheart.utils;

/**
 * Input checks of the forms.
 */
public class VerifyUtils {

	/**
	 * A Chinese mobile number: 11 digits starting with 1.
	 */
	public static boolean phoneIsOk(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/**
	 * Whether the whole text is digits (an empty text is not).
	 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("\\d+");
	}
}
