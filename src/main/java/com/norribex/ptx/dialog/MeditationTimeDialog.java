/*
 * Shows a dialog that cannot be cancelled, for choosing unlimited meditation or a timed session in
 * minutes. It restores the last mode and duration from the preferences returned by SharedConfig.
 * Tapping either mode row, or the input field, sets meditationType and repaints the two indicator
 * images through setMeditationType. Confirm saves the mode first. For unlimited it reports
 * (NO_LIMIT_TIME, 0). For timed it validates 5 to 1440 minutes, saves the minutes and reports
 * seconds. Cancel calls OnCancelListener, then dismisses.
 */
package com.norribex.ptx.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;

public class MeditationTimeDialog {
	
	private OnSetTimeListener onSetTimeListener;
	private OnCancelListener onCancelListener;
	private SharedPreferences shared;
	private EditText et_input_time;
	private ImageView iv_limit_time,iv_no_limit_time;
	private Dialog dialog;
	/**
	 * Both bounds are in minutes and are inclusive.
	 */
	private int maxMedationTime=1440;//最大24小时
	private int minMedationTime=5;//最小5分钟
	/**
	 * Overwritten from preferences in the constructor.
	 */
	private int meditationType=NO_LIMIT_TIME;//定义打坐方式
	
	/**
	 * These values are stored as-is under "meditationType". Any other value shows no indicator,
	 * and confirm then only saves it.
	 */
	public static final int NO_LIMIT_TIME=1;
	public static final int LIMIT_TIME=2;
	
	
	
	
	@SuppressLint("InflateParams")
	public MeditationTimeDialog(final Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		shared = new SharedConfig(context).GetConfig();
		// 0 means no duration was saved, and the input then stays empty.
		int meditation_limit_time = shared.getInt("meditation_limit_time", 0);//取出坐禅限时时间
		meditationType=shared.getInt("meditationType", NO_LIMIT_TIME);//取出坐禅 默认不限时1
		
		View parentView = LayoutInflater.from(context).inflate(R.layout.meditation_choosetime_dialog, null);
		et_input_time = (EditText) parentView.findViewById(R.id.et_input_meditation_time);
		LinearLayout ll_limit_time=(LinearLayout) parentView.findViewById(R.id.ll_limit_time);
		LinearLayout ll_no_limit_time=(LinearLayout) parentView.findViewById(R.id.ll_no_limit_time);
		iv_no_limit_time=(ImageView) parentView.findViewById(R.id.iv_no_limit_time);
		iv_limit_time=(ImageView) parentView.findViewById(R.id.iv_limit_time);
		TextView tv_sure=(TextView) parentView.findViewById(R.id.tv_sure_meditation_time_dialog);
		TextView tv_cancel = (TextView) parentView.findViewById(R.id.tv_cancel_meditation_time_dialog);
		
		dialog = new Dialog(context, R.style.MeditationDialogStyle);
		dialog.setContentView(parentView);
		dialog.setCancelable(false);
		
		FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams((int) (display.getWidth() * 0.7F), FrameLayout.LayoutParams.WRAP_CONTENT);
		parentView.setLayoutParams(viewParams);
		
		if(meditation_limit_time>0){
			et_input_time.setText(meditation_limit_time+"");
		}
		
		// Syncs the indicator images with the restored mode before the dialog appears.
		setMeditationType(meditationType);//设置选择类型
		
		
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(onCancelListener!=null){
					onCancelListener.onCancel();
				}
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
		
		//点击进入按钮
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharedPreferences.Editor editor = shared.edit();
				// Saved before validation, so a rejected timed entry still keeps the timed mode
				// stored.
				editor.putInt("meditationType", meditationType);//保存打坐方式
				editor.commit();//提交修改
				
				if(meditationType==NO_LIMIT_TIME){
					if(onSetTimeListener!=null){
						onSetTimeListener.onSure(meditationType,0);
					}
					if(dialog!=null){
						dialog.dismiss();
					}
				}else if(meditationType==LIMIT_TIME){
					if(TextUtils.isEmpty(et_input_time.getText())){
						ToastUtils.showShot(context, "坐禅时间输入不能为空!");
					}else{
						String meditationTime=ToastUtils.getText(et_input_time);
						int meditation_limit_time=Integer.parseInt(meditationTime);
						// For example, 30 saves 30 and calls onSure(LIMIT_TIME, 1800). 3 shows the
						// minimum toast and 2000 the maximum toast, and both keep the dialog open.
						if(meditation_limit_time>=minMedationTime&&meditation_limit_time<=maxMedationTime){
							editor = shared.edit();
							// The duration is persisted in minutes, while the callback receives
							// seconds.
							editor.putInt("meditation_limit_time", meditation_limit_time);
							editor.commit();//提交修改
							
							if(onSetTimeListener!=null){
								onSetTimeListener.onSure(meditationType,meditation_limit_time*60);
							}
							if(dialog!=null){
								dialog.dismiss();
							}
						}else if(meditation_limit_time<minMedationTime){
							ToastUtils.showShot(context, "坐禅时间不能小于"+minMedationTime+"分钟");
						}else if(meditation_limit_time>maxMedationTime){
							ToastUtils.showShot(context, "坐禅时间不能超过"+maxMedationTime+"分钟");
						}
					}
				}
			}
		});
		
		// Tapping the field implies the timed mode, so the user need not tap its row first.
		et_input_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				meditationType=LIMIT_TIME;
				setMeditationType(meditationType);
			}
		});
		
		ll_limit_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				meditationType=LIMIT_TIME;
				setMeditationType(meditationType);
			}
		});
		
		ll_no_limit_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				meditationType=NO_LIMIT_TIME;
				setMeditationType(meditationType);
			}
		});
		
		dialog.show();
	}
	/**
	 * 功能描述：设置不限时、限时状态
	 */
	private void setMeditationType(int meditationType){
		if(meditationType==NO_LIMIT_TIME){
			iv_limit_time.setImageResource(R.drawable.meditation_type_no_choosed);
			iv_no_limit_time.setImageResource(R.drawable.meditation_type_choosed);
		}else if(meditationType==LIMIT_TIME){
			iv_limit_time.setImageResource(R.drawable.meditation_type_choosed);
			iv_no_limit_time.setImageResource(R.drawable.meditation_type_no_choosed);
		}
	}
	
	/**
	 * 功能描述：是否显示
	 * @return
	 */
	public boolean isShowing(){
		return dialog != null ? dialog.isShowing() : false;
	}
	
	/**
	 * 功能描述：关闭依附框
	 */
	public void dissMiss(){
		dialog.dismiss();
	}
	
	
	/**
	 * 功能描述：点击确定监听
	 */
	public interface OnSetTimeListener {	
		/**
		 * meditationTime is in seconds, and 0 for unlimited.
		 */
		public void onSure(int mediationType,int meditationTime);//点击确定
	}
	
	public void setOnSetTimeListener(OnSetTimeListener onSetTimeListener) {
		this.onSetTimeListener = onSetTimeListener;
	}
	
	
	/**
	 * 功能描述：cancel监听
	 */
	public interface OnCancelListener {	
		public void onCancel();
	}
	
	public void setOnCancelListener (OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

}
