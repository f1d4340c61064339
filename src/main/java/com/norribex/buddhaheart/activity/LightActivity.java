/*
 * Screen where the user picks a lamp count and a term, may type a wish, and starts a lamp-lighting
 * order. onCreate inflates the layout, wires every control in initView, sizes the header, then
 * asks BillCon for a single price. The fields lightNum and monthNum are shared by the picker
 * callbacks, countPrice and the light-up button, which passes them on to the order screen. isLight
 * switches the page between a lit layout (remaining time, editable wish, total count) and a
 * choosing layout. The back button and the back key both go through onExit.
 */
package com.norribex.buddhaheart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.connection.BillCon;
import com.norribex.buddhaheart.interfaces.GetSinglePriceListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.ActionSheetDialog.OnSheetItemClickListener;
import com.norribex.buddhaheart.view.ActionSheetDialog.SheetItemColor;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.LightNumDialog;
import com.norribex.ptx.dialog.LightNumDialog.OnCallBack;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.utils.MyUtils;

/**
 * 点亮状态页面
 */
public class LightActivity extends BaseActivity {
	/**
	 * 根布局
	 */
	private RelativeLayout rl_light_up;
	/**
	 * 灯泡状态
	 */
	private ImageView iv_light_state;
	/**
	 * 灯id
	 */
	TextView tv_light_id;
	/**
	 * 创建日期
	 */
	private TextView tv_light_create_date;
	/**
	 * 可以编辑
	 */
	private boolean isEdit;
	/**
	 * 灯剩余时间(天)
	 */
	TextView tv_light_day;
	/**
	 * 灯剩余时间(小时)
	 */
	TextView tv_light_hour;
	/**
	 * 灯剩余时间(分钟)
	 */
	TextView tv_light_minute;
	/**
	 * 灯总数量
	 */
	TextView tv_total_light_num;
	/**
	 * 灯数量
	 */
	private TextView tv_cup_num;
	/**
	 * 时间
	 */
	private TextView tv_year_num;
	/**
	 * 灯总价值
	 */
	private TextView tv_money_choose;
	/**已经点亮了灯*/
	private boolean isLight = false;
	/**
	 * 帮助
	 */
	private FrameLayout fl_help_light;
	/**
	 * 许愿内容
	 */
	private EditText et_wish_content,wish_content;
	/**
	 * 选点灯数量和时间布局
	 */
	private LinearLayout ll_light_choose;
	
	/**
	 * 立即点亮
	 */
	private Button bt_light_up;
	
	/**
	 * 年数组
	 */
	private String[] yearsAl = { "1个月", "1年（推荐）", "3年", "10年" };
	/**
	 * 月数组
	 */
	private int[] monthAl = {1,12,36,120};
	/**
	 * 月数
	 */
	private int monthNum = 0;
	/**
	 * 灯数量
	 */
	private int lightNum = 1;
	/**编辑许愿内容布局*/
	private RelativeLayout rl_edit_wish_content;
	/**修改信息图标*/
	private ImageView iv_edit;
	/**
	 * 修改
	 */
	private TextView tv_edit;
	
