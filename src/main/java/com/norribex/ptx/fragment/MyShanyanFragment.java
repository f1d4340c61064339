/*
 * Shows the signed-in user's own articles in a pull-to-refresh list with two tabs, and lets the
 * user praise, comment on, reply to, copy and delete comments inline. Tab 0 loads the user's
 * articles through getDataAll into hallArticleAll and articleHallAdapter, while tab 1 loads the
 * user's community articles through getDataGroup into groupArticleAll and articleCommunityAdapter.
 * Both adapters share one message box; taps set currentArticle, currentComment and messageType,
 * which onsendMessage reads when sending. Server successes update the in-memory Article objects
 * and refresh the adapter for the current tab. Four broadcast receivers keep counts and lists in
 * step, and onDestroy unregisters them.
 */
package com.norribex.ptx.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.ArticleAdapter;
import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.broadcastreceiver.FriendCircleBR;
import com.norribex.buddhaheart.connection.ArticleConn;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.MsgConn;
import com.norribex.buddhaheart.entiy.AddUserArticle;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.CommentReply;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.AddArticleReplyListener;
import com.norribex.buddhaheart.interfaces.ContainerOnResizeListener;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.OnArticleItemsClickListener;
import com.norribex.buddhaheart.interfaces.OnSetPositionListener;
import com.norribex.buddhaheart.interfaces.OptionArticleListener;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.ArticleUtils;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.buddhaheart.widget.ResizeRelativeLayout;
import com.norribex.foyue.R;
import com.norribex.heart.activity.havelucky.CommunityArticleDetailsActivity;
import com.norribex.heart.activity.havelucky.TopicdetailActivity;
import com.norribex.ptx.adapter.CommunityArticleAdapter;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.view.HallCommunityView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint's HandlerLeak warning is suppressed for the whole class because onRefresh and onLoadMore
 * create anonymous Handler subclasses that hold a reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class MyShanyanFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {

	/**
	 * Both context and activity come from onAttach, so they are null until the fragment is
	 * attached.
	 */
	private Context context;
	private Activity activity;
	
	/**
	 * One list view serves both tabs; switching tabs swaps its adapter rather than swapping views.
	 */
	private PullableListView lv;
	private PullToRefreshLayout refresh_view;

	private View rootView;
	/**
	 * Tab strip whose click callback reports page 0 or page 1.
	 */
	private HallCommunityView hcv;
	// 全部
	private ArticleAdapter articleHallAdapter;
	// 圈里
	private CommunityArticleAdapter articleCommunityAdapter;

	/**
	 * Read once in initBaseData; the reply, long-press, send and load paths all dereference it, so
	 * it must be non-null by then.
	 */
	private User user;

	// 消息框
	private EditText et_message;
	private TextView tv_send_message;
	private RelativeLayout rl_message;
	/**
	 * Moves and shows the message box when the keyboard resizes the root layout; it is created in
	 * initMessageLayout.
	 */
	private ContainerOnResizeListener onResizeListener;

	// 0为回复评论，1为我要评论
	private int messageType = -1;
	/**
	 * Article targeted by the next send or delete; it is overwritten by every comment, reply or
	 * long-press tap.
	 */
	private Article currentArticle;

	/**
	 * Only set when replying to someone else's comment, so a later plain comment can still carry
	 * the previous value.
	 */
	private CommentReply currentComment;
	/**
	 * Index of the replied-to comment inside currentArticle's comment list; a reply is inserted
	 * just after it.
	 */
	private int currentCommentPosition;

	/**
	 * Accumulates every page loaded so far for tab 0; it is cleared before a reload from page 1.
	 */
	private ArrayList<Article> hallArticleAll;
	private ArrayList<Article> groupArticleAll;

	/**
	 * Applies delete and update broadcasts to the tab 0 list; groupCircleBR does the same for tab
	 * 1.
	 */
	private FriendCircleBR friendCircleBR;
	private FriendCircleBR groupCircleBR;
	private UpdateShareNum updateShareNum;

	/**
	 * Selected tab: 0 for the user's articles, 1 for community articles. Many branches test only
	 * these two values.
	 */
	private int currentPage;
	/**
	 * Next page to request for tab 0; it starts at 1 and grows by one after each non-empty page.
	 * pageIndexRight plays the same role for tab 1.
	 */
	private int pageIndex = 1;
	private int pageIndexRight = 1;
	/** 获取精华或者圈里 **/
	private GetFirstData getFirstData;

	/**
	 * Stores the activity before onCreate runs, because initBaseData registers receivers on it.
	 */
	public void onAttach(Activity activity) {
		this.activity = activity;
		this.context = activity;
		super.onAttach(activity);
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBaseData();
	};

	/**
	 * Creates the shared lists and registers the share-count and reload receivers for the
	 * fragment's whole lifetime; onDestroy unregisters both.
	 */
	private void initBaseData() {
		user = UserManager.getUserManager().getUser();

		hallArticleAll = new ArrayList<>();
		groupArticleAll = new ArrayList<>();
		updateShareNum = new UpdateShareNum();
		IntentFilter intentFilter = new IntentFilter(UpdateShareNum.ACTION);
		activity.registerReceiver(updateShareNum, intentFilter);

		getFirstData = new GetFirstData();
		IntentFilter intentFilter_02 = new IntentFilter(GetFirstData.GET_HALL_GROUP_DATA);
		activity.registerReceiver(getFirstData, intentFilter_02);
	}

	/**
	 * The order here matters: initView creates both adapters, getDataAll then loads page 1 of tab
	 * 0, and initMessageLayout attaches listeners to the adapters that already exist.
	 */
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_shanyan_fragment, null);

		initView();

		getDataAll();

		initMessageLayout();

		return rootView;
	}

	private void initView() {
		refresh_view = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view_my_shanyan);
		refresh_view.setOnRefreshListener(this);

		lv = (PullableListView) rootView.findViewById(R.id.lv_my_shanyan);
		hcv = (HallCommunityView) rootView.findViewById(R.id.hcv_my_shanyan);

		// Sets the list's refresh flag to false before the adapters are attached.
		lv.setShowRefresh(false);
		initData();
	}

	/**
	 * Builds both adapters and their per-tab receivers, then wires the item and reply callbacks.
	 * Tab 0 is the adapter attached first.
	 */
	private void initData() {
		articleHallAdapter = new ArticleAdapter(activity);
		articleHallAdapter.setDataType(ShareParam.DataType.MY_ARTICLE);
		articleCommunityAdapter = new CommunityArticleAdapter(activity);
		articleCommunityAdapter.setDataType(ShareParam.DataType.MY_ARTICLE);
		
		// onCreateView can run again for the same fragment; unregistering the old receiver first
		// keeps two receivers from handling the same delete or update broadcast.
		if (friendCircleBR != null) {
			activity.unregisterReceiver(friendCircleBR);
		}
		// Both receivers listen for the same delete and update actions, but each one is bound to
		// its own adapter.
		friendCircleBR = new FriendCircleBR(articleHallAdapter);
		IntentFilter intentFilter_01 = new IntentFilter();
		intentFilter_01.addAction("intent.action.delete.article");
		intentFilter_01.addAction("intent.action.update.article");
		activity.registerReceiver(friendCircleBR, intentFilter_01);

		if (groupCircleBR != null) {
			activity.unregisterReceiver(groupCircleBR);
		}
		groupCircleBR = new FriendCircleBR(articleCommunityAdapter);
		IntentFilter intentFilter_03 = new IntentFilter();
		intentFilter_03.addAction("intent.action.delete.article");
		intentFilter_03.addAction("intent.action.update.article");
		activity.registerReceiver(groupCircleBR, intentFilter_03);

		lv.setAdapter(articleHallAdapter);

		articleHallAdapter.setOnItemsClickListener(new OnArticleItemsClickListener() {

			@Override
			public void onPraise(Article article, int position) {
				// 点赞
				addUserArticlePraise(article);
			}

			// Flips the expanded state; for example, an expanded article becomes collapsed, and
			// the list is then repositioned with the new state and the line count.
			@Override
			public void onLookAll(Article article, int position, int lineCount) {
				// 查看全文/收起全文
				boolean expand = article.isExpand();
				if (expand) {
					expand = false;
				} else {
					expand = true;
				}
				article.setExpand(expand);
				articleHallAdapter.notifyDataSetChanged();
				// 要根据是否展开的全文来确定是否自动定位
				MyUtils.setSelection(lv, expand, lineCount, position);
			}

			// Only selects a plain comment on the article; nothing is sent until the send button
			// is tapped.
			@Override
			public void onComment(Article article, int position) {
				currentArticle = article;
				messageType = 1;
				et_message.setHint("说点什么吧");
			}

			@Override
			public void onClickHead(Article article, int position) {
				// 点击头像
				String creator = article.getCreator();
				GotoUtils.gotoPersonMainPage(activity, creator);
			}

			// Opens the detail screen with request code 2; isLoad is passed as true.
			@Override
			public void onLookDetails(Article article, int position) {
				// 查看详情
				Intent intent = new Intent(context, TopicdetailActivity.class);
				intent.putExtra("article", article);
				intent.putExtra("isLoad", true);
				startActivityForResult(intent, 2);
			}

			// Toggles between showing all comments and the shorter list, then redraws.
			@Override
			public void onLookAllComment(Article article, int position) {
				// 查看全部评论/收起
				boolean moreComment = article.isMoreComment();
				if (moreComment) {
					moreComment = false;
				} else {
					moreComment = true;
				}
				article.setMoreComment(moreComment);
				articleHallAdapter.notifyDataSetChanged();
			}
		});
		articleHallAdapter.setAddReplyListener(new AddArticleReplyListener() {

			// Tapping your own comment offers delete and copy; tapping anyone else's prepares a
			// reply with messageType 0 and places the box near the tapped view.
			@Override
			public void onReply(View v, Article article, int articlePostion, CommentReply comment,
					int commentPostion) {
				// 点击回复评论，弹出消息框
				currentArticle = article;
				currentCommentPosition = commentPostion;
				String creator = comment.getCreator();
				// user and its Norribex ID must be non-null here, because equals is called on the
				// ID.
				if (user.getNorribexID().equals(creator)) {
					// 是自己评论的，那么弹出删除和复制
					popDeleteAndCopyDialog(comment);
				} else {
					// 不是自己评论的，那么回复
					currentComment = comment;
					String nickname = comment.getCreatorNickName();
					et_message.setHint("回复" + nickname + "：");
					messageType = 0;
					onResizeListener.onSetPosition(v, comment);
				}

			}

			// The article's author may delete any comment on it; anyone else may delete only their
			// own comments and can only copy the rest.
			@Override
			public void onLongPress(View v, Article article, int articlePostion, CommentReply comment,
					int commentPostion) {
				currentArticle = article;
				String creator = article.getCreator();
				if (user.getNorribexID().equals(creator)) {
					// 是自己发的文章，那么弹出删除和复制
					popDeleteAndCopyDialog(comment);
				} else {
					// 不是自己发的文章，那么需要看自己评论没有评论的
					String commentCreator = comment.getCreator();
					if (user.getNorribexID().equals(commentCreator)) {
						// 是自己的评论，那么弹出删除和复制
						popDeleteAndCopyDialog(comment);
					} else {
						// 不是自己的评论，那么就弹出复制
						popCopyDialog(comment);
					}
				}
			}
		});

		// The callbacks below mirror the tab 0 ones, but they act on articleCommunityAdapter and
		// open the community detail screen.
		articleCommunityAdapter.setOnItemsClickListener(new OnArticleItemsClickListener() {

			@Override
			public void onPraise(Article article, int position) {
				// 点赞
				addUserArticlePraise(article);
			}

			@Override
			public void onLookAll(Article article, int position, int lineCount) {
				// 查看全文/收起全文
				boolean expand = article.isExpand();
				if (expand) {
					expand = false;
				} else {
					expand = true;
				}
				article.setExpand(expand);
				articleCommunityAdapter.notifyDataSetChanged();
				// 要根据是否展开的全文来确定是否自动定位
				MyUtils.setSelection(lv, expand, lineCount, position);
			}

			@Override
			public void onComment(Article article, int position) {
				currentArticle = article;
				messageType = 1;
				et_message.setHint("说点什么吧");
			}

			@Override
			public void onClickHead(Article article, int position) {
				// 点击头像
				String creator = article.getCreator();
				GotoUtils.gotoPersonMainPage(activity, creator);
			}

			@Override
			public void onLookDetails(Article article, int position) {
				// 查看详情
				Intent intent = new Intent(context, CommunityArticleDetailsActivity.class);
				intent.putExtra("article", article);
				intent.putExtra("isLoad", true);
				startActivityForResult(intent, 2);
			}

			@Override
			public void onLookAllComment(Article article, int position) {
				// 查看全部评论/收起
				boolean moreComment = article.isMoreComment();
				if (moreComment) {
					moreComment = false;
				} else {
					moreComment = true;
				}
				article.setMoreComment(moreComment);
				articleCommunityAdapter.notifyDataSetChanged();
			}
		});
		articleCommunityAdapter.setAddReplyListener(new AddArticleReplyListener() {

			@Override
			public void onReply(View v, Article article, int articlePostion, CommentReply comment,
					int commentPostion) {
				currentArticle = article;
				currentCommentPosition = commentPostion;
				String creator = comment.getCreator();
				if (user.getNorribexID().equals(creator)) {
					// 是自己评论的，那么弹出删除和复制
					popDeleteAndCopyDialog(comment);
				} else {
					// 不是自己评论的，那么回复
					currentComment = comment;
					String nickname = comment.getCreatorNickName();
					et_message.setHint("回复" + nickname + "：");
					messageType = 0;
					onResizeListener.onSetPosition(v, comment);
				}

			}

			@Override
			public void onLongPress(View v, Article article, int articlePostion, CommentReply comment,
					int commentPostion) {
				currentArticle = article;
				String creator = article.getCreator();
				if (user.getNorribexID().equals(creator)) {
					// 是自己发的文章，那么弹出删除和复制
					popDeleteAndCopyDialog(comment);
				} else {
					// 不是自己发的文章，那么需要看自己评论没有评论的
					String commentCreator = comment.getCreator();
					if (user.getNorribexID().equals(commentCreator)) {
						// 是自己的评论，那么弹出删除和复制
						popDeleteAndCopyDialog(comment);
					} else {
						// 不是自己的评论，那么就弹出复制
						popCopyDialog(comment);
					}
				}
			}
		});

		// Switching tabs always reloads from page 1: it scrolls to the top, swaps the adapter,
		// resets the page counter and clears that tab's list before fetching.
		hcv.setOnItemsClickListener(new HallCommunityView.OnItemsClickListener() {

			@Override
			public void onItemsClick(int page) {
				currentPage = page;

				lv.setSelection(0);
				if (page == 0) {
					lv.setAdapter(articleHallAdapter);
					pageIndex = 1;
					hallArticleAll.clear();
					getDataAll();
				} else {
					// 社区
					lv.setAdapter(articleCommunityAdapter);
					pageIndexRight = 1;
					groupArticleAll.clear();
					getDataGroup();
				}
			}
		});
	}

	/**
	 * Connects the shared message box to both adapters and to the keyboard-resize handling of the
	 * root layout.
	 */
	private void initMessageLayout() {
		ResizeRelativeLayout rrl = (ResizeRelativeLayout) rootView.findViewById(R.id.rootView_my_shanyan);

		rl_message = (RelativeLayout) rootView.findViewById(R.id.rl_message_my_shanyan);
		tv_send_message = (TextView) rootView.findViewById(R.id.tv_send_message_my_shanyan);
		et_message = (EditText) rootView.findViewById(R.id.et_message_my_shanyan);
		tv_send_message = (TextView) rootView.findViewById(R.id.tv_send_message_my_shanyan);
		tv_send_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onsendMessage();
			}
		});
		onResizeListener = new ContainerOnResizeListener(activity, rl_message, lv, et_message);
		// The resize listener is told to add 58dp to its layout.
		onResizeListener.setAdd58dp(true);

		articleHallAdapter.setOnSetPositionListener(new OnSetPositionListener() {

			@Override
			public void onSetPosition(View v, Object object) {
				onResizeListener.onSetPosition(v, object);
			}
		});
		articleCommunityAdapter.setOnSetPositionListener(new OnSetPositionListener() {

			@Override
			public void onSetPosition(View v, Object object) {
				onResizeListener.onSetPosition(v, object);
			}
		});

		// Keyboard show and hide events on the root layout now reach the listener that positions
		// the message box.
		rrl.setOnResizeListener(onResizeListener);

		// Any touch on the list closes the keyboard and message box; returning false lets the list
		// still scroll and receive clicks.
		lv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CommomUtils.closeSoft(activity, rl_message, et_message);
				return false;
			}
		});

		articleHallAdapter.setEt_message(et_message);
		articleHallAdapter.setRl_message(rl_message);

		articleCommunityAdapter.setEt_message(et_message);
		articleCommunityAdapter.setRl_message(rl_message);
	}

	/**
	 * Unregisters all four receivers registered in initBaseData and initData; each one is
	 * null-checked.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (updateShareNum != null) {
			activity.unregisterReceiver(updateShareNum);
		}
		
		if (friendCircleBR != null) {
			activity.unregisterReceiver(friendCircleBR);
		}
		
		if (groupCircleBR != null) {
			activity.unregisterReceiver(groupCircleBR);
		}
		
		if (getFirstData != null) {
			activity.unregisterReceiver(getFirstData);
		}
	}
	
	/**
	 * Sends the typed text as a comment or reply, depending on messageType. Empty input and a
	 * missing network connection stop here with a toast.
	 */
	private void onsendMessage() {
		if (TextUtils.isEmpty(ToastUtils.getText(et_message))) {
			ToastUtils.showShot(context, "输入内容不能为空");
		} else {
			String content = ToastUtils.getText(et_message);
			// 关闭键盘
			CommomUtils.closeKeyboard(activity, rl_message, et_message);
			// 判断是否有网络
			if (!ConnUtils.isHasNet(context)) {
				ToastUtils.showShotNoInet(context);
			} else {
				// 获得圈里的id
				String groupID = "0";
				if (currentPage == 0) {
					groupID = "0";
				} else if (currentPage == 1) {
					groupID = currentArticle.getGroupID();
				}
				final AddUserArticle addUserArticle = MyUtils.createAddUserArticle(messageType, currentArticle,
						currentComment, groupID, content);
				// The send state is copied into finals, so the success callback updates the
				// article and comment that were targeted when the user sent, even if another tap
				// changes the fields before the response arrives.
				final int sentType = messageType;
				final Article sentArticle = currentArticle;
				final CommentReply sentComment = currentComment;
				final int sentPosition = currentCommentPosition;

				// Only success changes the UI; failures and raw results are ignored.
				MsgConn.optionUserArticle(context, addUserArticle, new OptionArticleListener() {

					@Override
					public void onSuccess(int result, String createDate) {
						String userArticleID = result + "";
						optionUserArticleSuccess(addUserArticle, userArticleID, sentType, sentArticle, sentComment, sentPosition);
					}

					@Override
					public void onGetResult(JSONObject response) {

					}

					@Override
					public void onFails(int result) {

					}
				});
			}
		}
	}

	/**
	 * @Description: 添加评论生成
	 * @param addUserArticle
	 * @param userArticleID
	 */
	private void optionUserArticleSuccess(AddUserArticle addUserArticle, String userArticleID, int messageType, Article currentArticle, CommentReply currentComment, int currentCommentPosition) {
		String content = addUserArticle.content;
		String parentID = addUserArticle.parentID;
		// 被回复的华恩ID
		String commentedNorribexID = addUserArticle.commentedNorribexID;

		// A comment on the article raises the comment count by one and appends the new entry at
		// the end of its comment list.
		if (messageType == 1) {
			// 回复文章，评论数+1
			ArticleUtils.deleteArticleEntiy(context, currentArticle);

			ArrayList<CommentReply> commList = currentArticle.getCommList();
			int commentQty = currentArticle.getCommentQty();
			currentArticle.setCommentQty(commentQty + 1);
			String nickName = currentArticle.getNickName();

			String mineNickName = user.getNickName();
			String norribexID = user.getNorribexID();
			// Without a nickname, the user's Norribex ID is shown as the author.
			if (StringUtils.isNull(mineNickName)) {
				mineNickName = norribexID;
			}

			// 第二个参数1为对文章的评论
			CommentReply commentReply = new CommentReply(userArticleID, 1, norribexID, mineNickName, content, parentID,
					commentedNorribexID, nickName, "");
			commList.add(commentReply);

			// setData with the whole list redraws the adapter of the current tab; the Article
			// objects were already changed in place.
			if (currentPage == 0) {
				articleHallAdapter.setData(hallArticleAll);
			} else if (currentPage == 1) {
				articleCommunityAdapter.setData(groupArticleAll);
			}
		} else if (messageType == 0) {
			// 回复评论
			ArticleUtils.deleteArticleEntiy(context, currentComment);

			ArrayList<CommentReply> commList = currentArticle.getCommList();
			String nickName = user.getNickName();
			String norribexID = user.getNorribexID();
			if (StringUtils.isNull(nickName)) {
				nickName = norribexID;
			}

			// 第二个参数0为对评论的回复
			CommentReply commentReply = new CommentReply(userArticleID, 0, norribexID, nickName, content, parentID,
					commentedNorribexID, currentComment.getCreatorNickName(), "");
			commList.add(currentCommentPosition + 1, commentReply);

			if (currentPage == 0) {
				articleHallAdapter.setData(hallArticleAll);
			} else if (currentPage == 1) {
				articleCommunityAdapter.setData(groupArticleAll);
			}
		}
	}

	/**
	 * Sends a praise for the article; on success it raises the praise count by one, marks the
	 * article praised, redraws the current tab and broadcasts the updated article.
	 */
	private void addUserArticlePraise(final Article article) {
		// 判断是否有网络
		if (!ConnUtils.isHasNet(context)) {
			ToastUtils.showShotNoInet(context);
		} else {
			// 获得圈里的id
			String groupID = "0";
			if (currentPage == 0) {
				groupID = "0";
			} else if (currentPage == 1) {
				groupID = article.getGroupID();
			}
			MsgConn.addArticlePraise(context, article, groupID, new GetResultListener() {

				@Override
				public void onSuccess(int result) {
					int praiseQty = article.getPraiseQty();
					article.setPraiseQty(praiseQty + 1);
					article.setIfPraise(true);
					
					if (currentPage == 0) {
						articleHallAdapter.setData(hallArticleAll);
						// The update broadcast also reaches this fragment's own FriendCircleBR
						// receivers, which hold the loaded lists.
						FriendCircleBR.sendUpdateBroadcast(context, article);
					} else if (currentPage == 1) {
						articleCommunityAdapter.setData(groupArticleAll);
						FriendCircleBR.sendUpdateBroadcast(context, article);
					}
				}

				@Override
				public void onGetResult(JSONObject response) {

				}

				@Override
				public void onFails(int result) {

				}
			});
		}
	}

	/**
	 * Action sheet for a comment the user may delete: Delete calls deleteComment, and Copy puts
	 * the comment text on the clipboard.
	 */
	private void popDeleteAndCopyDialog(final CommentReply comment) {
		new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(true)
				.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						// 删除
						deleteComment(comment);
					}
				}).addSheetItem("复制", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						// 复制
						String content = comment.getContent();
						CommomUtils.setCopyText(context, content);
					}
				}).show();
	}

	/**
	 * Copy-only sheet, used for other people's comments on other people's articles.
	 */
	private void popCopyDialog(final CommentReply comment) {
		new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(true)
				.addSheetItem("复制", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						// 复制
						String content = comment.getContent();
						CommomUtils.setCopyText(context, content);
					}
				}).show();
	}

	/**
	 * Asks the server to delete the comment, then removes it locally according to its type. Any
	 * type other than 0 or 1 leaves the list unchanged, but the adapter is still redrawn.
	 */
	private void deleteComment(final CommentReply comment) {
		final int articleType = comment.getArticleType();
		final Article article = currentArticle;
		ArticleConn.deleteComment(context, comment, new GetResultListener() {

			@Override
			public void onSuccess(int result) {
				// The article is taken when the delete is requested, not when the response
				// arrives.
				ArrayList<CommentReply> commList = article.getCommList();
				// Type 1 is a comment on the article and is removed through
				// ArticleUtils.deleteCommentReply; type 0 is a reply and is removed from the list
				// directly.
				if (articleType == 1) {
					// 是对文章的评论
					ArticleUtils.deleteCommentReply(comment, article);
				} else if (articleType == 0) {
					// 是对评论的回复，直接移除
					commList.remove(comment);
				}
				// Only the adapter of the current tab is redrawn, so a tab switch before the
				// response means the change appears only after that tab reloads.
				if (currentPage == 0) {
					articleHallAdapter.notifyDataSetChanged();
				} else if (currentPage == 1) {
					articleCommunityAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onGetResult(JSONObject response) {

			}

			@Override
			public void onFails(int result) {
			}
		});
	}

	/**
	 * 获取作者本人精华帖子
	 */
	private void getDataAll() {
		// Both loginNorribexID and norribexID are the current user, so only the user's own articles
		// are requested.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey());
		map.put("loginNorribexID", user.getNorribexID());
		map.put("norribexID", user.getNorribexID());
		map.put("pageIndex", pageIndex + "");
		String json = JsonUtils.getJson(map);

		final String methodName = "ptxQueryUserArticleByUserID.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		// AsyncHttpClient delivers this callback on the thread that started the request, so the
		// adapter and the lists are touched on the UI thread.
		client.get(targetUrl, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {

					int result = response.getInt("result");
					// A result other than 0 is ignored without any message; parse errors are only
					// printed to standard output.
					if (result == 0) {
						JSONArray data = response.getJSONArray("data");
						if (data.length() == 0) {
							// An empty first page still refreshes the adapter, so the list shows
							// as empty; an empty later page only shows a "no more" toast and
							// leaves pageIndex unchanged.
							if (pageIndex == 1) {
								articleHallAdapter.setData(hallArticleAll);
								// The receiver is given the list so delete and update broadcasts
								// can find articles in it.
								friendCircleBR.setArticlesList(hallArticleAll);
								return;
							} else {
								ToastUtils.showShot(context, "没有更多啦");
								return;
							}
						} else {
							pageIndex = pageIndex + 1;
							ArrayList<Article> articleAll = AnalysisUtils.getArticleAll(data);
							hallArticleAll.addAll(articleAll);
							articleHallAdapter.setData(hallArticleAll);
							friendCircleBR.setArticlesList(hallArticleAll);
						}
					}

				} catch (Exception e) {
					System.out.println("获取善友圈帖子出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			};
		});
	}

	/**
	 * 获取本人的社区善言
	 */
	private void getDataGroup() {
		// Unlike getDataAll, this request sends only norribexID and the page index.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("pageIndex", pageIndexRight + "");
		String json = JsonUtils.getJson(map);

		final String methodName = "ptxQueryGroupUserArticle.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {

					int result = response.getInt("result");
					if (result == 0) {
						JSONArray data = response.getJSONArray("data");
						if (data.length() == 0) {
							if (pageIndexRight == 1) {
								articleCommunityAdapter.setData(groupArticleAll);
								groupCircleBR.setArticlesList(groupArticleAll);
								return;
							} else {
								ToastUtils.showShot(context, "没有更多啦");
								return;
							}
						} else {
							// 获得到数据
							pageIndexRight = pageIndexRight + 1;
							// Community data goes through a different parser than getDataAll uses.
							ArrayList<Article> articleAll = AnalysisUtils.getGroupMyArticle(data);
							groupArticleAll.addAll(articleAll);
							articleCommunityAdapter.setData(groupArticleAll);
							groupCircleBR.setArticlesList(groupArticleAll);
						}
					}

				} catch (Exception e) {
					System.out.println("本人的社区善言出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			};
		});
	}

	/**
	 * Pull-down does not reload anything; it only ends the refresh animation after 500 ms.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			public void handleMessage(Message msg) {
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			};
		}.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * After a 500 ms delay it requests the next page for the current tab. The load-more indicator
	 * is cleared right after the request starts, not when the data arrives.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			public void handleMessage(Message msg) {
				if (currentPage == 0) {
					getDataAll();
				} else if (currentPage == 1) {
					getDataGroup();
				}
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			};
		}.sendEmptyMessageDelayed(0, 500);
	}

	/** 用来更新文章转发的数量 **/
	class UpdateShareNum extends BroadcastReceiver {
		public static final String ACTION = "action.update_article_share_num";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION.equals(action)) {
				int dataType = intent.getIntExtra("dataType", -1);
				if (dataType == ShareParam.DataType.MY_ARTICLE) {
					// 是这个类型时候的广播
					if (currentPage == 0) {
						// 是在精华
						updateArticleAl(hallArticleAll, intent);
					} else if (currentPage == 1) {
						// 圈里
						updateArticleAl(groupArticleAll, intent);
					}
				}
			}
		}
	}

	/**
	 * 更新文章
	 * 
	 * @param al
	 * @param intent
	 */
	private void updateArticleAl(ArrayList<Article> al, Intent intent) {
		// The position must be inside the current list and the article there must carry the
		// broadcast's articleID. For example, position 5 in a list of 3 is ignored, and so is a
		// position whose article changed after a reload.
		int position = intent.getIntExtra("position", -1);
		if (position >= 0 && position < al.size()) {
			Article article = al.get(position);
			String articleID = intent.getStringExtra("articleID");

			String userArticleID = article.getUserArticleID();
			if (userArticleID != null && userArticleID.equals(articleID)) {
				int shareQty = article.getShareQty();
				article.setShareQty(shareQty + 1);
				if (currentPage == 0) {
					articleHallAdapter.notifyDataSetChanged();
				} else if (currentPage == 1) {
					articleCommunityAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 获取精华或者圈里
	 * @ClassName GetFirstData
	 */
	public class GetFirstData extends BroadcastReceiver {
		
		public static final String GET_HALL_GROUP_DATA = "intent.action.get_hall_group_data";
		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (GET_HALL_GROUP_DATA.equals(action)) {
				// 需要刷新数据，获得最新的，并设置成默认选项
				int dataType = intent.getIntExtra("dataType", 0);
				// 根据数据类型和当前页刷新对应的数据
				if ((dataType == 3 || dataType == 1) && currentPage == 0) {
					lv.setSelection(0);
					pageIndex = 1;
					hallArticleAll.clear();
					getDataAll();
				} else if ((dataType == 3 || dataType == 2) && currentPage == 1) {
					lv.setSelection(0);
					pageIndexRight = 1;
					groupArticleAll.clear();
					getDataGroup();
				}
			}
		}
	}
}
