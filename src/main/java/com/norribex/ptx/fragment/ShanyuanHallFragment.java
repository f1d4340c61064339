/*
 * Shows a paged feed of articles (善言) in a pull-to-refresh list whose header holds a search entry,
 * an article-kind chooser and a horizontal row of recommended users, and lets the user praise,
 * expand, comment on, reply to, copy and delete comments inline. Lists are requested page by page
 * from server endpoints and appended to articlesList, which is handed both to articleAdapter and
 * to friendCircleBR. The comment input bar belongs to the host ShanYuanActivity; adapter callbacks
 * first record the target in messageType, currentArticle and currentComment, and sending reads
 * them back. onAttach must run before onCreate, because initBaseData reads the user and
 * preferences through the cast activity. Broadcast receivers keep the list in step with share
 * counts, edits and reloads made elsewhere.
 */
package com.norribex.ptx.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.QueryActivity;
import com.norribex.buddhaheart.adapter.ArticleAdapter;
import com.norribex.buddhaheart.adapter.RecommendFriendAdapter;
import com.norribex.buddhaheart.adapter.RecommendFriendAdapter.OnRecyclerViewItemClickListener;
import com.norribex.buddhaheart.broadcastreceiver.FriendCircleBR;
import com.norribex.buddhaheart.broadcastreceiver.UpdateArticleDataReceiver;
import com.norribex.buddhaheart.broadcastreceiver.UpdateArticleDataReceiver.BlackListArticleListener;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.MsgConn;
import com.norribex.buddhaheart.entiy.AddUserArticle;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.CommentReply;
import com.norribex.buddhaheart.entiy.Friend;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.AddArticleReplyListener;
import com.norribex.buddhaheart.interfaces.ContainerOnResizeListener;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.OnArticleItemsClickListener;
import com.norribex.buddhaheart.interfaces.OnScrollYListener;
import com.norribex.buddhaheart.interfaces.OnSetPositionListener;
import com.norribex.buddhaheart.interfaces.OptionArticleListener;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.ArticleUtils;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.ConnectionSend.OnjsonListener;
import com.norribex.buddhaheart.utils.CookieUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.LogCat;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.ActionSheetDialog.OnSheetItemClickListener;
import com.norribex.buddhaheart.view.ActionSheetDialog.SheetItemColor;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullToRefreshLayout.OnRefreshListener;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.buddhaheart.widget.MyLinearLayoutManager;
import com.norribex.buddhaheart.widget.ResizeRelativeLayout;
import com.norribex.foyue.R;
import com.norribex.heart.activity.havelucky.ShanYuanActivity;
import com.norribex.heart.activity.havelucky.TopicdetailActivity;
import com.norribex.ptx.entiy.ArticleKind;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.RequestCode;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 大厅界面
 * 
 */
@SuppressLint("HandlerLeak")
public class ShanyuanHallFragment extends Fragment implements OnRefreshListener {

	/**
	 * Created with the fragment, so posted Runnables run on the thread that built the fragment;
	 * used to push recommended-user results into the adapter.
	 */
	private Handler handler = new Handler();
	/**
	 * Host activity, cast in onAttach; the comment bar, the user, the go-to-top button and the
	 * current page index all come from it.
	 */
	private ShanYuanActivity context;
	private RelativeLayout rl_message;
	private TextView tv_send_message;
	private EditText et_message;
	/**
	 * Article that the next comment or reply is sent against; set by the adapter's comment, reply
	 * and long-press callbacks.
	 */
	private Article currentArticle;
	/** 分页查询的页索引（第几页） */
	private int pageIndex = 1;
	private LoadProgressDialog loadProgressDialog;
	private User user;
	/** 评论或回复的类型（1：对artice的评论，0：对comment的回复） */
	private int messageType = -1;
	/**
	 * Comment being replied to (messageType 0) and its index in the article's comment list; the
	 * new reply is inserted right after that index.
	 */
	private CommentReply currentComment;
	private int currentCommentPosition;
	private SharedPreferences shared;

	ImageView iv_divide_line;

	private RecommendFriendAdapter recommendAdapter;
	/**
	 * Recommended users shown in the header row; rebuilt on every onResume, and item clicks index
	 * into it by adapter position.
	 */
	private ArrayList<Friend> recommenFriendAll = new ArrayList<Friend>();

	private TextView tv_article_datetype;
	private ArticleAdapter articleAdapter;
	private FriendCircleBR friendCircleBR;
	private PullableListView lv_comment;
	private PullToRefreshLayout refresh_view;
	/**
	 * Accumulates all loaded pages; it is cleared only by a reload of page 1, and the same
	 * instance is passed to articleAdapter and friendCircleBR.
	 */
	private ArrayList<Article> articlesList = new ArrayList<Article>();

