/*
 * Payment confirmation popup that shows an offering's name and price with confirm and cancel
 * buttons. The constructor builds and shows the dialog at once, so the setters change text on a
 * window that is already visible. Confirm reports back through the OnCallBack registered with
 * setOnCallBack; cancel just closes the dialog.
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

import com.norribex.foyue.R;

/**
 * 
* @ClassName: OfferDialog
* @Description: 供奉付款Dialog
*
 */
public class OfferDialog {
	private Dialog dialog;
	private TextView tv_offer_name;
	private TextView tv_offer_price;
	private Button bt_cancel;
	private Button bt_sure;
	private OnCallBack onCallBack;
	@SuppressLint("InflateParams")
	public OfferDialog(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		View view = LayoutInflater.from(context).inflate(R.layout.offer_dialog, null);
		tv_offer_name = (TextView) view.findViewById(R.id.tv_offer_name_dialog);
		tv_offer_price = (TextView) view.findViewById(R.id.tv_offer_price_dialog);
		bt_cancel = (Button) view.findViewById(R.id.bt_cancel_offer_dialog);
		bt_sure = (Button) view.findViewById(R.id.bt_sure_offer_dialog);
		
		dialog = new Dialog(context,R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// The width is 85 percent of the display, truncated to an int: a 1080-pixel display gives
		// 918. The height wraps the content.
		view.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth()*0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		bt_cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();			
			}
		});
		bt_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a registered callback the confirm button does nothing and the dialog
				// stays open. With one, the callback runs before the dialog is dismissed.
				if(onCallBack != null) {
					onCallBack.onSure();
					dialog.dismiss();
				}			
			}
		});

		dialog.show();
	}
	public void setOfferName(String name){
		tv_offer_name.setText(name);
	}
	public void setOfferPrice(String price){
		tv_offer_price.setText(price);
	}
	/**
	 * Same effect as calling setOfferName and then setOfferPrice.
	 */
	public void setNameAndPrice(String name,String price){
		tv_offer_name.setText(name);
		tv_offer_price.setText(price);
	}
	public void setSureText(String text){
		bt_sure.setText(text);
	}
	public void setCancelText(String text){
		bt_cancel.setText(text);
	}
	public void dissMiss(){
		dialog.dismiss();
	}
	/**
	 * 
	* @ClassName: OnCallBack
	* @Description: 回调接口
	*
	 */
	public interface OnCallBack{
		/**
		 * Invoked once per confirm tap, before the dialog is dismissed.
		 */
		public void onSure();
	}
	/**
	 * Can be called after construction, because the click handler reads the field at tap time.
	 */
	public void setOnCallBack(OnCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}
	
}
