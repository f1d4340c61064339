/*
 * Horizontal layout that inflates two text views and splits a name between them. Up to nine
 * characters fill the right view, and any overflow goes to the left view.
 */
package com.norribex.buddhaheart.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.foyue.R;

public class BuddhaNameTextView extends LinearLayout {
	
	private LayoutParams lp; 
	private TextView tv_left,tv_right;
	/**
	 * Number of characters shown in the right view before the rest spills into the left view.
	 */
	private int maxShow = 9; // 最多显示字符数
	Context context;

	public BuddhaNameTextView(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	public BuddhaNameTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}


	private void init(Context context) {
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		setOrientation(HORIZONTAL);
		View view = LayoutInflater.from(context).inflate(R.layout.buddha_meaning, null);
		tv_left = (TextView) view.findViewById(R.id.tv_left_buddha_meaning);
		tv_right = (TextView) view.findViewById(R.id.tv_right_buddha_meaning);
		addView(view);
	}
	
	public void setNameView(String buddhaName) {
		// Both views are cleared first, so a null name leaves them empty rather than keeping old
		// text.
		tv_left.setText("");
		tv_right.setText("");
		if (buddhaName != null) {
			int len = buddhaName.length();
			if (len > 0) {
				if (len <= maxShow) {
					tv_left.setText("");
					tv_right.setText(buddhaName);
				} else {
					// A 12-character name puts characters 0 to 8 on the right and 9 to 11 on the
					// left.
					String right = buddhaName.substring(0, maxShow);
					String left = buddhaName.substring(maxShow);
					tv_left.setText(left);
					tv_right.setText(right);
				}
			}else {
				tv_left.setText("");
				tv_right.setText("");
			}
		}
	}

}
