/*
 * Horizontal lamp counter: setLightNum clears the view and, for a positive count, adds one lamp
 * image followed by one digit image per decimal digit. setBigLight picks between the large and
 * small image sets. It must be called before setLightNum, because the choice is read only while
 * the children are built. In small mode the whole view becomes clickable and opens
 * UnderstandGDBenefitActivity.
 */
package com.norribex.ptx.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norribex.buddhaheart.activity.UnderstandGDBenefitActivity;
import com.norribex.foyue.R;

/**
 * 明灯
 *
 */
public class LightView extends LinearLayout implements View.OnClickListener {
	/**
	 * Indexed by digit value, so entry i is the image for digit i; both tables need ten entries.
	 */
	private final int[] numIDs = { R.drawable.deng_num0, R.drawable.deng_num1,
			R.drawable.deng_num2, R.drawable.deng_num3, R.drawable.deng_num4,
			R.drawable.deng_num5, R.drawable.deng_num6, R.drawable.deng_num7,
			R.drawable.deng_num8, R.drawable.deng_num9 };

	private final int[] bigNumIDs = { R.drawable.big_deng_num0,
			R.drawable.big_deng_num1, R.drawable.big_deng_num2,
			R.drawable.big_deng_num3, R.drawable.big_deng_num4,
			R.drawable.big_deng_num5, R.drawable.big_deng_num6,
			R.drawable.big_deng_num7, R.drawable.big_deng_num8,
			R.drawable.big_deng_num9 };
	private boolean isBigLight = false;

	public LightView(Context context) {
		this(context, null);
	}

	public LightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setBigLight(boolean isBigLight) {
		this.isBigLight = isBigLight;
	}

	public void setLightNum(int num) {
		removeAllViews();
		// Zero or negative counts leave the view empty.
		if (num > 0) {
			String lightNumStr = String.valueOf(num);
			char[] lightNumChar = lightNumStr.toCharArray();
			ImageView imageView = new ImageView(getContext());
			LinearLayout.LayoutParams layoutParams = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(layoutParams);
			int[] imageAl = numIDs;
			if (isBigLight) {
				imageView.setImageResource(R.drawable.big_deng);
				imageAl = bigNumIDs;
			} else {
				imageView.setImageResource(R.drawable.deng);
				setOnClickListener(this);
			}
			addView(imageView);
			// For 205 this adds digit images for 2, 0 and 5 after the lamp, each aligned to the
			// bottom.
			for (int i = 0; i < lightNumChar.length; i++) {
				int singleNum = Integer.parseInt(String
						.valueOf(lightNumChar[i]));
				int numImageID = imageAl[singleNum];
				ImageView numImageView = new ImageView(getContext());
				LinearLayout.LayoutParams numLayoutParams = new LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				numLayoutParams.gravity = Gravity.BOTTOM;
				numImageView.setLayoutParams(numLayoutParams);
				numImageView.setImageResource(numImageID);
				addView(numImageView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The listener is registered only by small-mode setLightNum calls, so a view only ever
		// built in big mode never reaches this.
		Intent intent = new Intent(getContext(), UnderstandGDBenefitActivity.class);
		getContext().startActivity(intent);
	}

}
