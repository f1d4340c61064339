package com.norribex.buddhaheart.progress.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norribex.foyue.R;

/**
 * Loading dialog with a spinner and "请稍候..." (used while uploading or saving). Built in code;
 * setCancel / setCanceledOnTouchOutsides choose how it may be closed.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		this(context, "请稍候...");
	}

	/** The spinner box with this message (LoadProgressDialog's "加载中..."). */
	protected CustomProgressDialog(Context context, String message) {
		super(context, R.style.AlertDialogStyle);
		float density = context.getResources().getDisplayMetrics().density;

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		int pad = (int) (16 * density);
		box.setPadding(pad * 2, pad, pad * 2, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#CC000000"));
		bg.setCornerRadius(8 * density);
		box.setBackgroundDrawable(bg);

		ProgressBar progressBar = new ProgressBar(context);
		int size = (int) (40 * density);
		box.addView(progressBar, new LinearLayout.LayoutParams(size, size));

		TextView tv_message = new TextView(context);
		tv_message.setText(message);
		tv_message.setTextColor(Color.WHITE);
		tv_message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvLp.topMargin = (int) (10 * density);
		box.addView(tv_message, tvLp);

		setContentView(box);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			getWindow().setGravity(Gravity.CENTER);
		}
	}

	/** Whether the back key closes the dialog. */
	public void setCancel(boolean cancel) {
		setCancelable(cancel);
	}

	/** Whether a touch outside the box closes the dialog. */
	public void setCanceledOnTouchOutsides(boolean cancel) {
		setCanceledOnTouchOutside(cancel);
	}
}
