package com.norribex.buddhaheart.utils;

/**
 * Memory the app's VM holds now, as text (for the log).
 */
public class MemoryUtils {

	public static String getTotalMemory() {
		return MyFileUtils.countSize(Runtime.getRuntime().totalMemory());
	}
}
