/*
 * Shows a community's profile screen and lets the user act on it. Each onResume fetches the group
 * info for the groupID extra, then that group's member list, and only then calls setData to fill
 * the header, level badge, labels, intro images, member grid and either the member panel or the
 * non-member panel. The scroll listener fades the title bar in as the cover image scrolls out of
 * view; the cover height is measured once after the first layout. The top-right menu builds an
 * action sheet whose items depend on membership and role type, leading to the edit, share, report
 * and exit flows. The exchange-room push switch rewrites the fourth character of the user's
 * control code and sends it to the server, and the icon changes only when the server reports
 * success.
 */
package com.norribex.heart.activity.havelucky;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.adapter.CommunityDataGridAdapter;
import com.norribex.buddhaheart.connection.CommunityConn;
import com.norribex.buddhaheart.interfaces.GetGroupInfoListener;
import com.norribex.buddhaheart.interfaces.GetGroupMemberListListener;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.ConnectionSend.OnjsonListener;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.MyImageLoader;
import com.norribex.buddhaheart.utils.OptionsUtils;
import com.norribex.buddhaheart.utils.ShareUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.ActionSheetDialog.OnSheetItemClickListener;
import com.norribex.buddhaheart.view.ActionSheetDialog.SheetItemColor;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.view.ObservableScrollView;
import com.norribex.buddhaheart.view.ObservableScrollView.ScrollViewListener;
import com.norribex.buddhaheart.view.RoundImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.entiy.MemberInfo;
import com.norribex.ptx.im.utils.RongIMUtils;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.StatusBarCompat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的社区--社区资料
 * 
 */
