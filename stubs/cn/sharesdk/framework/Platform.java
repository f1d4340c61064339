/* Stand-in for ShareSDK (cn.sharesdk.framework.Platform): one share target. */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * A share target with no cloud behind it: share(params) takes the share over (kept as getLastShareParams()) and
 * reports onComplete to the listener on the main thread; for the WeChat platforms it reports onError while the
 * WeChat stand-in says WeChat isn't installed (support API 0).
 */
public class Platform {
	/** ShareParams.setShareType: a web page card. */
	public static final int SHARE_WEBPAGE = 4;
	/** The action code reported for a share. */
	private static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;
	private ShareParams lastShareParams;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		lastShareParams = params;
		final PlatformActionListener l = listener;
		final boolean noWeChat = name.startsWith("Wechat") && WXAPIFactory.createWXAPI(null, null).getWXAppSupportAPI() == 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null && noWeChat) {
					l.onError(Platform.this, ACTION_SHARE, new IllegalStateException("WeChat is not installed"));
				} else if (l != null) {
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	/**
	 * The params of the last share(), or null.
	 */
	public ShareParams getLastShareParams() {
		return lastShareParams;
	}

	/**
	 * What is shared: texts, links, image and the share type.
	 */
	public static class ShareParams {
		private String title;
		private String titleUrl;
		private String text;
		private String imageUrl;
		private String url;
		private String imagePath;
		private String musicUrl;
		private int shareType;

		public ShareParams() {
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

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setMusicUrl(String musicUrl) {
			this.musicUrl = musicUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public String getTitle() {
			return title;
		}

		public String getTitleUrl() {
			return titleUrl;
		}

		public String getText() {
			return text;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getUrl() {
			return url;
		}

		public String getMusicUrl() {
			return musicUrl;
		}

		public int getShareType() {
			return shareType;
		}
	}
}
