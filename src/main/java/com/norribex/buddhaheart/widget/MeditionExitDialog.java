/*
 * Shows a post-meditation summary dialog as soon as it is constructed, with a share button, a
 * confirm button and a cancel area. setContent fills the text from a duration and a points value.
 * The button callbacks and a separate dismissal listener are set afterwards and read when a button
 * is tapped or the dialog closes. Share and confirm act only when a callback exists, while every
 * dismissal, whatever causes it, reaches the dismissal listener if one is set.
 */
package com.norribex.buddhaheart.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.foyue.R;

public class MeditionExitDialog {
	private Dialog dialog;
	/**
	 * bt_share is bound to the layout's cancel-named button and setCancelText relabels it, yet
	 * tapping it calls onShare.
	 */
	private Button bt_share, bt_sure;
	private TextView tv_content;
	private FrameLayout fl_cancel;
	private LinearLayout ll_meditation_bg;
	private View view1;

	private OnCallBack onCallBack;
	private OnDisMissListener onDisMissListener;

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	public MeditionExitDialog(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		View view = LayoutInflater.from(context).inflate(
				R.layout.mediatation_exit_dialog, null);
		bt_share = (Button) view.findViewById(R.id.bt_cancel_medition_exit_dialog);
		bt_sure = (Button) view.findViewById(R.id.bt_sure_medition_exit_dialog);
		tv_content = (TextView) view.findViewById(R.id.tv_content_medition_exit_dialog);
		fl_cancel = (FrameLayout) view.findViewById(R.id.fl_cancel_medition_exit_dialog);
		ll_meditation_bg = (LinearLayout) view.findViewById(R.id.ll_meditation_exit_bg_dialog);
		view1 = view.findViewById(R.id.view_medition_exit_dialog);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		view.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85),
				FrameLayout.LayoutParams.WRAP_CONTENT));
		bt_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCallBack != null) {
					onCallBack.onShare();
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
		fl_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// This fires after share, confirm, the cancel area and dissMiss alike, so callers can
		// react to any close in one place.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (onDisMissListener != null) {
					onDisMissListener.onDismiss();
				}
			}
		});
		dialog.show();
	}
	
	public void setSureText(String sure) {
		bt_sure.setText(sure);
	}
	
	/**
	 * Hides the cancel area together with view1.
	 */
	public void setGone(){
		fl_cancel.setVisibility(View.GONE);
		view1.setVisibility(View.GONE);
	}
	
	public void setMeditationBg(){
		ll_meditation_bg.setBackgroundResource(R.drawable.offer_bottom_bg_dialog);
	}

	public void setCancelText(String cancel) {
		bt_share.setText(cancel);
	}

	public void setContent(long meditationTime,int faxing) {
		// Durations of 60 or more show whole minutes, truncated; shorter ones show raw seconds.
		// For example, 150 gives 2 with the minutes unit, and 45 gives 45 with the seconds unit.
		int time = (int)(meditationTime / 60);
		String time1 = time+"";
		String unit = "秒";
		String time2 = meditationTime+"";
		String minute = "本次坐禅";
		String allTime = time2;
		if (time > 0) {
			allTime = time1;
			unit = "分钟";
		}
		String content = minute+allTime+unit+"，";
		
		SpannableString spanStr1 = new SpannableString(content);
		ForegroundColorSpan span1 = new ForegroundColorSpan(Color.RED);
		// The red span starts after the four-character prefix and covers only the number's digits.
		spanStr1.setSpan(span1, minute.length(), minute.length()+allTime.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// setText replaces any earlier content, so calling setContent again does not stack text;
		// the appends that follow build on it.
		tv_content.setText(spanStr1);
		// The points sentence is added only for positive values. For 15, the red span runs from
		// index 2 to 4, right after the two-character prefix.
		if(faxing > 0){
			String fa = faxing+"";
			String getfaxing = "获得"+faxing+"修行值。";
			SpannableString spanStr2 = new SpannableString(getfaxing);
			ForegroundColorSpan span2 = new ForegroundColorSpan(Color.RED);
			spanStr2.setSpan(span2, 2, 2+fa.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_content.append(spanStr2);
		}
		String text = "结束坐禅，请缓慢的放松身体，轻轻活动四肢，起立缓行几步。";
		tv_content.append(text);
	}

	public void dissMiss() {
		dialog.dismiss();
	}

	public void setOnCallBack(OnCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}

	public void setOnDisMissListener(OnDisMissListener onDisMissListener) {
		this.onDisMissListener = onDisMissListener;
	}

	public interface OnCallBack {
		public void onSure();
		public void onShare();
	}
	
	public interface OnDisMissListener {
		public void onDismiss();
	}

}
