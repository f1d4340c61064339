/*
 * Shows the registration terms, with the title set in code, the body read from an asset file by
 * MyUtils.readAssetsText, and onBack closing the screen.
 */
package com.norribex.buddhaheart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyUtils;

public class RegisterRuleActivity extends BaseNormalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule_declaration);
		TextView tv_title = (TextView)findViewById(R.id.tv_title_rule);
		TextView tv_rule = (TextView)findViewById(R.id.tv_rule);
		String ruleText = MyUtils.readAssetsText(this, "norribex_register_rule.miss");
		tv_title.setText("怀恩网注册条款");
		tv_rule.setText(ruleText);
	}
	public void onBack(View v){
		finish();
	}
}
