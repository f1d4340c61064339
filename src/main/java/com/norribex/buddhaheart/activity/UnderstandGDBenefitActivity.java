/*
 * Explains the benefits of having lit lamps with a single-row grid of four tabs, where tapping a
 * tab swaps the title, icon and description shown below it. One of two panels is also shown,
 * chosen by whether the user has any lamps. The tab data lives in parallel arrays indexed by grid
 * position, and setData turns those arrays into the list the adapter draws. One button opens
 * LightActivity to offer a lamp. The other asks LightConn for the user's lamp list and opens
 * MyLightActivity with it when the list is not empty.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.UnderstandGDBenefitAdapter;
import com.norribex.buddhaheart.connection.LightConn;
import com.norribex.buddhaheart.entiy.Light;
import com.norribex.buddhaheart.entiy.UnderstandInfo;
import com.norribex.buddhaheart.interfaces.GetLampListListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.view.LightView;

import java.util.ArrayList;

import org.json.JSONObject;

public class UnderstandGDBenefitActivity extends BaseActivity {

	/**
	 * nameStr, ivStr and contentStr are parallel arrays: the grid position the user picks indexes
	 * all three. Each must therefore keep one entry per tab, four in all, matching the list built
	 * in setData.
	 */
	private String[] nameStr = { "功德", "签到", "成长", "佛缘" };
	private int[] ivStr = { R.drawable.understand_hua_iv,
			R.drawable.understand_sign_iv, R.drawable.understand_grow_up_iv,
			R.drawable.understand_buddha_iv };
	/**
	 * Two frame drawables: index 0 goes to the tab that starts selected, and index 1 goes to every
	 * other tab.
	 */
	private int[] imageStr = { R.drawable.understand_yes_kuang,
			R.drawable.understand_no_kuang };
	private String[] contentStr = {
			"有点亮的所供光明灯时，将在个人资料处显示佛灯标识。\n\n佛灯在身边长明，无时无刻护佑供灯之人，积聚无量无尽殊胜功德。\n\n达到点灯功德会员条件后，进入功德会员录，功德无量。",
			"您每多有一盏点亮的光明灯，当天签到时可在原来基础上多获得10点祈福币。",
			"您每多有一盏点亮的光明灯，每天获得10点修行值。",
			"您每多有一盏点亮的光明灯，礼佛时佛缘率会有一定的提升。" };
	private ArrayList<UnderstandInfo> list;
	private UnderstandGDBenefitAdapter adapter;
	private GridView gridview;
	private Context context;
	private ImageView iv;
	private TextView content, un_name_iv, bt_gd, bt_chakan_gd;
	/**
	 * NUM is the number of columns the usable screen width is split into. LIEWIDTH is the pixel
	 * width of one column, computed in initView.
	 */
	private int NUM = 4, LIEWIDTH;
	private RelativeLayout yes_gongdeng;// 已供灯
	private LinearLayout no_gongdeng;// 未供灯
	private LightView lightView_un_deng;// 光明灯

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_understand_gdbenefit);
		initView();
	}

	private void initView() {
		// Must run first, because the list it builds is read by setNumColumns and by the adapter
		// below; before this call the list is still null.
		setData();
		gridview = (GridView) findViewById(R.id.gridview);
		content = (TextView) findViewById(R.id.un_content_iv);
		un_name_iv = (TextView) findViewById(R.id.un_name_iv);
		bt_gd = (TextView) findViewById(R.id.bt_gd);
		bt_chakan_gd = (TextView) findViewById(R.id.bt_chakan_gd);
		iv = (ImageView) findViewById(R.id.un_gd_iv);
		yes_gongdeng = (RelativeLayout) findViewById(R.id.yes_gongdeng);
		no_gongdeng = (LinearLayout) findViewById(R.id.no_gongdeng);

		lightView_un_deng = (LightView) findViewById(R.id.lightView_un_deng);

		// A positive lamp count shows the lit-lamp panel and passes the count to the LightView.
		// Zero or less shows the panel for users without lamps.
		if (user.lightNum > 0) {
			lightView_un_deng.setBigLight(true);
			lightView_un_deng.setLightNum(user.lightNum);
			yes_gongdeng.setVisibility(View.VISIBLE);
			no_gongdeng.setVisibility(View.GONE);
		} else {
			no_gongdeng.setVisibility(View.VISIBLE);
			yes_gongdeng.setVisibility(View.GONE);
		}

		// Start on tab 0, which matches the item setData marks as selected.
		content.setText(contentStr[0]);
		iv.setImageResource(ivStr[0]);
		un_name_iv.setText(nameStr[0]);
		adapter = new UnderstandGDBenefitAdapter(context);
		gridview.setAdapter(adapter);
		// One column per item keeps all tabs in a single row.
		gridview.setNumColumns(list.size());
		adapter.setList(list);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dip2px = ScreenUtil.dip2px(context, 20.0f);
		// Example: on a 1080 px wide screen where ScreenUtil.dip2px turns 20 dp into 60 px, each
		// column is (1080 - 60) / 4 = 255 px. The grid then gets 4 * 255 = 1020 px.
		LIEWIDTH = (dm.widthPixels - dip2px) / NUM;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				adapter.getCount() * LIEWIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
		gridview.setLayoutParams(params);
		bt_chakan_gd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gongDeng();
			}
		});
		bt_gd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LightActivity.class);
				startActivity(intent);
			}

		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int mPosition, long id) {
				// The tapped position indexes the same parallel arrays. It is then handed to the
				// adapter so the adapter holds the new selection.
				un_name_iv.setText(nameStr[mPosition]);
				iv.setImageResource(ivStr[mPosition]);
				content.setText(contentStr[mPosition]);
				adapter.setmPosition(mPosition);
			}
		});
	}

	private void gongDeng() {
		LightConn.ptxGetLampListByUserID(UnderstandGDBenefitActivity.this,
				new GetLampListListener() {
					@Override
					public void onGetResult(JSONObject obj) {

					}

					@Override
					public void onFails(int result) {

					}

					@Override
					public void onSuccess(ArrayList<Light> al) {
						// A null or empty list is treated as the user having no lamps. Only a
						// non-empty list is passed on, under the extra key "lightAll". Otherwise a
						// dialog is built whose confirm action opens LightActivity.
						if (al != null && al.size() != 0) {
							Intent intent = new Intent(context,
									MyLightActivity.class);
							intent.putExtra("lightAll", al);
							startActivity(intent);
						} else {
							NormalDialog normalDialog = new NormalDialog(context);
							normalDialog.setTitleText("您还没有供灯，现在就去供灯？");
							normalDialog
									.setOnCallBack(new OnNormalCallBack() {
										@Override
										public void onSure() {
											Intent intent = new Intent(context,
													LightActivity.class);
											startActivity(intent);
										}

										@Override
										public void onCancel() {

										}
									});
						}

					}
				});
	}

	public void onBack(View v) {
		finish();
	}

	private void setData() {
		list = new ArrayList<UnderstandInfo>();
		// Only the first entry starts selected and uses the first frame, matching the tab that
		// initView shows first.
		list.add(new UnderstandInfo(nameStr[0], ivStr[0], imageStr[0], true));
		list.add(new UnderstandInfo(nameStr[1], ivStr[1], imageStr[1], false));
		list.add(new UnderstandInfo(nameStr[2], ivStr[2], imageStr[1], false));
		list.add(new UnderstandInfo(nameStr[3], ivStr[3], imageStr[1], false));
	}

}
