/*
 * Shows one chat conversation described by the intent's data URI. getIntentDate reads the target
 * id, conversation type and title and sets up the header. isPushMessage then uses the URI scheme,
 * the isFromPush flag and the current connection status to choose between loading the embedded
 * ConversationFragment at once, reconnecting first with the stored token, or closing.
 * Typing-status callbacks change the title only through mHandler messages. Private chats get a
 * menu for reporting and blacklisting. Group chats get a settings entry whose red or normal icon
 * is driven by a flag kept in shared preferences, and the group's member list is cached on a
 * background thread.
 */
package com.norribex.ptx.im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.StartActivity;
import com.norribex.buddhaheart.connection.CommunityConn;
import com.norribex.buddhaheart.connection.UserConn;
import com.norribex.buddhaheart.interfaces.GetGroupInfoListener;
import com.norribex.buddhaheart.interfaces.GetGroupMemberListListener;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.service.ServiceUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.foyue.R;
import com.norribex.heart.activity.havelucky.FamilyDataActivity;
import com.norribex.heart.activity.havelucky.ReportActivity;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.entiy.MemberInfo;
import com.norribex.ptx.im.utils.RongIMUtils;
import com.norribex.ptx.utils.OpenFileUtils;
import com.norribex.ptx.utils.StatusBarCompat;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.TypingMessage.TypingStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class ConversationActivity extends FragmentActivity {

	private TextView tv_title;
	private FrameLayout fl_right_menu, fl_group_set;
	private Conversation.ConversationType mConversationType;
	private String mTargetId;
	String mTargetIds;
	private String title;// 消息会话名字
	private boolean isMalicious = false;
	private boolean isBlackList = false;

	private Context context;

	public static final int SET_TARGETID_TITLE = 0;
	public static final int SET_TEXT_TYPING_TITLE = 1;
	public static final int SET_VOICE_TYPING_TITLE = 2;
	private Handler mHandler;
	private final String TextTypingTitle = "对方正在输入...";
	private final String VoiceTypingTitle = "对方正在讲话...";
	private ImageView iv_group_message_set;
	private SharedPreferences shared;
	private boolean isRead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置activity屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		StatusBarCompat.setStatusBarPurpleColor(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.conversation);
		context = this;
		shared = new SharedConfig(this).GetConfig();
		isRead = shared.getBoolean("is_has_click_set_group", false);
		// isRead must be loaded before initView, which uses it to pick the icon. initView must run
		// before getIntentDate, which writes to tv_title and the two menu frames.
		initView();
		Intent intent = getIntent();
		getIntentDate(intent);

		// Runs after getIntentDate because the routing passes on the mConversationType and
		// mTargetId it has just set.
		isPushMessage(intent);

		// 会话点击事件设置
		RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
			@Override
			public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo) {
				return false;
			}

			// Returns true whether or not userInfo is null, so every portrait tap is reported as
			// handled. Private chats open the person page directly. Group chats go through
			// gotoMemberInfo, which first fetches the group's info. Other conversation types do
			// nothing.
			@Override
			public boolean onUserPortraitClick(Context content, Conversation.ConversationType conversationType, UserInfo userInfo) {
				if (userInfo != null) {
					Activity activity = (Activity) content;
					String nameString = userInfo.getName();
					String id = userInfo.getUserId();
					if (StringUtils.isNull(nameString)) {
					}
					if (conversationType == Conversation.ConversationType.PRIVATE) {
						GotoUtils.gotoPersonMainPage(activity, id);
					} else if (conversationType == Conversation.ConversationType.GROUP) {
						gotoMemberInfo(id);
					}
				}
				return true;
			}

			@Override
			public boolean onMessageLongClick(Context context, View view, Message message) {
				return false;
			}

			@Override
			public boolean onMessageLinkClick(Context context, String url) {
				// A null or blank url returns false, so the link click is not claimed.
				if (!StringUtils.isNull(url)) {
					GotoUtils.openWebview(context, url, true);
					return true;
				} else {
					return false;
				}
			}

			@Override
			public boolean onMessageClick(Context context, View view, Message message) {
				MessageContent content = message.getContent();
				// Only a FileMessage with a non-null local path is opened here; any other message,
				// or a file message without a local path, returns false.
				if (content != null && (content instanceof FileMessage)) {
					FileMessage fileMessage = (FileMessage) content;
					Uri uri = fileMessage.getLocalPath();

					if (uri != null) {
						File file = new File(uri.getPath());
						new OpenFileUtils(context).openFile(file);
						return true;
					}
				}
				return false;
			}
		});

		// Created in onCreate, so its messages are handled on the main thread. This lets typing
		// callbacks change tv_title safely from any thread. Each what value picks a title:
		// SET_TARGETID_TITLE (0) restores the conversation title, and 1 and 2 show the typing and
		// speaking texts.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case SET_TARGETID_TITLE:
					tv_title.setText(title);
					break;
				case SET_TEXT_TYPING_TITLE:
					tv_title.setText(TextTypingTitle);
					break;
				case SET_VOICE_TYPING_TITLE:
					tv_title.setText(VoiceTypingTitle);
					break;
				default:
					break;
				}
				return true;
			}
		});

		// Events for any other conversation are ignored. A count of zero restores the title.
		// Otherwise the first status's content type is compared with the MessageTag values
		// declared on TextMessage and VoiceMessage. Any other content type leaves the title as it
		// is.
		RongIMClient.setTypingStatusListener(new RongIMClient.TypingStatusListener() {
			@Override
			public void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet) {
				// 当输入状态的会话类型和targetID与当前会话一致时，才需要显示
				if (type.equals(mConversationType) && targetId.equals(mTargetId)) {

					// count表示当前会话中正在输入的用户数量
					int count = typingStatusSet.size();

					if (count > 0) {
						Iterator<TypingStatus> iterator = typingStatusSet.iterator();
						// Only the first status from the iterator is looked at. If one user types
						// text and another records voice, whichever comes first decides the title.
						TypingStatus status = iterator.next();
						String objectName = status.getTypingContentType();

						MessageTag textTag = TextMessage.class.getAnnotation(MessageTag.class);
						MessageTag voiceTag = VoiceMessage.class.getAnnotation(MessageTag.class);

						// 匹配对方正在输入的是文本消息还是语音消息
						if (objectName.equals(textTag.value())) {
							// 显示"对方正在输入..."
							// 用Handler处理，发消息显示Title
							mHandler.sendEmptyMessage(SET_TEXT_TYPING_TITLE);
						} else if (objectName.equals(voiceTag.value())) {
							// 显示"对方正在讲话..."
							mHandler.sendEmptyMessage(SET_VOICE_TYPING_TITLE);
						}

					} else {
						// 当前会话没有用户正在输入，显示原来标题,用Handler处理，发消息显示Title
						mHandler.sendEmptyMessage(SET_TARGETID_TITLE);
					}
				}
			}
		});

		// Every mention input is answered with true after a console print.
		RongMentionManager rmm = RongMentionManager.getInstance();
		if (rmm != null) {
			rmm.setMentionedInputListener(new IMentionedInputListener() {
				@Override
				public boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId) {
					System.out.println("设置自定义跳转");
					return true;
				}
			});
		}
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title_conversation);
		fl_right_menu = (FrameLayout) findViewById(R.id.fl_right_menu_conversation);
		fl_group_set = (FrameLayout) findViewById(R.id.fl_group_set_conversation);
		iv_group_message_set = (ImageView) findViewById(R.id.iv_group_message_set);
		if (isRead) {
			iv_group_message_set.setImageResource(R.drawable.group_message_normal_set);
		} else {
			iv_group_message_set.setImageResource(R.drawable.group_message_red_set);
		}
		fl_group_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens while mTargetId is null. The first click flips isRead, switches
				// to the normal icon and commits the flag, so later launches start with the normal
				// icon.
				if (mTargetId != null) {
					Intent intent = new Intent(context, GroupDialogSetActivity.class);
					intent.putExtra("groupID", mTargetId);
					startActivity(intent);
					if (!isRead) {
						isRead = true;
						iv_group_message_set.setImageResource(R.drawable.group_message_normal_set);
						SharedPreferences.Editor edit = shared.edit();
						edit.putBoolean("is_has_click_set_group", true);
						edit.commit();
					}
				}
			}
		});
	}

	public void onBack(View v) {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// The typing listener is set through a static call, so it is cleared here to stop later
		// events from reaching this finished activity's handler and views.
		RongIMClient.setTypingStatusListener(null);
		super.onDestroy();
	}

	/**
	 * 右上角的点击事件
	 * 
	 * @param v
	 */
	public void onRightMenu(View v) {
		// Each item depends on in-memory state. isMalicious picks a no-op "reported" item or a
		// report action. isBlackList picks removal ("M") or adding ("A"). Both flags start false
		// for every new instance.
		ActionSheetDialog dialog = new ActionSheetDialog(this).builder();
		if (isMalicious) {
			dialog.addSheetItem("已举报", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
				}
			});
		} else {
			dialog.addSheetItem("举报", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					Intent intent = new Intent(context, ReportActivity.class);
					intent.putExtra("optType", 2);
					intent.putExtra("optObjectID", mTargetId);
					// Request code 2 is the one onActivityResult checks; a RESULT_OK reply sets
					// isMalicious, so the next menu shows the reported item.
					startActivityForResult(intent, 2);
				}
			});
		}

		if (isBlackList) {
			dialog.addSheetItem("移除黑名单", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					popOptionBlackListDialog("M");
				}
			});
		} else {
			dialog.addSheetItem("加入黑名单", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					popOptionBlackListDialog("A");
				}
			});
		}
		dialog.show();
	}

	/**
	 * 获取intent中的数据
	 * 
	 * @param intent
	 */
	private void getIntentDate(Intent intent) {
		if (intent != null) {
			Uri data = intent.getData();
			if (data != null) {
				// Any missing query parameter yields null here.
				mTargetId = data.getQueryParameter("targetId");
				mTargetIds = data.getQueryParameter("targetIds");
				// 获得当前会话类型
				mConversationType = Conversation.ConversationType.valueOf(data.getLastPathSegment().toUpperCase(Locale.getDefault()));
				title = data.getQueryParameter("title"); // 获得会话名称
				if (mConversationType != null) {
					if (mConversationType == Conversation.ConversationType.GROUP) {
						fl_right_menu.setVisibility(View.GONE);
						fl_group_set.setVisibility(View.VISIBLE);
						// A title of X is shown as "X交流室". A missing title shows as "null" plus
						// the suffix.
						tv_title.setText(title + "交流室");
						getGroupMember();
					} else {
						fl_right_menu.setVisibility(View.VISIBLE);
						fl_group_set.setVisibility(View.GONE);
						tv_title.setText(title);
					}
				}
			}
		}
	}

	/**
	 * Repeats the same read-and-route steps for an intent delivered to an existing instance, so
	 * the header and fragment follow the new conversation.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			getIntentDate(intent);
			isPushMessage(intent);
		}
		super.onNewIntent(intent);
	}

	// 获取当前群成员，然后保存到本地
	private void getGroupMember() {
		if (mTargetId != null) {
			// Member caching starts only for group chats, and only when a target id was given.
			CommunityConn.queryGroupMemberList(mTargetId, 0, new GetGroupMemberListListener() {
				@Override
				public void getMemberList(ArrayList<MemberInfo> al) {
					addGroupMemberInfoCache(al);
				}
			});
		}
	}

	// 保存当前群成员到本地
	private void addGroupMemberInfoCache(final ArrayList<MemberInfo> al) {
		// 启动线程保存成员信息
		Runnable cacheRunnable = new Runnable() {
			@Override
			public void run() {
				if (al != null) {
					for (int i = 0; i < al.size(); i++) {
						MemberInfo memberInfo = al.get(i);
						RongIMUtils.addGroupMemberInfo(memberInfo);
					}
				}
			}
		};
		// A new thread is started for each call. A null list makes the thread finish without
		// caching anything.
		Thread cacheThread = new Thread(cacheRunnable);
		cacheThread.start();
	}

	/**
	 * 加载会话页面 ConversationFragment
	 * 
	 * @param mConversationType
	 * @param mTargetId
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" })
	private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {

		ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);

		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
				.appendQueryParameter("targetId", mTargetId).build();

		// If the layout has no such fragment, nothing is loaded.
		if (fragment != null && uri != null) {
			fragment.setUri(uri);
		}
	}

	/**
	 * 判断是否是 Push 消息，判断是否需要做 connect 操作
	 */
	private void isPushMessage(Intent intent) {

		// Without data there is no conversation to route, so the method does nothing.
		if (intent == null || intent.getData() == null)
			return;

		RongIM rongIM = RongIM.getInstance();
		if (rongIM == null)
			return;

		// The status is read once, and every branch below uses this value.
		RongIMClient.ConnectionStatusListener.ConnectionStatus currentStatus = rongIM.getCurrentConnectionStatus();
		String isFromPush = intent.getData().getQueryParameter("isFromPush");

		if ("rong".equals(intent.getData().getScheme()) && isFromPush != null) {

			// 通过intent.getData().getQueryParameter("isFromPush") 为true，判断是否是push消息
			if ("true".equals(isFromPush)) {
				enterActivity();
			} else {
				// 当前已经断开连接，这个时候需要 connect
				if (currentStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {

					// 系统会话直接关闭页面
					if (intent.getData().getPath().toString().contains("conversation/system")) {
						finish();
					} else {
						enterActivity();
					}

				} else {
					// 已经处于 connected 直接加载 fragment
					if (intent.getData().getPath().toString().contains("conversation/system")) {
						finish();
					} else {
						enterFragment(mConversationType, mTargetId);
					}
				}
			}
		} else {
			// 普通启动会话页面的 Intent
			if (currentStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// 当前已经断开连接了，需要重新连接
						enterActivity();
					}
				}, 300);
			} else {
				enterFragment(mConversationType, mTargetId);
			}

		}
	}

	private void enterActivity() {
		// The token comes from the ptx_token preference. A null or blank token sends the user to
		// StartActivity and closes this screen instead of connecting.
		String mtoken = new SharedConfig(this).GetConfig().getString("ptx_token", null);
		if (StringUtils.isNull(mtoken)) {
			startActivity(new Intent(this, StartActivity.class));
			finish();
		} else {
			reconnect(mtoken);
		}
	}

	/*
	 * RongIM 的 connect 操作，connect 成功后重新加载会话页面
	 */
	@SuppressLint("NewApi")
	private void reconnect(String token) {
		// Nothing happens unless ServiceUtils.isCurrentProcess(context) is true; in that case the
		// fragment stays unloaded.
		if (ServiceUtils.isCurrentProcess(context)) {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					startActivity(new Intent(ConversationActivity.this, StartActivity.class));
					finish();
				}

				@Override
				public void onSuccess(String userId) {
					// 重新加载一次页面
					enterFragment(mConversationType, mTargetId);

					DemoContext.init(ConversationActivity.this);
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					// Any connection error shows a retry toast and closes the screen.
					ToastUtils.showShot(context, "连接失败，请稍后重试");
					finish();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2, from the report screen, with RESULT_OK changes state. Cancelled or
		// other results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				isMalicious = true;
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 点击群成员头像
	private void gotoMemberInfo(final String userId) {
		// The group id and the tapped user id are captured before the asynchronous query.
		// FamilyDataActivity is started with the group's role type, and this screen then closes. A
		// null groupInfo does nothing.
		if (mTargetId != null) {
			final String groupID = mTargetId;
			CommunityConn.queryGroupInfo(context, groupID, new GetGroupInfoListener() {
				@Override
				public void getGroupInfo(GroupInfo groupInfo) {
					if (groupInfo != null) {
						int roleType = groupInfo.getRoleType();
						Intent intent = new Intent(context, FamilyDataActivity.class);
						intent.putExtra("groupID", groupID);
						intent.putExtra("norribexID", userId);
						intent.putExtra("gotoType", 100);
						intent.putExtra("groupName", title);
						intent.putExtra("myRoleType", roleType);
						startActivity(intent);
						finish();
					}
				}
			});
		}
	}

	// 弹出拉黑/移除黑
	private void popOptionBlackListDialog(final String optType) {
		// The question text depends on optType; any value other than "A" or "M" leaves it empty.
		// Confirming passes the same optType on to optionBlackList.
		NormalDialog dialog = new NormalDialog(context);
		String nickName = title;
		String content = "";
		if ("A".equals(optType)) {
			content = "确定将" + nickName + "加入黑名单吗？";
		} else if ("M".equals(optType)) {
			content = "确定将" + nickName + "移除黑名单吗？";
		}
		dialog.setTitleText(content);
		dialog.setOnCallBack(new OnNormalCallBack() {
			@Override
			public void onSure() {
				optionBlackList(optType);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	// 拉黑或取消加黑
	private void optionBlackList(final String optType) {
		// Only onSuccess changes isBlackList, which flips the item onRightMenu offers next. The
		// JSON and failure callbacks do nothing, so the flag keeps its old value when a request
		// fails.
		if (mTargetId != null) {
			UserConn.userRelationBlackList(context, mTargetId, optType, new GetResultListener() {
				@Override
				public void onGetResult(JSONObject obj) {
				}

				@Override
				public void onSuccess(int result) {
					if ("A".equals(optType)) {
						ToastUtils.showShot(context, "成功加入黑名单！");
						isBlackList = true;
					} else if ("M".equals(optType)) {
						ToastUtils.showShot(context, "成功移除黑名单！");
						isBlackList = false;
					}
				}

				@Override
				public void onFails(int result) {
				}
			});
		}
	}

	/**
	 * Does the same as the fl_group_set click listener: opens group settings for mTargetId and
	 * marks the settings entry as seen on first use.
	 */
	public void onGroupSet(View v) {
		String groupID = mTargetId;
		if (groupID != null) {
			Intent intent = new Intent(this, GroupDialogSetActivity.class);
			intent.putExtra("groupID", groupID);
			startActivity(intent);
			if (!isRead) {
				isRead = true;
				iv_group_message_set.setImageResource(R.drawable.group_message_normal_set);
				SharedPreferences.Editor edit = shared.edit();
				edit.putBoolean("is_has_click_set_group", true);
				edit.commit();
			}
		}
	}
}
