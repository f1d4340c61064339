/*
 * Shows the confirmation screen after a community is created, using the GroupInfo passed in the
 * "groupInfo" extra. initView shows the group's ID and name, loads an animated image, lets the
 * share button hand that same GroupInfo to ShareUtils, and lets the confirm area close the screen.
 */
package com.norribex.heart.activity.havelucky;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.utils.ShareUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.utils.StatusBarCompat;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 创建成功界面
 * @File: EstablishBackActivity.java 
 * @Package com.norribex.heart.activity.havelucky 
 */
public class EstablishBackActivity extends BaseActivity{
	private TextView id_establish;
	private ImageView iv_establish;
	private TextView name_establish;
	private Button bt_establish;
	private GroupInfo groupInfo;
	private String groupName;//社区名称
	private String groupID;//社区id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarGrayColor(this);
		setContentView(R.layout.activity_establish_back);
		initView();
	}

	private void initView() {
		FrameLayout fl_sure = (FrameLayout) findViewById(R.id.fl_sure_create_finish);
		id_establish = (TextView) findViewById(R.id.establish_back_id);
		iv_establish = (ImageView) findViewById(R.id.establish_back_iv);
		name_establish = (TextView) findViewById(R.id.establish_back_name);
		bt_establish = (Button) findViewById(R.id.bt_establish_back);
		// The listener reads groupInfo when tapped, so it sees the value assigned below; without
		// the extra it passes null to shareGroup.
		bt_establish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareUtils su = new ShareUtils(context);
				su.shareGroup(groupInfo);
			}
		});
		fl_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageLoader.getInstance().displayImage("http://files.example/img/cjwc.gif",iv_establish);
		groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
		// Without the extra, the ID and name views keep their layout text and groupName and
		// groupID stay null.
		if(groupInfo !=null){
			groupName = groupInfo.getGroupName();
			groupID = groupInfo.getGroupID();
			id_establish.setText(groupID);
			name_establish.setText(groupName);
		}
	}

}
