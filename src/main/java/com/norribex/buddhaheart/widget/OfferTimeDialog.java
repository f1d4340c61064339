/*
 * Popup that shows an offering's name together with its remaining and elapsed time, plus confirm
 * and cancel buttons. The constructor builds and shows it immediately. setData then converts the
 * two durations through MyTimeUtils.getLeaveTime and getCostTime, formats each with getFormatTime
 * and writes the results. Confirm calls the registered OnCallBack and then dismisses; cancel only
 * dismisses.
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

import com.norribex.buddhaheart.utils.MyTimeUtils;
import com.norribex.foyue.R;

/**
 * 
 * @ClassName: OfferTimeDialog
 * @Description: 供奉看时间 Dialog
 * 
 */
public class OfferTimeDialog {
	private Dialog dialog;
	private TextView tv_offer_name;
	private TextView tv_cost_time;
	private TextView tv_leave_time;
	private TextView tv_who_offer;
	private Button bt_cancel;
	private Button bt_sure;
	private OnCallBack onCallBack;
	@SuppressLint("InflateParams")
	public OfferTimeDialog(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		View view = LayoutInflater.from(context).inflate(
				R.layout.offer_time_dialog, null);
		tv_offer_name = (TextView) view
				.findViewById(R.id.tv_offer_name_offer_time_dialog);
		tv_cost_time = (TextView) view
				.findViewById(R.id.tv_offer_cost_time_dialog);
		tv_leave_time = (TextView) view
				.findViewById(R.id.tv_offer_leave_time_dialog);
		tv_who_offer = (TextView) view
				.findViewById(R.id.tv_who_offer_offer_time_dialog);
		bt_cancel = (Button) view
				.findViewById(R.id.bt_cancel_offer_time_dialog);
		bt_sure = (Button) view.findViewById(R.id.bt_sure_offer_time_dialog);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// The width is 85 percent of the display width, so 720 pixels give 612. The height wraps
		// the content.
		view.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85),
				FrameLayout.LayoutParams.WRAP_CONTENT));
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm stays inert until setOnCallBack has supplied a callback.
				if (onCallBack != null) {
					onCallBack.onSure();
					dialog.dismiss();
				}
			}
		});

		dialog.show();
	}

	public void setWhoOffer(boolean isPrivate) {
		if (isPrivate) {
			tv_who_offer.setText("您已供奉");
		} else {
			tv_who_offer.setText("已供奉");
		}
	}

	public void setOfferName(String name) {
		tv_offer_name.setText(name);
	}

	public void setData(String offerName,long totalTime,long leaveTime){
		// 剩余时间与总时间相等时，剩余时间同样按分钟换算为秒
		if(leaveTime == totalTime){
			leaveTime = leaveTime*60;
		}			
		totalTime = totalTime*60;
		tv_offer_name.setText(offerName);
		int[] time1 = MyTimeUtils.getLeaveTime(leaveTime);
		String leave = MyTimeUtils.getFormatTime(time1);
		// The elapsed figure comes from getCostTime, which is given the scaled total and the
		// remaining value as adjusted above.
		int[] time2 = MyTimeUtils.getCostTime(totalTime, leaveTime);
		String costTime = MyTimeUtils.getFormatTime(time2);
		tv_leave_time.setText(leave);
		tv_cost_time.setText(costTime);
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

	/**
	 * 
	 * @ClassName: OnCallBack
	 * @Description: 回调接口
	 * 
	 */
	public interface OnCallBack {
		public void onSure();
	}

	/**
	 * The field is read at tap time, so the callback can be set after the dialog is already
	 * showing.
	 */
	public void setOnCallBack(OnCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}

}
