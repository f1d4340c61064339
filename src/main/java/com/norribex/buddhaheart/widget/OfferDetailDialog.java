/*
 * Shows a full-width panel with one block of detail text as soon as it is constructed. The
 * constructor inflates the layout, wraps it in a styled Dialog, pins the window to the top-left
 * corner and shows it. setText fills in the text afterwards, and either the back frame or dissMiss
 * closes it.
 */
package com.norribex.buddhaheart.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norribex.foyue.R;

/**
 * 
* @ClassName: OfferDetailDialog
* @Description: 供佛参禅详情Dialog
*
 */
public class OfferDetailDialog {
	private Dialog dialog;
	private TextView tv_offer_detail;
	@SuppressLint("InflateParams")
	public OfferDetailDialog(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		View view = LayoutInflater.from(context).inflate(R.layout.offer_detail_dialog, null);
		FrameLayout fl_back_dialog = (FrameLayout) view.findViewById(R.id.fl_back_offer_detail);
		tv_offer_detail = (TextView) view.findViewById(R.id.tv_offer_detail_dialog);
		
		dialog = new Dialog(context, R.style.PleaseBuddhaDialogStyle);
		dialog.setContentView(view);
		// The width is the whole display width and the height fills the parent, so the panel
		// covers the screen.
		view.setLayoutParams(new FrameLayout.LayoutParams(display.getWidth(),FrameLayout.LayoutParams.MATCH_PARENT));
		fl_back_dialog.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		Window dialogWindow = dialog.getWindow();  
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner, so zero places the
        // window flush against it.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);  
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
        lp.x = 0; // 新位置X坐标  
        lp.y = 0; // 新位置Y坐标 
        dialogWindow.setAttributes(lp);  
		dialog.show();
	}
	public void setText(String content){
		tv_offer_detail.setText(content);
	}
	public void dissMiss(){
		dialog.dismiss();
	}
}