	private ImageView iv_choose_artilce_kind_hint;
	/**
	 * True until the user dismisses the kind-chooser hint; while true, the hint image is
	 * repositioned on every scroll.
	 */
	private boolean isHintChooseArticleKind;

	private ContainerOnResizeListener onResizeListener;
	private ArrayList<ArticleKind> kindAl;
	/**
	 * Article kind sent as the server's dataType parameter; 0 is the all-articles kind and 1 is
	 * the followed kind in the default kind list.
	 */
	private int dataType = 0;
	private String currentKindName = "全部善言";
	private UpdateArticleDataReceiver updateArticleDataReceiver;
	private LinearLayout ll_goto_top;
	private View rootView;
	/**
	 * Registered in initBaseData and unregistered in onDestroy; it bumps the share count of one
	 * listed article.
	 */
	private UpdateShareNum updateShareNum;

	@Override
	public void onAttach(Activity activity) {

		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		context = (ShanYuanActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBaseData();
	}

	/**
	 * Builds kindAl from the stored "articleCtrl" preference and picks the saved kind, so the
	 * header label and the first request match what the user chose last time.
	 */
	private void initBaseData() {
		user = context.getUser_2();
		updateShareNum = new UpdateShareNum();
		IntentFilter filter = new IntentFilter("action.update_article_share_num");
		context.registerReceiver(updateShareNum, filter);
		shared = new SharedConfig(context).GetConfig();
		// 初始化文章分类列表
		kindAl = new ArrayList<ArticleKind>();
		// Saved kind from a previous session; 0 when nothing is stored.
		int article_dateType = shared.getInt("article_dateType", 0);
		try {
			// Entries are "kind|name" pairs joined by commas; the default "0|全部善言,1|关注善言" yields
			// two kinds, 0 and 1.
			String articleCtrl = shared.getString("articleCtrl", "0|全部善言,1|关注善言");
			String[] kindEntries = articleCtrl.split(",");
			if (kindEntries != null) {
				for (int i = 0; i < kindEntries.length; i++) {
					String[] split = kindEntries[i].split("\\|");
					int kind = Integer.parseInt(split[0]);
					String kindName = split[1];
					kindAl.add(new ArticleKind(kind, kindName));
					// Only a saved kind that appears in the list is adopted; if the saved value
					// is, say, 5 and the list holds only 0 and 1, dataType stays 0 and the label
					// stays 全部善言.
					if (article_dateType == kind) {
						dataType = article_dateType;
						currentKindName = kindName;
					}
				}
			}

		} catch (Exception e) {
			// Any entry without a "|" or with a non-numeric kind throws, and the whole list is
			// replaced by the two default kinds, never a partial list.
			kindAl.clear();
			kindAl.add(new ArticleKind(0, "全部善言"));
			kindAl.add(new ArticleKind(1, "关注善言"));

			// With the defaults, a saved kind of 1 selects 关注善言; any value other than 0 or 1 falls
			// back to kind 0 and keeps the initial label.
			if (article_dateType == 0 || article_dateType == 1) {
				dataType = article_dateType;
				if (article_dateType == 0) {
					currentKindName = "全部善言";
				} else {
					currentKindName = "关注善言";
				}
			} else {
				dataType = 0;
			}

		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root LayoutParams are not applied.
		rootView = inflater.inflate(R.layout.shanyuan_hall, null);
		initView();
		return rootView;
	}

	/**
	 * Wires the list, the adapter callbacks and the broadcast receivers, then builds the header
	 * and the comment bar and fires the first page request; lv_comment and articleAdapter must
	 * exist before initHeadView and initMessageLayout use them.
	 */
	private void initView() {

		// 下拉刷新，上拉加载更多
		refresh_view = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view_hall);
		refresh_view.setOnRefreshListener(this);

		lv_comment = (PullableListView) rootView.findViewById(R.id.lv_good_hall);
		lv_comment.setShowRefresh(true);
		articleAdapter = new ArticleAdapter(context);
		articleAdapter.setDataType(ShareParam.DataType.SHANYUAN_HALL);
		// Adapter positions passed to these callbacks index articlesList; the ListView's header
		// shifts list positions by one.
		articleAdapter.setOnItemsClickListener(new OnArticleItemsClickListener() {

			@Override
			public void onPraise(Article article, int position) {
				addUserArticlePraise(article);

			}

			@Override
			public void onLookAll(Article article, int position, int lineCount) {
				// 点击全文（显示完整内容）
				boolean expand = article.isExpand();
				if (expand) {
					expand = false;
				} else {
					expand = true;
				}
				article.setExpand(expand);
				articleAdapter.notifyDataSetChanged();
				// position + 1 converts the adapter position to a ListView position, because the
				// header added in initHeadView occupies list position 0.
				MyUtils.setSelection(lv_comment, expand, lineCount, position + 1);
			}

			@Override
			public void onComment(Article article, int position) {
				// 点击评论（评论善言）
				currentArticle = article;
				// 1 marks a comment on the article itself; onsendMessage reads this value when the
				// send button is pressed.
				messageType = 1;
				et_message.setHint("说点什么吧");
			}

			@Override
			public void onClickHead(Article article, int position) {
				String creator = article.getCreator();

				GotoUtils.gotoPersonMainPage(context, creator);
			}

			@Override
			public void onLookDetails(Article article, int position) {
				Intent intent = new Intent(context, TopicdetailActivity.class);
				intent.putExtra("article", article);
				intent.putExtra("isLoad", true);
				// Returning with RESULT_OK reloads page 1 in onActivityResult.
				startActivityForResult(intent, RequestCode.LOOK_ARTICLE_DETAIL);
			}

			@Override
			public void onLookAllComment(Article article, int position) {
				// 展示全部评论
				boolean moreComment = article.isMoreComment();
				if (moreComment) {
					moreComment = false;
				} else {
					moreComment = true;
				}
				article.setMoreComment(moreComment);
				articleAdapter.notifyDataSetChanged();

			}
		});
		articleAdapter.setAddReplyListener(new AddArticleReplyListener() {
			@Override
			public void onReply(View view, Article article, int articlePosition, CommentReply comment, int commentPosition) {
				currentArticle = article;
				currentCommentPosition = commentPosition;
				String creator = comment.getCreator();
				if (user.getNorribexID().equals(creator)) {// 删除评论或回复
					popDeleteAndCopyDialog(comment);
				} else {
					// 回复评论
					currentComment = comment;
					String nickname = comment.getCreatorNickName();
					et_message.setHint("回复" + nickname + "：");
					messageType = 0;
					onResizeListener.onSetPosition(view, comment);
				}
			}

			@Override
			public void onLongPress(View v, Article article, int viewPosition, CommentReply comment, int commentPosition) {
				currentArticle = article;
				// 长按评论或回复时，文章创建者或评论创建者可删除，其他人只能复制
				String creator = article.getCreator();
				if (user.getNorribexID().equals(creator)) {// 文章创建者
					popDeleteAndCopyDialog(comment);
				} else {
					String commentCreator = comment.getCreator();
					if (user.getNorribexID().equals(commentCreator)) {
						popDeleteAndCopyDialog(comment);
					} else {
						popCopyDialog(comment);
					}
				}
			}
		});
		// onCreateView can run again for the same fragment instance, so an earlier receiver is
		// unregistered before a new one replaces it, avoiding a double registration.
		if (friendCircleBR != null) {
			context.unregisterReceiver(friendCircleBR);
		}
		// Listens for article delete and update actions; it receives the list through
		// setArticlesList after each load.
		friendCircleBR = new FriendCircleBR(articleAdapter);
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.delete.article");
		filter.addAction("intent.action.update.article");
		context.registerReceiver(friendCircleBR, filter);

		if (updateArticleDataReceiver != null) {
			context.unregisterReceiver(updateArticleDataReceiver);
		}
		updateArticleDataReceiver = new UpdateArticleDataReceiver();
		// An update-data broadcast makes the list reload from page 1.
		updateArticleDataReceiver.setBlackListArticleListener(new BlackListArticleListener() {

			@Override
			public void reGetData() {
				getFirstData();
			}
		});
		IntentFilter dataFilter = new IntentFilter("intent.action.update_article_data");

		context.registerReceiver(updateArticleDataReceiver, dataFilter);
		initHeadView();
		initMessageLayout();

		getFirstData();
	}

	/**
	 * Builds the list header, positions the one-time kind hint under it, and drives the go-to-top
	 * button from the scroll offset.
	 */
	private void initHeadView() {
		View hallTopView = LayoutInflater.from(context).inflate(R.layout.shanyuan_hall_top, null);
		// The header is added before setAdapter, which ListView on older platform versions
		// requires.
		lv_comment.addHeaderView(hallTopView);
		lv_comment.setAdapter(articleAdapter);

		LinearLayout ll_search_view = (LinearLayout) hallTopView.findViewById(R.id.ll_search_view);
		LinearLayout ll_choose_article_kind = (LinearLayout) hallTopView.findViewById(R.id.ll_choose_article_kind);
		iv_choose_artilce_kind_hint = (ImageView) rootView.findViewById(R.id.iv_choose_artilce_kind_hint);
		// Tapping the hint hides it and stores false, so it stays hidden in later sessions.
		iv_choose_artilce_kind_hint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_choose_artilce_kind_hint.setVisibility(View.GONE);
				Editor edit = shared.edit();
				edit.putBoolean("isHintChooseArticleKind", false);
				edit.commit();
			}
		});
		tv_article_datetype = (TextView) hallTopView.findViewById(R.id.tv_article_datetype);
		iv_divide_line = (ImageView) hallTopView.findViewById(R.id.iv_divide_line);

		RecyclerView rv = (RecyclerView) hallTopView.findViewById(R.id.rv_recommend_friend_hall);

		View viewItems = LayoutInflater.from(context).inflate(R.layout.recommend_friend_items, null);
		// measure(0, 0) passes UNSPECIFIED specs, giving the item's natural height, which then
		// fixes the RecyclerView at exactly one row high.
		viewItems.measure(0, 0);
		int itemsHeight = viewItems.getMeasuredHeight();
		LayoutParams rvLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemsHeight);
		rv.setLayoutParams(rvLp);
		MyLinearLayoutManager llManager = new MyLinearLayoutManager(context);
		llManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rv.setLayoutManager(llManager);
		rv.setHasFixedSize(true);

		recommendAdapter = new RecommendFriendAdapter(context);
		rv.setAdapter(recommendAdapter);
		recommendAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {

				// The bounds check skips clicks whose position does not map to a loaded friend,
				// such as after the list has been cleared.
				if ((position >= 0) && (position < recommenFriendAll.size())) {
					Friend friend = recommenFriendAll.get(position);
					String norribexID = friend.norribexID;
					GotoUtils.gotoPersonMainPage(context, norribexID);
				}
			}
		});

		// 打开查询界面
		ll_search_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, QueryActivity.class);
				startActivity(intent);
			}
		});

		ll_choose_article_kind.setOnClickListener(new OnClickListener() {
			/** 选择善言类型 */
			@Override
			public void onClick(View v) {
				if (isHintChooseArticleKind) {
					iv_choose_artilce_kind_hint.setVisibility(View.GONE);
					Editor edit = shared.edit();
					edit.putBoolean("isHintChooseArticleKind", false);
					edit.commit();
				}

				// The sheet receives the kind list and the current kind; its callback reports the
				// chosen row.
				new ActionSheetDialog(context).builder().addSheetItem(kindAl, dataType, new OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {

						// which is 1-based here, so which = 1 selects kindAl.get(0), the first
						// kind.
						ArticleKind articleKind = kindAl.get(which - 1);
						dataType = articleKind.kindType;
						tv_article_datetype.setText(articleKind.kindName);
						Editor edit = shared.edit();
						edit.putInt("article_dateType", dataType);
						edit.commit();
						// Saves the chosen kind for the next session, updates the host's title and
						// reloads from page 1.
						context.setFirstPageTitle(articleKind.kindName);
						getFirstData();
					}
				}).show();
			}
		});
		tv_article_datetype.setText(currentKindName);
		// 第一次进入时提示可以选择善言类型
		isHintChooseArticleKind = shared.getBoolean("isHintChooseArticleKind", true);
		if (isHintChooseArticleKind) { // 首次进入显示，一次之后就不再显示
			iv_choose_artilce_kind_hint.setVisibility(View.VISIBLE);
		} else {
			iv_choose_artilce_kind_hint.setVisibility(View.GONE);
		}
		// The hint sits 12dp above the bottom edge of the header; the header is measured with
		// UNSPECIFIED specs because it is not laid out yet.
		hallTopView.measure(0, 0);
		final int measuredHeight = hallTopView.getMeasuredHeight();
		iv_choose_artilce_kind_hint.measure(0, 0);
		final int dip12 = ScreenUtil.dip2px(context, 12);
		final int marginRight = ScreenUtil.dip2px(context, 10);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.topMargin = measuredHeight - dip12;
		lp.rightMargin = marginRight;
		iv_choose_artilce_kind_hint.setLayoutParams(lp);
		ll_goto_top = context.ll_goto_top;
		lv_comment.setOnScrollListener(new OnScrollYListener(lv_comment) {

			@Override
			protected void onScrollY(int scrolledY) {
				// At the top of the list, scrolledY is 0 while the layout is being pulled down, so
				// the negative pull distance is used and the hint follows the header downward.
				float pullDownY = refresh_view.pullDownY;
				if (scrolledY == 0) {
					scrolledY = (int) -pullDownY;
				}
				if (isHintChooseArticleKind) {
					// For example, a header 300px high, 36px for 12dp and a scroll of 100px give a
					// top margin of 164px, keeping the hint pinned to the header as it scrolls.
					final int topMargin = measuredHeight - dip12 - scrolledY;
					final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					lp.topMargin = topMargin;
					lp.rightMargin = marginRight;
					// The new params are applied through post, so the change runs after the
					// current scroll callback.
					iv_choose_artilce_kind_hint.post(new Runnable() {

						@Override
						public void run() {
							iv_choose_artilce_kind_hint.setLayoutParams(lp);
						}
					});

				}

				// Only while the host shows page 0 is the go-to-top button toggled: it appears
				// once the scroll reaches the header height and hides again above that.
				if (context != null) {
					int currentPage = context.currentPage;
					if (currentPage == 0) {
						int visibility = ll_goto_top.getVisibility();
						if (scrolledY >= measuredHeight) {
							if (visibility == View.GONE) {
								ll_goto_top.setVisibility(View.VISIBLE);
							}
						} else {
							if (visibility == View.VISIBLE) {
								ll_goto_top.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		});
		ll_goto_top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackToTop();
			}
		});
	}

	/**
	 * Binds the host activity's comment bar to this list: the send button, resize tracking that
	 * positions the input, and closing the keyboard when the list is touched.
	 */
	private void initMessageLayout() {
		ResizeRelativeLayout rrl = context.getRrl();
		rl_message = context.getRl_message();
		tv_send_message = context.getTv_send_message();
		et_message = context.getEt_message();
		tv_send_message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击发送评论或回复
				onsendMessage();
			}
		});
		// Shared by the resize layout, the adapter's position callback and onReply, so all of them
		// position the input the same way.
		onResizeListener = new ContainerOnResizeListener(context, rl_message, lv_comment, et_message);
		articleAdapter.setOnSetPositionListener(new OnSetPositionListener() {

			@Override
			public void onSetPosition(View view, Object object) {
				onResizeListener.onSetPosition(view, object);
			}
		});
		rrl.setOnResizeListener(onResizeListener);
		// Any touch on the list while the bar is visible closes the keyboard.
		lv_comment.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int visibility = rl_message.getVisibility();
				if (visibility == View.VISIBLE) {
					CommomUtils.closeKeyboard(context, rl_message, et_message);
				}
				// Returning false leaves the touch unconsumed, so the list still scrolls and
				// handles clicks.
				return false;
			}
		});
		articleAdapter.setEt_message(et_message);
		articleAdapter.setRl_message(rl_message);
	}

	/**
	 * Rejects empty input and sends nothing when there is no network; otherwise closes the
	 * keyboard and posts the comment or reply described by the current target fields.
	 */
	private void onsendMessage() {
		if (TextUtils.isEmpty(ToastUtils.getText(et_message))) {
			ToastUtils.showShot(context, "输入内容不能为空");
		} else {
			final String content = ToastUtils.getText(et_message);

			if (!ConnUtils.isHasNet(context)) // 无网络
			{
				ToastUtils.showShotNoInet(context);
			} else {

				CommomUtils.closeKeyboard(context, rl_message, et_message);
				// The "0" argument is also sent as the third argument to addArticlePraise below.
				final AddUserArticle addUserArticle = MyUtils.createAddUserArticle(messageType, currentArticle, currentComment, "0", content);
				// The target fields are copied into finals so that a new tap before the server
				// answers cannot redirect the success handling to another article or comment.
				final int sentType = messageType;
				final Article sentArticle = currentArticle;
				final CommentReply sentComment = currentComment;
				final int sentPosition = currentCommentPosition;
				MsgConn.optionUserArticle(context, addUserArticle, new OptionArticleListener() {

					@Override
					public void onSuccess(int result, String createDate) {
						String userArticleID = String.valueOf(result);
						optionUserArticleSuccess(addUserArticle, userArticleID, sentType, sentArticle, sentComment, sentPosition);
					}

					@Override
					public void onGetResult(JSONObject response) {}

					@Override
					public void onFails(int result) {}
				});
			}
		}
	}

	/**
	 * The parameters shadow the fields of the same name, so the update uses the targets captured
	 * when the message was sent. Comments (type 1) are appended and bump the count; replies (type
	 * 0) are inserted after their parent.
	 */
	private void optionUserArticleSuccess(final AddUserArticle addUserArticle, String userArticleID, int messageType, Article currentArticle, CommentReply currentComment, int currentCommentPosition) {

		String content = addUserArticle.content;
		String parentID = addUserArticle.parentID;
		String commentedNorribexID = addUserArticle.commentedNorribexID;

		// 在评论或回复数据库的时候，要进行重新设置
		if (messageType == 1) {
			// Runs before the new comment is added.
			ArticleUtils.deleteArticleEntiy(context, currentArticle);
			ArrayList<CommentReply> commList = currentArticle.getCommList();

			// 更新评论数
			int commentQty = currentArticle.getCommentQty();
			// Pre-increment stores the new count, e.g. 4 becomes 5.
			currentArticle.setCommentQty(++commentQty);

			String nickName = currentArticle.getNickName(); // 文章创建者的昵称
			String mineNickName = user.getNickName(); // 本人的昵称
			String norribexID = user.getNorribexID();
			if (StringUtils.isNull(mineNickName)) { // 如果本人的昵称为空，则用huaienID代替
				mineNickName = norribexID;
			}

			// When the user has no nickname, their norribexID is used as the display name.
			CommentReply commentReply = new CommentReply(userArticleID, messageType, norribexID, mineNickName, content, parentID, commentedNorribexID, nickName, "");
			commList.add(commentReply);
			articleAdapter.setData(articlesList);
		} else if (messageType == 0) {// 评论的回复
			// Runs before the reply is inserted.
			ArticleUtils.deleteArticleEntiy(context, currentComment);

			ArrayList<CommentReply> commList = currentArticle.getCommList();
			String nickName = user.getNickName(); // 本人的昵称
			String norribexID = user.getNorribexID();
			if (StringUtils.isNull(nickName)) { // 如果本人的昵称为空，则用huaienID代替
				nickName = norribexID;
			}
			CommentReply commentReply = new CommentReply(userArticleID, messageType, norribexID, nickName, content, parentID, commentedNorribexID, currentComment.getCreatorNickName(), "");
			// Inserting at the parent's index + 1 places the reply directly under its comment; a
			// parent at index 2 puts the reply at 3.
			commList.add(currentCommentPosition + 1, commentReply);
			articleAdapter.setData(articlesList);
		}

	}

	/**
	 * Sheet for comments the user may delete; the copy option is the same as in popCopyDialog.
	 */
	private void popDeleteAndCopyDialog(final CommentReply commentReply) {
		new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(true)
				.addSheetItem("删除", SheetItemColor.Blue, new OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						deleteComment(commentReply);
					}
				}).addSheetItem("复制", SheetItemColor.Blue, new OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						String content = commentReply.getContent();
						CommomUtils.setCopyText(context, content);

					}
				}).show();
	}

	/**
	 * Copy-only sheet for comments the user did not write on someone else's article.
	 */
	private void popCopyDialog(final CommentReply commentReply) {

		new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(true).addSheetItem("复制", SheetItemColor.Blue, new OnSheetItemClickListener() {

			@Override
			public void onClick(int which) {
				String content = commentReply.getContent();
				CommomUtils.setCopyText(context, content);

			}
		}).show();
	}

	/**
	 * Praises an article; the local count and state change only after the server reports success,
	 * and nothing is shown on failure.
	 */
	private void addUserArticlePraise(final Article article) {

		// 点赞
		if (!ConnUtils.isHasNet(context)) // 无网络
		{
			ToastUtils.showShotNoInet(context);
		} else {

			MsgConn.addArticlePraise(context, article, "0", new GetResultListener() {

				@Override
				public void onSuccess(int result) {
					// The count is incremented locally rather than reloaded, e.g. 7 becomes 8.
					int praiseQty = article.getPraiseQty();
					article.setPraiseQty(praiseQty + 1);
					article.setIfPraise(true);
					articleAdapter.setData(articlesList);
					// Passes the changed article to FriendCircleBR.sendUpdateBroadcast.
					FriendCircleBR.sendUpdateBroadcast(context, article);
				}

				@Override
				public void onGetResult(JSONObject response) {}

				@Override
				public void onFails(int result) {}
			});
		}
	}

	/**
	 * Asks the server to delete a comment or reply, then removes it from currentArticle's list; a
	 * deleted comment also takes its replies with it.
	 */
	private void deleteComment(final CommentReply commentReply) {
		if (!ConnUtils.isHasNet(context)) // 无网络
		{
			ToastUtils.showShotNoInet(context);
		} else {

			final int articleType = commentReply.getArticleType();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userArticleID", commentReply.getUserArticleID());
			// The type is sent with a leading zero, so articleType 1 is sent as "01" and 0 as
			// "00".
			map.put("articleType", "0" + articleType);
			map.put("optor", user.getNorribexID());
			String json = JsonUtils.getJson(map);
			String methodName = "msgdelUserArticle.do";
			String targetUrl = JsonUtils.getMsgUrl(methodName, json);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(targetUrl, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						// Result 0 deletes locally, -1 and -2 show their own messages, and any
						// other value does nothing.
						int result = response.getInt("result");

						/** 返回值（ 0：成功,-1：删除失败，-2：没有删除权限 ） */
						if (result == 0) {
							ToastUtils.showShot(context, "删除成功");
							// The removal uses currentArticle as it is when the response arrives.
							ArrayList<CommentReply> commList = currentArticle.getCommList();
							if (articleType == 1) { // 删除评论时对应的回复也一起删除
								deleteCommentReply(commentReply);
							} else if (articleType == 0) {
								commList.remove(commentReply);
							}
							articleAdapter.notifyDataSetChanged();

						} else if (result == -1) {
							ToastUtils.showShot(context, "操作失败");
						} else if (result == -2) {
							ToastUtils.showShot(context, "无权限删除");
						}
					} catch (Exception e) {
						System.out.println("删除善言、评论或回复出错：" + e.getMessage());
					}
					// Parse errors are only printed, and no toast is shown for them.
					super.onSuccess(statusCode, headers, response);
				}
			});
		}
	}

	/**
	 * 删除评论后对应的回复也应该一起删除
	 * 
	 * @param commentReply
	 */
	private void deleteCommentReply(CommentReply commentReply) {
		// Removes the comment itself (type 1, same ID) and every reply (type 0) whose parentID is
		// that ID. For comment "12", entries with ID "12" or parentID "12" go.
		ArrayList<CommentReply> commList = currentArticle.getCommList();
		String userArticleID = commentReply.getUserArticleID();
		ArrayList<CommentReply> deleteComment = new ArrayList<CommentReply>();
		// Matches are collected first and removed afterward, so the indices stay valid during the
		// loop.
		for (int i = 0; i < commList.size(); i++) {
			CommentReply reply2 = commList.get(i);
			int articleType = reply2.getArticleType();
			String parentID = reply2.getParentID();
			String userArticleID2 = reply2.getUserArticleID();
			if (articleType == 1) {
				if (userArticleID.equals(userArticleID2)) {// 要删除的评论
					deleteComment.add(reply2);
				}
			}
			if (articleType == 0) {
				if (userArticleID.equals(parentID)) {// 要删除的回复
					deleteComment.add(reply2);
				}
			}
		}
		// removeAll drops every element equal to a collected one.
		commList.removeAll(deleteComment);
	}

	/**
	 * Resets paging and the list, requests page 1 and scrolls to the top; used for the first load,
	 * kind changes, pull-to-refresh and reload broadcasts.
	 */
	private void getFirstData() {
		pageIndex = 1;
		articlesList.clear();
		getDataAll(false);
		lv_comment.setSelection(0);
	}

	/**
	 * Requests page pageIndex of kind dataType and appends the result to articlesList; isLoadMore
	 * tells whether the load-more footer must be closed afterward.
	 */
	private void getDataAll(final boolean isLoadMore) {
		if ((context != null) && !context.isFinishing()) {

			// Without a user, this call only loads one and sends no request; the next call then
			// makes the request.
			if (user == null) {
				user = MyUtils.getUser(context);
			} else {
				// A new progress dialog is shown for each request and dismissed in both success
				// and failure paths.
				loadProgressDialog = new LoadProgressDialog(context);
				loadProgressDialog.show();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("secretKey", user.getSecretKey());
				map.put("loginNorribexID", user.getNorribexID());
				// pageIndex is 1-based; onLoadMore increments it before calling here.
				map.put("pageIndex", String.valueOf(pageIndex));
				map.put("dataType", String.valueOf(dataType));

				String json = JsonUtils.getJson(map);
				String methodName = "ptxQueryUserArticleList.do";
				String targetUrl = JsonUtils.getPtxUrl(methodName, json);
				AsyncHttpClient client = new AsyncHttpClient();
				// The cookie is saved only for kind 0.
				if (dataType == 0) {
					CookieUtils.saveCookie(context, client); // 保存Cookie
				}

				client.get(targetUrl, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						if (loadProgressDialog != null) {
							loadProgressDialog.dismiss();
						}
						try {
							int result = response.getInt("result");
							if (result == 0) {

								JSONArray data = response.getJSONArray("data");

								// An empty page 1 shows an empty list; an empty later page shows
								// 没有更多啦 (no more).
								if (data.length() == 0) {
									if (pageIndex == 1) {
										articleAdapter.setData(articlesList);
										friendCircleBR.setArticlesList(articlesList);
									} else {
										ToastUtils.showShot(context, "没有更多啦");
									}
									if (isLoadMore) {
										refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
									}
									return;
								}

								// New articles are appended, so earlier pages stay and the adapter
								// receives the whole list.
								ArrayList<Article> articleAll = AnalysisUtils.getArticleAll(data);

								articlesList.addAll(articleAll);
								articleAdapter.setData(articlesList);
								friendCircleBR.setArticlesList(articlesList);
								if (isLoadMore) {
									refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
								}
							}
						} catch (Exception e) {
							System.out.println("获取大厅善言列表出错：" + e.getMessage());
							// A parse error is treated like a network failure.
							onListLoadFailed(isLoadMore);
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						// Both failure overloads are handled, whether or not the error body is
						// JSON.
						onListLoadFailed(isLoadMore);
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						onListLoadFailed(isLoadMore);
						super.onFailure(statusCode, headers, responseString, throwable);
					}
				});
			}
		}
	}

	/**
	 * Dismisses the dialog, closes the load-more footer, and shows 操作失败 (operation failed).
	 */
	private void onListLoadFailed(boolean isLoadMore) {
		if (loadProgressDialog != null) {
			loadProgressDialog.dismiss();
		}
		if (isLoadMore) {
			refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		}
		ToastUtils.showShot(context, "操作失败");
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Fires after a 500ms delay; the refresh header is closed right after the page-1
				// request starts, not when the response arrives.
				getFirstData();
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The page index is incremented before the request, so the first load-more asks
				// for page 2.
				pageIndex++;
				getDataAll(true);
			}
		}.sendEmptyMessageDelayed(0, 10);
	}

	/** 滚动至顶部 */
	public void setBackToTop() {
		// Setting selection 0 jumps to the header row.
		if (lv_comment != null) {
			lv_comment.setSelection(0);
		}
	}

	/** 获取系统推荐的未关注的用户的数据 */
	private void getRecommendFriendList() {
		// Nothing is requested when no user is loaded yet.
		if (user != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("secretKey", user.getSecretKey());
			map.put("norribexID", user.getNorribexID());
			String json = JsonUtils.getJson(map);
			String methodName = "ptxQueryNotAddFriendList.do";
			String targetUrl = JsonUtils.getPtxUrl(methodName, json);
			// The request runs through ToastUtils.startThread, and the JSON comes back through the
			// listener set below.
			ConnectionSend conn = new ConnectionSend(targetUrl);
			ToastUtils.startThread(context, conn);
			conn.setOnjsonListener(new OnjsonListener() {

				@Override
				public void onReturnJson(JSONObject jsonObject) {
					try {
						int result = jsonObject.getInt("result");
						if (result == 0) {
							JSONArray data = jsonObject.getJSONArray("data");
							recommenFriendAll.clear();
							analysisNoAttentionFriends(data);
							// The parsed list goes to the adapter through handler, on the
							// handler's thread.
							handler.post(new Runnable() {

								@Override
								public void run() {
									recommendAdapter.setData(recommenFriendAll);
								}
							});
						}
					} catch (Exception e) {
						System.out.println("获取系统推荐的未关注的用户出错：" + e.getMessage());
					}

				}
			});
		}
	}

	/**
	 * 解析推荐的未关注的用户
	 * 
	 * @param data
	 */
	private void analysisNoAttentionFriends(JSONArray data) {
		// Stops at the first bad entry and keeps the friends already parsed; the exception is
		// swallowed.
		try {
			recommenFriendAll.clear();
			for (int i = 0; i < data.length(); i++) {
				JSONObject json = data.getJSONObject(i);
				String userLevel = json.getString("userLevel");
				String norribexID = json.getString("norribexID");
				String nickName = json.getString("nickName");
				String headImg = json.getString("headImg");
				int integralTotal = json.getInt("integralTotal");
				int level = 0;
				// An empty or null userLevel counts as level 0.
				if (!StringUtils.isNull(userLevel)) {
					level = Integer.parseInt(userLevel);
				}
				Friend friend = new Friend(norribexID, level, nickName, headImg);
				friend.integralTotal = integralTotal;
				recommenFriendAll.add(friend);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The recommended users are re-fetched each time the fragment resumes.
		getRecommendFriendList();
	}

	@Override
	public void onDestroy() {
		// Unregisters all three receivers registered in initBaseData and initView.
		super.onDestroy();
		if (friendCircleBR != null) {
			context.unregisterReceiver(friendCircleBR);
		}
		if (updateShareNum != null) {
			context.unregisterReceiver(updateShareNum);
		}

		if (updateArticleDataReceiver != null) {
			context.unregisterReceiver(updateArticleDataReceiver);
		}

		// Logs the runtime's total memory in megabytes, e.g. 50331648 bytes gives 48.0M.
		LogCat.print("onDestroy-->程序占用的内存:" + Runtime.getRuntime().totalMemory() / (1024 * 1024f) + "M");
		System.gc();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with RESULT_OK are handled.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100:

				try {
					// Request code 100 reloads page 1 only while kind 0 is shown.
					if (dataType == 0) { // 只有当前正在查看全部善言时才刷新界面
						pageIndex = 1;
						articlesList.clear();
						getDataAll(false);
						lv_comment.setSelection(0); // 滑动到第一行
					}
				} catch (Exception e) {
				}
				break;
			// Returning from the article detail screen always reloads from page 1.
			case RequestCode.LOOK_ARTICLE_DETAIL:
				getFirstData();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Raises one article's share count when a broadcast names the hall list and an index into
	 * articlesList.
	 */
	class UpdateShareNum extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action.update_article_share_num".equals(action)) {
				int dataType = intent.getIntExtra("dataType", -1);
				int position = intent.getIntExtra("position", -1);
				// Broadcasts for other lists, or with a missing or out-of-range position (default
				// -1), are ignored.
				if ((dataType == ShareParam.DataType.SHANYUAN_HALL) && (position >= 0) && (position < articlesList.size())) {
					Article article = articlesList.get(position);
					int shareQty = article.getShareQty();
					article.setShareQty(++shareQty);
					articleAdapter.notifyDataSetChanged();
				}
			}
		}

	}
}