	/**灯剩余时间布局*/
	private LinearLayout ll_light_result_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_up);
		//键盘弹出时平移布局
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);	
		initView();
		initLayoutParams();
		// The price request is skipped when the activity is already finishing, so nothing is
		// fetched for a page that is going away.
		if (!this.isFinishing()) {
			BillCon.getSingPrice(context, new GetSinglePriceListener() {
				
				@Override
				public void getSinglePrice(int singlePrice) {
					// Uses whatever monthNum holds when the callback runs; before a term is picked
					// it is 0, so the field reads 0 until countPrice overwrites it.
					int yearPrice = singlePrice * monthNum;
					tv_money_choose.setText(yearPrice+"");
				}
			});
		}
	}

	/**
	 * 返回点击事件
	 * 
	 * @param view
	 */
	public void onBack(View view) {
		onExit();
	}
	
	/**
	 * 实体按键监听
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true so the system does not close the page itself; onExit
		// decides instead, and other keys keep the default handling.
		boolean isPass;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isPass = true;
			onExit();
		} else {
			isPass = super.onKeyDown(keyCode, event);
		}
		return isPass;

	}

	/**
	 * Closes at once only when no term is picked (monthNum 0) and the wish is blank after
	 * trimming; a picked term or any wish text instead builds a confirm dialog whose sure button
	 * keeps the user here and whose cancel button finishes the page.
	 */
	private void onExit() {
		String wish_content = ToastUtils.getText(et_wish_content);//许愿内容
		if (monthNum <= 0 && TextUtils.isEmpty(wish_content.trim())) {
			this.finish();
		} else {
			NormalDialog normalDialog = new NormalDialog(context);
			normalDialog.setTitleText("您确定要放弃祈福护佑吗？");
			normalDialog.setSureText("继续供灯");
			normalDialog.setCancelText("放弃");
			normalDialog.setOnCallBack(new OnNormalCallBack() {
				@Override
				public void onSure() {
				}
	
				@Override
				public void onCancel() {
					finish();
				}
			});
		}
	}
	

	/**
	 * 初始化控件
	 */
	private void initView() {
		rl_light_up = (RelativeLayout)findViewById(R.id.rl_light_up);//根布局
		
		tv_light_id = (TextView)findViewById(R.id.tv_light_id);//id
		
		tv_light_create_date = (TextView)findViewById(R.id.tv_light_create_date);//日期
		
		//点亮说明布局
		fl_help_light = (FrameLayout)findViewById(R.id.fl_help_light);
		fl_help_light.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GotoUtils.gotoRuleActivity(context, 0);
				
			}
		});
		
		
		iv_light_state = (ImageView)findViewById(R.id.iv_light_state);//灯状态
		
		//灯剩余时间布局
		ll_light_result_time = (LinearLayout)findViewById(R.id.ll_light_result_time);
		
		tv_light_day = (TextView)findViewById(R.id.tv_light_time_day);//灯剩余时间（天）
		
		tv_light_hour = (TextView)findViewById(R.id.tv_light_time_hour);//灯剩余时间（小时）
		
		tv_light_minute = (TextView)findViewById(R.id.tv_light_time_minute);//灯剩余时间（分钟）
		
		//点灯选择布局
		ll_light_choose = (LinearLayout)findViewById(R.id.ll_light_choose);
		
		tv_cup_num = (TextView)findViewById(R.id.tv_cup_num_choose);//灯数量（选择）
		
		tv_year_num = (TextView)findViewById(R.id.tv_year_num_choose);//灯年限（选择）
		
		tv_money_choose = (TextView)findViewById(R.id.tv_money_choose);//灯总价值（理论）
		
		et_wish_content = (EditText)findViewById(R.id.et_wish_content_light);//许愿内容
		wish_content = (EditText)findViewById(R.id.et_edit_wish_content_light);//已经点了灯   然后编辑许愿内容
		
		bt_light_up = (Button)findViewById(R.id.bt_light_up);//立即点亮
		
		//灯数量选择布局
		LinearLayout ll_cup_num_choose = (LinearLayout)findViewById(R.id.ll_cup_num_choose);
		//灯年限选择布局
		LinearLayout ll_year_choose = (LinearLayout)findViewById(R.id.ll_year_choose);
		
		//编辑许愿内容布局
		rl_edit_wish_content = (RelativeLayout)findViewById(R.id.rl_edit_wish_content);
		//编辑许愿内容
		LinearLayout ll_edit = (LinearLayout)findViewById(R.id.ll_edit_wish_content_light);
		iv_edit = (ImageView)findViewById(R.id.iv_edit_wish_content_light);//修改信息
		tv_edit = (TextView)findViewById(R.id.tv_edit_wish_content_light);//编辑/完成
		
		//点灯总数
		LinearLayout ll_total_light_num = (LinearLayout)findViewById(R.id.ll_total_light_num);
		
		tv_total_light_num = (TextView)findViewById(R.id.tv_total_light_num);
		
		
		//**********************************************************************************
		//******************************控件事件***********************************************
		//**********************************************************************************
		
		//立即点亮
		bt_light_up.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Visitor accounts get the registration dialog instead of an order, so only
				// signed-in users reach the term and wish-length checks.
				if (MyUtils.isVisitorLogin(context)) {
					new VisitorRegistorDialog(context);
				}else{
					// 点灯前跳转
					if (monthNum <= 0) {
						ToastUtils.showShot(context, "请选择供灯时间！");
					} else {
						// wishContent stays empty when the field is blank; otherwise a wish longer
						// than 100 characters stops here with a toast, so the order screen never
						// receives a longer one.
						String wishContent = "";
						if (!TextUtils.isEmpty(et_wish_content.getText())) {
							wishContent = ToastUtils.getText(et_wish_content);
							if (wishContent.length() > 100) {
								ToastUtils.showShot(context, "许愿内容100字以内！");
								return;
							}
						}
						// Hands the lamp count, wish and months to the order screen; for example 3
						// lamps for 3年 send lightNum 3 and monthNum 36.
						GotoUtils.gotoSureLightOrderActivity(context, 1, lightNum,
								"", wishContent, monthNum);
					}
					
				}
				
			}
		});
		
		//编辑许愿内容
		ll_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips isEdit; the wish field takes focus, and so keyboard input, only
				// while editing, and leaving edit mode hides the keyboard and restores the pencil
				// icon and the 编辑 label.
				isEdit = !isEdit;
				wish_content.setFocusable(isEdit);//是否具有焦点
				wish_content.setFocusableInTouchMode(isEdit);
				 
				if (isEdit) {
					iv_edit.setVisibility(View.INVISIBLE);
					tv_edit.setText("完成");
				}else {
					//收键盘
					CommomUtils.hideKeyboard(wish_content);
					iv_edit.setVisibility(View.VISIBLE);
					tv_edit.setText("编辑");
				}
			}
		});
		
		//灯数量选择
		ll_cup_num_choose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog reports the chosen count through onSure, where the label, lightNum
				// and the total are all updated together.
				LightNumDialog numDialog = new LightNumDialog(context);
				numDialog.setOnCallBack(new OnCallBack(){

					@Override
					public void onSure(int lightCount) {
						tv_cup_num.setText(lightCount+"盏");
						lightNum = lightCount;
						countPrice();
					}
				});

			}
		});
		
		//灯年限选择
		ll_year_choose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 ActionSheetDialog dialog = new ActionSheetDialog(context)
						.builder();
				// Each sheet item takes its label from yearsAl and its month count from the same
				// index of monthAl, so the two arrays must stay aligned: index 2 is 3年, which
				// gives 36 months.
				dialog.addSheetItem(yearsAl[0], SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								tv_year_num.setText(yearsAl[0]);
								monthNum = monthAl[0];
								countPrice();
							}
						});
				// The recommended item uses its own label and shows only 1年 once chosen, but still
				// takes its month count from monthAl[1], which is 12.
				dialog.addSheetItem("1年(推荐)", SheetItemColor.Red,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								tv_year_num.setText("1年");
								monthNum = monthAl[1];
								countPrice();
							}
						});
				dialog.addSheetItem(yearsAl[2], SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								tv_year_num.setText(yearsAl[2]);
								monthNum = monthAl[2];
								countPrice();
							}
						});
				dialog.addSheetItem(yearsAl[3], SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								tv_year_num.setText(yearsAl[3]);
								monthNum = monthAl[3];
								countPrice();
							}
						});
				dialog.show();
			
			}
		});
		
		
		// The lit layout shows the date, remaining time, wish editor and total count and hides
		// help, the choosers and the new-wish field; the unlit layout does the reverse and also
		// sets the unlit lamp icon.
		if (isLight) {
			tv_light_create_date.setVisibility(View.VISIBLE);
			ll_light_result_time.setVisibility(View.VISIBLE);
			rl_edit_wish_content.setVisibility(View.VISIBLE);
			ll_total_light_num.setVisibility(View.VISIBLE);
			
			
			fl_help_light.setVisibility(View.GONE);
			ll_light_choose.setVisibility(View.GONE);
			et_wish_content.setVisibility(View.GONE);
			
			rl_light_up.setBackgroundResource(R.drawable.has_light_bg);
			bt_light_up.setBackgroundResource(R.drawable.continue_light_up_selector);
		}else {
			tv_light_create_date.setVisibility(View.GONE);
			ll_light_result_time.setVisibility(View.GONE);
			rl_edit_wish_content.setVisibility(View.GONE);
			ll_total_light_num.setVisibility(View.GONE);
			
			fl_help_light.setVisibility(View.VISIBLE);
			ll_light_choose.setVisibility(View.VISIBLE);
			et_wish_content.setVisibility(View.VISIBLE);
			
			iv_light_state.setBackgroundResource(R.drawable.no_bright_light_icon);
			rl_light_up.setBackgroundResource(R.drawable.no_light_bg);
			bt_light_up.setBackgroundResource(R.drawable.bt_light_up_press_selector);
		}
		
		// Shows the starting count of 1 before the user picks anything.
		tv_cup_num.setText(lightNum + "盏");//灯数量（选择）
		
	}

	/**
	 * 初始化布局参数
	 */
	private void initLayoutParams() {
		// The header takes 48% of the screen height, truncated to an int: a 1920-pixel screen
		// gives 921.6, stored as 921.
		int height = ScreenUtil.getScreenHeightPix(context);
		height = (int) ((float)height * 0.48f);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		rl_light_up.setLayoutParams(param);
	}
	
	/**
	 * 计算总钱
	 */
	private void countPrice() {
		// Total is lamps × months × the fixed monthly price; 2 lamps on the 1年 option give 2 × 12
		// × LIGHT_EVERY_MONTH_PRICE, and with no term picked monthNum is 0, so the total is 0.
		int result = lightNum * monthNum * Constans.LIGHT_EVERY_MONTH_PRICE;
		tv_money_choose.setText(result+"");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result with request code 1 closes this page; every other combination passes
		// to super unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				this.finish();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
