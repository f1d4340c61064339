/*
 * Shows a grid of lights received in the "lightAl" intent extra and lets the user toggle each
 * light's chosen flag, or toggle all of them at once. Each change edits the same list in place and
 * pushes it to LightAdapter again so the grid redraws. onSure counts the chosen lights and returns
 * the edited list with RESULT_OK only when between 1 and 500 are chosen.
 */
package com.norribex.heart.activity.bless;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseNormalActivity;
import com.norribex.buddhaheart.adapter.LightAdapter;
import com.norribex.buddhaheart.entiy.Light;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;

import java.util.ArrayList;

/**
 * 续灯更多
 * 
 * @ClassName: ContinueLightMoreActivity
 */
public class ContinueLightMoreActivity extends BaseNormalActivity {
	/**
	 * List received from the caller and sent back as the result; it may be null if the extra is
	 * missing, which the handlers check before use.
	 */
	private ArrayList<Light> allLightAl;
	private LightAdapter lightAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.continue_light_more);

		// The caller supplies an ArrayList<Light> under "lightAl"; the grid edits these same Light
		// objects.
		allLightAl = (ArrayList<Light>) getIntent().getSerializableExtra("lightAl");

		initView();
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * Result rule: with 0 chosen a toast appears and the screen stays; with 1 to 500 chosen the
	 * list is returned with RESULT_OK; with 501 or more the 500-light limit toast appears.
	 */
	public void onSure(View v) {
		int countLightNum = countLightNum();
		if (countLightNum > 0) {
			if (countLightNum <= 500) {
				Intent data = new Intent();
				data.putExtra("lightAl",allLightAl);
				setResult(RESULT_OK, data);
				finish();
			} else {
				ToastUtils.showShot(this, "最多选择500盏灯！");
			}
		} else {
			ToastUtils.showShot(this, "续灯数量不能小于0");
		}
	}

	private void initView() {
		GridView gv = (GridView) findViewById(R.id.gv_continue_light_more);
		TextView tv_all_choose = (TextView) findViewById(R.id.tv_all_choose_continue_light_more);
		lightAdapter = new LightAdapter(this);
		gv.setAdapter(lightAdapter);
		lightAdapter.setData(allLightAl);

		// 全选
		tv_all_choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是全选还是反选
				int countLightNum = countLightNum();
				// If every light is already chosen, tapping clears them all; otherwise, even when
				// only some are chosen, it selects all. An empty list gives count 0 equal to size
				// 0, so it clears.
				if (countLightNum == allLightAl.size()) { // 反选
					setAllChooseState(false);
				} else { // 全选
					setAllChooseState(true);
				}
			}
		});
		
		//设置item点击事件
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (allLightAl != null) {
					Light light = allLightAl.get(position);
					
					// Flips the tapped light's chosen flag, stores it back at the same position,
					// and resets the adapter data so the grid shows the change.
					boolean isChoose = light.isChoose();
					
					if (isChoose) {
						isChoose = false;
					}else {
						isChoose = true;
					}
					
					light.setChoose(isChoose);
					//设置是否选中
					allLightAl.set(position,light);
					//更新adapter数据
					lightAdapter.setData(allLightAl);
				}
				
			}
		});
		
	}

	/**
	 * Counts the lights whose isChoose is true; a null list gives 0.
	 */
	private int countLightNum() {
		int count = 0;
		if (allLightAl != null) {
			for (int i = 0; i < allLightAl.size(); i++) {
				Light light = allLightAl.get(i);
				if (light.isChoose()) {
					count += 1;
				}
			}
			return count;
		}
		return count;
	}

	/**
	 * Gives every light the same chosen state, then refreshes the adapter once after the loop
	 * instead of once per item.
	 */
	private void setAllChooseState(boolean isChoose) {
		if (allLightAl != null) {
			for (int i = 0; i < allLightAl.size(); i++) {
				Light light = allLightAl.get(i);
				light.setChoose(isChoose);
				allLightAl.set(i,light);
			}
			lightAdapter.setData(allLightAl);
		}
	}
}
