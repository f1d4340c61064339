/*
 * Lets the user preview the home page styles in a ViewPager, pick one and save it to the server.
 * Each page is a MainPageStyle built from the parallel style ID and preview drawable arrays. The
 * isUse flags and chooseStyle hold the pending choice, while user.appStyle keeps the saved one
 * until a save succeeds. Leaving compares the two and, if they differ, asks whether to discard or
 * save; a successful save broadcasts the new style and closes the screen.
 */
package com.norribex.buddhaheart.temp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.PtxConn;
import com.norribex.buddhaheart.entiy.MainPageStyle;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.OnGetResultListener;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyUtils;

import java.util.ArrayList;

public class MainPageStyleActivity extends BaseActivity {

	private ViewPager vp;
	/**
	 * Index i pairs with styleImageIds[i] in onCreate, so both arrays must keep the same order and
	 * length.
	 */
	private int[] styleIDs = { 2, 1 };
	private ArrayList<MainPageStyle> al = new ArrayList<MainPageStyle>();
	/**
	 * Defaults to 0, the first page, which the end of onCreate also sets the button up for.
	 */
	private int currentPosition;
	private Button bt_style_choose;
	private User user;
	/**
	 * Compared with user.appStyle to decide whether there are unsaved changes.
	 */
	private int chooseStyle;// 选择的风格

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page_style_set);
		user = MyUtils.getUser(context);
		int[] styleImageIds = { R.drawable.main_page_style2,
				R.drawable.main_page_style1 };
		// Starts equal to the saved style, so leaving without picking anything finishes directly.
		chooseStyle = user.appStyle;
		// Example: with appStyle 1 the list becomes [style 2 not in use, style 1 in use]; if
		// appStyle matches neither ID, no page is marked in use.
		for (int i = 0; i < styleIDs.length; i++) {
			if (user.appStyle == styleIDs[i]) {
				MainPageStyle style = new MainPageStyle(styleIDs[i], true,
						styleImageIds[i]);
				al.add(style);
			} else {
				MainPageStyle style = new MainPageStyle(styleIDs[i], false,
						styleImageIds[i]);
				al.add(style);
			}
		}

		RelativeLayout rl_main_page_body = (RelativeLayout) findViewById(R.id.rl_main_page_body);
		vp = (ViewPager) findViewById(R.id.vp_style_set);
		bt_style_choose = (Button) findViewById(R.id.bt_style_choose);

		// 设置Pager之间的间距
		vp.setPageMargin((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
						.getDisplayMetrics()));

		// Keeps every style page alive, so swiping back and forth never recreates them.
		vp.setOffscreenPageLimit(al.size());
		StyleAdapter styleAdapter = new StyleAdapter(this, al);
		vp.setAdapter(styleAdapter);
		// Forwards touches on the surrounding body to the pager, so swipes that land outside the
		// page area still scroll it.
		rl_main_page_body.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return vp.dispatchTouchEvent(event);
			}
		});
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Remembered for the choose button's click handler.
				currentPosition = position;
				MainPageStyle style = al.get(position);
				int imageIDs;
				if (style.isUse) {
					imageIDs = R.drawable.bt_style_grey;
				} else {
					imageIDs = R.drawable.bt_style_green;
				}
				String text = style.isUse ? "当前使用" : "点击选择";
				bt_style_choose.setBackgroundResource(imageIDs);
				bt_style_choose.setText(text);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		bt_style_choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentPosition >= 0 && currentPosition < al.size()) {
					boolean isUse = al.get(currentPosition).isUse;
					// Clicking the page already in use does nothing; otherwise exactly one flag
					// ends up true and chooseStyle takes that page's ID. Nothing is sent to the
					// server here.
					if (!isUse) {
						for (int i = 0; i < al.size(); i++) {
							MainPageStyle style = al.get(i);
							if (currentPosition == i) {
								style.isUse = true;
								chooseStyle = style.styleID;
							} else {
								style.isUse = false;
							}
						}
						bt_style_choose.setBackgroundResource(R.drawable.bt_style_grey);
						bt_style_choose.setText("当前使用");
					}
				}
			}
		});

		// Sets up the button for the first page, because the page listener only reacts to later
		// page changes.
		if (al != null && al.size() > 0) {
			MainPageStyle style = al.get(0);
			if (style.isUse) {
				bt_style_choose.setBackgroundResource(R.drawable.bt_style_grey);
				bt_style_choose.setText("当前使用");
			} else {
				bt_style_choose.setBackgroundResource(R.drawable.bt_style_green);
				bt_style_choose.setText("点击选择");
			}
		}
	}

	public void onBack(View v) {
		onExit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onExit();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * 退出
	 */
	private void onExit() {
		// Unsaved change: the dialog either drops it and finishes, or saves through setAppStyle,
		// which finishes only on success.
		if (chooseStyle != user.appStyle) {
			new ActionSheetDialog(context).builder()
					.setTitle("您已经修改了风格，确定放弃修改吗？")
					.addSheetItem("放弃修改", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {

								@Override
								public void onClick(int which) {
									finish();
								}
							})
					.addSheetItem("确定保存", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

								@Override
								public void onClick(int which) {
									setAppStyle();
								}
							}).show();
		} else {
			finish();
		}
	}

	/**
	 * 确定保存修改
	 */
	public void onSure(View v) {
		// Saves only when the choice differs from the stored style.
		if (chooseStyle == user.appStyle) {
			ToastUtils.showShot(context, "您还没有切换风格");
		} else {
			setAppStyle();
		}
	}

	/**
	 * 设置风格
	 */
	private void setAppStyle() {
		// Without a network the request is skipped and the screen stays open.
		if (!ConnUtils.isHasNet(context)) {
			ToastUtils.showShotNoInet(context);
			return;
		}

		PtxConn.setAppStyleByUser(this, chooseStyle,
				new OnGetResultListener<Integer>() {

					@Override
					public void onSuccess(Integer result) {
						// The local user is updated only after the server accepts, then receivers
						// of action.style.change get the new ID under appStyle.
						user.appStyle = chooseStyle;
						Intent intent = new Intent("action.style.change");
						intent.putExtra("appStyle", chooseStyle);
						sendBroadcast(intent);

						finish();
					}

					@Override
					public void onFail(int result) {
					}
				});

	}

}
