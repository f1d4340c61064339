/*
 * Shows an announcement dialog 85% of the screen wide, with confirm and cancel buttons and a
 * toggle for not showing it again. The toggle flips isNextHint and swaps its checkbox image.
 * Confirming dismisses the dialog, runs the caller's onSure, and, when the toggle is on, stores
 * isShowAnnounceDialog as false in SharedConfig's preferences. Cancel only dismisses, so a toggled
 * choice is dropped.
 */
package com.norribex.ptx.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.foyue.R;

public class AnnounceDialog {

	private Dialog dialog;
	private Button bt_sure, bt_cancel;
	/**
	 * True means the announcement should appear again next time, so the "don't show again" toggle
	 * starts off.
	 */
	private boolean isNextHint = true;

	public AnnounceDialog(final Context context, final OnNormalCallBack onNormalCallBack) {
		View v = LayoutInflater.from(context).inflate(R.layout.announce_dialog,
				null);
		LinearLayout ll_next_no_hint = (LinearLayout) v.findViewById(R.id.ll_next_no_hint);
		final ImageView iv_next_no_hint = (ImageView) v.findViewById(R.id.iv_next_no_hint);
		bt_sure = (Button) v.findViewById(R.id.bt_sure_announce_dialog);
		bt_cancel = (Button) v.findViewById(R.id.bt_cancel_announce_dialog);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(v);
		// On a 1080 px wide display the content is (int)(1080 * 0.85) = 918 px wide; its height
		// wraps its content.
		v.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (d.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (onNormalCallBack != null) {
					onNormalCallBack.onSure();
					// The preference is written only when a callback was passed in and the toggle
					// was switched on.
					if (!isNextHint) {
						SharedConfig sharedConfig = new SharedConfig(context);
						SharedPreferences share = sharedConfig.GetConfig();
						SharedPreferences.Editor edit = share.edit();
						edit.putBoolean("isShowAnnounceDialog", false);
						edit.commit();
					}
				}
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll_next_no_hint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//取反
				isNextHint = ! isNextHint;
				if (isNextHint) {
					iv_next_no_hint.setImageResource(R.drawable.ishint_update_no);
				}else{
					iv_next_no_hint.setImageResource(R.drawable.ishint_update_yes);
				}
			}
		});
		
		// The context is cast to Activity, so it must be one; the dialog is built regardless but
		// shown only while that activity is not finishing.
		if(!((Activity) context).isFinishing()){
			dialog.show();
		}
	}
}
