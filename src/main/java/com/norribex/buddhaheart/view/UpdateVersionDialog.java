/*
 * Builds an update prompt with scrollable release notes, a confirm button, a cancel button and a
 * "don't remind again" toggle row. It is shown from the constructor unless the host Activity is
 * finishing. Both buttons dismiss first and then notify OnSureClickListener; cancel passes the
 * current toggle state. setForceUpdate switches between a mandatory layout, which hides cancel and
 * the toggle, and an optional one.
 */
package com.norribex.buddhaheart.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.widget.ScrollTextView;
import com.norribex.foyue.R;

public class UpdateVersionDialog {
	private Dialog dialog;
	private ScrollTextView tv_content;
	private LinearLayout ll_update_no_hint;
	private ImageView iv_update_no_hint;
	private View view_update_no_hint;

	private Button bt_sure;
	private Button bt_cancel;
	/**
	 * Starts true and is flipped on each tap of the toggle row; its value is what onCance
	 * receives.
	 */
	private boolean isHintUpdate = true;
	private OnSureClickListener onSureClickListener;

	@SuppressLint("InflateParams")
	public UpdateVersionDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.update_version_dialog, null);
		LinearLayout ll_update_version_dialog = (LinearLayout) view
				.findViewById(R.id.ll_update_version_dialog);
		LinearLayout ll_button_hight = (LinearLayout) view
				.findViewById(R.id.ll_button_hight_update_version);
		int width = ScreenUtil.dip2px(context, 300);
		ll_update_version_dialog.setLayoutParams(new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The button row is 35dp high and spans the full width; the body is fixed at 300dp wide.
		int buttonHight = ScreenUtil.dip2px(context, 35);
		ll_button_hight.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, buttonHight));
		ll_update_no_hint = (LinearLayout)view.findViewById(R.id.ll_update_no_hint);
		tv_content = (ScrollTextView) view
				.findViewById(R.id.tv_update_content);
		iv_update_no_hint = (ImageView) view.findViewById(R.id.iv_update_no_hint);
		view_update_no_hint =  view.findViewById(R.id.view_update_no_hint);
		bt_sure = (Button) view
				.findViewById(R.id.bt_sure_update_version_dialog);
		bt_cancel = (Button) view
				.findViewById(R.id.bt_cancel_update_version_dialog);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// An outside touch closes the dialog without calling either listener method.
		dialog.setCanceledOnTouchOutside(true);
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback lets the listener open other UI without this
				// dialog still showing.
				dialog.dismiss();
				if (onSureClickListener != null) {
					onSureClickListener.onSure();
				}
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (onSureClickListener != null) {
					onSureClickListener.onCance(isHintUpdate);
				}
			}
		});
		ll_update_no_hint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isHintUpdate = !isHintUpdate;
				if(isHintUpdate){
					// The _no drawable shows while reminders stay on, and the _yes drawable shows
					// once the user has opted out.
					iv_update_no_hint.setImageResource(R.drawable.ishint_update_no);
				}else{
					iv_update_no_hint.setImageResource(R.drawable.ishint_update_yes);
				}
			}
		});
		// The cast requires an Activity context; any other Context type throws ClassCastException
		// here.
		Activity activity = (Activity) context;
		if(!activity.isFinishing()){
			dialog.show();
		}
	}

	public void setForceUpdate(String isCancel) {
		// "Y" hides cancel and the toggle row and shows the separate view instead; "N" restores
		// them. Any other value, including null, leaves the visibility unchanged.
		if("Y".equals(isCancel)){
			bt_cancel.setVisibility(View.GONE);
			ll_update_no_hint.setVisibility(View.GONE);
			view_update_no_hint.setVisibility(View.VISIBLE);
		}else if("N".equals(isCancel)){
			bt_cancel.setVisibility(View.VISIBLE);
			ll_update_no_hint.setVisibility(View.VISIBLE);
			view_update_no_hint.setVisibility(View.GONE);
		}
	}

	public void setContent(String content) {
		tv_content.setText(content);
	}

	public void setCancelable(boolean b) {
		dialog.setCancelable(b);
	}

	public void setCancelTouchOut(boolean b) {
		dialog.setCanceledOnTouchOutside(b);
	}

	public void setSureText(String message) {
		bt_sure.setText(message);
	}

	public void dissMiss() {
		dialog.dismiss();
	}

	public void setOnSureClickListener(
			OnSureClickListener onSureClickListener) {
		this.onSureClickListener = onSureClickListener;
	}

	public interface OnSureClickListener {
		void onCance(boolean isHintUpdate);
		void onSure();
	}

}
