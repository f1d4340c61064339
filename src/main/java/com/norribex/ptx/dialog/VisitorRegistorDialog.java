/*
 * Shows a centered dialog that prompts a visitor to register. Confirming dismisses the dialog,
 * notifies the optional listener, then opens `RegisterActivity`. Cancelling dismisses the dialog
 * and notifies the listener only. The listener is read when a button is clicked, so it can be set
 * after the constructor has already shown the dialog.
 */
package com.norribex.ptx.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norribex.buddhaheart.activity.RegisterActivity;
import com.norribex.foyue.R;

/**
 *访客注册对话框
 */
public class VisitorRegistorDialog {
	
	private Dialog dialog;
	
	private OnClickListener onClickListener;
	
	/**
	 * @param context 上下文环境
	 */
	public VisitorRegistorDialog(final Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.visitor_registor_dialog, null);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Width is 85% of the display, truncated to whole pixels: a 1080-pixel-wide screen gives
		// 918.
		view.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), LayoutParams.WRAP_CONTENT));
		dialog.show();
		
		Button bt_sure = (Button) view.findViewById(R.id.bt_sure_visitor_dialog);
		Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel_visitor_dialog);
		
		bt_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// The same listener serves both buttons and receives the clicked view, so a caller
				// can tell confirm from cancel by its id.
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
				Intent intent = new Intent(context, RegisterActivity.class);
				context.startActivity(intent);
			}
		});
		
		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
			}
		});
	}
	
	/**
	 * A null value turns the callback off; the registration screen still opens on confirm.
	 */
	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
