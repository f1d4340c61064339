/*
 * Shows a confirmation dialog for a community action as soon as it is constructed, sized to three
 * quarters of the display width. When isTurn is 1, the prompt reads as dissolving the community
 * and the two rows are hidden in favour of the dissolution text. The caller fills in the name with
 * setName and registers an OnCallBack, which the confirm button needs.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.foyue.R;

public class CommunityTurnDialog {
	
	private Dialog dialog;
	private TextView turn_name_dialog;
	private TextView com_turn_Prompt;
	private Button bt_cancel;
	private Button bt_sure;
	private OnCallBack onCallBack;
	private LinearLayout com_turn_linear1;
	private LinearLayout com_turn_linear2;
	private TextView com_dissolution_dialog;
	

	@SuppressLint("InflateParams")
	public CommunityTurnDialog(Context mContext,int isTurn) {
		
		WindowManager wm=(WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display=wm.getDefaultDisplay();
		
		View view=LayoutInflater.from(mContext).inflate(R.layout.com_turn_dialog, null);
		turn_name_dialog=(TextView) view.findViewById(R.id.com_turn_name_dialog);
		com_turn_Prompt=(TextView) view.findViewById(R.id.com_turn_prompt);
		bt_cancel=(Button) view.findViewById(R.id.bt_cancel_turn_dialog);
		bt_sure=(Button) view.findViewById(R.id.bt_sure_turn_dialog);
		com_turn_linear1 = (LinearLayout) view.findViewById(R.id.com_turn_linear1);
		com_turn_linear2 = (LinearLayout) view.findViewById(R.id.com_turn_linear2);
		com_dissolution_dialog = (TextView) view.findViewById(R.id.com_dissolution_dialog);
		
		// Only the value 1 switches the layout; 0 or any other number leaves the inflated layout
		// unchanged.
		if (isTurn==1 ) {
			com_turn_Prompt.setText("解散社区");
			com_turn_linear1.setVisibility(View.GONE);
			com_turn_linear2.setVisibility(View.GONE);
			com_dissolution_dialog.setVisibility(View.VISIBLE);
		}
		
		dialog=new Dialog(mContext, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		
		// Width example: a 1080-pixel display gives (int)(1080 * 0.75) = 810 pixels, and the
		// height wraps the content.
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams((int) (display.getWidth() * 0.75),FrameLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// Confirm calls onSure and then dismisses, but only when a callback is set. Without one
		// the tap does nothing and the dialog stays open.
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onCallBack!=null){
					onCallBack.onSure();
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Works after construction even though the dialog is already showing, because it updates the
	 * name text in place.
	 */
	public void setName(String name){
		turn_name_dialog.setText(name);
	}
	
	public void dissMiss(){
		dialog.dismiss();
	}

	public void setOnCallBack(OnCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}
	
	public interface OnCallBack{
		public  void onSure();
	}

}
