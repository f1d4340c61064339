/*
 * Lets the user pick a bead count in a dialog 85% by 83% of the screen, with an input field and
 * minus and plus buttons. Minus and plus read the field through getNumber and step it within 1 to
 * 999. Confirm turns an empty or zero entry into 1, passes the number to the OnBeadsListDialog
 * from setOnBeads, and dismisses. setNumber fills in a starting value, selects it and asks for the
 * soft keyboard after a delay. The constructor shows the dialog at once, so setOnBeads is expected
 * to be called before the user confirms.
 */
package com.norribex.ptx.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Selection;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.foyue.R;

import java.util.Timer;
import java.util.TimerTask;

public class BeadsListDialog {

	private Dialog dialog;
	private TextView dialog_cancel,dialog_sure;
	private EditText dialog_input;
	private LinearLayout dialog_jian,dialog_puls;
	private OnBeadsListDialog onBeads;
	private Context context;

	public BeadsListDialog(Context context) {
		this.context = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();

		View v = LayoutInflater.from(context).inflate(R.layout.beads_list_dialog, null);
		dialog_input = (EditText) v.findViewById(R.id.dialog_input);
		dialog_cancel = (TextView) v.findViewById(R.id.dialog_cancel);
		dialog_sure = (TextView) v.findViewById(R.id.dialog_sure);
		dialog_jian = (LinearLayout) v.findViewById(R.id.dialog_jian);
		dialog_puls = (LinearLayout) v.findViewById(R.id.dialog_puls);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(v);
		v.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (d.getWidth() * 0.85), (int) (d.getHeight() * 0.83)));
		
		dialog_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tvNumber = dialog_input.getText().toString();
				int number ;
				// An empty field and "0" both send 1, while "37" sends 37.
				if ("".equals(tvNumber)) {
					number = 1;
				}else{
					number = Integer.parseInt(tvNumber);
					if (number == 0) {
						number = 1;
					}
				}
				onBeads.onBeadsDialog(number);
				dialog.dismiss();
			}
		});
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});
		dialog_jian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int number = getNumber(dialog_input);
				// Minus stops at 1: from 2 it gives 1, from 1 nothing changes, and an empty field
				// reads as 1 so it stays empty.
				if (number > 1) {
					number = number -1;
					dialog_input.setText(""+number);
				}
			}
		});
		dialog_puls.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int number = getNumber(dialog_input);
				// Plus stops at 999; an empty field reads as 1 and becomes 2.
				if (number < 999) {
					number = number +1;
					dialog_input.setText(""+number);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Unlike confirm, this keeps a typed 0 as 0; only an empty field becomes 1.
	 */
	private int getNumber(EditText et){
		String tvNumber = et.getText().toString();
		int number ;
		if ("".equals(tvNumber)) {
			number = 1;
		}else{
			number = Integer.parseInt(tvNumber);
		}
		return number;
	}

	public void setOnBeads(OnBeadsListDialog onBeads) {
		this.onBeads = onBeads;
	}
	
	public void setNumber(int number){
		dialog_input.setText(number + "");
		// Selecting the whole value lets the first keystroke replace it instead of appending.
		Selection.selectAll(dialog_input.getText());
		//显示键盘
		Timer timer = new Timer();  
        // The Timer runs the task once, 500 ms later, on its own background thread, and only then
        // asks for the keyboard on the input field.
        timer.schedule(new TimerTask()  
        {  
            @Override  
            public void run()  
            {  
        		InputMethodManager inputManager =  
        				(InputMethodManager)context.  
        				getSystemService(Context.INPUT_METHOD_SERVICE);  
        				inputManager.showSoftInput(dialog_input, 0);  
            }  
        }, 500);
	}

	/**
	 * 珠链对话框回调方法
	 */
	public interface OnBeadsListDialog{
		/**
		 * Receives the confirmed count, which is 1 when the field was empty or 0.
		 */
		public void onBeadsDialog(int number);
	}
}
