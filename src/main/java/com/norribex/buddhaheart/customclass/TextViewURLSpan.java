/*
 * A clickable text span that draws its text in a fixed orange-red without underline and, when
 * tapped, opens its URL in the app's web view through GotoUtils.
 */
package com.norribex.buddhaheart.customclass;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.StringUtils;

public class TextViewURLSpan extends ClickableSpan {

	private Activity activity;
	private String url;


	/**
	 * The context is cast to Activity, so the span must be built with an Activity.
	 */
	public TextViewURLSpan(Context context,String url) {
		this.activity = (Activity)context;
		this.url = url;
	}
	@Override
	public void updateDrawState(TextPaint ds) {
		int parseColor = Color.parseColor("#eb7350");
		// 默认情况是会改变字体颜色的,这样设置就可以了
		ds.setColor(parseColor);
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {

		// The highlight is cleared first so the tap does not flash the selection color.
		avoidHintColor(widget);
		// 进行网页跳转
		if(!StringUtils.isNull(url)){
			GotoUtils.openWebview(activity, url, true);
		}

	}

	/**
	 * 避免点击的时候高亮原色出现.
	 */
	private void avoidHintColor(View widget) {
		if (widget instanceof TextView) {
			((TextView) widget).setHighlightColor(activity.getResources()
					.getColor(android.R.color.transparent));
		}
	}
}
