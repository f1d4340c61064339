/*
 * Shows a cancelable popup, 75% of screen width, with a configurable amount text, and closes it
 * itself three seconds after construction. The caller can set the amount, check visibility or
 * dismiss early.
 */
package com.norribex.ptx.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norribex.foyue.R;

public class RedPackDialog {

	private Dialog dialog;
	private TextView tv_praymoney;
	/**
	 * The Handler is bound to the constructing thread's looper, so the auto-dismiss runs there.
	 */
	private Handler handler = new Handler();

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	public RedPackDialog (Context context) {

		WindowManager windowManager = (WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		View view = LayoutInflater.from(context).inflate(
				R.layout.get_red_package_dialog, null);
		tv_praymoney = (TextView) view.findViewById(R.id.tv_praymoney_get_red_package_dialog);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		// The back key closes it, but touches outside do not.
		dialog.setCanceledOnTouchOutside(false);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (display.getWidth()*0.75),
				FrameLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);

		dialog.show();
		// Closes the dialog 3000 ms after showing, even if it was already dismissed or the amount
		// was never set.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 3000);
	}

	/**
	 * The dialog is already visible, so the text updates on screen.
	 */
	public void setPrayMoney(String money) {
		tv_praymoney.setText(money);
	}

	public boolean isShowing() {
		if (dialog != null) {
			return dialog.isShowing();
		}
		return false;
	}

	public void dissMiss () {
		dialog.dismiss();
	}
}
