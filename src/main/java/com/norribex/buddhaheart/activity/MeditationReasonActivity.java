/*
 * Displays one fixed paragraph about sitting meditation in a single TextView, set once in
 * onCreate; the back handler just finishes the activity.
 */
package com.norribex.buddhaheart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norribex.foyue.R;

/**
 * Title:MeditationReasonActivity.java
 * Description:坐禅说明（用处）
 * */
public class MeditationReasonActivity extends BaseNormalActivity {
	private String reason="　　坐禅，简称“禅”，意谓思维修或静虑。坐禅，就是趺坐而修禅，是佛教修持的主要方法之一。坐禅，同时也是民间爱好佛学者理疗、治病、修身、养性、养生、悟道的一种修炼方式。";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meditation_reason);
		TextView tv_meditation_reason=(TextView) findViewById(R.id.tv_meditation_reason);
		tv_meditation_reason.setText(reason);
	}
	public void onBack(View v) {
		finish();
	}
}