public class CommunityDataActivity extends BaseActivity implements
		OnClickListener, ScrollViewListener {

	/**
	 * Shows member avatars; a tap at position N reads entry N of list, so the adapter must hold
	 * that same list.
	 */
	private GridView com_data_grid;
	private LinearLayout com_data_image_introduce;
	private CommunityDataGridAdapter adapter;
	private LinearLayout com_data_explain, com_data_introduce, com_data_number,
			com_data_label, yes_my_community, no_my_community;
	private RelativeLayout relative_title;
	/**
	 * Mirrors character index 3 of the user control code ("Y" means on). It starts true, so the
	 * switch shows on when that code is empty.
	 */
	private boolean isExchange = true;
	RelativeLayout rl_exchange_push, rl_notice_push;
	LinearLayout com_data_regulations;
	private ImageView exchange_room_push, notice_push, com_data_image_cover;
	private TextView community_data_member;
	private ImageView com_data_image_introduce1, com_data_image_introduce2,
			com_data_image_introduce3;
	private TextView com_data_name, com_data_id, com_data_integral,
			xian_community;
	private TextView com_data_label1, com_data_label2, com_data_label3,
			com_data_label_view;
	private ObservableScrollView sc;
	private TextView com_data_text_introduce, com_data_text_number;
	private RoundImageView com_data_portrait;
	private TextView community_data_room, community_data_shanyuan,
			community_data_comment;
	private Context context;
	private TextView com_data_apply, com_data_browse;
	/**
	 * Stays 0 until the global layout callback in initView measures the cover. The scroll listener
	 * is attached only after that, so the fade ratio uses the measured height and not this initial
	 * value.
	 */
	private int imageHeight;// 封面图片的高
	private TextView community_grade_tv;
	private ImageView community_grade_iv;

	private ActionSheetDialog dialog;
	private GroupInfo info;// 社区资料

	/**
	 * Three intro image views, filled in order by setImageView; any images past the third are not
	 * shown.
	 */
	private ArrayList<ImageView> imageList;
	/**
	 * Index i pairs with character i of the group ctrlCode and with mJinyan[i]. The last view also
	 * serves as the "not muted" label.
	 */
	private ArrayList<TextView> codeList;// 对应禁言 的集合

	/**
	 * Three label views; addLabel fills them in order and hides the unused ones.
	 */
	private ArrayList<TextView> textList;// 标签集合

	private DisplayImageOptions options, options_cover, options_default;// 加载图片的配置
	private ProgressDialog loadProgressDialog;
	/**
	 * Overwritten from the Intent extra in onCreate, and again in init.
	 */
	private String groupID = ""; // 进入本界面需要群组ID
	/**
	 * Replaced by each member-list response. setData hands it to the adapter, and the grid click
	 * handler indexes into it.
	 */
	ArrayList<MemberInfo> list = new ArrayList<MemberInfo>();
	/**
	 * Created with the activity, so posted runnables run on the main thread, including the result
	 * callback of the push-switch request.
	 */
	private Handler handler = new Handler();// 子线程运行交互使用
	/**
	 * Text shown for each muted flag, in the same order as codeList.
	 */
	private String[] mJinyan = { "交流室已禁言", "善言已禁言", "评论已禁言" };// 该社区控制码 中禁言对应的字符

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarPurpleColor(this);
		setContentView(R.layout.activity_my_community_data);
		groupID = getIntent().getStringExtra("groupID");
		// initView must run first, because init attaches the adapter and the click handler to the
		// grid that initView looks up.
		initView();
		init();
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		relative_title = (RelativeLayout) findViewById(R.id.relative_title);
		com_data_portrait = (RoundImageView) findViewById(R.id.com_data_portrait);
		com_data_image_cover = (ImageView) findViewById(R.id.com_data_image_cover);
		com_data_name = (TextView) findViewById(R.id.com_data_name);
		com_data_id = (TextView) findViewById(R.id.com_data_id);
		com_data_integral = (TextView) findViewById(R.id.com_data_integral);
		com_data_label1 = (TextView) findViewById(R.id.com_data_label1);
		com_data_label2 = (TextView) findViewById(R.id.com_data_label2);
		com_data_label3 = (TextView) findViewById(R.id.com_data_label3);

		com_data_text_introduce = (TextView) findViewById(R.id.com_data_text_introduce);
		com_data_introduce = (LinearLayout) findViewById(R.id.com_data_introduce);
		com_data_number = (LinearLayout) findViewById(R.id.com_data_number);
		com_data_text_number = (TextView) findViewById(R.id.com_data_text_number);

		com_data_grid = (GridView) findViewById(R.id.com_data_grid);
		community_data_member = (TextView) findViewById(R.id.community_data_member);

		com_data_image_introduce1 = (ImageView) findViewById(R.id.com_data_image_introduce1);
		com_data_image_introduce2 = (ImageView) findViewById(R.id.com_data_image_introduce2);
		com_data_image_introduce3 = (ImageView) findViewById(R.id.com_data_image_introduce3);
		com_data_image_introduce = (LinearLayout) findViewById(R.id.com_data_image_introduce);

		com_data_label_view = (TextView) findViewById(R.id.com_data_label_view);
		com_data_label = (LinearLayout) findViewById(R.id.com_data_label);
		xian_community = (TextView) findViewById(R.id.xian_community);
		yes_my_community = (LinearLayout) findViewById(R.id.yes_my_community);
		no_my_community = (LinearLayout) findViewById(R.id.no_my_community);

		rl_exchange_push = (RelativeLayout) findViewById(R.id.relative_exchange_room_push);
		rl_notice_push = (RelativeLayout) findViewById(R.id.relative_notice_push);

		exchange_room_push = (ImageView) findViewById(R.id.exchange_room_push);
		notice_push = (ImageView) findViewById(R.id.notice_push);

		com_data_regulations = (LinearLayout) findViewById(R.id.com_data_regulations);
		com_data_apply = (TextView) findViewById(R.id.com_data_apply);
		com_data_browse = (TextView) findViewById(R.id.com_data_browse);

		community_data_room = (TextView) findViewById(R.id.community_data_room);
		community_data_shanyuan = (TextView) findViewById(R.id.community_data_shanyuan);
		community_data_comment = (TextView) findViewById(R.id.community_data_comment);

		community_grade_iv = (ImageView) findViewById(R.id.community_grade_iv);
		community_grade_tv = (TextView) findViewById(R.id.community_grade_tv);

		com_data_explain = (LinearLayout) findViewById(R.id.Linear_com_data_explain);
		com_data_explain.setOnClickListener(this);
		com_data_introduce.setOnClickListener(this);
		exchange_room_push.setOnClickListener(this);
		com_data_number.setOnClickListener(this);
		notice_push.setOnClickListener(this);
		com_data_regulations.setOnClickListener(this);

		sc = (ObservableScrollView) findViewById(R.id.sc_group_details);
		// Posted so the scroll to the bottom runs after the first layout pass, when the content
		// height is known.
		sc.post(new Runnable() {
			@Override
			public void run() {
				sc.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

		// The three lists keep the views in display order, so a data index can be used directly as
		// a view index.
		textList = new ArrayList<TextView>();
		textList.add(com_data_label1);
		textList.add(com_data_label2);
		textList.add(com_data_label3);

		imageList = new ArrayList<ImageView>();
		imageList.add(com_data_image_introduce1);
		imageList.add(com_data_image_introduce2);
		imageList.add(com_data_image_introduce3);

		codeList = new ArrayList<TextView>();
		codeList.add(community_data_room);
		codeList.add(community_data_shanyuan);
		codeList.add(community_data_comment);

		com_data_browse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// context is set in init, which runs before any click can reach this listener.
				Intent intent = new Intent(context,
						CommunityArticleActivity.class);
				intent.putExtra("groupID", groupID);
				intent.putExtra("groupInfo", info);
				intent.putExtra("isGetData", false);
				startActivity(intent);
			}
		});

		com_data_apply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				applyToGroup();
			}
		});

		// Removes itself on the first callback, so the height is read only once. The scroll
		// listener is registered only after the height is known.
		ViewTreeObserver vto = com_data_image_cover.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				com_data_image_cover.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				imageHeight = com_data_image_cover.getHeight();
				sc.setScrollViewListener(CommunityDataActivity.this);
			}

		});

	}

	/*
	 * 初始化必需的数据
	 */
	private void init() {
		options = MyImageLoader.getGroupHeadOptions();
		options_cover = MyImageLoader.getGroupBgOptions();
		options_default = OptionsUtils.OPTIONS_DEFAULT;

		context = this;

		// Reads the same extra that onCreate already stored.
		groupID = getIntent().getStringExtra("groupID");
		adapter = new CommunityDataGridAdapter(context);
		com_data_grid.setAdapter(adapter);// 群聊好友列
		com_data_grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the grid position. Taps are ignored until the group info has loaded,
				// because the target screen needs the role type.
				MemberInfo mMemberInfo = list.get(arg2);
				if (info != null) {

					GotoUtils.gotoFamilyDataActivity(context,
							mMemberInfo.getNorribexID(), groupID,
							info.getRoleType());

				}

			}
		});

	}

	@Override
	protected void onResume() {
		// Runs on every resume, so coming back from the edit, apply or member screens shows fresh
		// data.
		ptxQueryGroupInfoByGroupID(groupID);
		super.onResume();
	}

	/*
	 * 申请进入社区
	 */
	private void applyToGroup() {
		if (info != null) {
			int maxmemberqty = info.getMaxmemberqty();
			int memberqty = info.getMemberqty();
			// Treated as full only when the counts are equal. For example, 50/50 asks the user
			// whether to apply and wait, while 49/50 opens the apply screen directly.
			if (maxmemberqty == memberqty) {
				NormalDialog normalDialog = new NormalDialog(context);
				normalDialog.setTitleText("该社区已满员，是否继续申请并等待？");
				normalDialog.setSureText("继续申请");
				normalDialog.setCancelText("取消申请");
				normalDialog.setOnCallBack(new OnNormalCallBack() {
					@Override
					public void onSure() {
						Intent intent = new Intent(context,
								ApplyToGroupActivity.class);
						intent.putExtra("group", info);
						startActivity(intent);
					}

					// Cancelling leaves the user on this screen with nothing sent.
					@Override
					public void onCancel() {

					}

				});
			} else {
				Intent intent = new Intent(context, ApplyToGroupActivity.class);
				intent.putExtra("group", info);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Alpha grows linearly over the cover height. With imageHeight 400 and y 100, f is 0.25
		// and alpha is 63. Past the cover, the opaque title_bg colour is used.
		if (y <= 0) {
			relative_title.setBackgroundColor(Color.argb(0, 197, 149, 211));
		} else if (y > 0 && y <= imageHeight) {
			float f = (float) y / imageHeight;
			int alpha = (int) (0 + 255 * f);
			relative_title.setBackgroundColor(Color.argb(alpha, 197, 149, 211));
		} else {
			relative_title
					.setBackgroundColor(getResources().getColor(R.color.title_bg));
		}

	}

	/*
	 * 确定显示 有社区 还是 没有我的社区
	 * 
	 * 判断 控制码 处 然后显示
	 */
	private void setData() {

		// Does nothing until the info query has delivered a GroupInfo. It runs again after every
		// refresh.
		if (info != null) {
			com_data_name.setText(info.getGroupName());// 名称
			ImageLoader.getInstance().displayImage(info.getGroupImgUrl(),
					com_data_portrait, options);// 头像
			ImageLoader.getInstance().displayImage(info.getCoverUrl(),
					com_data_image_cover, options_cover);// 封面

			com_data_id.setText(info.getGroupID());// ID

			// 处理 等级
			if ("1".equals(info.getGrouplevel())) {
				community_grade_tv.setText("1级社区");
				community_grade_iv
						.setImageResource(R.drawable.community_label_grade_one);
			} else if ("2".equals(info.getGrouplevel())) {
				community_grade_tv.setText("2级社区");
				community_grade_iv
						.setImageResource(R.drawable.community_label_grade_two);
			} else if ("3".equals(info.getGrouplevel())) {
				community_grade_tv.setText("3级社区");
				community_grade_iv
						.setImageResource(R.drawable.community_label_grade_three);
			} else if ("4".equals(info.getGrouplevel())) {
				community_grade_tv.setText("4级社区");
				community_grade_iv
						.setImageResource(R.drawable.community_label_grade_four);
			} else if ("5".equals(info.getGrouplevel())) {
				community_grade_tv.setText("5级社区");
				community_grade_iv
						.setImageResource(R.drawable.community_label_grade_five);
			}

			// 累计积分
			com_data_integral.setText(info.getTotalIntegral() + "");// 积分/颂钵
			com_data_text_introduce.setText(info.getGroupIntro());// 社区介绍
			// Shows current/maximum, for example "37/50". noCommunity, called below, replaces this
			// text for non-members.
			com_data_text_number.setText(info.getMemberqty() + "/"
					+ info.getMaxmemberqty());// 社区成员

			String[] str = getInterceptLabel();// 显示社区标签
			addLabel(str);
			String[] mList = getInterceptImage();// 社区介绍图片
			setImageView(mList);
			// The adapter is always given the current list, so it stays in step with the list field.
			if (list != null) {
				adapter.setList(list);
			}

			// Membership picks the panel. yesMyCommunity reads the group's mute flags, while
			// noCommunity sets the browse button and the non-member captions.
			if (info.isGroupMember()) {
				yesMyCommunity();
				yes_my_community.setVisibility(View.VISIBLE);
				no_my_community.setVisibility(View.GONE);
				xian_community.setVisibility(View.GONE);
			} else {
				noCommunity();
				yes_my_community.setVisibility(View.GONE);
				no_my_community.setVisibility(View.VISIBLE);
				xian_community.setVisibility(View.VISIBLE);
			}

			// Character index 3 is the exchange push flag. For example, "NNNYN" gives index 3 =
			// "Y", so the switch is on. An empty code keeps the current flag.
			if (!"".equals(info.getUserCtrlCode())) {
				String Code = info.getUserCtrlCode().substring(3, 4);
				if ("Y".equals(Code)) {
					isExchange = true;
				} else {
					isExchange = false;
				}
			}
			setSwitchExchange();
		}

	}

	/*
	 * 右上角菜单
	 */
	private void popupwindow() {
		// A new sheet is built on every menu press, so items never pile up from earlier presses.
		dialog = new ActionSheetDialog(context).builder();
		if (info != null) {
			if (info.isGroupMember()) {
				// Role 1 gets edit and share; role 2 gets edit, share, report and exit;
				// consultants and role 9 get share, report and exit. Other member roles, or a
				// missing info, add no items.
				if (1 == info.getRoleType()) {
					addEditItem();
					addShareItem();
				} else if (2 == info.getRoleType()) {
					addEditItem();
					addShareItem();
					addReportItem();
					addExitItem();
				} else if (info.isConsultant()
						|| 9 == info.getRoleType()) {
					addShareItem();
					addReportItem();
					addExitItem();
				}
			} else {
				addShareItem();
				addReportItem();
			}
		}
		dialog.show();
	}

	/**
	 * 编辑社区弹框
	 * */
	private void addEditItem() {
		if (dialog != null) {
			dialog.addSheetItem("编辑社区", SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent intent = new Intent(context,
									EditCommunityDataActivity.class);
							intent.putExtra("groupID", groupID);
							intent.putExtra("roleType", info.getRoleType());
							startActivity(intent);
						}
					});
		}

	}

	/**
	 * 分享弹框
	 */
	private void addShareItem() {
		if (dialog != null) {
			dialog.addSheetItem("分享", SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							if (info != null) {
								ShareUtils su = new ShareUtils(context);
								su.shareGroup(info);
							}
						}
					});
		}

	}

	/**
	 * 举报弹框
	 */
	private void addReportItem() {
		if (dialog != null) {
			// A group already reported shows a red "reported" item, and tapping it only shows a
			// toast.
			if (!info.isMalicious()) {
				dialog.addSheetItem("举报", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// Visitor logins get the registration dialog instead of the report
								// screen.
								if (MyUtils.isVisitorLogin(context)) {
									new VisitorRegistorDialog(context);
								} else {
									// info is read when the item is tapped, so a refresh after the
									// sheet was built can still stop a second report.
									if (info.isMalicious()) {
										ToastUtils.showLong(context,"您已经举报了该社区");
									} else {
										Intent intent = new Intent(context,
												ReportActivity.class);
										intent.putExtra("optType", ReportActivity.REPORT_GROUP);
										intent.putExtra("optObjectID",
												info.getGroupID());
										startActivity(intent);
									}
								}
							}
						});
			} else {
				dialog.addSheetItem("已举报", SheetItemColor.Red,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								ToastUtils.showLong(context, "您已经举报了该社区");
							}
						});
			}

		}
	}

	/**
	 * 退出社区
	 */
	private void addExitItem() {
		if (dialog != null) {
			dialog.addSheetItem("退出社区", SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							popExitGroupDialog();

						}
					});
		}
	}

	/**
	 * 确定是否退出群
	 */
	private void popExitGroupDialog() {
		// The dialog is only set up when the group info is loaded; confirming runs exitToGroup.
		if (info != null) {
			String groupName = info.getGroupName();
			final NormalDialog ndia = new NormalDialog(context);
			String content = "确定退出" + groupName + "社区吗？";
			ndia.setTitleText(content);
			ndia.setOnCallBack(new OnNormalCallBack() {
				@Override
				public void onSure() {
					exitToGroup();

				}

				@Override
				public void onCancel() {

				}

			});

		}
	}

	/**
	 * 退出群
	 */
	private void exitToGroup() {
		// Does nothing when no user is loaded.
		if (user != null) {
			final String norribexID = user.getNorribexID();
			CommunityConn.ptxGroupMemberManage(context, groupID, norribexID, "",
					4, "", new GetResultListener() {

						@Override
						public void onSuccess(int result) {
							// Falls back to the norribexID when the nickname is empty, so the group
							// notice always names someone.
							String nickName = user.getNickName();
							if (StringUtils.isNull(nickName)) {
								nickName = norribexID;
							}

							String content = nickName + "退出了本群！";
							// Posts a leave notice to the group chat before its conversation is
							// removed from the local list.
							RongIMUtils.sendGroupNotice(groupID,content);
							
							RongIMUtils.removeConversation(
									Conversation.ConversationType.GROUP,
									groupID);
							// The broadcast under this action lets listening screens for this
							// group close, and then this screen closes as well.
							Intent intent = new Intent(
									"intent.action.finish_group_article");
							sendBroadcast(intent);
							ToastUtils.showShot(context, "退出社区成功！");
							finish();
						}

						@Override
						public void onGetResult(JSONObject response) {

						}

						@Override
						public void onFails(int result) {
							// Failure is handled like success, closing the screen with an "already
							// left" toast.
							Intent intent = new Intent(
									"intent.action.finish_group_article");
							sendBroadcast(intent);
							ToastUtils.showShot(context, "已经退出该社区！");
							finish();
						}
					});
		}
	}

	/*
	 * 确定设置为 没有社区时 界面所显示内容
	 */
	private void noCommunity() {

		// isPublic "1" shows the browse button and "2" hides it; any other value keeps its current
		// visibility.
		if ("1".equals(info.getIsPublic())) {
			com_data_browse.setVisibility(View.VISIBLE);
		} else if ("2".equals(info.getIsPublic())) {
			com_data_browse.setVisibility(View.GONE);
		}
		community_data_member.setText("社长/管理");
		com_data_text_number.setText("全部");

	}

	/*
	 * 确定设置为 有社区时 界面所显示内容
	 * 
	 * 控制码
	 */
	private void yesMyCommunity() {
		// Example: ctrlCode "YNY" hides the first and third views and shows the second with its
		// muted text, so "not muted" is not shown. With "YYY", all three are hidden, and then the
		// last one is shown again as "not muted".
		boolean code = true;// 全部未禁言时，最后一项显示 未禁言
		for (int i = 0; i < codeList.size(); i++) {
			// Reads one character per codeList entry from the group ctrlCode, which is a different
			// code from the user control code used for the push switch.
			String str = info.getCtrlCode().substring(i, i + 1);
			TextView tv = codeList.get(i);
			if (!"".equals(str)) {
				if ("Y".equals(str)) {
					tv.setVisibility(View.GONE);// 未禁言
				} else {
					code = false;
					if (!"".equals(mJinyan[i])) {
						tv.setText(mJinyan[i]);// 禁言
					}
					tv.setVisibility(View.VISIBLE);
				}
			}
			if (i == codeList.size() - 1 && code) {
				tv.setVisibility(View.VISIBLE);
				tv.setText("未禁言");
			}
		}
	}

	/*
	 * 显示标签
	 * 
	 * @param label
	 */
	private void addLabel(String[] label) {

		if (label != null) {
			if (label.length != 0) {
				com_data_label_view.setVisibility(View.VISIBLE);
				com_data_label.setVisibility(View.VISIBLE);
				// 最多显示 textList 中的标签数
				for (int i = 0; i < textList.size(); i++) {
					TextView tv = textList.get(i);
					if (i >= label.length) {
						tv.setVisibility(View.GONE);
						continue;
					}
					tv.setText(label[i]);
					tv.setVisibility(View.VISIBLE);
				}
			} else {
				com_data_label_view.setVisibility(View.GONE);
				com_data_label.setVisibility(View.GONE);

			}
		} else {
			com_data_label_view.setVisibility(View.GONE);
			com_data_label.setVisibility(View.GONE);
		}
	}

	/*
	 * @param src 显示图片
	 */
	private void setImageView(String[] src) {
		// src is never null here, because setData calls this only when info is set, and
		// getInterceptImage then returns an array.
		if (src.length != 0) {
			com_data_image_introduce.setVisibility(View.VISIBLE);
			for (int i = 0; i < src.length; i++) {
				// Only the first three URLs are loaded. When there are fewer, the remaining views
				// keep whatever they showed before.
				if (i < 3) {
					ImageView im = imageList.get(i);
					ImageLoader.getInstance().displayImage(src[i], im,
							options_default);
				}
			}
		} else {
			com_data_image_introduce.setVisibility(View.GONE);
		}

	}

	/**
	 * 截取社区标签（以逗号分隔）
	 **/
	private String[] getInterceptLabel() {
		// An empty label string yields a zero-length array, so addLabel hides the whole label
		// section.
		String[] label = new String[] {};
		if (!"".equals(info.getGroupLabel())) {
			label = info.getGroupLabel().split(",");
		}
		return label;
	}

	/**
	 * 截取图片地址数组（以逗号分隔）
	 * 
	 * @return String[] 图片地址数组
	 * */
	private String[] getInterceptImage() {
		// Returns null only when info is null. In that case the intro click passes a null "list"
		// extra.
		String[] ss = null;
		if(info!=null){
			ss = new String[] {};
			String groupIntroAtt = info.getGroupIntroAtt();
			if (!StringUtils.isNull(groupIntroAtt)) {
				ss = groupIntroAtt.split(",");
			}
		}
		return ss;
	}

	/**
	 * 按下返回键
	 * */
	public void OnBack(View v) {

		// Public with a single View parameter, the signature a layout's onClick attribute
		// requires.
		finish();
	}

	/**
	 * 按下菜单
	 * */
	public void OnMenu(View v) {

		popupwindow();
	}

	@Override
	public void onClick(View v) {
		// Only the views registered in initView reach this method; ids without a case fall to the
		// default branch.
		switch (v.getId()) {
		case R.id.Linear_com_data_explain:
			Intent intent1 = new Intent(context, ExplainCommunityActivity.class);
			intent1.putExtra("isExplain", 3);
			startActivity(intent1);
			break;
		case R.id.com_data_introduce:
			String[] str = getInterceptImage();
			Intent intent2 = new Intent(context,
					QueryCommunityIntroduceActivity.class);
			intent2.putExtra("list", str);
			if (info != null) {
				intent2.putExtra("gIntro", info.getGroupIntro());
			}
			startActivity(intent2);
			break;
		case R.id.com_data_number:
			// 跳转到社区成员
			if (info != null) {
				// The member screen opens only after the group info has loaded.
				GotoUtils.gotoCommunityMember(context, info, 0);
			}
			break;
		case R.id.exchange_room_push:
			isSwitchExchange();
			break;
		case R.id.com_data_regulations:
			GotoUtils.gotoRuleActivity(context, 3);
			break;

		default:
			break;
		}

	}

	/*
	 * 设置开关推送
	 */
	private void isSwitchExchange() {
		// The flag is flipped only while the request code is built and then restored. It takes the
		// sent state, and the switch icon is redrawn, only when the server answers with result 0.
		if (isExchange) {
			isExchange = false;
		} else {
			isExchange = true;
		}
		// mCtrlCode builds the request from the flipped flag. The existing comment describes how
		// the flag itself is handled.
		mCtrlCode();
		isExchange = !isExchange;
	}

	/*
	 * 设置开关按钮
	 */
	private void setSwitchExchange() {
		if (isExchange) {
			exchange_room_push.setImageResource(R.drawable.switch_on);
		} else {
			exchange_room_push.setImageResource(R.drawable.switch_off);
		}
	}

	/*
	 * 拼接控制码，第4位为交流室推送开关
	 */
	private void mCtrlCode() {
		String code = "";

		if (info != null && !"".equals(info.getUserCtrlCode())) {
			// Copies the first five characters and replaces index 3. For example, "YYYYY" with the
			// flag false is sent as "YYYNY". Nothing is sent when the user control code is empty.
			for (int i = 0; i < 5; i++) {
				String str = info.getUserCtrlCode().substring(i, i + 1);

				if (i == 3) {
					if (isExchange) {
						str = "Y";
					} else {
						str = "N";
					}
				}

				code = code + str;
			}
			ptxSetupUserCtrlCodeBySelf(code);
		}
	}

	/**
	 * 获取 社区 信息
	 * 
	 * @param groupID
	 */
	private void ptxQueryGroupInfoByGroupID(final String groupID) {
		CommunityConn.queryGroupInfo(context, groupID,
				new GetGroupInfoListener() {

					@Override
					public void getGroupInfo(GroupInfo groupInfo) {
						// A null response is ignored and the earlier info is kept. The member
						// query runs only after info is set, because it reads the role type.
						if (groupInfo != null) {
							info = groupInfo;
							ptxQueryManagerByGroupID(groupID);
						}
					}
				});
	}

	/**
	 * 获取此群组的社长和管理
	 * 
	 * @param groupID
	 */
	public void ptxQueryManagerByGroupID(final String groupID) {
		int dataType = 0;

		// Role type 0 requests dataType 2, which per the note below is only the owner and
		// managers; any other role requests 0.
		if (info.getRoleType() != 0) {
			dataType = 0;
		} else {
			dataType = 2;// 非会员只获取群主及管理员
		}

		CommunityConn.queryGroupMemberList(groupID, dataType,
				new GetGroupMemberListListener() {

					@Override
					public void getMemberList(ArrayList<MemberInfo> al) {

						// A null response becomes an empty list, so the adapter and the grid click
						// always get a list.
						list = al != null ? al : new ArrayList<MemberInfo>();
						setData();
					}
				});

	}

	/**
	 * 设置用户自己在本社区的控制码（交流室推送开关）
	 * */
	private void ptxSetupUserCtrlCodeBySelf(final String ctrlCode) {
		String userLoginID = MyUtils.getUserLoginID(context);
		HashMap<String, String> map = new HashMap<String, String>();
		// The request carries four parameters, which are serialised to JSON and built into the
		// server URL below.
		map.put("groupID", groupID);
		map.put("userLoginID", userLoginID);
		map.put("norribexID", user.getNorribexID());
		map.put("ctrlCode", ctrlCode);
		// 获取接口的json字符串
		final String json = JsonUtils.getJson(map);

		final String methodName = "ptxSetupUserCtrlCodeBySelf.do";
		// 拿到url地址
		final String targetUrl = JsonUtils.getPtxUrl(methodName, json);

		final ConnectionSend conn = new ConnectionSend(targetUrl);// 连接地址

		// Starts the request before the listener is attached. The result arrives in onReturnJson.
		ToastUtils.startThread(context, conn, loadProgressDialog);

		conn.setOnjsonListener(new OnjsonListener() {
			@Override
			public void onReturnJson(JSONObject jsonObject) {
				try {
					int result = jsonObject.getInt("result");
					if (result == 0) {
						// 设置推送状态成功
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The new state is taken from the code that was sent, not from the
								// current flag, so the icon matches what the server accepted.
								isExchange = "Y".equals(ctrlCode.substring(3, 4));
								if (isExchange) {
									exchange_room_push
											.setImageResource(R.drawable.switch_on);
								} else {
									exchange_room_push
											.setImageResource(R.drawable.switch_off);
								}

							}
						});

					} else if (result == -1) {
						// 设置推送状态失败
						ToastUtils.handle(context, handler, "操作失败");
					} else if (result == -9) {
						// 重新登录
						GotoUtils.popReLogin(context, handler);
						// Result -9 shows the re-login prompt and then this toast; any other
						// non-zero code except -1 is ignored.
						ToastUtils.handle(context, handler, "非本人登录");
					}
				} catch (JSONException e) {
					// A malformed reply is only printed, and the switch keeps its current state.
					System.out.println("用户设置自己某个社区的推送状态出错 ="
							+ e.getMessage());
				}

			}
		});
	}

}
