/*
 * Shows another user's profile: a header with avatar, counters, follow state, merit badges and
 * lamp count sits above a paged list of that user's posts, which can be praised, commented on and
 * replied to from a bottom input bar. onCreate reads the target ID from the intent, registers two
 * broadcast receivers and wires the adapter callbacks, then starts the profile request and the
 * first page request. Their asynchronous callbacks fill the header and append posts to
 * articlesList, which the adapter and FriendCircleBR both hold. Adapter callbacks set the comment
 * target fields before onSendMessage reads them, and onDestroy unregisters the receivers that
 * setup registered.
 */
package com.norribex.heart.activity.havelucky;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.activity.HeGuanZhuActivity;
import com.norribex.buddhaheart.adapter.ArticleAdapter;
import com.norribex.buddhaheart.broadcastreceiver.FriendCircleBR;
import com.norribex.buddhaheart.connection.AttentionConn;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.MsgConn;
import com.norribex.buddhaheart.connection.UserConn;
import com.norribex.buddhaheart.entiy.AddUserArticle;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.ArticleImage;
import com.norribex.buddhaheart.entiy.CommentReply;
import com.norribex.buddhaheart.entiy.HeShanYouLuInfo;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.AddArticleReplyListener;
import com.norribex.buddhaheart.interfaces.ContainerOnResizeListener;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.MyBgImageLoadListener;
import com.norribex.buddhaheart.interfaces.OnArticleItemsClickListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.interfaces.OnSetPositionListener;
import com.norribex.buddhaheart.interfaces.OptionArticleListener;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.ArticleUtils;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.MyImageLoader;
import com.norribex.buddhaheart.utils.MyViewUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.buddhaheart.widget.MeritDialog;
import com.norribex.buddhaheart.widget.ResizeRelativeLayout;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.im.utils.RongIMUtils;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.view.LightView;
import com.norribex.ptx.view.MeritMemberView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendPersonInfoActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener
{

	RelativeLayout rl_titlebar;
	private LightView lightview;
	private ImageView iv_bg;
	private ImageView iv_sex;
	private CircleImageView civ;
	private TextView tv_norribexID;
	private TextView tv_nickName;
	private LevelTextAndImageView tv_level;
	private TextView tv_friend_num;
	private TextView tv_article_num;
	private TextView tv_praise_num;
	private TextView tv_sign_friend;
	private TextView tv_send_message;
	private ImageView iv_merit;
	private TextView tv_now_address;
	private ImageView iv_attention_state;
	private TextView tv_attention_state;
	private MeritMemberView mmv;
	/**
	 * Relation codes from the profile response, kept for onAttention. Only the pairs "1"/"N",
	 * "2"/"2", "N"/"N" and "N"/"1" are mapped to a header state.
	 */
	private String isRelation;
	private String isRelationed;
	/**
	 * Count from the profile response shown on tv_friend_num. The list screen behind that label
	 * opens only when it is above zero.
	 */
	private int attentionQtyBy;

	private ImageLoader imageLoader;
	private Activity activity;
	private DisplayImageOptions headOptions;
	private DisplayImageOptions options;

	/**
	 * Created in initBaseData holding only the target ID. getUserRelationInfo fills the name,
	 * image, relation, reported flag, grade and merit count later, so taps that land before that
	 * response see those fields unset.
	 */
	private HeShanYouLuInfo info;
	private PullToRefreshLayout refresh_view;
	private PullableListView lv;
	private ArticleAdapter articleAdapter;
	/**
	 * Every loaded page accumulates here. The adapter and FriendCircleBR receive this same list,
	 * and share broadcasts index into it by position. onDestroy clears it and sets it to null.
	 */
	private ArrayList<Article> articlesList;
	private ResizeRelativeLayout rootView;
	private RelativeLayout rl_message;
	private EditText et_message;
	/**
	 * Created in initMessageLayout. The reply path in initData calls it, so it must exist before
	 * the user can tap a comment.
	 */
	private ContainerOnResizeListener onResizeListener;
	private UpdateShareNum updateShareNum;
	private String norribexID;
	private FriendCircleBR friendCircleBR;
	/**
	 * Created with the activity on the main thread. popMeritDialog posts to it so the dialog is
	 * built on the UI thread. onDestroy drops its pending posts and nulls it.
	 */
	private Handler handler = new Handler();
	/**
	 * -1 until a comment or reply is started. 1 means a comment on currentArticle and 0 means a
	 * reply to currentComment, matching the two branches of optionUserArticleSuccess.
	 */
	private int messageType = -1;
	/**
	 * Number of the next page to request. It starts at 1 and rises only when a page comes back
	 * non-empty.
	 */
	private int pageIndex = 1;
	private Article currentArticle;
	private CommentReply currentComment;
	/**
	 * Index of the replied comment inside currentArticle's comment list. The new reply is inserted
	 * directly after it.
	 */
	private int currentCommentPosition;
	/**
	 * Blocks repeat merit requests. It is cleared when a request starts and set again on failure
	 * or when the dialog's callbacks fire.
	 */
	private boolean isCanMeritClick = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initBaseData must run first: initView leads into initData, which uses info, activity,
		// imageLoader and articlesList as soon as it issues its requests.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_person_info);
		initBaseData();
		initView();
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onBack(View v)
	{
		finish();
	}

	/**
	 * 顶部右部功能
	 * 
	 * @param v
	 */
	public void onRightMenu(View v)
	{
		// The sheet is rebuilt from info's current flags on every tap. The first item is either
		// the report entry or an inert red "already reported" entry. The second item adds or
		// removes the blacklist.
		ActionSheetDialog dialog = new ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(true);
		if (info.isMalicious())
		{
			dialog.addSheetItem("已举报", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener()
			{
				@Override
				public void onClick(int which)
				{
				}
			});
		} else
		{
			dialog.addSheetItem("举报", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
			{
				@Override
				public void onClick(int which)
				{
					// Visitor logins get the registration dialog instead of the report screen. The
					// blacklist "add" item below uses the same gate.
					if (MyUtils.isVisitorLogin(context))
					{
						new VisitorRegistorDialog(context);
						return;
					}
					Intent intent = new Intent(context, ReportActivity.class);
					intent.putExtra("optType", ReportActivity.REPORT_USER);
					intent.putExtra("optObjectID", info.getNorribexID());
					// Request code 2 comes back through onActivityResult, which on RESULT_OK sets
					// info's reported flag so the next menu shows the inert entry.
					startActivityForResult(intent, 2);
				}
			});
		}
		// The blacklist flag changes only in optionBlackList's success callback, so this item
		// flips after a confirmed add or remove.
		if (info.isBlackList())
		{
			dialog.addSheetItem("移除黑名单", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
			{
				@Override
				public void onClick(int which)
				{
					popOptionBlackListDialog("M");
				}
			});
		} else
		{
			dialog.addSheetItem("加入黑名单", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
			{
				@Override
				public void onClick(int which)
				{
					if (MyUtils.isVisitorLogin(context))
					{
						new VisitorRegistorDialog(context);
						return;
					}
					popOptionBlackListDialog("A");
				}
			});
		}
		dialog.show();
	}

	private void initBaseData()
	{
		context = this;
		activity = this;
		imageLoader = ImageLoader.getInstance();
		// The background image is cached on disk but not in memory and decoded as RGB_565. That
		// format uses two bytes per pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// The avatar falls back to the default head drawable when the URL is empty or the load
		// fails.
		headOptions = MyImageLoader.getBuilder().showImageForEmptyUri(R.drawable.default_user_head_photo).showImageOnFail(R.drawable.default_user_head_photo).build();
		articlesList = new ArrayList<Article>();
		// This is the only source of the target ID. It is null if the starting intent carried no
		// "norribexID" extra.
		norribexID = getIntent().getStringExtra("norribexID");

		info = new HeShanYouLuInfo();
		info.setNorribexID(norribexID);

		// ======================================更新转发数==================================================
		updateShareNum = new UpdateShareNum();
		IntentFilter filter = new IntentFilter("action.update_article_share_num");
		// This receiver is registered here and unregistered in onDestroy, so the two calls must
		// stay paired.
		registerReceiver(updateShareNum, filter);
	}

	private void initView()
	{

		rl_titlebar = (RelativeLayout) findViewById(R.id.rl_titlebar_friend_user_info);
		TextView tv_title = (TextView) findViewById(R.id.tv_title_friend_info);
		// The header is inflated without a parent and later added as a list header, so it scrolls
		// together with the posts.
		View headView = LayoutInflater.from(this).inflate(R.layout.friend_user_info_head, null);

		iv_bg = (ImageView) headView.findViewById(R.id.iv_bg_friend_user_info);
		MyViewUtils.setFilter(iv_bg);
		lightview = (LightView) headView.findViewById(R.id.lightview_friend_info);
		iv_sex = (ImageView) headView.findViewById(R.id.iv_sex_friend_user_info);
		civ = (CircleImageView) headView.findViewById(R.id.civ_friend_user_info);
		tv_norribexID = (TextView) headView.findViewById(R.id.tv_norribexID_friend_user_info);
		tv_nickName = (TextView) headView.findViewById(R.id.tv_nickName_friend_user_info);
		tv_level = (LevelTextAndImageView) headView.findViewById(R.id.tv_level_friend_user_info);
		tv_friend_num = (TextView) headView.findViewById(R.id.tv_friend_num_friend_user_info);
		tv_article_num = (TextView) headView.findViewById(R.id.tv_article_num_friend_user_info);
		tv_praise_num = (TextView) headView.findViewById(R.id.tv_praise_num_friend_user_info);
		tv_sign_friend = (TextView) headView.findViewById(R.id.tv_sign_friend_user_info);
		tv_now_address = (TextView) headView.findViewById(R.id.tv_now_address_friends_user_info);
		iv_merit = (ImageView) headView.findViewById(R.id.iv_merit_friend_user_info);
		mmv = (MeritMemberView) headView.findViewById(R.id.mmv_friends_user_info);
		mmv.setType(1);
		// The follow-state icon and label are looked up in the activity layout, not in the header,
		// so they stay outside the scrolling list.
		iv_attention_state = (ImageView) findViewById(R.id.iv_attention_state_friend_user_info);
		tv_attention_state = (TextView) findViewById(R.id.tv_attention_state_friend_user_info);

		// =========================================初始化动态界面=======================================================
		rootView = (ResizeRelativeLayout) findViewById(R.id.rootView_friend_user_info);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view_friend_user_info);
		refresh_view.setOnRefreshListener(this);
		lv = (PullableListView) findViewById(R.id.lv_friend_user_info);
		// Pull-down refresh is hidden. onRefresh only ends the animation and never reloads
		// anything.
		lv.setShowRefresh(false);

		articleAdapter = new ArticleAdapter(context);
		// This data type tag is what UpdateShareNum matches, so share broadcasts from this list
		// update these posts.
		articleAdapter.setDataType(ShareParam.DataType.HER_ARTICLE);

		// The header is attached before the adapter is set.
		lv.addHeaderView(headView);
		lv.setAdapter(articleAdapter);

		// initData runs after the adapter exists because it hands the adapter to FriendCircleBR
		// and installs its listeners.
		initData();

		civ.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (info != null)
				{
					String headImage = info.getImage();
					// The photo viewer opens only after the profile response has supplied an image
					// URL. It gets a one-item list starting at index 0.
					if (!StringUtils.isNull(headImage))
					{
						ArrayList<ArticleImage> headList = new ArrayList<ArticleImage>();
						ArticleImage headArticleImage = new ArticleImage(headImage);
						headList.add(headArticleImage);
						GotoUtils.lookPhotoDetails(context, headList, 0, 1);
					}
				}
			}
		});
		tv_title.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Tapping the title scrolls back to the top, where the header is.
				lv.setSelection(0);
			}
		});
		// The "" + concatenation prints "null" when the intent carried no norribexID.
		tv_norribexID.setText("" + norribexID);
	}

	private void initData()
	{
		// ==============================加载动态数据==================================
		// ====初始化友圈广播=================
		friendCircleBR = new FriendCircleBR(articleAdapter);
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.update.article");
		registerReceiver(friendCircleBR, filter);

		articleAdapter.setOnItemsClickListener(new OnArticleItemsClickListener()
		{

			@Override
			public void onPraise(Article article, int position)
			{
				addUserArticlePraise(article);
			}

			@Override
			public void onLookDetails(Article article, int position)
			{
				Intent intent = new Intent(context, TopicdetailActivity.class);
				intent.putExtra("article", article);
				intent.putExtra("isLoad", true);
				startActivityForResult(intent, 2);
			}

			@Override
			public void onLookAll(Article article, int position, int lineCount)
			{
				// Toggles the post's expanded text. MyUtils.setSelection then uses lineCount and
				// position to reposition the list after the change.
				boolean expand = article.isExpand();
				if (expand)
				{
					expand = false;
				} else
				{
					expand = true;
				}
				article.setExpand(expand);
				articleAdapter.notifyDataSetChanged();
				MyUtils.setSelection(lv, expand, lineCount, position);
			}

			@Override
			public void onLookAllComment(Article article, int position)
			{
				// Toggles whether all of the post's comments are shown. The adapter only redraws.
				boolean moreComment = article.isMoreComment();
				if (moreComment)
				{
					moreComment = false;
				} else
				{
					moreComment = true;
				}
				article.setMoreComment(moreComment);
				articleAdapter.notifyDataSetChanged();
			}

			@Override
			public void onComment(Article article, int position)
			{
				// Starting a comment sets messageType to 1 and resets the hint. currentComment
				// keeps its previous value.
				currentArticle = article;
				messageType = 1;
				et_message.setHint("说点什么吧");
			}

			@Override
			public void onClickHead(Article article, int position)
			{

			}
		});
		articleAdapter.setAddReplyListener(new AddArticleReplyListener()
		{

			@Override
			public void onReply(View view, Article article, int articlePosition, CommentReply commentReply, int commentPosition)
			{
				currentArticle = article;
				currentCommentPosition = commentPosition;
				String creator = commentReply.getCreator();
				// Tapping your own comment opens delete/copy instead of replying. `user` is the
				// logged-in account from BaseActivity.
				if (user.getNorribexID().equals(creator))
				{
					popDeleteAndCopyDialog(commentReply);
				} else
				{
					currentComment = commentReply;
					String nickname = commentReply.getCreatorNickName();
					et_message.setHint("回复" + nickname + "：");
					// Replying to someone else sets the "reply to nickname" hint. The resize
					// listener then moves the input bar next to the tapped view, and messageType 0
					// routes the result to the reply branch.
					onResizeListener.onSetPosition(view, commentReply);
					messageType = 0;
				}
			}

			@Override
			public void onLongPress(View view, Article article, int articlePosition, CommentReply commentReply, int commentPosition)
			{
				currentArticle = article;
				String creator = article.getCreator();
				// On long press, the post's author may delete any comment under it and a comment's
				// author may delete their own. Everyone else may only copy.
				if (user.getNorribexID().equals(creator))
				{
					popDeleteAndCopyDialog(commentReply);
				} else
				{
					String commentCreator = commentReply.getCreator();
					if (user.getNorribexID().equals(commentCreator))
					{
						popDeleteAndCopyDialog(commentReply);
					} else
					{
						popCopyDialog(commentReply);
					}
				}
			}
		});
		// ==============================用户信息相关逻辑处理==================================
		getUserRelationInfo();
		// ==============================底部留言布局初始化==================================
		initMessageLayout();
		// Loads the first page. false means no load-more footer needs finishing.
		getDataAll(false);
		tv_friend_num.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// If closeSoft reports that it handled the tap, the tap does nothing else. This
				// pattern repeats for the merit icon, follow and chat.
				boolean closeSoft = CommomUtils.closeSoft(context, et_message);
				if (!closeSoft)
				{
					if (attentionQtyBy > 0)
					{
						Intent intent = new Intent(context, HeGuanZhuActivity.class);
						intent.putExtra("norribexID", info.getNorribexID());
						startActivity(intent);
					}
				}
			}
		});
		iv_merit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				boolean closeSoft = CommomUtils.closeSoft(context, et_message);
				if (!closeSoft)
				{
					if (isCanMeritClick)
					{
						// The flag is cleared right after the request starts so quick repeat taps
						// send nothing more.
						getUserMonasticResult();
						isCanMeritClick = false;
					}
				}
			}
		});
	}

	/**
	 * 底部留言布局初始化
	 */
	private void initMessageLayout()
	{
		rl_message = (RelativeLayout) findViewById(R.id.rl_message_friend_user_info);
		tv_send_message = (TextView) findViewById(R.id.tv_send_message_friend_user_info);
		et_message = (EditText) findViewById(R.id.et_message_friend_user_info);
		tv_send_message.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSendMessage();
			}
		});
		// ========================设置底部布局顶起或回缩====================
		onResizeListener = new ContainerOnResizeListener(this, rl_message, lv, et_message);
		articleAdapter.setOnSetPositionListener(new OnSetPositionListener()
		{

			@Override
			public void onSetPosition(View view, Object object)
			{
				onResizeListener.onSetPosition(view, object);
			}
		});
		rootView.setOnResizeListener(onResizeListener);
		lv.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Any touch on the list closes the keyboard. Returning false leaves the touch
				// unconsumed, so the list still scrolls.
				CommomUtils.closeSoft(context, rl_message, et_message);
				return false;
			}
		});
		// The adapter gets the same input field and bar so its own handlers can open them.
		articleAdapter.setEt_message(et_message);
		articleAdapter.setRl_message(rl_message);
	}

	/**
	 * 发送消息并刷新数据
	 */
	private void onSendMessage()
	{
		// Empty input only shows a toast. The keyboard closes only once there is text to send.
		if (TextUtils.isEmpty(ToastUtils.getText(et_message)))
		{
			ToastUtils.showShot(context, "输入内容不能为空");
		} else
		{
			final String content = ToastUtils.getText(et_message);
			CommomUtils.closeKeyboard(activity, rl_message, et_message);
			if (!ConnUtils.isHasNet(context))
			{
				ToastUtils.showShotNoInet(context);
			} else
			{
				// The request is built from the current target fields, and lines below copy those
				// fields into finals. A tap on another post before the response arrives therefore
				// cannot redirect where the new entry is inserted.
				final AddUserArticle addUserArticle = MyUtils.createAddUserArticle(messageType, currentArticle, currentComment, "0", content);
				final int sentType = messageType;
				final Article sentArticle = currentArticle;
				final CommentReply sentComment = currentComment;
				final int sentPosition = currentCommentPosition;
				MsgConn.optionUserArticle(context, addUserArticle, new OptionArticleListener()
				{
					@Override
					public void onSuccess(int result, String createDate)
					{
						// The server's integer result is the new entry's ID, turned into a string
						// for CommentReply.
						String userArticleID = result + "";
						optionUserArticleSuccess(addUserArticle, userArticleID, sentType, sentArticle, sentComment, sentPosition);
					}

					@Override
					public void onGetResult(JSONObject response)
					{

					}

					@Override
					public void onFails(int result)
					{

					}
				});
			}
		}
	}

	/**
	 * 操作留言或评论成功
	 * 
	 * @param addUserArticle
	 * @param userArticleID
	 */
	private void optionUserArticleSuccess(AddUserArticle addUserArticle, String userArticleID, int messageType, Article currentArticle, CommentReply currentComment, int currentCommentPosition)
	{
		// The parameters shadow the fields of the same names and carry the values captured when
		// sending.
		String content = addUserArticle.content;
		String parentID = addUserArticle.parentID;
		String commentedNorribexID = addUserArticle.commentedNorribexID;
		// A comment (type 1) drops the post's local cache entry, raises commentQty by one and
		// appends a CommentReply authored by the current user. That entry is addressed to the post
		// author's nickname. Any other messageType, such as -1, changes nothing.
		if (messageType == 1)
		{
			//删除该条数据的本地缓存数据
			ArticleUtils.deleteArticleEntiy(context, currentArticle);
			// 评论
			ArrayList<CommentReply> commList = currentArticle.getCommList();
			int commentQty = currentArticle.getCommentQty();
			currentArticle.setCommentQty(commentQty + 1);
			String nickName = currentArticle.getNickName();
			String mineNickName = user.getNickName();
			String norribexID = user.getNorribexID();
			// An empty own nickname falls back to the user's ID. The reply branch below does the
			// same.
			if (StringUtils.isNull(mineNickName))
			{
				mineNickName = norribexID;
			}
			CommentReply commentReply = new CommentReply(userArticleID, messageType, norribexID, mineNickName, content, parentID, commentedNorribexID, nickName, "");
			commList.add(commentReply);
			articleAdapter.setData(articlesList);
		} else if (messageType == 0)
		{
			//删除该条数据的本地缓存数据
			ArticleUtils.deleteArticleEntiy(context, currentComment);
			// 回复
			ArrayList<CommentReply> commList = currentArticle.getCommList();
			String nickName = user.getNickName();
			String norribexID = user.getNorribexID();
			if (StringUtils.isNull(nickName))
			{
				nickName = norribexID;
			}
			CommentReply commentReply = new CommentReply(userArticleID, messageType, norribexID, nickName, content, parentID, commentedNorribexID, currentComment.getCreatorNickName(), "");
			// The reply goes directly after the comment it answers. For example, replying to the
			// comment at index 2 inserts the reply at index 3.
			commList.add(currentCommentPosition + 1, commentReply);
			articleAdapter.setData(articlesList);
		}
	}

	/**
	 * 评论的删除、复制选择框
	 */
	private void popDeleteAndCopyDialog(final CommentReply commentReply)
	{
		new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(true).addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
		{
			@Override
			public void onClick(int which)
			{
				// Deletion goes to the server first. The list changes only after a success result.
				deleteComment(commentReply);
			}
		}).addSheetItem("复制", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
		{
			@Override
			public void onClick(int which)
			{
				String content = commentReply.getContent();
				CommomUtils.setCopyText(context, content);
			}
		}).show();
	}

	/**
	 * 评论的复制选择框
	 */
	private void popCopyDialog(final CommentReply commentReply)
	{
		new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(true).addSheetItem("复制", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
		{
			@Override
			public void onClick(int which)
			{
				String content = commentReply.getContent();
				CommomUtils.setCopyText(context, content);
			}
		}).show();
	}

	/**
	 * 删除评论或回复
	 */
	private void deleteComment(final CommentReply commentReply)
	{
		if (!ConnUtils.isHasNet(context))
		{
			ToastUtils.showShotNoInet(context);
		} else
		{
			// articleType is read before the request because the callback needs it to choose how
			// to prune the list.
			final int articleType = commentReply.getArticleType();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userArticleID", commentReply.getUserArticleID());
			// The type is sent with a leading "0", for example "01" for a comment and "00" for a
			// reply.
			map.put("articleType", "0" + articleType);
			map.put("optor", user.getNorribexID());
			String json = JsonUtils.getJson(map);
			String methodName = "msgdelUserArticle.do";
			String targetUrl = JsonUtils.getMsgUrl(methodName, json);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(targetUrl, new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					try
					{
						// Result 0 means deleted, -1 a failed operation and -2 no permission. Any
						// other value does nothing.
						int result = response.getInt("result");
						if (result == 0)
						{
							ToastUtils.showShot(context, "删除成功");
							// currentArticle is read when the response arrives, not when the
							// delete was chosen. onReply and onLongPress set it.
							ArrayList<CommentReply> commList = currentArticle.getCommList();
							if (articleType == 1)
							{
								// Deleting a comment (type 1) also removes its replies. Deleting a
								// reply (type 0) removes only that entry.
								deleteCommentReply(commentReply);
							} else if (articleType == 0)
							{
								commList.remove(commentReply);
							}
							articleAdapter.notifyDataSetChanged();
						} else if (result == -1)
						{
							ToastUtils.showShot(context, "操作失败");
						} else if (result == -2)
						{
							ToastUtils.showShot(context, "无权限删除");
						}
					} catch (Exception e)
					{
						System.out.println("删除善言、评论或回复出错：" + e.getMessage());
					}
					// A JSON error is only printed to stdout. The list is left as it was.
					super.onSuccess(statusCode, headers, response);
				}
			});
		}
	}

	/**
	 * 删除回复
	 * 
	 * @param commentReply
	 */
	private void deleteCommentReply(CommentReply commentReply)
	{
		ArrayList<CommentReply> commList = currentArticle.getCommList();
		String userArticleID = commentReply.getUserArticleID();
		// Matches are collected first and removed together with removeAll, so the indexed loop
		// never walks a list that is shrinking.
		ArrayList<CommentReply> deleteComment = new ArrayList<CommentReply>();
		for (int i = 0; i < commList.size(); i++)
		{
			CommentReply reply = commList.get(i);
			int articleType = reply.getArticleType();
			String parentID = reply.getParentID();
			String commentUserArticleID = reply.getUserArticleID();
			// This keeps the comment whose own ID matches. The next test keeps every reply whose
			// parentID is that ID. For example, deleting comment c1 removes c1 and all replies
			// with parentID c1.
			if (articleType == 1 && userArticleID.equals(commentUserArticleID))
			{
				deleteComment.add(reply);
			}
			if (articleType == 0 && userArticleID.equals(parentID))
			{
				deleteComment.add(reply);
			}
		}
		commList.removeAll(deleteComment);
	}

	/**
	 * 进行关注和取消关注
	 * 
	 * @param v
	 */
	public void onAttention(View v)
	{
		if (MyUtils.isVisitorLogin(context))
		{
			new VisitorRegistorDialog(context);
			return;
		}
		boolean closeSoft = CommomUtils.closeSoft(context, et_message);
		if (!closeSoft)
		{
			// "1"/"N" (following) and "2"/"2" (mutual) both lead to the unfollow confirmation. Any
			// pair whose first code is "N" sends a follow request. Other pairs do nothing.
			if ("1".equals(isRelation) && "N".equals(isRelationed))
			{
				popDeleteDialog();
			} else if ("2".equals(isRelation) && "2".equals(isRelationed))
			{
				popDeleteDialog();
			} else if ("N".equals(isRelation))
			{
				AttentionConn.usrAddUserRelation(activity, info.getNorribexID(), new AttentionConn.AddAttentionListener()
				{
					@Override
					public void addAttention(String ifIntegralFlag, int relationType)
					{
						// After a follow succeeds, the whole profile is fetched again so the
						// header's follow icon and label are redrawn from server data.
						getUserRelationInfo();
					}
				});
			}
		}
	}

	/**
	 * 发信息
	 * 
	 * @param v
	 */
	public void onSendMessage(View v)
	{
		if (MyUtils.isVisitorLogin(context))
		{
			new VisitorRegistorDialog(context);
			return;
		}
		boolean closeSoft = CommomUtils.closeSoft(context, et_message);
		if (!closeSoft)
		{
			if (info != null)
			{
				// The chat title falls back to the ID when no name has loaded yet. info is then
				// registered with the chat helper so it can show this user's details.
				String name = info.getName();
				String norribexID = info.getNorribexID();
				if (StringUtils.isNull(name))
				{
					name = norribexID;
				}
				RongIMUtils.onStartConversation(context, norribexID, name);
				RongIMUtils.addUserInfo(info);
			}
		}
	}

	private void addUserArticlePraise(final Article article)
	{
		if (!ConnUtils.isHasNet(context))
		{
			ToastUtils.showShotNoInet(context);
		} else
		{
			// On success the count is updated locally, without reloading: praiseQty rises by one,
			// the post is marked praised, and the adapter is rebound.
			MsgConn.addArticlePraise(context, article, "0", new GetResultListener()
			{
				
				@Override
				public void onSuccess(int result)
				{
					int praiseQty = article.getPraiseQty();
					article.setPraiseQty(praiseQty+1);
					article.setIfPraise(true);
					articleAdapter.setData(articlesList);
					// 发送广播更新好友圈数据
					FriendCircleBR.sendUpdateBroadcast(context, article);
				}
				
				@Override
				public void onGetResult(JSONObject response)
				{
					
				}
				
				@Override
				public void onFails(int result)
				{
					
				}
			});
		}

	}

	// ================================下拉刷新、加载更多======================================
	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
	{

		// Pull-down reloads nothing. The refresh animation is simply ended as successful after 500
		// ms.
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
	{
		// The next page is fetched on a later pass of the message loop rather than inside the
		// layout's callback.
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				getDataAll(true);
			}
		}.sendEmptyMessageDelayed(0, 0);
	}

	/**
	 * 获取用户关系信息
	 */
	private void getUserRelationInfo()
	{
		// All handling is in onGetResult. The onSuccess and onFails callbacks are left empty.
		UserConn.ptxGetUserRelationInfo(activity, info.getNorribexID(), new GetResultListener()
		{

			@Override
			public void onSuccess(int result)
			{

			}

			@Override
			public void onGetResult(JSONObject response)
			{
				try
				{
					// org.json's getString and getInt throw when a key is missing. Such a response
					// ends in the catch and leaves the header unchanged.
					int result = response.getInt("result");
					if (result == 0)
					{
						String norribexID = response.getString("norribexID");
						String nickName = response.getString("nickName");
						isRelation = response.getString("isRelation");
						isRelationed = response.getString("isRelationed");
						String headImg = response.getString("headImg");
						int userLevel = response.getInt("userLevel");
						int sex = response.getInt("sex");
						int integralTotal = response.getInt("integralTotal");
						attentionQtyBy = response.getInt("attentionQtyBy");
						String articleTotalQty = response.getString("articleTotalQty");
						String signature = response.getString("signature");
						String nowAddr = response.getString("nowAddr");
						String backgroundImg = response.getString("backgroundImg");
						int byAgreementTotalQty = response.getInt("byAgreementTotalQty");
						int lampQty = response.getInt("lampQty");
						// Counts how many of the three merit flags are "Y", so the badge count is
						// 0 to 3.
						int meritCount = 0;
						String malicious = response.getString("isMalicious");
						String meritFlag = response.getString("meritFlag");
						String lampMeritFlag = response.getString("lampMeritFlag");
						String goodWorkMeritFlag = response.getString("goodWorkMeritFlag");
						boolean isMalicious = StringUtils.YToTrue(malicious);
						boolean isMeritFlag = StringUtils.YToTrue(meritFlag);
						boolean isLampMeritFlag = StringUtils.YToTrue(lampMeritFlag);
						boolean isGoodWorkMeritFlag = StringUtils.YToTrue(goodWorkMeritFlag);
						if (isMeritFlag)
						{
							meritCount++;
						}
						if (isLampMeritFlag)
						{
							meritCount++;
						}
						if (isGoodWorkMeritFlag)
						{
							meritCount++;
						}
						if (StringUtils.isNull(nickName))
						{
							nickName = norribexID;
						}
						// These info fields are what the right menu, chat, avatar viewer and
						// blacklist dialog read later.
						info.setName(nickName);
						info.setImage(headImg);
						info.setRelationType(isRelation);
						info.setIsRelationed(isRelationed);
						info.setMalicious(isMalicious);
						info.setGrade(userLevel);
						info.setMeritCount(meritCount);

						civ.setLevel(userLevel);
						civ.setBorderWidth(2.5f);
						if (!StringUtils.isNull(headImg))
						{
							imageLoader.displayImage(headImg, civ, headOptions);
						}
						if (!StringUtils.isNull(backgroundImg))
						{
							imageLoader.displayImage(backgroundImg, iv_bg, options, new MyBgImageLoadListener());
						}
						tv_level.setGradeText(userLevel, integralTotal);
						tv_friend_num.setText("善友  " + attentionQtyBy);
						if (StringUtils.isNull(articleTotalQty))
						{
							tv_article_num.setText("全部善言 (0)");
						} else
						{
							tv_article_num.setText("全部善言 (" + articleTotalQty + ")");
						}
						String showPraiseNum = "爱心  " + byAgreementTotalQty;
						// Counts above 100000 are shown in units of ten thousand with one decimal,
						// rounded half up. For example, 123456 / 10000 = 12.3456, shown as 12.3
						// with the 万 suffix. Exactly 100000 is shown in full.
						if (byAgreementTotalQty > 100000)
						{
							BigDecimal bd = new BigDecimal(byAgreementTotalQty / 10000f);
							double doubleValue = bd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
							showPraiseNum = "爱心  " + doubleValue + "万";
						}
						tv_praise_num.setText(showPraiseNum);
						if (!StringUtils.isNull(signature))
						{
							tv_sign_friend.setText(signature);
						}
						// Pairs not listed below leave the label empty and keep whatever icon was
						// set before.
						String attentionState = "";
						if ("1".equals(isRelation) && "N".equals(isRelationed))
						{
							// 已关注
							iv_attention_state.setImageResource(R.drawable.has_attention_icon);
							attentionState = "已关注";
							tv_attention_state.setTextColor(Color.parseColor("#666666"));
						} else if ("2".equals(isRelation) && "2".equals(isRelationed))
						{
							// 互关注
							iv_attention_state.setImageResource(R.drawable.mutual_attention_icon);
							attentionState = "互相关注";
							tv_attention_state.setTextColor(Color.parseColor("#666666"));
						} else if ("N".equals(isRelation) && "N".equals(isRelationed))
						{
							iv_attention_state.setImageResource(R.drawable.add_attention_icon);
							attentionState = "加关注";
							tv_attention_state.setTextColor(Color.parseColor("#ff6600"));
						} else if ("N".equals(isRelation) && "1".equals(isRelationed))
						{
							iv_attention_state.setImageResource(R.drawable.has_attention_icon);
							attentionState = "加关注";
							tv_attention_state.setTextColor(Color.parseColor("#666666"));
						}
						tv_attention_state.setText(attentionState);
						mmv.setMeritCount(info.getMeritCount());

						tv_nickName.setText(nickName);
						// Sex codes 1 and 2 choose an icon. Any other value hides the icon.
						if (sex == 1)
						{
							iv_sex.setVisibility(View.VISIBLE);
							iv_sex.setImageResource(R.drawable.sex_boy);
						} else if (sex == 2)
						{
							iv_sex.setVisibility(View.VISIBLE);
							iv_sex.setImageResource(R.drawable.sex_girl);
						} else
						{
							iv_sex.setVisibility(View.GONE);
						}

						tv_now_address.setText(nowAddr);
						// The lamp view appears only for a positive lamp count.
						if (lampQty > 0)
						{
							lightview.setVisibility(View.VISIBLE);
							lightview.setLightNum(lampQty);
						} else
						{
							lightview.setVisibility(View.GONE);
						}
					}
				} catch (Exception e)
				{
					System.out.println("获取菩提心个人信息出错：" + e.getMessage());
				}
			}

			@Override
			public void onFails(int result)
			{

			}
		});
	}

	/**
	 * 获取友圈帖子
	 */
	private void getDataAll(final boolean isLoadMore)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		// pageIndex is sent as it stands. It only moves forward after a non-empty page.
		map.put("secretKey", user.getSecretKey());
		map.put("loginNorribexID", user.getNorribexID());
		map.put("norribexID", info.getNorribexID());
		map.put("pageIndex", pageIndex + "");
		String json = JsonUtils.getJson(map);
		String methodName = "ptxQueryUserArticleByUserID.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				try
				{
					int result = response.getInt("result");
					if (result == 0)
					{
						JSONArray data = response.getJSONArray("data");
						// An empty page ends paging: a toast appears unless this was page 1, and
						// the load-more footer is finished.
						if (data.length() == 0)
						{
							if (pageIndex != 1)
							{
								ToastUtils.showShot(context, "没有更多啦");
							}
							if (isLoadMore)
							{
								refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
							}
							return;
						}
						pageIndex++;
						ArrayList<Article> articleAll = AnalysisUtils.getArticleAll(data);
						// New posts are appended and the adapter is rebound with the whole list.
						// This keeps positions used by share broadcasts in step with the list.
						articlesList.addAll(articleAll);
						articleAdapter.setData(articlesList);

						// 给友圈广播传递数据
						friendCircleBR.setArticlesList(articlesList);
						if (isLoadMore)
						{
							refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						}
					}
				} catch (Exception e)
				{
					System.out.println("获取善友圈帖子出错：" + e.getMessage());
					// A parse error still ends the load-more footer as successful, so the footer
					// does not stay spinning.
					if (isLoadMore)
					{
						refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * 弹出取消关注对话框
	 */
	private void popDeleteDialog()
	{
		MyUtils.popCancelAttentionDialog(activity, info.getNorribexID(), info.getName(), new AttentionConn.CancelAttentionListener()
		{
			@Override
			public void cancelAttention()
			{
				// After an unfollow, the profile is fetched again to redraw the follow state.
				getUserRelationInfo();
			}
		});
	}

	class UpdateShareNum extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// ========更新善言转发数================
			if ("action.update_article_share_num".equals(action))
			{
				int dataType = intent.getIntExtra("dataType", -1);
				int position = intent.getIntExtra("position", -1);
				// Only broadcasts tagged with this list's data type are handled. The position must
				// fall inside articlesList and the post's ID must match articleID before the count
				// changes. For example, position 3 in a list of 10 whose ID matches raises that
				// post's shareQty by one.
				if (dataType == ShareParam.DataType.HER_ARTICLE)
				{
					if (position >= 0 && position < articlesList.size())
					{
						Article article = articlesList.get(position);
						String userArticleID = article.getUserArticleID();
						String articleID = intent.getStringExtra("articleID");
						if (userArticleID != null && userArticleID.equals(articleID))
						{
							int shareQty = article.getShareQty();
							article.setShareQty(shareQty + 1);
							articleAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (friendCircleBR != null)
		{
			// Both receivers registered during setup are removed here. Leaving one registered
			// would keep this activity referenced after it is gone.
			unregisterReceiver(friendCircleBR);
		}
		// 更新转发数数据
		if (updateShareNum != null)
		{
			unregisterReceiver(updateShareNum);
		}
		if (articlesList != null)
		{
			articlesList.clear();
			articlesList = null;
		}
		if (handler != null)
		{
			// Pending posts are dropped so a queued merit dialog does not run after destruction.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (context != null)
		{
			context = null;
		}
	}

	/**
	 * 获取修行功德信息
	 */
	private void getUserMonasticResult()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey());
		map.put("norribexID", info.getNorribexID());
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetUserMonasticResult.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		// The request runs through ConnectionSend on a thread started by ToastUtils.startThread.
		// popMeritDialog then moves the UI work onto the main-thread handler.
		ToastUtils.startThread(context, conn);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener()
		{
			@Override
			public void onReturnJson(JSONObject response)
			{
				try
				{
					int result = response.getInt("result");
					if (result == 0)
					{
						String templeIntegral = response.getString("templeIntegral");
						String monasticDays = response.getString("monasticDays");
						String praiseQty = response.getString("praiseQty");
						String fanQty = response.getString("fanQty");
						String levelAndDesignation = response.getString("levelAndDesignation");
						String headImg = response.getString("headImg");
						String nickName = response.getString("nickName");
						String signature = response.getString("signature");
						String beadsBookQtyTotal = response.getString("beadsBookQtyTotal");
						int meditationQtyTotal = response.getInt("meditationQtyTotal");
						int listenBookQtyTotal = response.getInt("listenBookQtyTotal");
						String writeBookQtyTotal = response.getString("writeBookQtyTotal");
						int readBookQtyTotal = response.getInt("readBookQtyTotal");
						int totalIntegral = response.getInt("totalIntegral");
						// levelAndDesignation is read as "level|designation". For example, "5|abc"
						// gives level 5 and designation "abc". A value without "|" or with a
						// non-numeric level throws, and the catch below re-enables the merit tap.
						String[] levelParts = levelAndDesignation.split("\\|");
						int level = Integer.parseInt(levelParts[0]);
						String designation = levelParts[1];

						User userInfo = new User();
						userInfo.setNorribexID(info.getNorribexID());
						userInfo.setTempleIntegral(templeIntegral);
						userInfo.setMonasticDays(monasticDays);
						userInfo.setPraiseQty(praiseQty);
						userInfo.setFanQty(fanQty);
						userInfo.setGrade(level);
						userInfo.setDesignation(designation);
						userInfo.setHeadImg(headImg);
						userInfo.setNickName(nickName);
						userInfo.setSignatrue(signature);
						userInfo.setBeadsBookQtyTotal(beadsBookQtyTotal);
						userInfo.setListenBookQtyTotal(listenBookQtyTotal);
						userInfo.setWriteBookQtyTotal(writeBookQtyTotal);
						userInfo.setReadBookQtyTotal(readBookQtyTotal);
						userInfo.setMeditationQtyTotal(meditationQtyTotal);
						userInfo.setTotalIntegral(totalIntegral);

						// On success the tap guard stays off until the dialog's callbacks turn it
						// back on.
						popMeritDialog(userInfo);
					} else
					{
						isCanMeritClick = true;
					}
				} catch (Exception e)
				{
					System.out.println("获取某用户的修行功德录出错：" + e.getMessage());
					isCanMeritClick = true;
				}
			}
		});
	}

	/**
	 * 展示修行功德录
	 * 
	 * @param userInfo
	 */
	private void popMeritDialog(final User userInfo)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// If the activity is already finishing, no dialog is built.
				if (isFinishing())
					return;
				MeritDialog meritDialog = new MeritDialog(context);
				meritDialog.setData(userInfo);
				meritDialog.setOnCallBack(new MeritDialog.OnCallBack()
				{
					@Override
					public void onSure()
					{
						// isCanMeritClick goes back to true from these two dialog callbacks.
						// A failed merit request also resets it in getUserMonasticResult.
						isCanMeritClick = true;
					}

					@Override
					public void onDialogDismiss()
					{
						isCanMeritClick = true;
					}
				});
			}
		});
	}

	/**
	 * 弹出加入或移除黑名单对话框
	 */
	private void popOptionBlackListDialog(final String optType)
	{
		NormalDialog normalDialog = new NormalDialog(context);
		String nickName = info.getName();
		// The confirmation text uses the nickname, or the ID when none has loaded. "A" asks to add
		// and "M" asks to remove. Any other code leaves the title empty.
		if (StringUtils.isNull(nickName))
		{
			nickName = info.getNorribexID();
		}
		String content = "";
		if ("A".equals(optType))
		{
			content = "确定将" + nickName + "加入黑名单吗？";
		} else if ("M".equals(optType))
		{
			content = "确定将" + nickName + "移除黑名单吗？";
		}
		normalDialog.setTitleText(content);
		normalDialog.setOnCallBack(new OnNormalCallBack()
		{
			@Override
			public void onSure()
			{
				// Confirming sends the same A/M code to the server.
				optionBlackList(optType);
			}

			@Override
			public void onCancel()
			{

			}
		});
	}

	/**
	 * 添加、移除黑名单
	 * 
	 * @param optType
	 *            A：添加，M：移除
	 */
	private void optionBlackList(final String optType)
	{
		String relationNorribexID = info.getNorribexID();
		UserConn.userRelationBlackList(context, relationNorribexID, optType, new GetResultListener()
		{
			@Override
			public void onSuccess(int result)
			{
				if ("A".equals(optType))
				{
					ToastUtils.showShot(context, "成功加入黑名单！");
					// Only a successful call changes the local blacklist flag, which decides the
					// blacklist item in the next right menu.
					info.setBlackList(true);
				} else if ("M".equals(optType))
				{
					ToastUtils.showShot(context, "成功移除黑名单！");
					info.setBlackList(false);
				}
			}

			@Override
			public void onGetResult(JSONObject response)
			{

			}

			@Override
			public void onFails(int result)
			{

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case 2:
				// An OK result for request code 2 marks the user as reported, so the first item of
				// onRightMenu becomes the red, inert entry.
				info.setMalicious(true);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
