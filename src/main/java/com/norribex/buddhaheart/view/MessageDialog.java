/*
 * Single-button message dialog that builds and shows itself in its constructor. It inflates a
 * layout, fixes the panel at 300 dp wide and the button row at 40 dp high, and wraps it in a
 * Dialog with the AlertDialogStyle theme. Setters called after construction update the
 * already-visible dialog's title, content, button label and cancel behaviour. Tapping the button
 * dismisses the dialog and then notifies an optional OnSureClickListener.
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

import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.foyue.R;

public class MessageDialog {
	private TextView tv_title;
	private TextView tv_content;
	private Button bt_sure;
	private Context context;
	private Dialog dialog;
	private OnSureClickListener onSureClickListener;

	@SuppressLint("InflateParams")
	public MessageDialog(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.message_dialog, null);
		LinearLayout ll_message_dialog = (LinearLayout) view
				.findViewById(R.id.ll_message_dialog);
		LinearLayout ll_button_hight = (LinearLayout) view
				.findViewById(R.id.ll_button_hight_message_dialog);
		// dip2px converts density-independent units to pixels for this screen, so the panel keeps
		// the same physical width across densities.
		int width = ScreenUtil.dip2px(context, 300);
		ll_message_dialog
				.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
						width, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
		int buttonHight = ScreenUtil.dip2px(context, 40);
		ll_button_hight
				.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.FILL_PARENT,
						buttonHight));
		tv_title = (TextView) view.findViewById(R.id.tv_title_message_dialog);
		tv_content = (TextView) view
				.findViewById(R.id.tv_content_message_dialog);
		bt_sure = (Button) view.findViewById(R.id.bt_sure_message_dialog);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// By default a touch outside dismisses; setCancelTouchOut can change this later.
		dialog.setCanceledOnTouchOutside(true);

		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismiss runs before the listener, so the callback runs with the dialog already
				// dismissed.
				dialog.dismiss();
				if (null != onSureClickListener) {
					onSureClickListener.onSure();
				}
			}
		});
		// Shown immediately, so callers configure text and listeners afterwards.
		dialog.show();
	}

	public void setTitleText(int id) {
		// id is a string resource id, resolved through the context stored by the constructor.
		tv_title.setText(context.getString(id));
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setContent(String content) {
		tv_content.setText(content);
		// Content is made visible whenever text is set, here and in setTitleAndContent.
		tv_content.setVisibility(View.VISIBLE);
	}

	public void setTitleAndContent(String title, String content) {
		tv_title.setText(title);
		tv_content.setText(content);
		tv_content.setVisibility(View.VISIBLE);
	}

	public void setCancelable(boolean isCancel) {
		dialog.setCancelable(isCancel);
	}

	public void setCancelTouchOut(boolean isCancel) {
		dialog.setCanceledOnTouchOutside(isCancel);
	}

	public void setSureText(String text) {
		bt_sure.setText(text);
	}

	public void dissMiss() {
		dialog.dismiss();
	}

	public void setOnSureClickListener(OnSureClickListener onSureClickListener) {
		this.onSureClickListener = onSureClickListener;
	}

	public interface OnSureClickListener {
		public void onSure();
	}
}
