/*
 * Shows and changes a user's push and reminder settings through five on/off switches. initBaseData
 * copies the flags from the user's PushNotice into fields, initView finds the switch views, and
 * onResume draws each switch from those fields. Each tap in onToggleButton flips one field and the
 * matching PushNotice flag, then redraws that switch. ptxSetupCtrlParameter then writes all five
 * flags as Y/N letters in front of the rest of the saved control string and sends the result with
 * BeadsConn.
 */
package com.norribex.buddhaheart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.connection.BeadsConn;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.entiy.PushNotice;
import com.norribex.buddhaheart.utils.PushUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.utils.GroupUtils;
import com.norribex.ptx.utils.MyUtils;

/**
 * 设置推送和提醒
 *
 */
public class SetPushNoticeActivity extends BaseActivity {

	/** 推送和提醒对象 */
	private PushNotice pushNotice;
	/** 手机新消息 */
	private ImageView iv_new_message;
	/** 群或我的粟米收到消息时提醒 */
	private ImageView iv_withme_notice;
	/** 会话消息提醒 */
	private ImageView iv_conversation;
	/** 勿扰时段提醒 */
	private ImageView iv_night_disturb;
	/** 是否有新消息设置 */
	private boolean isPushNew;
	/** 群或我的粟米收到消息时提醒设置 */
	private boolean isPushWithMe;
	/** 会话消息提醒设置 */
	private boolean isPushConversation;
	/** 勿扰时段提醒设置 */
	private boolean isNightDisturb;
	/** 开启新消息提醒时才显示的其余提醒设置 */
	private LinearLayout ll_all_notice;
	/**群动态推送设置*/
	private ImageView iv_group_dialog;
	private boolean pushGroupDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_push_notice);
		// initBaseData runs before initView and before the first onResume, so the flag fields are
		// set before any switch is drawn.
		initBaseData();
		initView();
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * 初始化数据
	 */
	private void initBaseData() {
		pushNotice = user.getPushNotice();
		// When the user has no stored settings, a new PushNotice is attached to the user, so later
		// setter calls change the object the user holds.
		if (pushNotice == null) {
			pushNotice = new PushNotice();
			user.setPushNotice(pushNotice);
		}
		// new 消息
		isPushNew = pushNotice.isPushNew();
		isPushWithMe = pushNotice.isPushWithMe();
		isPushConversation = pushNotice.isPushConversation();
		isNightDisturb = pushNotice.isNightDisturb();
		pushGroupDialog = pushNotice.isPushGroupDialog();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_new_message = (ImageView) findViewById(R.id.iv_new_message_push);
		iv_withme_notice = (ImageView) findViewById(R.id.iv_withme_notice_push);
		iv_conversation = (ImageView) findViewById(R.id.iv_conversation_notice_push);
		iv_night_disturb = (ImageView) findViewById(R.id.iv_night_disturb_notice_push);
		iv_group_dialog = (ImageView) findViewById(R.id.iv_group_dialog_push);
		ll_all_notice = (LinearLayout) findViewById(R.id.ll_all_notice_push);
		LinearLayout ll_group_dialog_push = (LinearLayout) findViewById(R.id.ll_group_dialog_push);
		// The group dialog row is shown only when the notice type is 3; otherwise GONE removes it
		// from the layout.
		if (GroupUtils.getNoticeType(context) == 3) {
			ll_group_dialog_push.setVisibility(View.VISIBLE);
		} else {
			ll_group_dialog_push.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every switch is redrawn from the fields on each resume; the night disturb switch goes
		// through setToggonBg2, so its picture is inverted.
		setToggonBg(iv_new_message, isPushNew);
		setToggonBg(iv_withme_notice, isPushWithMe);
		setToggonBg(iv_conversation, isPushConversation);
		setToggonBg2(iv_night_disturb, isNightDisturb);
		setToggonBg(iv_group_dialog, pushGroupDialog);
		// The block of other settings is visible only while new message push is on.
		if (isPushNew) {
			ll_all_notice.setVisibility(View.VISIBLE);
		} else {
			ll_all_notice.setVisibility(View.GONE);
		}
	}

	/**
	 * 后面所有点击切换按钮的事件
	 * 
	 * @param v
	 */
	public void onToggleButton(View v) {
		// A visitor gets a registration dialog and a missing network gets a toast; in both cases
		// no flag changes and nothing is sent.
		if (MyUtils.isVisitorLogin(this)) {
			new VisitorRegistorDialog(this);
			return;
		}
		if (!ConnUtils.isHasNet(context)) {// 无网提示
			ToastUtils.showShotNoInet(context);
			return;
		}
		// There is no default case, so an unmatched id changes no flag but still resends the
		// current string.
		switch (v.getId()) {
		case R.id.iv_new_message_push:
			isPushNew = !isPushNew;
			pushNotice.setPushNew(isPushNew);
			setToggonBg(iv_new_message, isPushNew);
			if (isPushNew) {
				ll_all_notice.setVisibility(View.VISIBLE);
			} else {
				ll_all_notice.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_withme_notice_push:
			isPushWithMe = !isPushWithMe;
			pushNotice.setPushWithMe(isPushWithMe);
			setToggonBg(iv_withme_notice, isPushWithMe);
			break;
		case R.id.iv_conversation_notice_push:
			isPushConversation = !isPushConversation;
			pushNotice.setPushConversation(isPushConversation);
			setToggonBg(iv_conversation, isPushConversation);
			break;
		case R.id.iv_night_disturb_notice_push:
			isNightDisturb = !isNightDisturb;
			pushNotice.setNightDisturb(isNightDisturb);
			setToggonBg2(iv_night_disturb, isNightDisturb);
			break;
		case R.id.iv_group_dialog_push:
			pushGroupDialog = !pushGroupDialog;
			pushNotice.setPushGroupDialog(pushGroupDialog);
			setToggonBg(iv_group_dialog, pushGroupDialog);
			break;
		}
		ptxSetupCtrlParameter();// 拼接push字符串再用接口去保存到服务器
	}

	/**
	 * 设置切换背景
	 * 
	 * @param iv
	 * @param flag
	 */
	private void setToggonBg(ImageView iv, boolean flag) {
		if (flag) {
			iv.setImageResource(R.drawable.switch_on);
		} else {
			iv.setImageResource(R.drawable.switch_off);
		}
	}
	
	/**
	 * 设置切换背景（开关显示与状态相反）
	 * 
	 * @param iv
	 * @param flag
	 */
	private void setToggonBg2(ImageView iv, boolean flag) {
		// Opposite of setToggonBg: true shows switch_off and false shows switch_on.
		if (flag) {
			iv.setImageResource(R.drawable.switch_off);
		} else {
			iv.setImageResource(R.drawable.switch_on);
		}
	}

	/**
	 * 拼接push字符串再用接口去保存到服务器
	 */
	private void ptxSetupCtrlParameter() {
		// Reloads the user from UserManager and falls back to Utils.getUser when the manager has
		// none.
		user = UserManager.getUserManager().getUser();
		if (user == null) {
			user = Utils.getUser(context);
		}
		StringBuilder sb = new StringBuilder();
		// The letter order is fixed: new message, with-me, conversation, night disturb, group
		// dialog.
		if (isPushNew) {
			sb.append("Y");
		} else {
			sb.append("N");
		}
		if (isPushWithMe) {
			sb.append("Y");
		} else {
			sb.append("N");
		}
		if (isPushConversation) {
			sb.append("Y");
		} else {
			sb.append("N");
		}
		if (isNightDisturb) {
			sb.append("Y");
		} else {
			sb.append("N");
		}
		//设置第五位
		if(pushGroupDialog){
			sb.append("Y");
		}else{
			sb.append("N");
		}
		// With five letters, start is 10 - 5 = 5, so the saved control parameter is kept from
		// index 5 onward after the new prefix. For example, flags true, false, true, false, true
		// and a saved string "ABCDEFGHIJ" give "YNYNYFGHIJ".
		int start = 10 - sb.length();
		String cp = PushUtils.getCtrlParameter(context);
		sb.append(cp.substring(start));
		// trim drops leading and trailing whitespace before the string is passed to
		// BeadsConn.setupCtrlParameter.
		String ctrlParameter = sb.toString().trim();
		BeadsConn.setupCtrlParameter(context, ctrlParameter);
	}

}
