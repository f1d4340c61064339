/*
 * Shows a dialog for entering how many lamps to offer, and passes a validated count to the
 * OnCallBack registered with setOnCallBack. On confirm, empty input gives a toast, and a parsed
 * value must lie between 1 and 999 inclusive. A valid value calls onSure and then dismisses the
 * dialog. Cancel simply dismisses it.
 */
package com.norribex.ptx.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;

/**
 * 输入供灯盏数dialog
 * 
 */

public class LightNumDialog {
	private Button bt_cancel,bt_sure;
	private Dialog dialog;
	private EditText et_light_num;
	private OnCallBack onCallBack;
	Context context;
	@SuppressLint("InflateParams") public LightNumDialog(final Context context){
		this.context=context;
		WindowManager wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display=wm.getDefaultDisplay();
		View parentView=LayoutInflater.from(context).inflate(R.layout.light_num_dialog, null);
		bt_cancel=(Button) parentView.findViewById(R.id.bt_cancel_light_num_dialog);
		bt_sure=(Button) parentView.findViewById(R.id.bt_sure_light_num_dialog);
		et_light_num=(EditText) parentView.findViewById(R.id.et_light_num_dialog);
		dialog=new Dialog(context,R.style.AlertDialogStyle);
		dialog.setContentView(parentView);
		// The width is 75% of the display, for example 1080 px gives 810 px.
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams((int)(display.getWidth()*0.75),FrameLayout.LayoutParams.WRAP_CONTENT);
		parentView.setLayoutParams(params);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		bt_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(TextUtils.isEmpty(et_light_num.getText())){
					ToastUtils.showShot(context, "供灯盏数输入不能为空！");
				}else{
					String light_num=ToastUtils.getText(et_light_num);
					// For example, "0" and "1000" each only show a toast, while "12" calls
					// onSure(12).
					int count=Integer.parseInt(light_num);
					if(count<=0){
						ToastUtils.showShot(context, "供灯盏数输入不能小于0！");
					}else if(count>999){
						ToastUtils.showShot(context, "供灯盏数输入不能大于999！");
					}else{
						// The dialog closes on a valid entry only when a callback is registered.
						// Without one, confirm leaves it open.
						if(onCallBack!=null){
							onCallBack.onSure(count);
							dialog.dismiss();
						}
					}
				}
			}
		});
		// Shown last, after every listener is wired.
		dialog.show();
	}
	
	/**
	 * 功能描述：是否显示
	 * @return
	 */
	public boolean isShowing(){
		// Returns false instead of failing if the dialog was never created.
		return dialog != null ? dialog.isShowing() : false;
	}
	
	/**
	 * 功能描述：关闭依附框
	 */
	public void dissMiss(){
		dialog.dismiss();
	}
	
	/**
	 * 功能描述：点击确定回调
	 */
	public interface OnCallBack {
		/**
		 * num is always between 1 and 999 inclusive.
		 */
		public void onSure(int num);
	}
	
	public void setOnCallBack(OnCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}
}
