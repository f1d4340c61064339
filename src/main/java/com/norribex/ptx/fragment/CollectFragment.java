/*
 * Shows the signed-in user's collected articles in two tabs that share one list view: hall
 * (currentPage 0) and community (currentPage 1), switched through hcv. Each tab loads pages from
 * its own server endpoint, appends them to its own list and hands that list to its adapter and to
 * a FriendCircleBR receiver. Praise, comment, reply and delete actions go through one shared input
 * bar, and fields such as currentArticle, currentComment and messageType carry the target from the
 * tap to the send. Broadcast receivers registered on the host activity keep share counts and the
 * collected set in step with other screens. The call order matters: onAttach stores the activity,
 * onCreate registers receivers, and onCreateView builds the adapters before it wires the input bar
 * to them.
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

/** 收藏 */
@SuppressLint("HandlerLeak")
public class CollectFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {

	/**
	 * Set in onAttach to the same object as activity; used wherever only a Context is needed.
	 */
	private Context context;
	private View rootView;
	private PullableListView lv;
	private PullToRefreshLayout refresh_view;

	private ArticleAdapter articleHallAdapter;
	private UpdateShareNum updateShareNum;
	private Activity activity;
	private HallCommunityView hcv;
	private CommunityArticleAdapter articleCommunityAdapter;
	private ContainerOnResizeListener onResizeListener;
	private Article currentArticle;
	private CommentReply currentComment;
	/**
	 * Selects the active tab, so it decides which list, adapter and groupID the actions use. It
	 * starts at 0, which matches the hall adapter that initData sets first.
	 */
	private int currentPage;
	/**
	 * Read once in onCreate; its ID drives every request and every check of who owns an article or
	 * comment.
	 */
	private User user;
	private int currentCommentPosition;
	private int messageType = -1;// -1:什么都不是，0回复评论，1评论文章
	/**
	 * Accumulated pages for each tab. The adapter and its FriendCircleBR are given these same list
	 * objects, so the lists are cleared in place rather than replaced.
	 */
	private ArrayList<Article> hallArticleAll;
	private ArrayList<Article> groupArticleAll;
	/**
	 * Next page to request for each tab. Each is reset to 1 by the matching getXFirstData method
	 * and grows only after a non-empty page arrives.
	 */
	private int pageIndex = 1;
	private int pageIndexRight = 1;
	/**
	 * Each receiver is bound to one adapter, and both listen for the same delete and update
	 * article actions.
	 */
	private FriendCircleBR friendCircleBR;
	private FriendCircleBR groupCircleBR;
	private CollectChangeBR collectChangeBR;
	private EditText et_message;
	private RelativeLayout rl_message;
	private TextView tv_send_message;

