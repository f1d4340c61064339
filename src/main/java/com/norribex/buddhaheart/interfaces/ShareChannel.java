/*
 * Int codes for four share targets on WeChat and QQ; the values are not consecutive.
 */
package com.norribex.buddhaheart.interfaces;

public interface ShareChannel {

	public static final int WEIXIN_CICLE = 1;
	public static final int WEIXIN_FRIEND = 2;
	public static final int QQ_ZONE = 5;
	public static final int QQ_FRIEND = 6;
}
