/*
 * Two-button confirm dialog with a 300 dp panel and a 40 dp button row, built and shown in its
 * constructor. It reports through the shared OnNormalCallBack interface and starts with outside
 * touches ignored. The isAutoDismiss flag decides whether the sure button closes the dialog; when
 * it is off the dialog stays up until dissMiss is called.
 */
package com.norribex.buddhaheart.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.foyue.R;

public class NormalDialog {

	private Button bt_cancel;
	private TextView tv_title;
	private Button bt_sure;
	private Context context;
	private Dialog dialog;
	private OnNormalCallBack onCallBack;
	/**
	 * true by default, so the sure button closes the dialog after onSure unless
	 * setAutoDismiss(false) was called.
	 */
	private boolean isAutoDismiss = true;

	@SuppressLint("InflateParams")
	public NormalDialog(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.normal_dialog, null);
		LinearLayout ll_normal_dialog = (LinearLayout) view
				.findViewById(R.id.ll_normal_dialog);
		LinearLayout ll_button_hight = (LinearLayout) view
				.findViewById(R.id.ll_button_hight);
		// dp is converted to pixels for the current screen density, so the panel keeps its
		// physical size.
		int width = ScreenUtil.dip2px(context, 300);
		ll_normal_dialog
				.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
						width, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
		 int buttonHight = ScreenUtil.dip2px(context, 40);
		 ll_button_hight
				 .setLayoutParams(new android.widget.LinearLayout.LayoutParams(
						 android.widget.LinearLayout.LayoutParams.FILL_PARENT,
						 buttonHight));
		tv_title = (TextView) view.findViewById(R.id.tv_title_normal_dialog);
		bt_cancel = (Button) view.findViewById(R.id.bt_cancel_normal_dialog);
		bt_sure = (Button) view.findViewById(R.id.bt_sure_normal_dialog);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// Outside touches do not dismiss; setCancelTouchOut(true) turns this back on.
		dialog.setCanceledOnTouchOutside(false);

		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons do nothing at all until a callback is set.
				if (onCallBack != null) {
					onCallBack.onCancel();
					dialog.dismiss();
				}
			}
		});
		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCallBack != null) {
					onCallBack.onSure();
					// Read at tap time, so setAutoDismiss takes effect even after the dialog is
					// shown.
					if (isAutoDismiss) {
						dialog.dismiss();
					}
				}
			}
		});
		dialog.show();
	}

	public void setTitleText(int id) {
		tv_title.setText(context.getString(id));
	}

	public void setTitleText(String text) {
		tv_title.setText(text);
	}

	public void setTitleTextColor(int color) {
		tv_title.setTextColor(color);
	}

	public void setCancelable(boolean isCancel) {
		// false also stops the back key from closing the dialog.
		dialog.setCancelable(isCancel);
	}

	public void setCancelTouchOut(boolean isCancel) {
		dialog.setCanceledOnTouchOutside(isCancel);
	}

	public void setSureText(String text) {
		bt_sure.setText(text);
	}

	public void setCancelText(String text) {
		bt_cancel.setText(text);
	}

	public void setAutoDismiss(boolean isAutoDismiss) {
		this.isAutoDismiss = isAutoDismiss;
	}

	public void dissMiss() {
		dialog.dismiss();
	}

	public void setOnCallBack(OnNormalCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}
}
