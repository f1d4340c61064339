/*
 * Shows a summary of a newly created theme using only intent extras, then offers three ways on.
 * The user can start practising in ThemeBeadsActivity, share through ThemeShareDialog, or return
 * to ThemeBeadsListActivity. initView must run before init, because init writes into the views
 * that initView looks up. actRuleType decides which of the count, date-range or combined blocks is
 * made visible.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.ThemeBeads;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.ThemeShareDialog;
import com.norribex.ptx.utils.StatusBarCompat;

/** 
 * @description 主题创建成功界面
 */
public class ThemeSuccessActivity extends BaseActivity {
	private Context context;
	private String themeID;
	private TextView name,centent,count,end_date,start_date;
	private int actRuleType;
	private String themeActName;
	private String themeActIntro;
	private LinearLayout count_date,linear_count,linear_date;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//修改状态栏颜色
		StatusBarCompat.setStatusBarGrayColor(this);
		setContentView(R.layout.activity_theme_success);
		context=this;
		initView();
		init();
	}
	
	private void initView() {
		name=(TextView)findViewById(R.id.theme_success_name);
		centent=(TextView)findViewById(R.id.theme_success_centent);
		count=(TextView)findViewById(R.id.theme_success_count);
		count_date=(LinearLayout)findViewById(R.id.theme_success_count_date);
		linear_count=(LinearLayout)findViewById(R.id.theme_success_linear_count);
		
		end_date=(TextView)findViewById(R.id.theme_success_end_date);
		linear_date=(LinearLayout)findViewById(R.id.theme_success_linear_date);
		start_date=(TextView)findViewById(R.id.theme_success_start_date);
	}

	private void init() {
		Intent intent=getIntent();
		themeID=intent.getStringExtra("themeID");
		themeActName=intent.getStringExtra("themeActName");
		themeActIntro=intent.getStringExtra("themeActIntro");
		// Defaults to -1 when the extra is missing, so none of the three rule blocks is made
		// visible.
		actRuleType=intent.getIntExtra("actRuleType", -1);
		// Rule 1 shows the goal count, so goalQty "108" displays "108次". Rule 2 shows the start
		// and end date strings, and rule 0 reveals the count_date block.
		if(actRuleType==1){
			String goalQty=intent.getStringExtra("goalQty");
			linear_count.setVisibility(View.VISIBLE);
			count.setText(goalQty+"次");
		}else if(actRuleType==2){
			linear_date.setVisibility(View.VISIBLE);
			String startDateTime=intent.getStringExtra("startDateTime");
			String endDateTime=intent.getStringExtra("endDateTime");
			start_date.setText(startDateTime);
			end_date.setText(endDateTime);
		}else if(actRuleType==0){
			count_date.setVisibility(View.VISIBLE);
		}
		name.setText(themeActName);
		centent.setText(themeActIntro);
	}

	/**
	 * 去修行按键
	 * @param v
	 */
	public void onClifford(View v){
		Intent intent=new Intent(this,ThemeBeadsActivity.class);
		intent.putExtra("themeActID", themeID);
		startActivity(intent);
		// Finishing means back from the practice screen does not return to this summary.
		finish();
	}
	/**
	 * 分享
	 * @param v
	 */
	public void onShare(View v){
		//拼装主题实体
		ThemeBeads themeBeads=new ThemeBeads();
		// Only the ID, name and intro are filled; the dialog gets a ThemeBeads whose other fields
		// keep their defaults.
		themeBeads.themeActID=themeID;
		themeBeads.themeActName=themeActName;
		themeBeads.themeActIntro=themeActIntro;
		new ThemeShareDialog(context, themeBeads);
	}
	/**
	 * 返回主题列表
	 * @param v
	 */
	public void onThemeList(View v){
		Intent intent=new Intent(this,ThemeBeadsListActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing ThemeBeadsListActivity in
		// the task instead of stacking another copy on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
