/*
 * A WebView that adds a 3 dp horizontal ProgressBar as its own child and drives it from
 * onProgressChanged. The bar uses the positioned LayoutParams WebView inherits from
 * AbsoluteLayout, and onScrollChanged moves it with the scroll so it stays at the visible top.
 */
package com.norribex.ptx.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的网页控件，加载完成后进度条隐藏。
 */
public class ProgressWebView extends WebView {
	private ProgressBar progressbar;

	public ProgressWebView(Context context) {
		super(context);
		init(context);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		// x and y of 0 place the bar at the top left of the content.
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
		// ClipDrawable reveals the orange fill from the left in proportion to its level, which
		// ProgressBar sets from the progress value.
		ClipDrawable progress = new ClipDrawable(new ColorDrawable(Color.parseColor("#f0a22e")), Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		LayerDrawable layers = new LayerDrawable(new android.graphics.drawable.Drawable[] {
				new ColorDrawable(Color.TRANSPARENT), progress });
		// These IDs tell ProgressBar which layer is the track and which one to clip; without them
		// the fill would not follow setProgress.
		layers.setId(0, android.R.id.background);
		layers.setId(1, android.R.id.progress);
		progressbar.setProgressDrawable(layers);
		progressbar.setMax(100);
		addView(progressbar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100; the next load, which reports values below 100, shows it
				// again.
				if (newProgress >= 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					if (progressbar.getVisibility() == View.GONE) {
						progressbar.setVisibility(View.VISIBLE);
					}
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 进度条跟着页面顶部
		LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
		// Example: after scrolling down 500 px, the bar moves to y 500, the current top edge of
		// the visible page.
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
