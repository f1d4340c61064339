/*
 * Displays a community's details from the GroupInfo passed as the serialized "group" extra, and
 * lets the user send a join request with an optional reason. onCreate reads the group before
 * initView and initData, since initData dereferences both the group and the views. onSend turns
 * visitor logins away with a registration dialog, enforces the 20-character reason limit and
 * checks the network. Only then does applyToJoinGroup submit message type 1 with the group ID, the
 * user's ID and the reason.
 */
package com.norribex.heart.activity.havelucky;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.connection.CommunityConn;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.utils.OptionsUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.RoundImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/** 申请加入社区 */
public class ApplyToGroupActivity extends BaseActivity {

	private GroupInfo group;
	private RoundImageView riv_group_image;
	private TextView tv_group_name;
	private TextView tv_group_id;
	private TextView tv_group_integral;
	private TextView tv_group_level;
	private TextView tv_group_num;
	private TextView tv_group_label1;
	private TextView tv_group_label2;
	private TextView tv_group_introduce;

	private EditText et_reason;

	/**
	 * Rewritten on every onSend before it is validated, so a cleared field never resends an older
	 * reason.
	 */
	private String reason = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_to_join);

		Intent intent = getIntent();
		group = (GroupInfo) intent.getSerializableExtra("group");

		initView();
		initData();
	}

	public void onBack(View v) {
		finish();
	}

	public void onSend(View v) {
		// context and user are not declared here, so they come from BaseActivity.
		if (MyUtils.isVisitorLogin(context)) {
			new VisitorRegistorDialog(context);
		} else {
			// An empty field sends an empty reason.
			if (!TextUtils.isEmpty(et_reason.getText())) {
				reason = ToastUtils.getText(et_reason);
			} else {
				reason = "";
			}

			// A 21-character reason shows the limit toast and sends nothing; exactly 20 characters
			// passes.
			if (reason.length() > 20) {
				ToastUtils.showShot(context, "申请理由最多输入20个字！");
			} else {
				if (ConnUtils.isHasNet(context)) {
					applyToJoinGroup();
				} else {
					ToastUtils.showShotNoInet(context);
				}
			}
		}
	}

	private void applyToJoinGroup() {
		String groupID = group.getGroupID();
		String norribexID = user.getNorribexID();
		int msgType = 1;

		CommunityConn.ptxGroupMemberManage(context, groupID, norribexID, "", msgType, reason, new GetResultListener() {

			// On success the toast shows and the screen closes.
			@Override
			public void onSuccess(int result) {
				ToastUtils.showShot(context, "申请成功！");
				finish();
			}

			@Override
			public void onGetResult(JSONObject result) {
			}

			// Every failure result shows the same "already applied, awaiting review" message,
			// whatever the code.
			@Override
			public void onFails(int result) {
				ToastUtils.showShot(context, "已经申请，请等待管理员的审核！");
			}
		});
	}

	private void initView() {
		riv_group_image = (RoundImageView) findViewById(R.id.riv_group_image_apply);
		tv_group_name = (TextView) findViewById(R.id.tv_group_name_apply);
		tv_group_id = (TextView) findViewById(R.id.tv_group_id_apply);
		tv_group_integral = (TextView) findViewById(R.id.tv_group_integral_apply);
		tv_group_level = (TextView) findViewById(R.id.tv_group_level_apply);
		tv_group_num = (TextView) findViewById(R.id.tv_group_num_apply);
		tv_group_label1 = (TextView) findViewById(R.id.tv_group_label1_apply);
		tv_group_label2 = (TextView) findViewById(R.id.tv_group_label2_apply);
		tv_group_introduce = (TextView) findViewById(R.id.tv_group_introduce_apply);

		et_reason = (EditText) findViewById(R.id.et_apply_join_reason);
	}

	private void initData() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = OptionsUtils.OPTIONS_SEARCH_IV;

		String groupImgUrl = group.getGroupImgUrl();
		imageLoader.displayImage(groupImgUrl, riv_group_image, options);
		tv_group_name.setText(group.getGroupName());
		// The ID is wrapped in full-width parentheses.
		tv_group_id.setText("（" + group.getGroupID() + "）");
		tv_group_integral.setText(group.getTotalIntegral() + "");
		tv_group_level.setText("LV" + group.getGrouplevel());

		// Shown as current over maximum members, for example 12/50.
		String groupNum = group.getMemberqty() + "/" + group.getMaxmemberqty();
		tv_group_num.setText(groupNum);

		String groupIntro = group.getGroupIntro();
		// With a null or empty intro, the layout's default text stays.
		if (!StringUtils.isNull(groupIntro)) {
			tv_group_introduce.setText(groupIntro);
		}
		String groupLabel = group.getGroupLabel();

		if (StringUtils.isNull(groupLabel)) {
			tv_group_label1.setVisibility(View.GONE);
			tv_group_label2.setVisibility(View.GONE);
		} else {
			// Only the first two labels are shown: "a,b,c" shows a and b. Trailing empty strings
			// are dropped by split, so a label of ",," gives length 0 and hides both views.
			String[] laberAll = groupLabel.split(",");
			if (laberAll == null) {
				tv_group_label1.setVisibility(View.GONE);
				tv_group_label2.setVisibility(View.GONE);
			} else {
				int length = laberAll.length;
				if (length == 0) {
					tv_group_label1.setVisibility(View.GONE);
					tv_group_label2.setVisibility(View.GONE);
				} else if (length == 1) {
					tv_group_label1.setVisibility(View.VISIBLE);
					tv_group_label2.setVisibility(View.GONE);
					tv_group_label1.setText(laberAll[0]);
				} else if (length > 1) {
					tv_group_label1.setVisibility(View.VISIBLE);
					tv_group_label2.setVisibility(View.VISIBLE);
					tv_group_label1.setText(laberAll[0]);
					tv_group_label2.setText(laberAll[1]);
				}
			}
		}
	}

}
