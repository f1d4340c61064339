/*
 * Drives the screen for one community group: a header with the group's details and pinned posts, a
 * paged list of ordinary posts, a comment and reply bar, and a menu that depends on the viewer's
 * role. onCreate reads the intent, registers broadcast receivers and wires the list, header and
 * input bar, then getTopArticleList fetches pinned posts and, in its callback, getArticleList
 * fetches the first ordinary page; onResume separately refills the header through getGroupData and
 * initJieMianData. The loaders and onLoadMore share the paging state (pageIndex, totalPages,
 * isLastPage, isLoadHistory, historyPage), which getFirstArticle or getFirstMyArticle resets, and
 * isLookMine picks which pair of endpoints is used. Adapter callbacks record currentArticle,
 * currentComment, currentCommentPosition and messageType; onSendMessage snapshots these before
 * posting and optionUserArticleSuccess applies them to the shown lists.
 */
package com.norribex.heart.activity.havelucky;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.activity.BindingActivity;
import com.norribex.buddhaheart.broadcastreceiver.FriendCircleBR;
import com.norribex.buddhaheart.connection.ArticleConn;
import com.norribex.buddhaheart.connection.CommunityConn;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.MsgConn;
import com.norribex.buddhaheart.connection.NewNoticeConn;
import com.norribex.buddhaheart.connection.SMSConn;
import com.norribex.buddhaheart.entiy.AddUserArticle;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.CommentReply;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.interfaces.AddArticleReplyListener;
import com.norribex.buddhaheart.interfaces.ContainerOnResizeListener;
import com.norribex.buddhaheart.interfaces.GetGroupInfoListener;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.GetUnReadRedhintListener;
import com.norribex.buddhaheart.interfaces.OnArticleItemsClickListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.interfaces.OnSetPositionListener;
import com.norribex.buddhaheart.interfaces.OptionArticleListener;
import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.ArticleUtils;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.LogCat;
import com.norribex.buddhaheart.utils.MyImageLoader;
import com.norribex.buddhaheart.utils.ShareUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.ListViewForScrollView;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.buddhaheart.view.RoundImageView;
import com.norribex.buddhaheart.widget.ResizeRelativeLayout;
import com.norribex.foyue.R;
import com.norribex.ptx.adapter.CommunityArticleAdapter;
import com.norribex.ptx.adapter.SpecialArticleAdapter;
import com.norribex.ptx.dialog.CommunityTurnDialog;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.im.utils.RongIMUtils;
import com.norribex.ptx.utils.GroupUtils;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.SPUtils;
import com.norribex.ptx.utils.StatusBarCompat;
import com.norribex.ptx.view.RedTipTextView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  社区的动态帖子展示和发布
 * 
 */
@SuppressLint("HandlerLeak")
public class CommunityArticleActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{
	private PullToRefreshLayout refresh_view;
	private PullableListView lv;
	private FrameLayout fl_publish_article;
	private LinearLayout ll_community_about;
	private TextView tv_send_message,tv_group_name,tv_group_level
	,tv_totalIntegral,tv_family,tv_today_online,tv_title;
	private TextView tv_member_count,tv_online_count;
	private ResizeRelativeLayout rrl;
	private EditText et_message;
	private RelativeLayout rl_message;
	LinearLayout ll_bottom_menu;
	private ImageView iv_cover_bg,iv_right_menu;
	private RoundImageView riv_group_image;
	private ContainerOnResizeListener onResizeListener;
	private CustomProgressDialog progressDialog;
	private LinearLayout ll_top_part;
	private RedTipTextView rtv_group_library;
	private RedTipTextView rtv_group_meeting;
	private String groupID;
	/**
	 * Read by onSendMessage and passed on to optionUserArticleSuccess: 1 posts a comment on
	 * currentArticle, 0 posts a reply to currentComment.
	 */
	private int messageType;// 发送消息类型
	private UpdateShareNum updateShareNum;
	private FriendCircleBR friendCircleBR;
	private GetTopDataBR getTopDataBR;
	private CommentReply currentComment;// 我当前要添加回复的那条评论
	private Article currentArticle;// 我当前要操作的那片帖子
	/**
	 * Index of the tapped comment inside currentArticle's comment list; a new reply is inserted at
	 * this index plus one.
	 */
	private int currentCommentPosition;
	private FinishBR finishBR;
	private FriendCircleBR topArticleBR;
	private CommunityArticleAdapter articleAdapter;//普通帖子
	private SpecialArticleAdapter topArticleAdapter;//置顶帖子
	/**
	 * Next page that getArticleList or getMyArticleList requests. It grows only when a page comes
	 * back with data and is set back to 1 by getFirstArticle and getFirstMyArticle.
	 */
	private int pageIndex = 1;//帖子要从第一页开始
	/**
	 * Set from totalPages and currentPage in getArticleList; onLoadMore reads it to choose between
	 * another normal page, the history endpoint or a "no more" toast.
	 */
	private boolean isLastPage;// 是否已经没有更多数据可的
	private boolean isLoadHistory;//是否需要加载历史的数据
	/**
	 * totalPages is stored only from the response whose currentPage is 1, and later pages compare
	 * against that stored value. historyPage is the next page of the history endpoint;
	 * loadHistoryData advances it only on non-empty data.
	 */
	private int totalPages,historyPage = 1;//当前历史数据的页数
	/**
	 * Backed by a fixed shared-preferences key, so the flag is not kept per group.
	 */
	private boolean isHasEditGroup;// 是否已经编辑过社区数据，如果已经编辑把状态显示的标记去掉
	