	/**
	 * Stores the activity before onCreate runs, because initBaseData registers receivers on it.
	 */
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		context = activity;
		super.onAttach(activity);
	}

	/**
	 * Creates both lists before any request can fill them, and registers the share-count and
	 * collect-change receivers. onDestroy unregisters both.
	 */
	private void initBaseData() {
		user = UserManager.getUserManager().getUser();
		hallArticleAll = new ArrayList<Article>();
		groupArticleAll = new ArrayList<Article>();
		updateShareNum = new UpdateShareNum();
		IntentFilter iFilter = new IntentFilter(
				"action.update_article_share_num");
		activity.registerReceiver(updateShareNum, iFilter);
		collectChangeBR = new CollectChangeBR();
		IntentFilter collectFilter = new IntentFilter();
		collectFilter.addAction(CollectChangeBR.ADD_COLLCET);
		collectFilter.addAction(CollectChangeBR.CANCEL_COLLCET);
		activity.registerReceiver(collectChangeBR, collectFilter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBaseData();
	}

	/**
	 * Order is required: initView creates the adapters (via initData), the first hall page is
	 * requested, and only then does initMessageLayout attach listeners to the adapters.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.collect_fragment, null);
		initView();
		getHallCollectList();
		initMessageLayout();
		return rootView;
	}

	/**
	 * initData is called last because it sets the adapter on lv, which must already be found.
	 */
	private void initView() {
		refresh_view = (PullToRefreshLayout) rootView
				.findViewById(R.id.refresh_view_collect);
		refresh_view.setOnRefreshListener(this);
		lv = (PullableListView) rootView.findViewById(R.id.lv_collect);
		hcv = (HallCommunityView) rootView.findViewById(R.id.hcv_collect);
		lv.setNoItemsRefresh(false);
		lv.setShowRefresh(false);
		initData();
	}

	/** 初始化留言的布局 */
	private void initMessageLayout() {
		// One resize listener serves both adapters, so a tap on a comment in either tab moves the
		// shared input bar next to it.
		ResizeRelativeLayout rrl = (ResizeRelativeLayout) rootView
				.findViewById(R.id.rootView_collect);
		rl_message = (RelativeLayout) rootView
				.findViewById(R.id.rl_message_collect);
		tv_send_message = (TextView) rootView
				.findViewById(R.id.tv_send_message_collect);
		et_message = (EditText) rootView.findViewById(R.id.et_message_collect);
		tv_send_message = (TextView) rootView
				.findViewById(R.id.tv_send_message_collect);
		tv_send_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onsendMessage();
			}
		});

		onResizeListener = new ContainerOnResizeListener(activity,
				rl_message, lv, et_message);
		onResizeListener.setAdd58dp(true);
		articleHallAdapter.setOnSetPositionListener(new OnSetPositionListener() {

			@Override
			public void onSetPosition(View view, Object object) {
				onResizeListener.onSetPosition(view, object);
			}
		});
		articleCommunityAdapter
				.setOnSetPositionListener(new OnSetPositionListener() {

					@Override
					public void onSetPosition(View view, Object object) {
						onResizeListener.onSetPosition(view, object);
					}
				});
		rrl.setOnResizeListener(onResizeListener);

		// 点击listview的时候关闭键盘
		lv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CommomUtils.closeSoft(activity, rl_message, et_message);
				return false;
			}
		});
		// Both adapters get the same input views, because only one input bar exists in the layout.
		articleHallAdapter.setEt_message(et_message);
		articleHallAdapter.setRl_message(rl_message);
		articleCommunityAdapter.setEt_message(et_message);
		articleCommunityAdapter.setRl_message(rl_message);
		// A tab switch always reloads from page 1. Position 0 means hall, and any other position
		// is treated as community here.
		hcv.setOnItemsClickListener(new HallCommunityView.OnItemsClickListener() {

			@Override
			public void onItemsClick(int position) {
				currentPage = position;
				if (position == 0) {// 大厅
					lv.setAdapter(articleHallAdapter);
					getHallFirstData();
				} else {// 社区
					lv.setAdapter(articleCommunityAdapter);
					getGroupFirstData();
				}
			}
		});
	}

	/**
	 * Builds both adapters in MY_ARTICLE mode and binds a FriendCircleBR to each. If receivers
	 * from an earlier view are still registered, they are removed first, so each adapter ends up
	 * with one live receiver.
	 */
	private void initData() {
		articleHallAdapter = new ArticleAdapter(activity);
		articleHallAdapter.setDataType(ShareParam.DataType.MY_ARTICLE);
		articleCommunityAdapter = new CommunityArticleAdapter(activity);
		articleCommunityAdapter.setDataType(ShareParam.DataType.MY_ARTICLE);

		if (friendCircleBR != null) {
			activity.unregisterReceiver(friendCircleBR);
			activity.unregisterReceiver(groupCircleBR);
		}
		friendCircleBR = new FriendCircleBR(articleHallAdapter);
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("intent.action.delete.article");
		iFilter.addAction("intent.action.update.article");
		activity.registerReceiver(friendCircleBR, iFilter);

		groupCircleBR = new FriendCircleBR(articleCommunityAdapter);
		IntentFilter iFilter2 = new IntentFilter();
		iFilter2.addAction("intent.action.delete.article");
		iFilter2.addAction("intent.action.update.article");
		activity.registerReceiver(groupCircleBR, iFilter2);

		// The hall tab is shown first, which matches the initial currentPage of 0.
		lv.setAdapter(articleHallAdapter);

		// 大厅
		articleHallAdapter.setOnItemsClickListener(new OnArticleItemsClickListener() {

			@Override
			public void onPraise(Article article, int position) {
				addUserArticlePraise(article);
			}

			@Override
			public void onLookAll(Article article, int position, int lineCount) {
				// Toggles the expanded state, redraws, and then lets MyUtils.setSelection adjust
				// the scroll position from the line count and row position.
				boolean isExpand = article.isExpand();
				isExpand = isExpand ? false : true;
				article.setExpand(isExpand);
				articleHallAdapter.notifyDataSetChanged();
				MyUtils.setSelection(lv, isExpand, lineCount, position);
			}

			// Records only the target article and marks the next send as a top-level comment; the
			// request goes out later, from the send button.
			@Override
			public void onComment(Article article, int position) {
				currentArticle = article;
				messageType = 1;
				et_message.setHint("说点什么吧");
			}

			@Override
			public void onClickHead(Article article, int position) {
				String creator = article.getCreator();
				GotoUtils.gotoPersonMainPage(activity, creator);
			}

			@Override
			public void onLookDetails(Article article, int position) {
				Intent intent = new Intent(activity, TopicdetailActivity.class);
				intent.putExtra("article", article);
				intent.putExtra("isLoad", true);
				// Opens the hall detail screen, passing the article and the isLoad flag, with
				// request code 2.
				startActivityForResult(intent, 2);
			}

			@Override
			public void onLookAllComment(Article article, int position) {
				boolean isMoreComment = article.isMoreComment();
				isMoreComment = isMoreComment ? false : true;
				article.setMoreComment(isMoreComment);
				articleHallAdapter.notifyDataSetChanged();
			}
		});

		articleHallAdapter
				.setAddReplyListener(new AddArticleReplyListener() {

					// Tapping your own comment offers delete and copy instead of a reply. Tapping
					// someone else's comment stores it as the reply target, sets messageType to 0
					// and positions the input bar under it.
					@Override
					public void onReply(View view, Article article,
							int articlePosition, CommentReply commentReply,
							int commentPosition) {
						currentArticle = article;
						currentCommentPosition = commentPosition;
						String creator = commentReply.getCreator();
						if (user.getNorribexID().equals(creator)) {
							popDeleteAndCopyDialog(commentReply, true);// true：删除
						} else {
							currentComment = commentReply;
							String nickname = commentReply.getCreatorNickName();
							et_message.setHint("回复" + nickname + "：");
							messageType = 0;
							onResizeListener.onSetPosition(view, commentReply);
						}
					}

					// Delete is offered when the user wrote either the article or the comment;
					// copy is always offered.
					@Override
					public void onLongPress(View view, Article article,
							int articlePosition, CommentReply commentReply,
							int commentPosition) {
						currentArticle = article;
						String creator = article.getCreator();
						if (user.getNorribexID().equals(creator)) {
							popDeleteAndCopyDialog(commentReply, true);// true：删除
						} else {
							String commentCreator = commentReply.getCreator();
							if (user.getNorribexID().equals(commentCreator)) {
								popDeleteAndCopyDialog(commentReply, true);// true：删除
							} else {
								popDeleteAndCopyDialog(commentReply, false);
							}
						}
					}
				});
		// 社区
		articleCommunityAdapter
				.setOnItemsClickListener(new OnArticleItemsClickListener() {

					@Override
					public void onPraise(Article article, int position) {
						addUserArticlePraise(article);
					}

					@Override
					public void onLookAll(Article article, int position,
							int lineCount) {
						boolean isExpand = article.isExpand();
						isExpand = isExpand ? false : true;
						article.setExpand(isExpand);
						articleCommunityAdapter.notifyDataSetChanged();
						MyUtils.setSelection(lv, isExpand, lineCount, position);
					}

					@Override
					public void onComment(Article article, int position) {
						currentArticle = article;
						messageType = 1;
						et_message.setHint("说点什么吧");
					}

					@Override
					public void onClickHead(Article article, int position) {
						String creator = article.getCreator();
						GotoUtils.gotoPersonMainPage(activity, creator);
					}

					@Override
					public void onLookDetails(Article article, int position) {
						// Community details open through GotoUtils rather than through
						// TopicdetailActivity.
						GotoUtils.gotoComArtDetails(activity, article, true);
					}

					@Override
					public void onLookAllComment(Article article, int position) {
						boolean isMoreComment = article.isMoreComment();
						article.setMoreComment(isMoreComment ? false : true);
						articleCommunityAdapter.notifyDataSetChanged();
					}
				});
		articleCommunityAdapter
				.setAddReplyListener(new AddArticleReplyListener() {

					@Override
					public void onReply(View view, Article article,
							int articlePosition, CommentReply commentReply,
							int commentPosition) {
						currentArticle = article;
						currentCommentPosition = commentPosition;
						String creator = commentReply.getCreator();
						if (user.getNorribexID().equals(creator)) {
							popDeleteAndCopyDialog(commentReply, true);// true：删除
						} else {
							currentComment = commentReply;
							String nickname = commentReply.getCreatorNickName();
							et_message.setHint("回复" + nickname + "：");
							messageType = 0;
							onResizeListener.onSetPosition(view, commentReply);
						}
					}

					@Override
					public void onLongPress(View view, Article article,
							int articlePosition, CommentReply commentReply,
							int commentPosition) {
						currentArticle = article;
						String creator = article.getCreator();
						if (user.getNorribexID().equals(creator)) {
							popDeleteAndCopyDialog(commentReply, true);// true：删除
						} else {
							String commentCreator = commentReply.getCreator();
							if (user.getNorribexID().equals(commentCreator)) {
								popDeleteAndCopyDialog(commentReply, true);// true：删除
							} else {
								popDeleteAndCopyDialog(commentReply, false);
							}
						}
					}
				});
	}

	/** 发送评论 */
	private void onsendMessage() {
		if (TextUtils.isEmpty(ToastUtils.getText(et_message))) {
			ToastUtils.showShot(context, "输入内容不能为空");
			return;
		}
		String content = ToastUtils.getText(et_message);
		CommomUtils.closeKeyboard(activity, rl_message, et_message);
		if (!ConnUtils.isHasNet(context)) {
			ToastUtils.showShotNoInet(context);
			return;
		}
		// Hall posts use groupID "0", and community posts use the article's own group. For
		// example, a comment on the community tab for an article in group 12 sends "12".
		String groupID = "0";
		if (currentPage == 0) {// 大厅
			groupID = "0";
		} else if (currentPage == 1) {// 社区
			groupID = currentArticle.getGroupID();
		}
		final AddUserArticle addUserArticle = MyUtils.createAddUserArticle(
				messageType, currentArticle, currentComment, groupID, content);
		// These values are copied at send time, so a later tap on another comment cannot change
		// what the success callback appends.
		final int sentType = messageType;
		final Article sentArticle = currentArticle;
		final CommentReply sentComment = currentComment;
		final int sentPosition = currentCommentPosition;
		MsgConn.optionUserArticle(context, addUserArticle,
				new OptionArticleListener() {

					@Override
					public void onGetResult(JSONObject response) {

					}

					@Override
					public void onSuccess(int result, String createDate) {
						// The numeric result of the call becomes the new comment's ID string.
						String userArticleID = result + "";
						optionUserArticleSuccess(addUserArticle, userArticleID, sentType, sentArticle, sentComment, sentPosition);
					}

					@Override
					public void onFails(int result) {

					}
				});
	}

	/**
	 * The parameters shadow the fields of the same names, so the update uses the values captured
	 * at send time; only currentPage is still read live. Type 1 appends a new top-level comment
	 * and raises the comment count. Type 0 inserts the reply directly after the comment it
	 * answers. Any other type changes nothing.
	 */
	private void optionUserArticleSuccess(AddUserArticle addUserArticle,
			String userArticleID, int messageType, Article currentArticle, CommentReply currentComment, int currentCommentPosition) {
		String content = addUserArticle.content;
		String parentID = addUserArticle.parentID;
		String commentedNorribexID = addUserArticle.commentedNorribexID;
		if (messageType == 1) {
			ArticleUtils.deleteArticleEntiy(context, currentArticle);
			ArrayList<CommentReply> commList = currentArticle.getCommList();
			int commentQty = currentArticle.getCommentQty();
			currentArticle.setCommentQty(commentQty + 1);
			// The article author's nickname is stored as the name of the person being commented
			// on.
			String nickName = currentArticle.getNickName();
			String mineNickName = user.getNickName();
			String norribexID = user.getNorribexID();
			// A missing nickname falls back to the user's norribexID.
			if (StringUtils.isNull(mineNickName)) {
				mineNickName = norribexID;
			}
			CommentReply commentReply = new CommentReply(userArticleID, 1,
					norribexID, mineNickName, content, parentID,
					commentedNorribexID, nickName, "");
			commList.add(commentReply);
			if (currentPage == 0) {
				articleHallAdapter.setData(hallArticleAll);
			} else if (currentPage == 1) {
				articleCommunityAdapter.setData(groupArticleAll);
			}
		} else if (messageType == 0) {
			ArticleUtils.deleteArticleEntiy(context, currentComment);
			ArrayList<CommentReply> commList = currentArticle.getCommList();
			String nickName = user.getNickName();
			String norribexID = user.getNorribexID();
			if (StringUtils.isNull(nickName)) {
				nickName = norribexID;
			}
			CommentReply commentReply = new CommentReply(userArticleID, 0,
					norribexID, nickName, content, parentID, commentedNorribexID,
					currentComment.getCreatorNickName(), "");
			// Keeps the reply next to its parent. For example, a reply to the comment at index 2
			// is inserted at index 3, which pushes the later comments down one place.
			commList.add(currentCommentPosition + 1, commentReply);
			if (currentPage == 0) {
				articleHallAdapter.setData(hallArticleAll);
			} else if (currentPage == 1) {
				articleCommunityAdapter.setData(groupArticleAll);
			}
		}
	}

	/** 长按评论 弹出删除和复制dialog */
	private void popDeleteAndCopyDialog(final CommentReply commentReply,
			boolean isCanDelete) {
		ActionSheetDialog dialog = new ActionSheetDialog(context).builder()
				.setCancelable(false).setCanceledOnTouchOutside(true);
		if (isCanDelete) {
			dialog.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							deleteComment(commentReply);
						}
					});
		}
		dialog.addSheetItem("复制", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						String content = commentReply.getContent();
						CommomUtils.setCopyText(context, content);
					}
				});
		dialog.show();
	}

	/** 删除评论 */
	private void deleteComment(final CommentReply commentReply) {
		final int articleType = commentReply.getArticleType();
		final Article article = currentArticle;
		ArticleConn.deleteComment(context, commentReply,
				new GetResultListener() {

					@Override
					public void onGetResult(JSONObject response) {

					}

					@Override
					public void onSuccess(int result) {
						ArrayList<CommentReply> commList = article
								.getCommList();
						if (articleType == 1) {// 评论文章
							ArticleUtils.deleteCommentReply(commentReply,
									article);
						} else if (articleType == 0) {// 回复评论
							commList.remove(commentReply);
						}
						if (currentPage == 0) {
							articleHallAdapter.notifyDataSetChanged();
						} else if (currentPage == 1) {
							articleCommunityAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFails(int result) {

					}
				});
	}

	/** 获取大厅收藏列表 */
	private void getHallCollectList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey());
		map.put("norribexID", user.getNorribexID());
		map.put("pageIndex", pageIndex + "");
		String json = JsonUtils.getJson(map);
		String methodName = "ptxQueryCollectArticlePubByUserID.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result = response.getInt("result");
					if (result == 0) {
						JSONArray data = response.getJSONArray("data");
						if (data.length() == 0) {
							if (pageIndex == 1) {
								articleHallAdapter.setData(hallArticleAll);
								friendCircleBR.setArticlesList(hallArticleAll);
								return;
							}
							ToastUtils.showShot(context, "没有更多啦");
							return;
						}
						// The page counter advances only after a non-empty page. For example,
						// loading page 1 with 10 items moves pageIndex to 2.
						pageIndex++;
						ArrayList<Article> articleAll = ArticleUtils
								.getCollectArticleAll(data);
						hallArticleAll.addAll(articleAll);
						articleHallAdapter.setData(hallArticleAll);
						friendCircleBR.setArticlesList(hallArticleAll);
					}
				} catch (Exception e) {
					// Parse errors are only printed, and the list stays as it was.
					System.out.println("大厅的收藏列表出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/** 获取社区收藏列表 */
	private void getGroupCollectList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("pageIndex", pageIndexRight + "");
		String json = JsonUtils.getJson(map);
		String methodName = "ptxQueryCollectArticleGrpByUserID.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result = response.getInt("result");
					if (result == 0) {
						JSONArray data = response.getJSONArray("data");
						if (data.length() == 0) {
							if (pageIndexRight == 1) {
								articleCommunityAdapter
										.setData(groupArticleAll);
								groupCircleBR
										.setArticlesList(groupArticleAll);
								return;
							}
							ToastUtils.showShot(context, "没有更多啦");
							return;
						}
						pageIndexRight++;
						ArrayList<Article> articleAll = ArticleUtils
								.getCollectGroupArtAl(data);
						groupArticleAll.addAll(articleAll);
						articleCommunityAdapter.setData(groupArticleAll);
						groupCircleBR.setArticlesList(groupArticleAll);
					}
				} catch (Exception e) {
					System.out.println("社区收藏列表出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * Does not reload any data; it only ends the refresh indicator after 500 ms, posted through a
	 * Handler on the main thread.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * After 500 ms it requests the next page of the current tab, then marks loading finished at
	 * once, before the asynchronous response arrives.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				if (currentPage == 0) {// 大厅
					getHallCollectList();
				} else if (currentPage == 1) {// 社区
					getGroupCollectList();
				}
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	/** 获取大厅数据 */
	private void getHallFirstData() {
		lv.setSelection(0);
		pageIndex = 1;
		hallArticleAll.clear();
		getHallCollectList();
	}

	/** 获取社区数据 */
	private void getGroupFirstData() {
		lv.setSelection(0);
		pageIndexRight = 1;
		groupArticleAll.clear();
		getGroupCollectList();
	}

	/** 点赞 */
	private void addUserArticlePraise(final Article article) {
		if (!ConnUtils.isHasNet(context)) {
			ToastUtils.showShotNoInet(context);
			return;
		}
		String groupID = "0";
		if (currentPage == 0) {// 大厅
			groupID = "0";
		} else if (currentPage == 1) {// 社区
			groupID = article.getGroupID();
		}
		MsgConn.addArticlePraise(context, article, groupID,
				new GetResultListener() {

					@Override
					public void onSuccess(int result) {
						int praiseQty = article.getPraiseQty();
						article.setPraiseQty(praiseQty + 1);
						article.setIfPraise(true);
						if (currentPage == 0) {// 大厅
							articleHallAdapter.setData(hallArticleAll);
							FriendCircleBR.sendUpdateBroadcast(context, article);// 提醒其他地方要更新
						} else if (currentPage == 1) {// 社区
							articleCommunityAdapter.setData(groupArticleAll);
							FriendCircleBR.sendUpdateBroadcast(context, article);// 提醒其他地方要更新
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

	/** 广播分享 */
	class UpdateShareNum extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action.update_article_share_num".equals(action)) {
				int dataType = intent.getIntExtra("dataType", -1);
				if (dataType == ShareParam.DataType.MY_ARTICLE) {
					if (currentPage == 0) {
						updateArticleAl(hallArticleAll, intent);
					} else if (currentPage == 1) {
						updateArticleAl(groupArticleAll, intent);
					}
				}
			}
		}
	}

	/** 更新文章的分享数量 */
	private void updateArticleAl(ArrayList<Article> al, Intent intent) {
		// The position is trusted only if it is in range and the article there has the same ID as
		// the broadcast. For example, position 3 in a two-item list is ignored.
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
	 * Unregisters every receiver this fragment registered on the activity. The null checks skip
	 * any that were never created.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (updateShareNum != null) {
			activity.unregisterReceiver(updateShareNum);
		}
		if (collectChangeBR != null) {
			activity.unregisterReceiver(collectChangeBR);
		}
		if (friendCircleBR != null) {
			activity.unregisterReceiver(friendCircleBR);
		}
		if (groupCircleBR != null) {
			activity.unregisterReceiver(groupCircleBR);
		}
	}

	/**
	 * An add event reloads the current tab from page 1. A cancel event removes the article
	 * locally: groupID null or "0" means the hall list, and any other groupID means the community
	 * list.
	 */
	public class CollectChangeBR extends BroadcastReceiver {
		public static final String ADD_COLLCET = "intent.action.collect.add";
		public static final String CANCEL_COLLCET = "intent.action.collect.cancel";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ADD_COLLCET.equals(action)) {
				if (currentPage == 0) {// 大厅
					getHallFirstData();
				} else if (currentPage == 1) {// 社区
					getGroupFirstData();
				}
			} else if (CANCEL_COLLCET.equals(action)) {
				Article article = (Article) intent
						.getSerializableExtra("article");
				String groupID = article.getGroupID();
				if (groupID != null && !"0".equals(groupID)) {
					deleteCollectArticle(groupArticleAll, article);
					articleCommunityAdapter.setData(groupArticleAll);
				} else {
					deleteCollectArticle(hallArticleAll, article);
					articleHallAdapter.setData(hallArticleAll);
				}
			}
		}

	}

	/** 取消收藏后将动态移除 */
	private void deleteCollectArticle(ArrayList<Article> al, Article article) {
		for (int i = al.size() - 1; i >= 0; i--) {
			Article article2 = al.get(i);
			String userArticleID = article2.getUserArticleID();
			if (userArticleID.equals(article.getUserArticleID())) {
				al.remove(article2);
			}
		}
	}
}
