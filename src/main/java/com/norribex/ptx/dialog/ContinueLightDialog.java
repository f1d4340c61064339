/*
 * Bottom sheet for renewing lamps: the user ticks lights in a grid, picks a duration and sees a
 * running total price before confirming. setData supplies the full list, keeps the first ten for
 * the grid and decides whether the select-all and "more" links appear. Every toggle goes through
 * setLightNumText, which recounts the ticked lights across the full list and reprices. Confirm
 * reports the count, the months and the selected lamp codes to OnCallBack. The "more" link starts
 * ContinueLightMoreActivity for a result with code CHOOSE_MORE_LIGHT, so the calling Activity
 * receives that result.
 */
package com.norribex.ptx.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.LightAdapter;
import com.norribex.buddhaheart.entiy.Light;
import com.norribex.buddhaheart.interfaces.OnMyDismissListener;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.foyue.R;
import com.norribex.heart.activity.bless.ContinueLightMoreActivity;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ContinueLightDialog {
	
	private Dialog dialog;
	private OnCallBack onCallBack;
	private Button bt_sure;
	private TextView tv_all_choose;
	private LightAdapter lightAdapter;
	/**
	 * Parallel arrays: the label at an index matches the month count at the same index, e.g. index
	 * 1 is "1年" with 12 months.
	 */
	private String[] yearsAl={"1个月","1年","3年","10年"};
	private int[] monthAl={1, 12, 36, 120};
	private int monthNum=1*12;//续灯月数(默认1年)
	private int lightNum=0;//续灯盏数
	private GridView gv;
	private TextView tv_choose_more;
	private TextView tv_choose_time;
	private TextView tv_total_price;
	/**
	 * The grid list holds the same Light objects as the start of allLightAl, so a grid position is
	 * also a valid index into allLightAl.
	 */
	private ArrayList<Light> allLightAl;//所有灯盏数据
	private ArrayList<Light> lightAl;//界面展示的灯盏数据
	/**
	 * One threshold serves two purposes: it sets how many lights the grid shows and when the
	 * "more" link appears.
	 */
	private int INIT_NUM=10;//初始界面显示的灯盏个数
	public static final int CHOOSE_MORE_LIGHT=100;//选择更多
	private OnMyDismissListener onDismissListener;
	
	private TextView tv_choose_num;

	@SuppressWarnings("deprecation")
	public ContinueLightDialog(final Context context) {
		WindowManager wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display=wm.getDefaultDisplay();
		View view=LayoutInflater.from(context).inflate(R.layout.continue_light, null);
		bt_sure=(Button) view.findViewById(R.id.bt_sure_continue_light_dialog);
		ImageView iv_close=(ImageView) view.findViewById(R.id.iv_close_continue_light_dialog);
		LinearLayout ll_choose_time=(LinearLayout) view.findViewById(R.id.ll_choose_time_continue_light_dialog);
		tv_all_choose=(TextView) view.findViewById(R.id.tv_all_choose_continue_light_dialog);
		tv_choose_num=(TextView) view.findViewById(R.id.tv_choose_num_continue_light_dialog);
		tv_choose_more=(TextView) view.findViewById(R.id.tv_choose_more_continue_light_dialog);
		tv_choose_time=(TextView) view.findViewById(R.id.tv_choose_time_continue_light_dialog);
		tv_total_price=(TextView) view.findViewById(R.id.tv_total_price_continue_light_dialog);
		gv=(GridView) view.findViewById(R.id.gv_continue_light_dialog);
		
		lightAdapter=new LightAdapter(context);
		gv.setAdapter(lightAdapter);
		
		dialog=new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		// A minimum width equal to the display width, together with bottom-left gravity and zero
		// offsets, makes the sheet span the bottom edge.
		view.setMinimumWidth(display.getWidth());
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams lp=dialogWindow.getAttributes();
		lp.x=0; // 新位置X坐标
		lp.y=0; // 新位置Y坐标
		dialogWindow.setAttributes(lp);
		
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onCallBack!=null){
					onCallBack.onCancel();
				}
				dialog.dismiss();
			}
		});
		
		ll_choose_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The sheet's which is 1-based, so which - 1 indexes both parallel arrays. For
				// example, picking "3年" gives which = 3, so monthNum becomes 36 and the price is
				// recomputed.
				new ActionSheetDialog(context).builder().addSheetItem(yearsAl, ActionSheetDialog.SheetItemColor.Blue,new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						tv_choose_time.setText(yearsAl[which-1]);
						monthNum=monthAl[which-1];
						countPrice();
					}
				}).show();
			}
		});
		
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm needs at least one ticked light; with none it shows a toast and the
				// dialog stays open.
				if(lightNum>0){
					if(onCallBack!=null){
						String lampCodes=getLampCodes();
						onCallBack.onSure(lightNum,monthNum,lampCodes);
					}
					dialog.dismiss();
				}else{
					ToastUtils.showShot(context, "续灯数量不能小于0");
				}
			}
		});
		
		// Counts only the lights shown in the grid: if all of them are ticked the tap clears them,
		// otherwise it ticks every shown light.
		tv_all_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int lightNum=countLightNum(lightAl);
				if(lightNum==lightAl.size()){
					setAllChooseState(false);
				}else{
					setAllChooseState(true);
				}
				setLightNumText();
			}
		});
		
		tv_choose_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity mActivity=(Activity) context;
				Intent mIntent=new Intent(context, ContinueLightMoreActivity.class);
				mIntent.putExtra("lightAl", allLightAl);
				mActivity.startActivityForResult(mIntent, CHOOSE_MORE_LIGHT);
			}
		});
		
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(lightAl!=null){
					// Toggles the tapped light. Because the grid shows the head of allLightAl, the
					// same position also updates the full list, and then the adapter and totals
					// refresh.
					Light light=lightAl.get(position);
					boolean isChoose=light.isChoose();
					if(isChoose){
						isChoose=false;
					}else{
						isChoose=true;
					}
					light.setChoose(isChoose);
					lightAl.set(position, light);
					allLightAl.set(position, light);
					lightAdapter.setData(lightAl);
					setLightNumText();
				}
			}
		});
		
		// Every dismissal, whether from confirm, close or dissMiss, reaches the optional dismiss
		// listener.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(onDismissListener!=null){
					onDismissListener.onDismiss();
				}
			}
		});
		
		dialog.show();
	}
	
	public void setData(ArrayList<Light> allLightAl){
		this.allLightAl=allLightAl;
		if(allLightAl!=null){
			int size=allLightAl.size();
			
			// Link visibility by list size: 3 or fewer hides both links, 4 to 10 shows only
			// select-all, and more than 10 shows both. For example, 15 lights show both links and
			// the grid gets the first 10.
			if(size<=3){
				tv_choose_more.setVisibility(View.GONE);
				tv_all_choose.setVisibility(View.GONE);
			}else{
				tv_all_choose.setVisibility(View.VISIBLE);
				if(size>INIT_NUM){
					tv_choose_more.setVisibility(View.VISIBLE);
				}else{
					tv_choose_more.setVisibility(View.GONE);
				}
			}
			
			lightAl=new ArrayList<Light>();
			if(size>INIT_NUM){
				lightAl.addAll(allLightAl.subList(0, INIT_NUM));
			}else{
				lightAl.addAll(allLightAl);
			}
			
			lightAdapter.setData(lightAl);
			setLightNumText();
		}
	}
	
	public boolean isShowing(){
		if(dialog!=null){
			return dialog.isShowing();
		}
		return false;
	}
	
	public void dissMiss(){
		dialog.dismiss();
	}

	public void setCancelAble(boolean flag){
		dialog.setCancelable(flag);
	}
	
	public void setCancelOnTouchOutside(boolean flag){
		dialog.setCanceledOnTouchOutside(flag);
	}
	
	public void setOnCallBack(OnCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}
	
	public interface OnCallBack{
		/**
		 * 确定回调
		 * @param contiueNum 续灯数量
		 * @param months 续灯月数
		 * @param lampCodes 选中灯盏的编码拼接
		 */
		public void onSure(int contiueNum,int months,String lampCodes);
		public void onCancel();
	}
	
	//计算费用
	private void countPrice() {
		int totalPrice=lightNum*monthNum*Constans.LIGHT_EVERY_MONTH_PRICE;
		tv_total_price.setText(totalPrice+"");
	}
	
	private void setLightNumText() {
		// Counts over allLightAl, not just the grid, so lights ticked beyond the first ten also
		// count toward the number and the price.
		lightNum=countLightNum(allLightAl);
		tv_choose_num.setText(lightNum+"");
		countPrice();
	}
	
	private int countLightNum(ArrayList<Light> al) {
		int num=0;
		if(al!=null){
			for(int i=0;i<al.size();i++){
				Light light=al.get(i);
				if(light.isChoose()){
					num++;
				}
			}
		}
		return num;
	}
	
	/**
	 * Sets every shown light. Since these are the first entries of allLightAl, the same indices
	 * also update the full list.
	 */
	private void setAllChooseState(boolean isChoose) {
		if(lightAl!=null){
			for(int i=0;i<lightAl.size();i++){
				Light light=lightAl.get(i);
				light.setChoose(isChoose);
				lightAl.set(i, light);
				allLightAl.set(i, light);
			}
			lightAdapter.setData(lightAl);
		}
	}
	
	/**
	 * The codes of the ticked lamps are appended in list order with no separator, and the result
	 * is trimmed. With nothing ticked the result is empty.
	 */
	private String getLampCodes() {
		StringBuilder sb=new StringBuilder();
		if(allLightAl!=null){
			for(int i=0;i<allLightAl.size();i++){
				Light light=allLightAl.get(i);
				if(light.isChoose()){
					String lampCode=light.getLampCode();
					sb.append(lampCode);
				}
			}
		}
		return sb.toString().trim();
	}

	public void setOnDismissListener(OnMyDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}
}
