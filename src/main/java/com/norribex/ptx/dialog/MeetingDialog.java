/*
 * Shows a dialog at 75% of the screen width with a close area and a share button. Close only
 * dismisses the dialog. Share calls OnCallBack.onSure if one is set, and dismisses whether or not
 * a callback exists. No cancel flags are set, so the Dialog defaults for the back key and outside
 * touches apply.
 */
package com.norribex.ptx.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norribex.foyue.R;

/**
 * 许愿果实会议dialog
 * 
 */

public class MeetingDialog {
	private Dialog dialog;
	private Button bt_share;
	private FrameLayout fl_cancel;
	private OnCallBack onCallBack;
	@SuppressLint("InflateParams") public MeetingDialog(final Context context){
		WindowManager wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display=wm.getDefaultDisplay();
		View parentView=LayoutInflater.from(context).inflate(R.layout.wish_meeting_dialog, null);
		fl_cancel=(FrameLayout) parentView.findViewById(R.id.fl_close_meeting_dialog);
		bt_share=(Button) parentView.findViewById(R.id.bt_share_get_red_package);
		dialog=new Dialog(context,R.style.AlertDialogStyle);
		dialog.setContentView(parentView);
		// For example, a 1080 px wide display gives 810 px, with a wrapped height.
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams((int)(display.getWidth()*0.75),FrameLayout.LayoutParams.WRAP_CONTENT);
		parentView.setLayoutParams(params);
		fl_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		bt_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(onCallBack!=null){
					onCallBack.onSure();
				}
				// The callback runs while the dialog is still showing, and then it closes.
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 功能描述：是否显示
	 * @return
	 */
	public boolean isShowing(){
		// Returns false instead of failing when no dialog exists.
		return dialog != null ? dialog.isShowing() : false;
	}
	
	
	/**
	 * 功能描述：关闭依附框
	 */
	public void dissMiss(){
		// Lets the owner close the dialog from outside, for example when its screen goes away.
		dialog.dismiss();
	}
	
	/**
	 * 功能描述：点击确定回调
	 */
	public interface OnCallBack {
		public void onSure();
	}
	
	public void setOnCallBack(OnCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}
}