	/**
	 * The list the ordinary adapter and friendCircleBR are handed after each page. It is cleared
	 * on a reset and appended to page by page, so adapter positions index it directly.
	 */
	private ArrayList<Article> articleAll = new ArrayList<Article>();
	/**
	 * Cleared at the start of each pinned-list response and then refilled, shared with
	 * topArticleAdapter and topArticleBR.
	 */
	private ArrayList<Article> topArticleAll = new ArrayList<Article>();
	private GroupInfo group;
	/**
	 * isGetData makes getGroupData fetch fresh group info on each resume instead of reusing the
	 * intent copy. isGroupMember gates posting, commenting, praising and loading more.
	 */
	private boolean isGetData,isGroupMember;
	/**
	 * Starts at 9 and is replaced by the group's role type in initJieMianData. onPublishArticle
	 * tests it against 9, and onRightMenu offers leaving the group only when it is not 1.
	 */
	private int mineRoleType = 9;
	private boolean isLookMine;//只看我发的，
	/**
	 * Created at most once; the null check keeps repeated first-page loads from stacking several
	 * footers.
	 */
	private View bottomHintView;//非成员列表底部的提示视图
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initHeadView and initMessageLayout, because both use
		// articleAdapter and lv, which initView creates. The header text is filled later, in
		// onResume, not here.
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarPurpleColor(this);
		setContentView(R.layout.community_article);
		initBaseData();
		initView();
		initHeadView();
		initMessageLayout();
		initMain();
		getTopArticleList();
	}
	
	private void initBaseData() {
		Intent intent = getIntent();
		// When true, getGroupData queries the server instead of using the serialized group passed
		// in the intent.
		isGetData = intent.getBooleanExtra("isGetData", false);
		groupID = intent.getStringExtra("groupID");
		group = (GroupInfo) intent.getSerializableExtra("groupInfo");
		if(group != null){
			int roleType = group.getRoleType();
			group.setGroupMember(roleType);
			// A role type of 0 marks a non-member and any other value a member; this first guess
			// is overwritten by initJieMianData once the header is filled.
			if(roleType == 0){
				isGroupMember = false;
			}else {
				isGroupMember = true;
			}
		}
		
		isHasEditGroup = SPUtils.getCommonConfig(context, "is_has_edit_group_info", false);
		// 写入进群访问记录
		CommunityConn.addAccessGroupRecord(groupID);
		
		// Three of the five receivers are registered here; all five are unregistered in onDestroy.
		updateShareNum = new UpdateShareNum();
		IntentFilter filter = new IntentFilter("action.update_article_share_num");
		registerReceiver(updateShareNum, filter);

		getTopDataBR = new GetTopDataBR();
		IntentFilter filter2 = new IntentFilter(GetTopDataBR.GET_TOP_DATA);
		registerReceiver(getTopDataBR, filter2);

		finishBR = new FinishBR();
		IntentFilter filter3 = new IntentFilter(FinishBR.FINISH);
		registerReceiver(finishBR, filter3);
	}

	/**
	 * 初始化方法
	 */
	private void initView() {
		fl_publish_article = (FrameLayout) findViewById(R.id.fl_publish_article_group_article);
		iv_right_menu = (ImageView) findViewById(R.id.iv_right_menu);
		rrl = (ResizeRelativeLayout) findViewById(R.id.rrl_community_article);
		rl_message = (RelativeLayout) findViewById(R.id.rl_message_community_article);
		tv_send_message = (TextView) findViewById(R.id.tv_send_message_community_article);
		et_message = (EditText) findViewById(R.id.et_message_community_article);
		tv_title = (TextView) findViewById(R.id.tv_group_name_group_article);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view_community_article);
		refresh_view.setOnRefreshListener(this);
		lv = (PullableListView) findViewById(R.id.lv_community_article);
		lv.setNoItemsRefresh(false);
		// 非置顶帖子
		articleAdapter = new CommunityArticleAdapter(context);
		articleAdapter.setDataType(ShareParam.DataType.GROUP_ARTICLE);
		// friendCircleBR acts on article delete and update broadcasts for the ordinary list. After
		// every loaded page it is given articleAll through setArticlesList.
		friendCircleBR = new FriendCircleBR(articleAdapter);
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.delete.article");
		filter.addAction("intent.action.update.article");
		registerReceiver(friendCircleBR, filter);

		ll_bottom_menu = (LinearLayout) findViewById(R.id.ll_bottom_menu_community_article);
		
		tv_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title jumps back to the top of the list, header included.
				lv.setSelection(0);
			}
		});
	}

	private void initHeadView() {
		// Inflated without a parent; it becomes the first row of lv and holds the group info, the
		// meeting and library entries, and the pinned-post list.
		View headView = LayoutInflater.from(context).inflate(
				R.layout.community_article_headview, null);
		iv_cover_bg = (ImageView) headView
				.findViewById(R.id.iv_community_cover_bg_headview);
		riv_group_image = (RoundImageView) headView
				.findViewById(R.id.riv_group_image_group_headview);

		tv_group_name = (TextView) headView
				.findViewById(R.id.tv_group_name_group_headview);
		tv_group_level = (TextView) headView
				.findViewById(R.id.tv_group_level_group_headview);
		tv_totalIntegral = (TextView) headView
				.findViewById(R.id.tv_group_totalIntegral_group_headview);
		tv_family = (TextView) headView.findViewById(R.id.tv_family);
		tv_today_online = (TextView) headView.findViewById(R.id.tv_today_online);
		tv_member_count = (TextView) headView.findViewById(R.id.tv_group_member_count);
		tv_online_count = (TextView) headView.findViewById(R.id.tv_group_member_online_count);
		ll_community_about = (LinearLayout) headView.findViewById(R.id.ll_community_about);
		LinearLayout ll_group_meeting = (LinearLayout) headView.findViewById(R.id.ll_group_meeting);
		LinearLayout ll_group_library = (LinearLayout) headView.findViewById(R.id.ll_group_library);
		rtv_group_meeting = (RedTipTextView) headView.findViewById(R.id.rtv_group_meeting);
		rtv_group_library = (RedTipTextView) headView.findViewById(R.id.rtv_group_library);
		
		ll_top_part = (LinearLayout) headView.findViewById(R.id.ll_top_part_community_article);
		ListViewForScrollView lv_top_part = (ListViewForScrollView) headView.findViewById(R.id.lv_top_part_community_article);
		topArticleAdapter = new SpecialArticleAdapter(context);
		// A second receiver on the same two actions, bound to the pinned adapter, so one delete or
		// update broadcast can reach both lists.
		topArticleBR = new FriendCircleBR(topArticleAdapter);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("intent.action.delete.article");
        filter2.addAction("intent.action.update.article");
        registerReceiver(topArticleBR, filter2);
		
		lv_top_part.setAdapter(topArticleAdapter);

		// The header is added before setAdapter; older Android versions reject addHeaderView once
		// an adapter is set.
		lv.addHeaderView(headView);
		lv.setAdapter(articleAdapter);

		riv_group_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (groupID != null) {
					Intent intent = new Intent(context, CommunityDataActivity.class);
					intent.putExtra("groupID", groupID);
					startActivity(intent);
				}
			}
		});
		tv_group_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (groupID != null) {
					Intent intent = new Intent(context, CommunityDataActivity.class);
					intent.putExtra("groupID", groupID);
					startActivity(intent);
				}
			}
		});
		tv_family.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Member views are open only to members. The third argument is 0 for the family
				// and member-count views and 1 for the two online views below.
				if(isGroupMember && group != null)
					GotoUtils.gotoCommunityMember(context,group,0);
			}
		});
		tv_member_count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isGroupMember && group != null)
					GotoUtils.gotoCommunityMember(context,group,0);
			}
		});
		tv_today_online.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isGroupMember && group != null)
					GotoUtils.gotoCommunityMember(context,group,1);
			}
		});
		tv_online_count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isGroupMember && group != null)
					GotoUtils.gotoCommunityMember(context,group,1);
			}
		});
		
		lv_top_part.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// The inner pinned list has no header, so its position indexes topArticleAll
				// directly; the bounds check drops taps on rows outside that list.
				if (position < topArticleAll.size() && position>=0) {
					Article article = topArticleAll.get(position);
					GotoUtils.gotoComArtDetails(context, article, false);
				}
			}
		});
		
		ll_group_meeting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the group's chat with the ID and name of the current group; nothing
				// happens until group is set.
				if (group != null) {
					String groupName = group.getGroupName();
					RongIMUtils.startGroupChat(context, groupID, groupName);
				}
			}
		});
		
		//群组资料库
		ll_group_library.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (group != null) {
					Intent intent = new Intent(context,GroupLibraryActivity.class);
					intent.putExtra("group", group);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化，最关键的layoutparams
	 */
	private void initLayoutParams() {
		// Called at the end of initJieMianData, after isGroupMember has been refreshed from the
		// group. Members get pull-to-refresh, the publish button and the about section; the
		// non-member branch only hides the last two and leaves the refresh setting as it was.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if(isGroupMember){
			lv.setShowRefresh(true);
			fl_publish_article.setVisibility(View.VISIBLE);
			ll_community_about.setVisibility(View.VISIBLE);
		}else{
			ll_community_about.setVisibility(View.GONE);
			fl_publish_article.setVisibility(View.GONE);
		}
		refresh_view.setLayoutParams(lp);
	}

	private void initMessageLayout() {
		// Non-members can tap send without effect; the same membership check guards the adapter's
		// position callback below.
		tv_send_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isGroupMember)
					onSendMessage();
			}
		});
		// Links the resizing root layout to the message bar, list and input box; onSetPosition is
		// used to position the bar against the tapped item when a member starts a comment or
		// reply.
		onResizeListener = new ContainerOnResizeListener(this, rl_message, lv, et_message);
		articleAdapter.setOnSetPositionListener(new OnSetPositionListener() {
			@Override
			public void onSetPosition(View view, Object object) {
				if(isGroupMember)
					onResizeListener.onSetPosition(view, object);
			}
		});
		rrl.setOnResizeListener(onResizeListener);
		
		lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击列表的其他区域，关闭键盘
				CommomUtils.closeSoft(context, rl_message, et_message);
				// Returning false leaves the touch to the list, so scrolling and item clicks still
				// work after the keyboard is closed.
				return false;
			}
		});
		
		//把输入框传递给帖子适配器
		articleAdapter.setEt_message(et_message);
		articleAdapter.setRl_message(rl_message);
	}
	
	/** 返回按钮 */
	public void onBack(View v) { finish(); }
	
	/** 右上角菜单 */
	public void onRightMenu(View v) {
		// The member menu is built from the role read now: roles 1 and 2 can edit, others only
		// view the data. Role 1 can also transfer and dissolve. Leaving is offered unless
		// mineRoleType, set in initJieMianData, is 1.
		if(isGroupMember){
			ActionSheetDialog dialog = new ActionSheetDialog(context).builder();
			final int roleType = group.getRoleType();
			if(roleType == 1 || roleType == 2){
				ActionSheetDialog.SheetItemColor itemColor = ActionSheetDialog.SheetItemColor.Blue;
				// The edit entry is shown in red only for role 1 while the shared "edited" flag is
				// still false.
				if(roleType == 1 && !isHasEditGroup){
					//如果是社长，并且没有编辑过，高亮显示
					itemColor = ActionSheetDialog.SheetItemColor.Red;
				}
				dialog.addSheetItem("编辑社区",itemColor,new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent(context,EditCommunityDataActivity.class);
						intent.putExtra("groupID", groupID);
						intent.putExtra("roleType", roleType);
						startActivity(intent);
						// Only role 1 clears the highlight: the flag is saved, kept in the field
						// and the menu icon switches to its normal image at once.
						if(roleType == 1){
							SPUtils.saveCommonConfig(context, "is_has_edit_group_info", true);
							isHasEditGroup = true;
							iv_right_menu.setImageResource(R.drawable.often_question_normal);
						}
					}
				});
			}else{
				//查看社区资料
				dialog.addSheetItem("社区资料", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent(context,CommunityDataActivity.class);
						intent.putExtra("groupID", groupID);
						startActivity(intent);
					}
				});
			}
			
			dialog.addSheetItem("分享社区", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					shareGroup();
				}
			});
			
			if(isLookMine){
				dialog.addSheetItem("查看全部", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Switching mode resets paging and reloads from the first page, pinned
						// posts included.
						isLookMine = false;
						getFirstArticle();
					}
				});
			}else{
				dialog.addSheetItem("只看我的", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						isLookMine = true;
						getFirstMyArticle();
					}
				});
			}
			
			if(mineRoleType != 1){
				dialog.addSheetItem("退出社区", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						popExitGroupDialog();
					}
				});
			}
			
			if(roleType == 1){
				dialog.addSheetItem("转让社区", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent(context, TurnCommunityActivity.class);
						intent.putExtra("info", group);
						startActivity(intent);
					}
				});
				
				dialog.addSheetItem("解散社区", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Dissolving needs a confirmation in this dialog (created with 1) before
						// getMobile starts the phone check.
						CommunityTurnDialog dialog = new CommunityTurnDialog(context,1);
						dialog.setOnCallBack(new CommunityTurnDialog.OnCallBack() {
							@Override
							public void onSure() {
								getMobile();
							}
						});
					}
				});
			}
			dialog.show();
		}else{
			//分享社区吧啊，和申请加入
			new ActionSheetDialog(context)
			.builder()
			.addSheetItem(new String[] { "分享社区", "申请加入" },
					ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// The index is matched from 1: 1 is the first item, share, and 2 is
							// the second, apply to join.
							switch (which) {
								case 1:
									shareGroup();
									break;
								case 2:
									if(group != null){
										Intent intent = new Intent(context,ApplyToGroupActivity.class);
										intent.putExtra("group", group);
										startActivity(intent);
									}
									break;
								}
						}
					}).show();
		}
	}
	
	private void getMobile() {
		// Dissolving requires a phone number. With none on record the user is sent to bind one,
		// with the group ID and the dismiss type so that flow can continue; otherwise SMS
		// verification opens with type 1 and the number.
		SMSConn.getUserDetail(context, new SMSConn.OnSMSQueryListener() {
			@Override
			public void queryListener(String mobile) {
				if(StringUtils.isNull(mobile)){
					ToastUtils.showLong(context, "请您先绑定手机号！");
					Intent intent = new Intent(context,BindingActivity.class);
					intent.putExtra("groupID", groupID);
					intent.putExtra("type", BindingActivity.BindType.DISMISS_GROUP);
					startActivity(intent);
				}else{
					Intent intent = new Intent(context,SMSVerificationActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("groupID", groupID);
					intent.putExtra("mobile", mobile);
					startActivity(intent);
					
				}
			}
		});
	}
	
	/** 弹出是否退出本群的对话框 */
	private void popExitGroupDialog() {
		// The dialog's confirm button leads to exitToGroup; cancel does nothing.
		if(group != null){
			String groupName = group.getGroupName();
			NormalDialog normalDialog = new NormalDialog(context);
			String content = "确定退出"+groupName+"社区吗？";
			normalDialog.setTitleText(content);
			normalDialog.setOnCallBack(new OnNormalCallBack() {
				@Override
				public void onSure() {
					exitToGroup();
				}
				@Override
				public void onCancel() {}
			});
		}
	}
	
	/** 调用接口退出群组 */
	private void exitToGroup() {
		// Sends operation code 4 for the signed-in user to the member-management call. Success and
		// failure both end by closing this screen.
		if(user != null){
			final String norribexID = user.getNorribexID();
			CommunityConn.ptxGroupMemberManage(context, groupID, norribexID, "", 4, "", new GetResultListener() {
				@Override
				public void onSuccess(int result) {
					String nickName = user.getNickName();
					// Falls back to the user ID so the group notice never starts with an empty
					// name.
					if(StringUtils.isNull(nickName)){
						nickName = norribexID;
					}
					String content = nickName + "退出了本群！";
					//退群成功之后，发群公告，退出融云群组
					RongIMUtils.sendGroupNotice(groupID, content);
					RongIMUtils.removeConversation(Conversation.ConversationType.GROUP,groupID);
					ToastUtils.showShot(context, "退出社区成功！");
					finish();
				}
				@Override
				public void onGetResult(JSONObject response) {}
				@Override
				public void onFails(int result) {
					// A failure is reported as "already left" and the screen still closes.
					ToastUtils.showShot(context, "已经退出该社区！");
					finish();
				}
			});
		}
	}
	
	/** 搜索本社区的善言（SearchComCenwinerActivity） */
	public void onSearchArticle(View v) {
		Intent intent = new Intent(context, SearchComCenwinerActivity.class);
		intent.putExtra("groupID", groupID);
		startActivity(intent);
	}
	
	/** 发布帖子按钮 */
	public void onPublishArticle(View v) {
		Intent intent = new Intent(context, NewPublishTopicActivity.class);
		intent.putExtra("groupID", groupID);
		// publishType is 4 when mineRoleType has left its default of 9 or the group marks the
		// viewer as consultant, else 3. For example, a viewer whose role is still 9 and who is not
		// a consultant gets 3.
		if(mineRoleType != 9 || group.isConsultant()){
			intent.putExtra("publishType", 4);
		}else{
			intent.putExtra("publishType", 3);
		}
		// Request code 100 is the one onActivityResult handles, reloading the list after a
		// successful post.
		startActivityForResult(intent,100);
	}

	/** 初始化群组数据 */
	private void initJieMianData() {
		if(group != null){
			// Membership and role are taken from the group each time the header is refilled,
			// replacing the values guessed in initBaseData.
			isGroupMember = group.isGroupMember();
			mineRoleType = group.getRoleType();
			// Role 1 gets a red menu icon until the edit entry has been used once, matching the
			// red entry in onRightMenu.
			if(mineRoleType == 1){
				if(isHasEditGroup){
					
					iv_right_menu.setImageResource(R.drawable.often_question_normal);
				}else{
					iv_right_menu.setImageResource(R.drawable.often_question_red);
				}
			}
			if(isGroupMember){
				lv.setShowLoadMore(true);
				//正常显示会议未读
				int noticeType = GroupUtils.getNoticeType(context);
				// The meeting red dot is updated only for notice types 2 or 3 and when the group's
				// hintType is set. It shows state 1 when the chat has unread messages and state 2
				// otherwise.
				if(noticeType == 2 || noticeType == 3){
					//正常提示才去更新
					if(group.hintType){
						RongIM rongIM = RongIM.getInstance();
						if(rongIM != null){
							int unreadCount = rongIM.getUnreadCount(Conversation.ConversationType.GROUP,groupID);
							if(unreadCount > 0)
								rtv_group_meeting.setTipVisib(1);
							else
								rtv_group_meeting.setTipVisib(2);
						}
					}
				}
			    // Members mark the group's timestamp as read each time the header is refreshed.
			    NewNoticeConn.ptxUptGroupTimestampReaded(context, groupID, 1);
			}else{
				lv.setShowLoadMore(false);
			}
			tv_title.setText(group.getGroupName());
			tv_group_name.setText(group.getGroupName());
			tv_group_level.setText("LV"+group.getGrouplevel());
			// Shows the group ID in parentheses, for example "(1024)".
			tv_totalIntegral.setText("("+group.getGroupID()+")");
			tv_member_count.setText(""+group.getMemberqty());
			tv_online_count.setText(""+group.getAccessQty());
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions coverOptions = MyImageLoader.getGroupBgOptions();
			DisplayImageOptions headImageoptions = MyImageLoader.getGroupHeadOptions();
			imageLoader.displayImage(group.getGroupImgUrl(), riv_group_image,headImageoptions);
			imageLoader.displayImage(group.getCoverUrl(), iv_cover_bg,coverOptions);
			// Runs last so the visibility of the publish button and about section follows the
			// isGroupMember value just read.
			initLayoutParams();
		}
	}
	
	private void shareGroup() {
		if(group != null){
			ShareUtils su = new ShareUtils(context);
			su.shareGroup(group);
		}
	}
	
	private void getGroupData() {
		// Called on every resume. With isGetData the server copy replaces group before the header
		// is drawn; otherwise the intent's copy is drawn again.
		if(isGetData){
			//获取群组的详细信息
			CommunityConn.queryGroupInfo(context, groupID, new GetGroupInfoListener() {
				@Override
				public void getGroupInfo(GroupInfo groupInfo) {
					group = groupInfo;
					initJieMianData();
				}
			});
		}else{
			initJieMianData();
		}
	}
	
	/** 初始化主逻辑，监听 */
	private void initMain() {
		//帖子监听
		articleAdapter.setOnItemsClickListener(new OnArticleItemsClickListener() {
			@Override
			public void onPraise(Article article, int position) {
				// Non-members get a toast instead of a praise request.
				if(isGroupMember){
					addUserArticlePraise(article);
				}else {
					ToastUtils.showShot(context, "您不是社区成员！");
				}
				
			}
			
			@Override
			public void onLookDetails(Article article, int position) {
				//进入链接详情
				GotoUtils.gotoComArtDetails(context, article, true);
			}

			@Override
			public void onLookAllComment(Article article, int position) {
				// Flips the flag that controls whether all comments or only some are shown, then
				// redraws.
				boolean moreComment = article.isMoreComment();
				if(moreComment)
					moreComment = false;
				else
					moreComment = true;
				article.setMoreComment(moreComment);
				articleAdapter.notifyDataSetChanged();
			}

			@Override
			public void onLookAll(Article article, int position,int lineCount) {
				boolean isExpand = article.isExpand();
				if(isExpand)
					isExpand = false;
				else
					isExpand = true;
				article.setExpand(isExpand);
				articleAdapter.notifyDataSetChanged();
				// position + 1 turns the adapter position into a list position, since the header
				// view is row 0 of lv.
				MyUtils.setSelection(lv, isExpand, lineCount, position+1);
			}
			
			@Override
			public void onComment(Article article, int position) {
				//评论
				if(isGroupMember){
					// Only records the target and mode for onSendMessage; positioning the input
					// bar comes through the adapter's OnSetPositionListener.
					currentArticle = article;
					messageType = 1;
					et_message.setHint("说点什么吧");
				}else{
					ToastUtils.showShot(context, "不是社区成员不能评论！");
				}
			}

			@Override
			public void onClickHead(Article article, int position) {
				if(group != null){
					String creator = article.getCreator();
					int roleType = group.getRoleType();
					// Passes the viewer's role in this group, not the author's, along with the
					// author ID.
					GotoUtils.gotoFamilyDataActivity(context, creator, groupID, roleType);
				}
			}
		});
	
		articleAdapter.setAddReplyListener(new AddArticleReplyListener() {
			@Override
			public void onReply(View view, Article article,int articlePosition,
					CommentReply commentReply, int commentPosition) {
				
				// The comment position is stored before the branch; only replies to someone else's
				// comment switch the bar to reply mode with messageType 0.
				if(isGroupMember){
					currentArticle = article;
					currentCommentPosition = commentPosition;
					String creator = commentReply.getCreator();
					// 如果是我的回复就弹出删除对话框，否则就弹出回复内容框
					if (user.getNorribexID().equals(creator)) {
						popDeleteAndCopyDialog(commentReply, true);
					} else {
						currentComment = commentReply;
						String nickname = commentReply.getCreatorNickName();
						et_message.setHint("回复" + nickname + "：");
						onResizeListener.onSetPosition(view, commentReply);
						messageType = 0;// 0回复评论1评论帖子
					}
				}else{
					ToastUtils.showShot(context, "不是社区成员不能回复！");
				}
			}

			@Override
			public void onLongPress(View view, Article article,int articlePosition,
					CommentReply commentReply, int commentPosition) {
				// 长按添加复制，删除功能
				if(isGroupMember){
					currentArticle = article;
					String creator = article.getCreator();
					// 如果是我的帖部就弹出删除对话框
					if (user.getNorribexID().equals(creator)) {
						// 删除帖子
						popDeleteAndCopyDialog(commentReply, true);
					} else {
						String commentCreator = commentReply.getCreator();
						// 如果是我的评论就弹出删除对话框
						if (user.getNorribexID().equals(commentCreator)) {
							// 删除评论
							popDeleteAndCopyDialog(commentReply, true);
						} else {
							// 复制评论
							popDeleteAndCopyDialog(commentReply, false);
						}
					}
				}
					
			}
		});
	}
		
	/** 点赞 */
	private void addUserArticlePraise(final Article article) {
		// Without a network only a toast is shown and no request is sent.
		if (!ConnUtils.isHasNet(context)) {
			ToastUtils.showShotNoInet(context);
		} else {
			MsgConn.addArticlePraise(context, article, groupID, new GetResultListener(){
				@Override
				public void onGetResult(JSONObject response) {}
				@Override
				public void onFails(int result) {}
					//点赞成功后，进行广播，并且回调
				@Override
				public void onSuccess(int result) {
					// On success the count is raised locally by one and the article is broadcast
					// through FriendCircleBR. Failures leave the display unchanged.
					int praiseQty = article.getPraiseQty();
					article.setPraiseQty(praiseQty+1);
					article.setIfPraise(true);
					articleAdapter.setData(articleAll);
					FriendCircleBR.sendUpdateBroadcast(context, article);
				}
			});
		}
	}
	
	/** 根据是否有删除参数可以删除评论 */
	private void popDeleteAndCopyDialog(final CommentReply commentReply, boolean isCanDelete) {
		// Back does not dismiss the sheet, but a touch outside it does.
		ActionSheetDialog dialog = new ActionSheetDialog(context).builder()
				.setCancelable(false).setCanceledOnTouchOutside(true);
		// Copy is always offered; delete only when the caller allowed it.
		if (isCanDelete)
			dialog.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							deleteComment(commentReply);// 删除评论
						}
			});
		dialog.addSheetItem("复制", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							String content = commentReply.getContent();
							CommomUtils.setCopyText(context,content);
			}
		});
		dialog.show();
	}
	
	/** 删除评论或回复 */
	private void deleteComment(final CommentReply commentReply) {
		// 1 marks a top-level comment and 0 a reply; other values remove nothing and only redraw.
		final int articleType = commentReply.getArticleType();// 0表示回复评论
		// currentArticle is captured now, so the removal applies to this article even if another
		// is tapped before the server answers.
		final Article article = currentArticle;
		ArticleConn.deleteComment(context, commentReply, new GetResultListener() {
			@Override
			public void onSuccess(int result) {
				ArrayList<CommentReply> commList = article.getCommList();
				if (articleType == 1) {
					// 删除评论，评论和其下的回复也要删除
					deleteCommentReply(commentReply, article);
				} else if (articleType == 0) {
					// A reply has no children, so only that object is removed.
					commList.remove(commentReply);
				}
				articleAdapter.notifyDataSetChanged();
			}
			@Override
			public void onGetResult(JSONObject response) {}
			@Override
			public void onFails(int result) {}
		});
	}
	
	/** 删除评论及其下的所有回复 */
	private void deleteCommentReply(CommentReply commentReply, Article article) {
		ArrayList<CommentReply> commList = article.getCommList();
		// The comment's own ID, used both to find the comment itself and as the parentID of its
		// replies.
		String userArticleID = commentReply.getUserArticleID();
		ArrayList<CommentReply> deleteComment = new ArrayList<CommentReply>();
		for (int i = 0; i < commList.size(); i++) {
			CommentReply reply2 = commList.get(i);
			int articleType = reply2.getArticleType();
			String parentID = reply2.getParentID();
			String userArticleID2 = reply2.getUserArticleID();
			
			// For example, deleting comment "7" removes the type-1 entry whose ID is "7" and every
			// type-0 entry whose parentID is "7".
			if (articleType == 1 && userArticleID.equals(userArticleID2))
				deleteComment.add(reply2);
			if (articleType == 0 && userArticleID.equals(parentID))
				deleteComment.add(reply2);
		}
		// Matches are collected first and removed afterwards, so the index loop never runs over a
		// list that is shrinking.
		commList.removeAll(deleteComment);// 删除回复
	}
	
	/** 发送一条评论或回复 */
	private void onSendMessage() {
		// An empty input only shows a toast; the keyboard stays open and nothing is sent.
		if (TextUtils.isEmpty(ToastUtils.getText(et_message))) {
			ToastUtils.showShot(context, "输入内容不能为空");
			return;
		}
		final String content = ToastUtils.getText(et_message);
		// The keyboard is closed before the network check, so it closes even when no network is
		// found.
		CommomUtils.closeKeyboard(this, rl_message, et_message);
		if (!ConnUtils.isHasNet(context)) {
			ToastUtils.showShotNoInet(context);
			return;
		}
		// The request is built from the current mode, article and comment. These are copied into
		// final locals so that tapping another comment while the request is running cannot
		// redirect the update.
		final AddUserArticle addUserArticle = MyUtils.createAddUserArticle(messageType,currentArticle,currentComment,groupID,content);
		final int sentType = messageType;
		final Article sentArticle = currentArticle;
		final CommentReply sentComment = currentComment;
		final int sentPosition = currentCommentPosition;
		MsgConn.optionUserArticle(context, addUserArticle,new OptionArticleListener() {
			@Override
			public void onGetResult(JSONObject response) {}
			@Override
			public void onFails(int result) {}
					
			@Override
			public void onSuccess(int result,String createDate) {
			    // The integer result from the server is used as the new entry's ID.
			    String userArticleID = result+"";// 服务器返回的userArticleID
			    optionUserArticleSuccess(addUserArticle, userArticleID, sentType, sentArticle, sentComment, sentPosition);
			}
		});
	}
	
	/**  调用接口更新页面显示 */
	@SuppressLint("HandlerLeak")
	private void optionUserArticleSuccess(final AddUserArticle addUserArticle,
			String userArticleID, int messageType, Article currentArticle, CommentReply currentComment, int currentCommentPosition) {
		String content = addUserArticle.content;
		String parentID = addUserArticle.parentID;
		String commentedNorribexID = addUserArticle.commentedNorribexID;
		// A comment is added at the end of the article's list and its comment count goes up by
		// one. The commented name is the post author's.
		if (messageType == 1) {
			ArticleUtils.deleteArticleEntiy(context, currentArticle);// 清除帖子数据库缓存
			ArrayList<CommentReply> commList = currentArticle.getCommList();
			int commentQty = currentArticle.getCommentQty();
			currentArticle.setCommentQty(commentQty + 1);
			String nickName = currentArticle.getNickName();
			String mineNickName = user.getNickName();
			String norribexID = user.getNorribexID();
			// Falls back to the user ID when the viewer has no nickname.
			if(StringUtils.isNull(mineNickName))
				mineNickName = norribexID;
			CommentReply commentReply = new CommentReply(userArticleID+"",1, norribexID,mineNickName , content,
					parentID, commentedNorribexID, nickName, "");
			commList.add(commentReply);// 更新评论
			articleAdapter.setData(articleAll);
		} else if (messageType == 0) {
			// Replies do not change the comment count. The reply's commented name is the
			// replied-to comment's author.
			ArticleUtils.deleteArticleEntiy(context, currentComment);// 清除评论数据库缓存
			ArrayList<CommentReply> commList = currentArticle.getCommList();
			String nickName = user.getNickName();
			String norribexID = user.getNorribexID();
			if(StringUtils.isNull(nickName)){
				nickName = norribexID;
			}
			CommentReply commentReply = new CommentReply(userArticleID + "",
					0, norribexID, nickName, content, parentID, commentedNorribexID,
					currentComment.getCreatorNickName(), "");
			// Inserting right after the parent keeps a reply under its comment. For example, a
			// reply to the comment at index 2 goes in at index 3 and pushes later entries down.
			commList.add(currentCommentPosition + 1, commentReply);// 更新回复
			articleAdapter.setData(articleAll);
		}
	}

	// 下拉刷新和上拉加载
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// The reload runs after a 500 ms delay. The pull header is closed as soon as the reload
		// starts, not when its data arrives.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(isLookMine){
					getFirstMyArticle();
				}else{
					getFirstArticle();
				}
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * 上滑加载
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Non-members only close the footer. In "only mine" mode the next page is always
		// requested, and an empty page ends the list.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(isGroupMember){
					if(isLookMine){
						getMyArticleList(true);
					}else{
						// Order for the full list: more normal pages first, then the history
						// endpoint once the last page has been reached. For example, with
						// totalPages 3, the response for page 3 sets both flags, so the next pull
						// loads history page 1.
						if(isLastPage){
							if(isLoadHistory){
								loadHistoryData();
							}else{
								// The toast is skipped while the first page has not loaded
								// anything.
								if (pageIndex > 1) 
									ToastUtils.showShot(context, "没有更多啦");
								refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
							}
						}else{
							getArticleList(true);
						}
					}
				}else{
					refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
				
			}
		}.sendEmptyMessageDelayed(0, 500);
	}
	

	/**
	 * 上拉加载，加载历史的数据
	 */
	private void loadHistoryData() {
		// Uses the history endpoint with historyPage rather than pageIndex; its pages are appended
		// to the same articleAll as the normal pages.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey());
		map.put("loginNorribexID", user.getNorribexID());
		map.put("groupID", groupID);
		map.put("pageIndex", historyPage + "");
		String json = JsonUtils.getJson(map);
		String methodName = "ptxQueryGroupUserArticleListHis.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result = response.getInt("result");
					if(result == 0){
						JSONArray data = response.getJSONArray("data");
						// An empty page marks the end of history; historyPage stays unchanged and
						// the footer closes.
						if(data.length() == 0){
							ToastUtils.showShot(context,"没有更多啦");
							refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
							return;
						}
						historyPage++;
						ArrayList<Article> al = AnalysisUtils.getGroupArticleAll(data,groupID);
						articleAll.addAll(al);
						articleAdapter.setData(articleAll);
						friendCircleBR.setArticlesList(articleAll);
						refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				} catch (JSONException e) {
					System.out.println("获取社区帖子出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Releases each receiver registered in initBaseData, initView and initHeadView.
		super.onDestroy();
		if (updateShareNum != null)
			unregisterReceiver(updateShareNum);
		if (friendCircleBR != null)
			unregisterReceiver(friendCircleBR);
		if (getTopDataBR != null)
			unregisterReceiver(getTopDataBR);
		if (finishBR != null)
			unregisterReceiver(finishBR);
		if(topArticleBR != null)
			unregisterReceiver(topArticleBR);
	}

	/**
	 * 获取数据
	 */
	private void getArticleList(final boolean isLoadMore) {
		// Used for the first page, where isLoadMore is false, and for user pulls, where it is
		// true; the footer is closed only for the latter.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey());
		map.put("loginNorribexID", user.getNorribexID());
		map.put("groupID", groupID);
		map.put("pageIndex", pageIndex + "");
		String json = JsonUtils.getJson(map);
		String methodName = "ptxQueryGroupUserArticleList.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// This dismisses the dialog that getTopArticleList shows before it chains into
				// this request.
				if (progressDialog != null)
					progressDialog.dismiss();
				try {
					int result = response.getInt("result");
					if (result == 0) {
						//分页数据
						if(response.has("totalPages")){
							// Example: totalPages 2, currentPage 1 means more pages follow;
							// currentPage 2 marks the last page and moves on to history;
							// totalPages 0 marks the end with no history.
							int currentPage = response.getInt("currentPage");
							if(currentPage == 1){
								totalPages = response.getInt("totalPages");
							}
							LogCat.print("totalPages="+totalPages+",currentPage="+currentPage);
							if(totalPages <= 0){
								isLastPage = true;
								isLoadHistory = false;
							}else if(currentPage < totalPages){
								 isLastPage = false;
								 isLoadHistory = false;
							}else {
								//已经是最后一页，接下来加载历史数据
								 isLastPage = true;
								 isLoadHistory = true;
							}
						}
						JSONArray data = response.getJSONArray("data");
						// An empty first page still calls setData, so after a reset the list is
						// redrawn empty instead of showing stale rows.
						if (data.length() == 0) {
							//第一页数据如果为空，刷新数据就行
							if(pageIndex == 1)
								articleAdapter.setData(articleAll);
							else
								ToastUtils.showShot(context, "没有更多啦");
							if(isLoadMore)
								refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
							return;
						}
						//非群组成员在第一页有数据时，列表底部添加提示视图
						if(pageIndex == 1 && !isGroupMember && data.length()>0 && bottomHintView == null){
							bottomHintView = LayoutInflater.from(context).inflate(R.layout.group_article_bottom_view, null);
							lv.addFooterView(bottomHintView);
						}
						// The page counter moves forward only after data has arrived, so an empty
						// or failed page is requested again on the next pull.
						pageIndex++;
						ArrayList<Article> al = AnalysisUtils.getGroupArticleAll(data,groupID);
						articleAll.addAll(al);
						articleAdapter.setData(articleAll);
						friendCircleBR.setArticlesList(articleAll);
						if(isLoadMore)
							refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					} else if(isLoadMore) {
						refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				} catch (JSONException e) {
					System.out.println("获取社区帖子出错：" + e.getMessage());
					if(isLoadMore)
						refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	/**
	 * 获取我自己发的数据
	 */
	private void getMyArticleList(final boolean isLoadMore) {
		// Shares pageIndex with the full list but reads no totalPages: paging ends only when a
		// page comes back empty.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey());
		map.put("loginNorribexID", user.getNorribexID());
		map.put("groupID", groupID);
		map.put("pageIndex", pageIndex + "");
		String json = JsonUtils.getJson(map);
		String methodName = "ptxQueryGroupUserArticleSelfList.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (progressDialog != null)
					progressDialog.dismiss();
				try {
					int result = response.getInt("result");
					if (result == 0) {
						JSONArray data = response.getJSONArray("data");
						if (data.length() == 0) {
							//第一页数据如果为空，刷新数据就行
							if(pageIndex == 1)
								articleAdapter.setData(articleAll);
							else
								ToastUtils.showShot(context, "没有更多啦");
							if(isLoadMore)
								refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
							return;
						}
						// The next page is requested only after this one has been appended.
						pageIndex++;
						ArrayList<Article> al = AnalysisUtils.getGroupArticleAll(data,groupID);
						articleAll.addAll(al);
						articleAdapter.setData(articleAll);
						friendCircleBR.setArticlesList(articleAll);
						if(isLoadMore)
							refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					} else if(isLoadMore) {
						refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				} catch (JSONException e) {
					System.out.println("获取社区帖子出错：" + e.getMessage());
					if(isLoadMore)
						refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The header and the library red dot are refreshed each time the screen comes back, for
		// example after editing the group.
		getGroupData();
		// Type 2 asks for the library hint: state 1 shows the red dot and state 2 hides it. A
		// failure leaves it as it was.
		NewNoticeConn.getGroupArticleHint(context, groupID, 2,new GetUnReadRedhintListener() {
			@Override
			public void onSuccess(boolean isHint) {
				if(isHint)
					rtv_group_library.setTipVisib(1);
				else
					rtv_group_library.setTipVisib(2);
			}
			@Override
			public void onGetResult(JSONObject response) {}
			@Override
			public void onFail(int result) {}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	/** 获取置顶的帖子，并且获取成功之后获取普通帖子 */
	private void getTopArticleList() {
		if (!isFinishing()) {
			// Any earlier dialog is dismissed first, so back-to-back reloads do not leave one
			// open.
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = new CustomProgressDialog(context);
			progressDialog.show();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("groupID", groupID);
			String json = JsonUtils.getJson(map);
			String methodName = "ptxQueryGroupTopArticleList.do";
			String targetUrl = JsonUtils.getPtxUrl(methodName, json);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(targetUrl, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					try {
						int result = response.getInt("result");
						// The old pinned list is emptied on any response before its result code is
						// checked.
						topArticleAll.clear();
						if (result == 0) {
							JSONArray data = response.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								JSONObject jsonObject = data.getJSONObject(i);
								// A pinned entry carries only ID, content, the two flags, level
								// and the top mark; the level stays 0 when the field is missing.
								String userArticleID = jsonObject.getString("userArticleID");
								String content = jsonObject.getString("content");
								String isAnnouncement = jsonObject.getString("isAnnouncement");
								String essence = jsonObject.getString("isEssence");
								//是否是公告
								boolean isAnnounce = StringUtils.YToTrue(isAnnouncement);
								//是否是精华
								boolean isEssence = StringUtils.YToTrue(essence);
								int level = 0;
								if (jsonObject.has("levelAndDesignation")) {
									String levelAndDesignation = jsonObject.getString("levelAndDesignation");
									level = MyUtils.getLevel(levelAndDesignation);
								}
								Article article = new Article();
								article.setUserArticleID(userArticleID);
								article.setGroupID(groupID);
								article.setLevel(level);
								article.setContent(content);
								article.setAnnounce(isAnnounce);
								article.setEssence(isEssence);
								article.setTop(true);
								topArticleAll.add(article);
							}
							topArticleAdapter.setData(topArticleAll);
							topArticleBR.setArticlesList(topArticleAll);
							if(topArticleAll.size() > 0)
								ll_top_part.setVisibility(View.VISIBLE);
							else
								ll_top_part.setVisibility(View.GONE);
							// The ordinary list is fetched once the top list answers, whatever
							// its result. The progress dialog shown above is dismissed in
							// that second request's callback.
							getArticleList(false);
						}else if(result == -1){
							// A -1 result still loads the ordinary list; the pinned adapter is not
							// touched in this branch.
							getArticleList(false);
						}else if(result == -99){
							//直接清楚所有的数据，不显示置顶layout
							topArticleAdapter.setData(topArticleAll);
							topArticleBR.setArticlesList(topArticleAll);
							ll_top_part.setVisibility(View.GONE);
							getArticleList(false);
						}else{
							getArticleList(false);
						}
					} catch (JSONException e) {
						System.out.println("获取社区置顶帖子出错：" + e.getMessage());
					}
					super.onSuccess(statusCode, headers, response);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// On a failed request no ordinary list is fetched; only the dialog is closed.
					if (progressDialog != null)
						progressDialog.dismiss();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});
		}
	}
	
	/** 获取我发的置顶的帖子，并且获取成功之后获取我发的普通帖子 */
	private void getTopMyArticleList() {
		// This variant also needs user, for the norribexID sent with the request.
		if (user != null && !isFinishing()) {
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = new CustomProgressDialog(context);
			progressDialog.show();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("norribexID", user.getNorribexID());
			map.put("groupID", groupID);
			String json = JsonUtils.getJson(map);
			String methodName = "ptxQueryGroupTopArticleSelfList.do";
			String targetUrl = JsonUtils.getPtxUrl(methodName, json);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(targetUrl, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					try {
						int result = response.getInt("result");
						// As in getTopArticleList, the pinned list is emptied before the result is
						// checked.
						topArticleAll.clear();
						if (result == 0) {
							JSONArray data = response.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								JSONObject jsonObject = data.getJSONObject(i);
								String userArticleID = jsonObject.getString("userArticleID");
								String content = jsonObject.getString("content");
								String isAnnouncement = jsonObject.getString("isAnnouncement");
								String essence = jsonObject.getString("isEssence");
								//是否是公告
								boolean isAnnounce = StringUtils.YToTrue(isAnnouncement);
								//是否是精华
								boolean isEssence = StringUtils.YToTrue(essence);
								int level = 0;
								if (jsonObject.has("levelAndDesignation")) {
									String levelAndDesignation = jsonObject.getString("levelAndDesignation");
									level = MyUtils.getLevel(levelAndDesignation);
								}
								Article article = new Article();
								article.setUserArticleID(userArticleID);
								article.setGroupID(groupID);
								article.setLevel(level);
								article.setContent(content);
								article.setAnnounce(isAnnounce);
								article.setEssence(isEssence);
								article.setTop(true);
								topArticleAll.add(article);
							}
							topArticleAdapter.setData(topArticleAll);
							topArticleBR.setArticlesList(topArticleAll);
							if(topArticleAll.size() > 0)
								ll_top_part.setVisibility(View.VISIBLE);
							else
								ll_top_part.setVisibility(View.GONE);
							// Chains into the "only mine" ordinary list instead of the full one,
							// on every non-error result.
							getMyArticleList(false);
						}else if(result == -1)
							getMyArticleList(false);
						else if(result == -99){
							//直接清楚所有的数据，不显示置顶layout
							topArticleAdapter.setData(topArticleAll);
							topArticleBR.setArticlesList(topArticleAll);
							ll_top_part.setVisibility(View.GONE);
							getMyArticleList(false);
						}else{
							getMyArticleList(false);
						}
					} catch (JSONException e) {
						System.out.println("获取社区置顶帖子出错：" + e.getMessage());
					}
					super.onSuccess(statusCode, headers, response);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					if (progressDialog != null)
						progressDialog.dismiss();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});
		}
	}
	
	/** 获取群组中的第一页数据 */
	private void getFirstArticle(){
		// Resets every paging field, history included, so the full list starts again from page 1.
		topArticleAll.clear();
		pageIndex = 1;
		articleAll.clear();
		isLastPage = false;
		isLoadHistory = false;
		historyPage = 1;
		// Scrolls to the top before the reload, while the lists are already empty.
		lv.setSelection(0);
		getTopArticleList();
	}
	
	/** 获取群组中我发的第一页数据 */
	private void getFirstMyArticle(){
		// Leaves isLastPage, isLoadHistory and historyPage alone; the "only mine" loader does not
		// read them, and getFirstArticle resets them when switching back.
		topArticleAll.clear();
		pageIndex = 1;
		articleAll.clear();
		lv.setSelection(0);
		getTopMyArticleList();
	}
	
	/** 刷新当前信息 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the publish screen, request 100, triggers a reload, in
		// whichever mode is active.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 100:
				//发布新的帖子，返回后刷新
				if(isLookMine){
					getFirstMyArticle();
				}else{
					getFirstArticle();
				}
				break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 更新转发的广播
	 * 
	 */
	class UpdateShareNum extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action.update_article_share_num".equals(action)) {
				int dataType = intent.getIntExtra("dataType", -1);
				if (dataType == ShareParam.DataType.GROUP_ARTICLE) {
					int position = intent.getIntExtra("position", -1);
					// Both the position and the ID must match, so a position that is stale after a
					// reload is ignored instead of counting against another post.
					if (position >= 0 && position < articleAll.size()) {
						Article article = articleAll.get(position);
						String articleID = intent.getStringExtra("articleID");
						String userArticleID = article.getUserArticleID();
						if (userArticleID != null   && userArticleID.equals(articleID)) {
							int shareQty = article.getShareQty();
							article.setShareQty(shareQty + 1);
							articleAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
	
	class GetTopDataBR extends BroadcastReceiver {
		/**
		 * Any sender of this action makes the screen reload from the first page in the current
		 * mode.
		 */
		public static final String GET_TOP_DATA = "intent.action.get_top_data";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (GET_TOP_DATA.equals(action)) {
				if(isLookMine){
					getFirstMyArticle();
				}else{
					getFirstArticle();
				}
			}
		}
	}
	
	class FinishBR extends BroadcastReceiver {
		/**
		 * A broadcast of this action closes this screen from elsewhere in the app.
		 */
		public static final String FINISH = "intent.action.finish_group_article";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (FINISH.equals(action)) {
				finish();
			}
		}
	}
}
