/* Stand-in for ShareSDK's onekeyshare (cn.sharesdk.onekeyshare.OnekeyShare): the share sheet. */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * show() lists the platforms not hidden (then the custom entries) in a plain AlertDialog. Choosing a platform fills
 * its ShareParams from the setters here, runs the customize callback and Platform.share, whose outcome goes to the
 * callback; choosing a custom entry runs its click listener.
 */
public class OnekeyShare {
	private static final String[] PLATFORMS = { Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME };
	private static final String[] LABELS = { "微信好友", "微信朋友圈", "QQ", "QQ空间" };

	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	/**
	 * Stored but never read here, unlike ShareSDK's OnekeyShare, where silent shares at once
	 * without showing its edit page; this sheet has no edit page, so choosing a platform always
	 * shares directly.
	 */
	private boolean silent;
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;
	private final Set<String> hidden = new HashSet<String>();
	private final List<String> customLabels = new ArrayList<String>();
	private final List<View.OnClickListener> customListeners = new ArrayList<View.OnClickListener>();
	private AlertDialog dialog;

	public OnekeyShare() {
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void addHiddenPlatform(String platform) {
		hidden.add(platform);
	}

	/**
	 * Adds an entry after the platforms (the logo is not shown: the list is text only).
	 */
	public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
		customLabels.add(label);
		customListeners.add(listener);
	}

	public void show(Context context) {
		final List<String> names = new ArrayList<String>();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < PLATFORMS.length; i++) {
			if (!hidden.contains(PLATFORMS[i])) {
				names.add(PLATFORMS[i]);
				labels.add(LABELS[i]);
			}
		}
		labels.addAll(customLabels);
		dialog = new AlertDialog.Builder(context).setTitle("分享到")
				.setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (which < names.size()) {
							share(ShareSDK.getPlatform(names.get(which)));
						} else {
							View.OnClickListener l = customListeners.get(which - names.size());
							if (l != null) {
								l.onClick(dialog.getListView());
							}
						}
					}
				}).setNegativeButton("取消", null).create();
		dialog.show();
	}

	/**
	 * Closes the share sheet.
	 */
	public void finish() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void share(Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setTitleUrl(titleUrl);
		params.setText(text);
		params.setImageUrl(imageUrl);
		params.setUrl(url);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		platform.setPlatformActionListener(callback);
		platform.share(params);
	}
}
