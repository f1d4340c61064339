/*
 * Builds and immediately shows a two-button confirmation dialog from the holiday_dialog layout.
 * The text setters and setOnCallBack act on a dialog that is already visible, so the callback must
 * be set before the user taps confirm.
 */
package com.norribex.buddhaheart.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norribex.foyue.R;

public class HolidayDialog {
	private Dialog dialog;
	private Button bt_cancel, bt_sure;
	private TextView tv_content;

	private OnCallBack onCallBack;

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	public HolidayDialog(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		View view = LayoutInflater.from(context).inflate(
				R.layout.holiday_dialog, null);
		bt_cancel = (Button) view.findViewById(R.id.bt_cancel_holiday_dialog);
		bt_sure = (Button) view.findViewById(R.id.bt_sure_holiday_dialog);
		tv_content = (TextView) view.findViewById(R.id.tv_content_holiday_dialog);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// The width is fixed at 85% of the screen width, for example 612 px on a 720 px display,
		// while the height follows the content.
		view.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no callback set, tapping confirm does nothing and the dialog stays open;
				// cancel dismisses without notifying anyone.
				if (onCallBack != null) {
					onCallBack.onSure();
					dialog.dismiss();
				}
			}
		});
		// Because the dialog is shown at the end of the constructor, any later setter call changes
		// what is already on screen.
		dialog.show();
	}
	
	public void setContent(String content) {
		tv_content.setText(content);
	}
	
	public void setSureText(String sure) {
		bt_sure.setText(sure);
	}

	public void setCancelText(String cancel) {
		bt_cancel.setText(cancel);
	}

	public void dissMiss() {
		dialog.dismiss();
	}

	public void setOnCallBack(OnCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}

	/**
	 * Only the confirm tap is reported; cancel and other dismissals are not.
	 */
	public interface OnCallBack {
		public void onSure();
	}

}
