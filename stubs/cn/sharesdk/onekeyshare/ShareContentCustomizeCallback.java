/* Stand-in for ShareSDK's onekeyshare (cn.sharesdk.onekeyshare.ShareContentCustomizeCallback). */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * Lets the app adjust the params for the chosen platform before OnekeyShare shares them.
 */
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
