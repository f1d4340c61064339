/*
 * Shows a help dialog at 85% of the screen width as soon as it is constructed. A close icon
 * dismisses it. No cancel flags are set, so the Dialog defaults for the back key and outside
 * touches apply.
 */
package com.norribex.ptx.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norribex.foyue.R;

public class HelpPowarDialog{
	/**
	 * Kept as a field so the close icon's listener can dismiss this same instance.
	 */
	private Dialog dialog;
	private ImageView close;
	public HelpPowarDialog(Context context){	
		View parentView =LayoutInflater.from(context).inflate(R.layout.help_dialog, null);
		this.dialog = new Dialog(context, R.style.AlertDialogStyle);
		this.dialog.setContentView(parentView);
		WindowManager wm= (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display =wm.getDefaultDisplay();
		// The width comes from the display, for example 1080 px gives 918 px, with a wrapped
		// height.
		FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams((int)(display.getWidth()*0.85), FrameLayout.LayoutParams.WRAP_CONTENT);
		parentView.setLayoutParams(viewParams);
		close = (ImageView) parentView.findViewById(R.id.iv_close_theme_info_dialog);
		this.dialog.show();
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
	}
}
