/*
 * Linear search by equals; a null or empty array or a null target returns false.
 */
package com.norribex.ptx.utils;

public class ArrayUtils {

	public static boolean contains(String[] data,String target) {
		boolean flag = false;
		if(data != null && data.length != 0 && target != null) {
			for(int i=0;i<data.length;i++) {
				if(target.equals(data[i])) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
}
