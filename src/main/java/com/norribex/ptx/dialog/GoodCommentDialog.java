/*
 * Builds a dialog asking the user to give the app a good review, and shows it at once. The dialog
 * is 85% of the screen width, and neither the back key nor an outside touch can close it. Confirm
 * dismisses it, then calls MyUtils.openMarket and requests PtxConn.getCommentReward only when that
 * call returns true. Cancel dismisses it and stamps the current time as lastHintTime on the stored
 * CommentAppEntiy. Both paths end in dismissal, which is forwarded to whatever listener
 * setOnDismissListener holds at that moment.
 */
package com.norribex.ptx.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norribex.buddhaheart.connection.PtxConn;
import com.norribex.buddhaheart.db.CommentAppDBHelper;
import com.norribex.buddhaheart.entiy.CommentAppEntiy;
import com.norribex.buddhaheart.utils.MyTimeUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyUtils;

/**
 * 
 * 赚取佛元好评dialog
 * 
 */

public class GoodCommentDialog {
	private Dialog dialog;
	/**
	 * Caller's listener. It is read only when the dialog dismisses, so it can be set after
	 * construction as long as that happens before dismissal.
	 */
	private DialogInterface.OnDismissListener onDismissListener;
	public GoodCommentDialog(final Context context){
		View view=LayoutInflater.from(context).inflate(R.layout.give_good_comment, null);
		dialog=new Dialog(context,R.style.AlertDialogStyle);
		dialog.setContentView(view);
		WindowManager wm= (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display =wm.getDefaultDisplay();
		// The width is 85% of the default display width, for example 1080 px gives 918 px. The
		// height wraps the content.
		FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams((int)(display.getWidth()*0.85), FrameLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(viewParams);
		dialog.show();
		dialog.setCancelable(false);//不能靠返回键取消dialog
		dialog.setCanceledOnTouchOutside(false);//不能靠触摸外部取消dialog
		Button bt_sure=(Button) view.findViewById(R.id.bt_sure_good_comment_dialog);
		Button bt_cancel=(Button) view.findViewById(R.id.bt_cancel_good_comment_dialog);
		//点击好评
		bt_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog!=null){
					dialog.dismiss();
				}
				// The reward is requested only if opening the market reports success, so a failed
				// open earns nothing.
				boolean openMarket=MyUtils.openMarket(context);
				if(openMarket){
					PtxConn.getCommentReward(context);
				}
			}
		});
		
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog!=null){
					dialog.dismiss();
				}
				// Declining records now as the last hint time. If no entity is stored, nothing is
				// recorded.
				CommentAppDBHelper helper=CommentAppDBHelper.getInstance_2(context);
				CommentAppEntiy entiy=helper.getCommentEntiy(context);
				if(entiy!=null){
					entiy.lastHintTime=MyTimeUtils.getCurrentTime();
					// The second argument names the single field being written.
					helper.updateCommentAppEntiy(entiy, "lastHintTime");
				}
				
			}
		});
		
		// One internal listener is installed here and forwards to the field, so the caller's
		// listener can be replaced later without touching the Dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(onDismissListener!=null){
					onDismissListener.onDismiss(dialog);
				}
			}
		});
	}
	/**
	 * dialog消失监听回调
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}
}
