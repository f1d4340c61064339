/*
 * Shows one of five rule texts, chosen by the "textType" intent extra. That value indexes titleAll
 * for the header and picks which entry of the map from
 * MeritsMemberConnection.ptxGetMeritInstruction fills the body. initBaseData must run first,
 * because the title logic and the callback both read textType and fileSize. Types 2 to 4 turn the
 * header and status bar purple. Type 1 reveals the explain panel, whose buttons open
 * MeritsMemberActivity with a type of 1 to 3.
 */
package com.norribex.heart.activity.bless;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseNormalActivity;
import com.norribex.buddhaheart.activity.MeritsMemberActivity;
import com.norribex.buddhaheart.activity.MeritsMemberConnection;
import com.norribex.buddhaheart.interfaces.MeritsMemberListenter;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.StatusBarCompat;

import java.util.HashMap;

/**
 * 规则说明
 */
public class RuleActivity extends BaseNormalActivity {

	private TextView tv_title;
	private TextView tv_rule;
	private LinearLayout explain;
	private Context context;
	private RelativeLayout rule_title_bg;

	private String fileSize;
	private int uploadFileMaxSize;

	/**
	 * Defaults to 0 when the extra is missing, so a bare launch shows the first rule.
	 */
	private int textType;// titleAll 的下标
	private String[] titleAll = new String[] { "供灯规则", "功德名录说明", "善缘社区使用协议", "善缘社区总规定", "资料库空间说明" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule_declaration);
		initBaseData();
		context = this;
		tv_title = (TextView) findViewById(R.id.tv_title_rule);
		tv_rule = (TextView) findViewById(R.id.tv_rule);
		explain = (LinearLayout) findViewById(R.id.linear_merits_list_explain);
		rule_title_bg = (RelativeLayout) findViewById(R.id.rule_title_bg);

		// An index outside 0 to 4, such as 5 or -1, leaves the title from the layout unchanged.
		if (textType >= 0 && textType < titleAll.length) {
			tv_title.setText(titleAll[textType]);
		}

		if (textType == 1) {
			explain.setVisibility(View.VISIBLE);
		}
		if (textType == 2 || textType == 3 || textType == 4) {
			rule_title_bg.setBackgroundColor(Color.parseColor("#c595d3"));
			StatusBarCompat.setStatusBarPurpleColor(this);
		}

		MeritsMemberConnection connection = new MeritsMemberConnection(context);
		connection.ptxGetMeritInstruction(new MeritsMemberListenter() {

			@Override
			public void onMerits(HashMap<String, String[]> map) {
				// Types 0 to 3 map to keys "4", "6", "7" and "8", and element 1 of each array
				// holds the text shown; any other type leaves the body untouched.
				if (textType == 0) {
					String[] str = map.get("4");
					tv_rule.setText(str[1]);

				} else if (textType == 1) {
					String[] str = map.get("6");
					tv_rule.setText(str[1]);

				} else if (textType == 2) {
					String[] str = map.get("7");
					tv_rule.setText(str[1]);

				} else if (textType == 3) {
					String[] str = map.get("8");
					tv_rule.setText(str[1]);

				} else if (textType == 4) {
					// Type 4 ignores the server map and builds its text locally, inserting the
					// formatted upload limit from the intent twice.
					tv_rule.setText(Html.fromHtml("社区等级越高，资料库空间越大。<br>发布文件需占用空间，外部链接不占用空间。<br>" + "发布单个文件限" + fileSize + "以内，超过" + fileSize
							+ "的文件请使用外部链接方式发布。"));
				}
			}
		});
	}

	private void initBaseData() {
		Intent intent = getIntent();
		textType = intent.getIntExtra("textType", 0);
		// Missing extra gives 0, which is still passed to MyFileUtils.countSize for display.
		uploadFileMaxSize = intent.getIntExtra("uploadFileMaxSize", 0);
		fileSize = MyFileUtils.countSize(uploadFileMaxSize);
	}

	public void onBack(View v) {
		finish();
	}

	// 点击供灯按钮
	public void onGongdeng(View v) {
		intentMeritsMember(1);
	}

	// 点击成为推广大使
	public void onExtension(View v) {
		intentMeritsMember(2);
	}

	// 点击成为弘法授权
	public void onHongfa(View v) {
		intentMeritsMember(3);
	}

	/**
	 * The type extra tells MeritsMemberActivity which button was pressed: 1, 2 or 3.
	 */
	private void intentMeritsMember(int type) {
		Intent intent = new Intent(this, MeritsMemberActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

}
