package com.norribex.ptx.utils;

/**
 * String helpers of the good-article list.
 */
public class MyStringUtils {

	/**
	 * Full-width characters to half-width (the ideographic space becomes a space, ！..～ become
	 * !..~), so titles with mixed width break lines evenly.
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}
