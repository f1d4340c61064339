/*
 * Two-line, two-button dialog that builds itself, sizes its content to 85% of the display width
 * and shows in the constructor. Both buttons report through one OnCallBack, and each button
 * dismisses the dialog only after that callback has run. Titles accept either a string resource id
 * or a plain string.
 */
package com.norribex.buddhaheart.view;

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

public class MyAlertDialog {

	private Dialog dialog;
	private TextView tv_title1;
	private TextView tv_title2;
	private Button bt_cancel;
	private Button bt_sure;
	private OnCallBack onCallBack;
	private Context context;

	@SuppressLint("InflateParams")
	public MyAlertDialog(Context context) {
		this.context = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		View view = LayoutInflater.from(context).inflate(R.layout.my_dialog, null);
		tv_title1 = (TextView) view.findViewById(R.id.tv_title1);
		tv_title2 = (TextView) view.findViewById(R.id.tv_title2);
		bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		bt_sure = (Button) view.findViewById(R.id.bt_sure);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);

		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without an OnCallBack neither button closes the dialog; dissMiss or the back key
				// still can.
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
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	public void setTitle1Text(int id) {
		// Resolves a string resource id through the context kept by the constructor.
		tv_title1.setText(context.getString(id));
	}

	public void setTitle1Text(String text) {
		tv_title1.setText(text);
	}
	
	public void setTitle2Text(int id) {
		tv_title2.setText(context.getString(id));
	}

	public void setTitle2Text(String text) {
		tv_title2.setText(text);
	}

	public void setSureText(String text) {
		bt_sure.setText(text);
	}

	public void setCancelText(String text) {
		bt_cancel.setText(text);
	}

	public void dissMiss() {
		dialog.dismiss();
	}

	public void setOnCallBack(OnCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}

	public interface OnCallBack {
		public void onCancel();

		public void onSure();
	}
}
