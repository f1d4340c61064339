/*
 * Lets the current head of a community hand it over to one of its admins or consultants. onCreate
 * reads the GroupInfo extra, sets up the list and registers a receiver for
 * intent.action.finish_turn, then starts the member query, whose callback fills the adapter with
 * candidates. A candidate picked in the adapter comes back through onUpdata to getMobile.
 * getMobile asks SMSConn for the bound phone and opens either BindingActivity or
 * SMSVerificationActivity with the group ID and the new head's ID. The finish broadcast closes
 * this screen.
 */
package com.norribex.heart.activity.havelucky;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.activity.BindingActivity;
import com.norribex.buddhaheart.connection.CommunityConn;
import com.norribex.buddhaheart.connection.SMSConn;
import com.norribex.buddhaheart.interfaces.GetGroupMemberListListener;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.adapter.TurnCommunityAdapter;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.entiy.MemberInfo;

import java.util.ArrayList;

/**
 * 转让社区：列出社区的管理员和顾问（只能转让给他们），选定并确认后经短信验证
 * （SMSVerificationActivity，type 0）完成转让；没有绑定手机号时先去绑定（BindingActivity，转让类型）。
 * 转让成功后收到 intent.action.finish_turn 广播关闭本界面。
 */
public class TurnCommunityActivity extends BaseActivity {

	private GroupInfo info;
	private String groupID;
	private TurnCommunityAdapter adapter;
	private TextView tv_empty;
	private FinishTurnReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.turn_community_activity);
		// May be null; then groupID stays null, the title stays empty and no member query runs, so
		// the list stays empty.
		info = (GroupInfo) getIntent().getSerializableExtra("info");

		ListView lv_member = (ListView) findViewById(R.id.lv_member_turn_community);
		tv_empty = (TextView) findViewById(R.id.tv_empty_turn_community);
		TextView tv_group_name = (TextView) findViewById(R.id.tv_group_name_turn_community);

		adapter = new TurnCommunityAdapter(context);
		// The adapter hands back the chosen member's ID, which is passed on as mNorribexID and
		// starts the phone check.
		adapter.setOnTurnComListener(new TurnCommunityAdapter.TurnComListener() {

			@Override
			public void onUpdata(String string) {
				getMobile(string);
			}
		});
		lv_member.setAdapter(adapter);

		finishReceiver = new FinishTurnReceiver();
		// Registered here, before any query, so the broadcast is caught while this screen is
		// alive; onDestroy unregisters it.
		registerReceiver(finishReceiver, new IntentFilter("intent.action.finish_turn"));

		if (info != null) {
			groupID = info.getGroupID();
			tv_group_name.setText(info.getGroupName());
			getMemberList();
		}
	}

	/**
	 * 社区成员中的管理员和顾问（社长本人除外）
	 */
	private void getMemberList() {
		CommunityConn.queryGroupMemberList(groupID, 0, new GetGroupMemberListListener() {

			@Override
			public void getMemberList(ArrayList<MemberInfo> list) {
				ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
				for (int i = 0; i < list.size(); i++) {
					MemberInfo mi = list.get(i);
					// user comes from BaseActivity; when it is null, no member counts as self.
					boolean isSelf = user != null && mi.getNorribexID().equals(user.getNorribexID());
					// Keeps only role type 2 or consultants. Example: of [self as type 2, A type
					// 2, B consultant, C neither], only A and B stay.
					if (!isSelf && (mi.getRoleType() == 2 || mi.isConsultant())) {
						members.add(mi);
					}
				}
				// A fresh list is passed each time, so a repeated query replaces the rows rather
				// than adding to them.
				adapter.setList(members);
				// The hint also shows when the query returns members but none of them qualify.
				if (members.size() == 0) {
					tv_empty.setVisibility(View.VISIBLE);
				} else {
					tv_empty.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 转让要短信验证：有绑定手机号就去验证，没有就先绑定
	 * @param newProprieter 新社长的ID
	 */
	private void getMobile(final String newProprieter) {
		SMSConn.getUserDetail(context, new SMSConn.OnSMSQueryListener() {

			@Override
			public void queryListener(String mobile) {
				// StringUtils.isNull decides whether a phone is bound. Without one, the user binds
				// first, carrying the same group and member IDs so the transfer can continue from
				// there.
				if (StringUtils.isNull(mobile)) {
					ToastUtils.showLong(context, "请您先绑定手机号！");
					Intent intent = new Intent(context, BindingActivity.class);
					intent.putExtra("type", BindingActivity.BindType.TURN_GROUP);
					intent.putExtra("groupID", groupID);
					intent.putExtra("mNorribexID", newProprieter);
					startActivity(intent);
				} else {
					// With a bound phone the user goes straight to verification; the phone number
					// travels with the group ID and the new head's ID.
					Intent intent = new Intent(context, SMSVerificationActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("groupID", groupID);
					intent.putExtra("mNorribexID", newProprieter);
					intent.putExtra("mobile", mobile);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Takes a View so it can serve as a click handler; it only closes the screen.
	 */
	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The null check and reset keep a second pass from unregistering twice, which would throw
		// IllegalArgumentException.
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
			finishReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * 转让成功（SMSVerificationActivity 发出）后关闭
	 */
	class FinishTurnReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action again, although the filter only admits this one.
			if ("intent.action.finish_turn".equals(intent.getAction())) {
				finish();
			}
		}
	}
}
