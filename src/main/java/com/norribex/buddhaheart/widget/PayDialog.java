/*
 * Result popup after a purchase, showing a title, a message, an icon and a single button. The
 * constructor builds and shows the dialog. setPayState picks the message, icon and text size from
 * a status code. Every dismissal is forwarded to an OnMyDismissListener if one was set.
 */
package com.norribex.buddhaheart.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.interfaces.OnMyDismissListener;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.foyue.R;

/**
 * 
* @ClassName: PayDialog
* @Description: 购买提示Dialog（购买成功/失败）
*
 */
public class PayDialog {
	private Dialog dialog;
	private TextView tv_title;
	private TextView tv_msg;
	private ImageView iv_msg;
	private Button bt_sure;
	private OnMyDismissListener dismissListener;
	@SuppressLint("InflateParams")
	public PayDialog(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		View view = LayoutInflater.from(context).inflate(R.layout.pay_dialog, null);
		tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		tv_title = (TextView) view.findViewById(R.id.tv_title_pay_dialog);
		iv_msg = (ImageView) view.findViewById(R.id.iv_msg);
		bt_sure = (Button) view.findViewById(R.id.bt_sure_pay_dialog);
		
		dialog = new Dialog(context,R.style.AlertDialogStyle);
		dialog.setContentView(view);
		view.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth()*0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		bt_sure.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();			
			}
		});
		// The dismiss hook catches the button, dissMiss() and any other close, so the registered
		// listener hears every way the dialog ends.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {		
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}				
			}
		});
		dialog.show();
	}
	public void setTitle(String title){
		tv_title.setText(title);
	}
	/**
	 * 
	* @Title: setPayState
	* @Description: 根据支付状态码设置不同的提示文字和图片
	* @param payState
	 */
	public void setPayState(int payState){
		// Codes 8, 6 and 7 each get a message and an icon; any other value leaves the dialog as it
		// was.
		if (payState == 8) {
			setMsg("恭喜您,支付成功!");
			setPic(R.drawable.pay_true);
			tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		}
		else if (payState == 6) {
			String msg = "支付宝正在处理中,24小时内祈福币未到账，请致电";
			String phoneNumber = "4001234567";
			String content = msg+phoneNumber;
			// The indices cover only the appended number, because msg.length() is where it begins
			// and content.length() is where it ends. So only that span is passed the red color.
			CommomUtils.setText(tv_msg, content, Color.parseColor("#ff0000"),
					msg.length(),content.length());
			// Sets the base text color for the message; the appended number's range was given its
			// own color just above.
			tv_msg.setTextColor(Color.parseColor("#e0ae00"));
			// The size is 13 sp here, against 15 sp for the success and failure codes.
			tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
			setPic(R.drawable.paying_sure_icon);
		} else if (payState ==7) {
			setMsg("很遗憾,支付失败!");
			setPic(R.drawable.pay_false);
			tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		}
	}
	public void setSureText(String text){
		bt_sure.setText(text);
	}
	public void setMsg(String text){
		tv_msg.setText(text);
	}
	public void setPic(int id){
		iv_msg.setImageResource(id);
	}
	public void dissMiss(){
		dialog.dismiss();
	}
	/**
	 * The listener is read inside onDismiss, so setting it after construction still takes effect.
	 */
	public void setDismissListener(OnMyDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
	
}
