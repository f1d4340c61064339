/* Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): the platform registry. */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

/**
 * Knows the four platforms the app shares to (QQ, QZone, Wechat, WechatMoments), one instance each.
 */
public class ShareSDK {
	private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	private ShareSDK() {
	}

	/**
	 * Nothing to set up: there is no share cloud.
	 */
	public static void initSDK(Context context, String appKey) {
	}

	/**
	 * The platform of that name, or null for an unknown name.
	 */
	public static Platform getPlatform(String name) {
		synchronized (PLATFORMS) {
			Platform platform = PLATFORMS.get(name);
			if (platform == null) {
				if (QQ.NAME.equals(name)) {
					platform = new QQ();
				} else if (QZone.NAME.equals(name)) {
					platform = new QZone();
				} else if (Wechat.NAME.equals(name)) {
					platform = new Wechat();
				} else if (WechatMoments.NAME.equals(name)) {
					platform = new WechatMoments();
				} else {
					return null;
				}
				PLATFORMS.put(name, platform);
			}
			return platform;
		}
	}
}
