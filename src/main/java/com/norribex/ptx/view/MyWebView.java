/*
 * A WebView whose own WebChromeClient watches page titles and reports those that contain a known
 * error word through OnReceiveTitleError. Both constructors install this client, so setting
 * another chrome client later stops the check.
 */
package com.norribex.ptx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页控件：收到的网页标题表明加载出错（如404、500、找不到网页）时，通过OnReceiveTitleError告知页面。
 */
public class MyWebView extends WebView {
	/** 出错页面标题里常见的文字 */
	private static final String[] ERROR_TITLES = { "404", "500", "502", "503", "Error", "error",
			"找不到网页", "网页无法打开", "无法访问" };

	private OnReceiveTitleError onReceiveTitleError;

	public MyWebView(Context context) {
		super(context);
		init();
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// super runs first in every case; the title is only checked when a listener is
				// set.
				if (title != null && onReceiveTitleError != null && isErrorTitle(title)) {
					onReceiveTitleError.onReceivedTitle(title);
				}
			}
		});
	}

	/**
	 * A plain, case-sensitive substring match: "Page Error" matches, "ERROR" does not, and any
	 * title that merely contains "500" also matches.
	 */
	private static boolean isErrorTitle(String title) {
		for (int i = 0; i < ERROR_TITLES.length; i++) {
			if (title.contains(ERROR_TITLES[i])) {
				return true;
			}
		}
		return false;
	}

	public void setOnReceiveTitleError(OnReceiveTitleError onReceiveTitleError) {
		this.onReceiveTitleError = onReceiveTitleError;
	}

	/**
	 * 收到出错标题的回调
	 */
	public interface OnReceiveTitleError {
		void onReceivedTitle(String title);
	}
}
