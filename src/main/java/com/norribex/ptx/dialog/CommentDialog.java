/*
 * Shows a comment input dialog at the bottom of the screen as soon as it is constructed, and hands
 * the typed text to a CommentListener when the user sends it. The view is stretched to the screen
 * width measured by Screen. The dialog cannot be closed by the back key or by an outside touch,
 * only by its send or cancel buttons.
 */
package com.norribex.ptx.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.Screen;

public class CommentDialog {

	private Dialog dialog;
	private EditText et_content;
	
	public CommentDialog(final Context context,final CommentListener commentListener) {
		View view = LayoutInflater.from(context).inflate(R.layout.good_article_comment_dialog, null);
		
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		Screen screen=new Screen(context);
		// The width is replaced by the measured screen width so the input spans the whole bottom
		// edge.
		layoutParams.width = screen.getWidth();
		view.setLayoutParams(layoutParams);

		Window dialogWindow = dialog.getWindow();
		// Bottom-left gravity with zero offsets pins the window to the bottom-left corner.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 新位置X坐标
		lp.x = 0;
		// 新位置Y坐标
		lp.y = 0;
		dialogWindow.setAttributes(lp);

		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		TextView bt_sure=(TextView) view.findViewById(R.id.tv_send_comment_dialog);
		TextView bt_cancel=(TextView) view.findViewById(R.id.tv_cancel_comment_dialog);
		et_content=(EditText) view.findViewById(R.id.et_comment_content_dialog);
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text only shows a toast and keeps the dialog open. Otherwise the dialog is
				// dismissed first, then the text is read again and passed to the listener.
				if(TextUtils.isEmpty(ToastUtils.getText(et_content))){
					ToastUtils.showShot(context, R.string.comment_not_null);
				}else{
					if(dialog!=null){
						dialog.dismiss();
					}
					String content=ToastUtils.getText(et_content);
					if(commentListener!=null){
						commentListener.commentSuccess(content);
					}
				}
			}
		});
		// Cancel only dismisses the dialog; the listener is not told.
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
	}
	
	public interface CommentListener{
		public void commentSuccess(String comContent);
	}
}
