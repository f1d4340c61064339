/*
 * Shows a fixed-width dialog with a solar date line, a lunar date line and a confirm button. The
 * constructor builds and immediately shows the dialog, so every setter called afterwards updates
 * content already on screen. Both the confirm button and a touch outside dismiss it.
 */
package com.norribex.buddhaheart.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.calendar.CalendarViewCell;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.foyue.R;

public class CalendarDialog {
	Context context;
	private Dialog dialog;
	private TextView tv_solar,tv_lunar;
	private Button bt_sure;

	@SuppressLint("InflateParams")
	public CalendarDialog(Context context) {
		this.context=context;

		View view =LayoutInflater.from(context).inflate(R.layout.calendar_message_dialog,null);
		LinearLayout ll_calendar_dialog=(LinearLayout) view.findViewById(R.id.ll_calendar_dialog);
		LinearLayout ll_button_hight=(LinearLayout) view.findViewById(R.id.ll_button_hight_calendar_dialog);


		// The content is 150dp wide with a 40dp button row, whatever the screen size.
		int width=ScreenUtil.dip2px(context, 150);
		ll_calendar_dialog.setLayoutParams(new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT));
		int buttonHight=ScreenUtil.dip2px(context, 40);
		ll_button_hight.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHight));

		tv_solar =(TextView) view.findViewById(R.id.tv_calendar_solar_dialog);
		tv_lunar=(TextView) view.findViewById(R.id.tv_calendar_lunar_dialog);
		bt_sure=(Button) view.findViewById(R.id.bt_sure_calendar_dialog);

		dialog=new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// Outside-touch cancelling is on by default; setCancelTouchOut can turn it off later.
		dialog.setCanceledOnTouchOutside(true);
		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	public void setSolarText(String solarText){
		tv_solar.setText(solarText);
	}
	public void setLunarText(String lunarText){
		tv_lunar.setText(lunarText);
	}
	public void setSolarAndLunar(String solarText,String lunarText){
		tv_solar.setText(solarText);
		tv_lunar.setText(lunarText);
	}


	public void setCalendarViewCell(CalendarViewCell viewCell) {

		String solarText=viewCell.getSolarText();
		String lunarText=viewCell.getLunarText();

		setSolarAndLunar(solarText,lunarText);

		int textColor=viewCell.getLunarTextColor();

		// A cell in TODAY state replaces the cell's lunar text color with a fixed color. The
		// chosen color is applied to both text lines and to the button text.
		if (viewCell.getCellState()==CalendarViewCell.State.TODAY) {
			textColor=Color.parseColor("#daa324");
		}
		tv_solar.setTextColor(textColor);
		tv_lunar.setTextColor(textColor);
		bt_sure.setTextColor(textColor);
	}


	/**
	 * Controls whether the back key can cancel the dialog. It is separate from the outside-touch
	 * setting below.
	 */
	public void setCancelable(boolean isCancel){
		dialog.setCancelable(isCancel);
	}

	public void setCancelTouchOut(boolean isCancel){
		dialog.setCanceledOnTouchOutside(isCancel);
	}
	public void setSureText(String text){
		bt_sure.setText(text);
	}
	public void dissMiss(){
		dialog.dismiss();
	}

	public interface onCallBack{
		public void onSure();

		public void onCancel();
	}

}
