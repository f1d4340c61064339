/*
 * Two-button confirmation dialog sized to 85% of the default display width, built and shown in its
 * constructor. Three optional listeners hook into it. OnCancelListener fires before the cancel
 * button dismisses, and OnCallBack fires on the sure button. OnDisMissListener fires on every
 * dismissal, whatever caused it. Text setters work after construction because the views stay
 * referenced in fields.
 */
package com.norribex.buddhaheart.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norribex.foyue.R;

public class MessageHintDialog {

	private Button bt_cancel;
	private Button bt_sure;
	private TextView tv_message_content;
	private Dialog dialog;
	private OnCallBack onCallBack;
	private OnCancelListener onCancelListener;
	private OnDisMissListener onDisMissListener;

	@SuppressLint("InflateParams")
	public MessageHintDialog(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		View view = LayoutInflater.from(context).inflate(
				R.layout.message_hint_dialog, null);
		bt_cancel = (Button) view
				.findViewById(R.id.bt_cancel_message_hint_dialog);
		bt_sure = (Button) view.findViewById(R.id.bt_sure_message_hint_dialog);
		tv_message_content = (TextView) view
				.findViewById(R.id.tv_message_hint_dialog);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);

		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cancel button always dismisses, with or without a listener; the listener
				// runs first.
				if (onCancelListener != null) {
					onCancelListener.onCancel();
				}
				dialog.dismiss();
			}
		});
		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissal here depends on the callback: with no OnCallBack set, tapping sure
				// leaves the dialog open.
				if (onCallBack != null) {
					onCallBack.onSure();
					dialog.dismiss();
				}
			}
		});
		// Also fires for dismissals from dissMiss, the cancel button and the back key, so it is
		// the single place to react to the dialog closing.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (onDisMissListener != null) {
					onDisMissListener.onDismiss();
				}
			}
		});
		dialog.show();
	}

	public void setSureText(String text) {
		bt_sure.setText(text);
	}

	public void setCancelText(String text) {
		bt_cancel.setText(text);
	}

	public void setContent(String text) {
		tv_message_content.setText(text);
	}

	public void dissMiss() {
		dialog.dismiss();
	}

	public void setOnCallBack(OnCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}

	public void setOnCancelListener(OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	public void setOnDisMissListener(OnDisMissListener onDisMissListener) {
		this.onDisMissListener = onDisMissListener;
	}

	public interface OnCallBack {
		public void onSure();
	}

	public interface OnCancelListener {
		public void onCancel();
	}

	public interface OnDisMissListener {
		public void onDismiss();
	}
}
