/* Stand-in for ShareSDK's helper library (m.framework.utils.Utils): the one text check the app uses. */
package m.framework.utils;

/**
 * Text helpers.
 */
public class Utils {

	private Utils() {
	}

	/**
	 * True for null or "".
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
