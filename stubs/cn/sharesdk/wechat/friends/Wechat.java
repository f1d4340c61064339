/* Stand-in for ShareSDK (cn.sharesdk.wechat.friends.Wechat): the Wechat share platform. */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * The Wechat platform (see Platform).
 */
public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat() {
		super(NAME);
	}
}
