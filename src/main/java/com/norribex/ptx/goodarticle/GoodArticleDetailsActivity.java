/*
 * Shows one recommended article in a screen built around a WebView. It takes the article ID from
 * the launching intent and restores the current user's list of praised IDs from preferences. It
 * then fetches the article's details over HTTP, copies them into a GoodArticle and lets initData
 * fill the views and load the content URL. Praising, commenting and share broadcasts change the
 * cached counts and the labels in place. onDestroy unregisters the share receiver and destroys the
 * WebView.
 */
package com.norribex.ptx.goodarticle;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseNormalActivity;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.MyHttpClient;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ShareUtils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.ArrayUtils;
import com.norribex.ptx.utils.MyImageUtils;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.view.MyWebView;
import com.norribex.ptx.view.MyWebView.OnReceiveTitleError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好文详情
 */
public class GoodArticleDetailsActivity extends BaseNormalActivity
{
	private Context context = this;
	/** 好文id */
	private String articleID;

	private TextView tv_title;
	/** 好文推荐者类型 */
	private TextView tv_recommend_type;
	/** 好文推荐者名称 */
	private TextView tv_recommend_name;
	/** 阅读量 */
	private TextView tv_read_count;
	/** 发表日期 */
	private TextView tv_publishtime;
	/** 分享次数 */
	private TextView tv_share_count;
	/** 点赞次数 */
	private TextView tv_praise_count;
	/** 评论次数 */
	private TextView tv_comment_count;
	/** 点赞 */
	private ImageView iv_praise;
	/** 好文内容区 */
	private MyWebView wv;
	/** 推荐者logo */
	private CircleImageView iv_recommender_logo;
	private DisplayImageOptions options;
	private TextView tv_load_fail;
	/** 好文对象 */
	private GoodArticle article;
	private UpdateShareNum updateShareNum;

	/** 评论 */
	private static final int COMMENT = 23;
	/** 缓存点赞过的文章id 分割 */
	private static final String REGUX = ",";

	/** 点赞过的文章id */
	private String praiseArticleIDs;
	/** 点赞请求进行中 */
	private boolean isPraising;
	/** 缓存点赞过的文章id的key */
	private String articleIDsKey = "praiseArticleIDs-";

	private SharedPreferences sp;
	private User user;

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_article_details);

		articleID = getIntent().getStringExtra("articleID");
		article = new GoodArticle(articleID);

		sp = new SharedConfig(context).GetConfig();
		user = MyUtils.getUser(this);
		// Praised IDs are kept per user, so the key becomes "praiseArticleIDs-" followed by that
		// user's norribexID. onCreate runs once per instance, so the suffix is appended only once.
		articleIDsKey += user.getNorribexID();
		praiseArticleIDs = sp.getString(articleIDsKey, null);
		System.out.println("praiseArticleIDs=" + praiseArticleIDs);
		if (!TextUtils.isEmpty(praiseArticleIDs))
		{
			// The stored value always ends with a separator, e.g. "12,34,". String.split drops
			// trailing empty strings, so this gives ["12","34"].
			String[] articleIDs = praiseArticleIDs.split(REGUX);
			if (article != null)
			{
				boolean isPraise = ArrayUtils.contains(articleIDs, article.articleID);
				article.isPraise = isPraise;
			}
		}

		updateShareNum = new UpdateShareNum();
		// The receiver lives from here until onDestroy, where it is unregistered. It bumps the
		// share count shown on this screen.
		IntentFilter filter = new IntentFilter("action.update_article_share_num");
		registerReceiver(updateShareNum, filter);

		tv_title = (TextView) findViewById(R.id.tv_title_detail);
		LinearLayout ll_recommend = (LinearLayout) findViewById(R.id.ll_recommend);
		iv_recommender_logo = (CircleImageView) findViewById(R.id.iv_recommender_logo);
		tv_recommend_type = (TextView) findViewById(R.id.tv_recommend_type);
		tv_recommend_name = (TextView) findViewById(R.id.tv_recommend_name);
		tv_read_count = (TextView) findViewById(R.id.tv_good_article_read_count_details);
		tv_publishtime = (TextView) findViewById(R.id.tv_good_article_publishtime_details);
		LinearLayout ll_share = (LinearLayout) findViewById(R.id.ll_share_good_article);
		LinearLayout ll_praise = (LinearLayout) findViewById(R.id.ll_praise_good_article);
		LinearLayout ll_comment = (LinearLayout) findViewById(R.id.ll_comment_good_article);
		tv_share_count = (TextView) findViewById(R.id.tv_share_count_good_article);
		tv_praise_count = (TextView) findViewById(R.id.tv_praise_count_good_article);
		tv_comment_count = (TextView) findViewById(R.id.tv_comment_count_good_article);
		tv_load_fail = (TextView) findViewById(R.id.tv_load_fail);

		iv_praise = (ImageView) findViewById(R.id.iv_praise_good_article);
		wv = (MyWebView) findViewById(R.id.wv_good_article);

		WebSettings settings = wv.getSettings();
		// 设置能够解析Javascript
		settings.setJavaScriptEnabled(true);

		// 扩大比例的缩放
		settings.setUseWideViewPort(true);
		// 自适应屏幕
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);

		// With no cache the article body is always fetched from the network, so a reload after an
		// error really retries.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		wv.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
				view.loadUrl(url);
				// 相应完成返回true
				return true;
			}

			// Any load error hides the page and turns tv_load_fail into a retry button. Its click
			// handler below reverses this and reloads.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				wv.setVisibility(View.GONE);
				tv_load_fail.setVisibility(View.VISIBLE);
				tv_load_fail.setText("加载失败，点击重新加载！");
			}
		});

		// A title error from MyWebView reuses the same failure view, but shows the received title
		// as the message.
		wv.setOnReceiveTitleError(new OnReceiveTitleError()
		{
			@Override
			public void onReceivedTitle(String title)
			{
				wv.setVisibility(View.GONE);
				tv_load_fail.setVisibility(View.VISIBLE);
				tv_load_fail.setText(title);
			}
		});

		ll_recommend.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Until getData succeeds, type keeps whatever GoodArticle(articleID) set. A value
				// that matches no case makes the click do nothing.
				switch (article.type)
				{
				case GoodArticle.RecommendType.PERSON:
					GotoUtils.gotoPersonMainPage(context, article.norribexID);
					break;

				case GoodArticle.RecommendType.WECHAT_OFFICIAL_ACCOUNTS:
					ToastUtils.showShot(context, R.string.on_wechat_search_official_accounts);
					break;

				case GoodArticle.RecommendType.WEBSITE:
					GotoUtils.openWebview(context, article.recommendSite, true);
					break;

				default:
					break;
				}
			}
		});

		ll_share.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (article != null)
				{
					ShareUtils su = new ShareUtils(context);
					String title = article.title;
					String titleUrl = "http://www.buidu.com/";
					String content = article.outline;
					// 分享内容最多取简介的前20个字
					String titleContent = "";
					// Example: a 25-character outline is cut to its first 20 characters, a
					// 12-character one is used whole, and an empty or null one gives "". Lengths
					// count UTF-16 units.
					if (!TextUtils.isEmpty(content))
					{
						if (content.length() > 0 && content.length() <= 20)
						{
							titleContent = content;
						}
						else if (content.length() > 20)
						{
							titleContent = content.substring(0, 20);
						}
					}
					String imageUrl = "http://img10.example/cp/app_logo.png";
					ShareParam sp = new ShareParam(title, titleUrl, titleContent, imageUrl);
					sp.setTaskCode("z07");
					sp.articleID = article.articleID;
					su.shareArticle(sp);
				}
			}
		});
		ll_praise.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				/* 点赞好文 */
				if (!article.isPraise && !isPraising)
				{
					// The praise is only sent when the article is not praised yet. The count, icon
					// and stored list change only in onSuccess, so a failed request leaves
					// everything as it was. The busy flag is set only when the request goes out
					// (uptArticleExtend sends nothing offline) and every answer clears it.
					isPraising = ConnUtils.isHasNet(context);
					ArticleConn.uptArticleExtend(context, articleID, ArticleConn.OptType.PRAISE, new GetResultListener()
					{
						@Override
						public void onSuccess(int result)
						{
							// Example of the list update: null becomes "12,", then praising
							// article 34 makes it "12,34,". Every ID is followed by the separator,
							// which onCreate's split relies on.
							article.isPraise = true;
							article.supportYes++;
							tv_praise_count.setText(String.valueOf(article.supportYes));
							iv_praise.setImageResource(R.drawable.good_article_has_praise);
							if (TextUtils.isEmpty(praiseArticleIDs))
							{
								if (!TextUtils.isEmpty(article.articleID))
								{
									praiseArticleIDs = article.articleID + REGUX;
								}
							}
							else
							{
								if (!TextUtils.isEmpty(article.articleID))
								{
									praiseArticleIDs += article.articleID + REGUX;
								}
							}
							// commit writes synchronously under the per-user key, so this article
							// shows as praised the next time the screen opens.
							SharedPreferences.Editor edit = sp.edit();
							edit.putString(articleIDsKey, praiseArticleIDs);
							edit.commit();
						}

						@Override
						public void onGetResult(JSONObject response)
						{
							isPraising = false;
						}

						@Override
						public void onFails(int result)
						{
						}
					});
				}
			}
		});

		/* 评论按钮 */
		ll_comment.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// If the intent carried no articleID, the comment screen is not opened. The
				// COMMENT request code routes its result to onActivityResult.
				if (articleID != null)
				{
					Intent intent = new Intent(context, GoodArticleCommentActivity.class);
					intent.putExtra("articleID", articleID);
					startActivityForResult(intent, COMMENT);
				}
			}
		});

		tv_load_fail.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Visibility is swapped back before reload so that a new error can hide the page
				// again.
				wv.setVisibility(View.VISIBLE);
				tv_load_fail.setVisibility(View.GONE);
				System.out.println("重新加载");
				wv.reload();
			}
		});

		// Runs last, so every view and listener exists before the response can call initData.
		getData();
	}

	/** 返回 */
	public void onBack(View v)
	{
		finish();
	}

	/** 获取好文详情 */
	private void getData()
	{
		// The request is the single pair {"articleID": id}, turned into JSON and passed with the
		// method name to JsonUtils.getPtxUrl.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("articleID", articleID);
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetGoodArticleByID.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		MyHttpClient client = new MyHttpClient(context);
		client.get(targetUrl, new MyHttpClient.JsonHttpResponse()
		{

			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject)
			{
				System.out.println("获取好文详情=" + jsonObject);
				try
				{
					// Only result 0 updates the screen; any other value leaves it unchanged. A
					// missing key makes getString or getInt throw, which skips every update and
					// lands in the catch below.
					int result = jsonObject.getInt("result");
					if (result == 0)
					{
						String isVideo = jsonObject.getString("isVideo");
						String title = jsonObject.getString("title");
						String articleIcon = jsonObject.getString("imageUrl");
						String publishDate = jsonObject.getString("createDate");
						String headImg = jsonObject.getString("headImg");
						String nickname = jsonObject.getString("nickname");
						String userLevel = jsonObject.getString("userLevel");
						String sourceUrl = jsonObject.getString("sourceUrl");
						String contentUrl = jsonObject.getString("contentUrl");
						String presenter = jsonObject.getString("presenter");
						/* 好文简介 */
						String summary = jsonObject.getString("summary");
						/* 阅读量 */
						int readCount = jsonObject.getInt("clicks");
						/* 推荐者类型 */
						int type = jsonObject.getInt("presenterType");
						/* 点赞数 */
						int supportYes = jsonObject.getInt("supportYes");
						/* 评论数 */
						int comments = jsonObject.getInt("comments");
						/* 分享数 */
						int shareQty = jsonObject.getInt("shareQty");

						// Updating the existing object in place keeps the isPraise flag that
						// onCreate restored from preferences. The server does not send it.
						if (article == null)
						{
							article = new GoodArticle(articleID, title, articleIcon, readCount,
									publishDate);
						}
						else
						{
							article.title = title;
							article.articleIcon = articleIcon;
							article.readCount = readCount;
							article.setPublishDate(publishDate);
						}

						article.setVedio(isVideo);
						article.type = type;
						article.comments = comments;
						// The server's counts replace the local ones, so a praise made on an
						// earlier visit is already included here.
						article.supportYes = supportYes;
						article.shareQty = shareQty;
						article.recommendLogo = headImg;
						article.contentUrl = contentUrl;
						article.outline = summary;

						// A type matching no case leaves recommendName and recommendSite unset.
						switch (type)
						{
						/* 个人 */
						case GoodArticle.RecommendType.PERSON:
							// A blank or whitespace-only nickname falls back to the presenter
							// value, which is also stored as the person's norribexID.
							if (TextUtils.isEmpty(nickname.trim()))
							{
								nickname = presenter;
							}
							article.recommendName = nickname;
							article.norribexID = presenter;
							try
							{
								// A non-numeric userLevel leaves article.level unchanged instead
								// of failing the whole response.
								int level = Integer.parseInt(userLevel);
								article.level = level;
							}
							catch (Exception e)
							{
							}
							break;
						/* 公众号 */
						case GoodArticle.RecommendType.WECHAT_OFFICIAL_ACCOUNTS:
							article.recommendName = presenter;
							break;

						/* 网站 */
						case GoodArticle.RecommendType.WEBSITE:
							article.recommendName = presenter;
							article.recommendSite = sourceUrl;
							break;
						}

						initData();
					}
				}
				catch (JSONException e)
				{
					System.out.println("获取好文详情出错：" + e.getMessage());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Example: 5 comments plus newAddCommentQty 2 shows 7. A missing extra adds 0.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			/** 评论 */
			case COMMENT:
				if (data != null)
				{
					int newAddCommentQty = data.getIntExtra("newAddCommentQty", 0);
					article.comments += newAddCommentQty;
					tv_comment_count.setText(String.valueOf(article.comments));
				}
				break;
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only non-null once onCreate has registered it, so the unregister call is paired with
		// that registration.
		if (updateShareNum != null)
		{
			unregisterReceiver(updateShareNum);
		}
		if (wv != null)
		{
			// Loading is stopped, the WebView destroyed and the reference dropped, so later
			// callbacks cannot reach the destroyed page through this field.
			wv.stopLoading();
			wv.destroy();
			wv = null;
		}
	}

	/**
	 * Copies the fields of article into the views, picks the recommender label and avatar by type,
	 * and then loads the article body.
	 */
	private void initData()
	{
		if (article != null)
		{
			/** 好文标题 */
			tv_title.setText(article.title);

			switch (article.type)
			{
			/** 个人 */
			case GoodArticle.RecommendType.PERSON:
				tv_recommend_type.setText(R.string.recommend_person);
				iv_recommender_logo.setVisibility(View.VISIBLE);
				if (options == null)
				{
					options = MyImageUtils.getHeadImageOptions();
				}
				ImageLoader.getInstance()
						.displayImage(article.recommendLogo, iv_recommender_logo, options);
				iv_recommender_logo.setLevel(article.level);
				break;

			/** 公众号 */
			case GoodArticle.RecommendType.WECHAT_OFFICIAL_ACCOUNTS:
				tv_recommend_type.setText(R.string.recommend_official_accounts);
				iv_recommender_logo.setVisibility(View.GONE);

				break;

			/** 网站 */
			case GoodArticle.RecommendType.WEBSITE:
				tv_recommend_type.setText(R.string.recommend_website);
				iv_recommender_logo.setVisibility(View.GONE);
				break;
			}
			/** 推荐者名称 */
			tv_recommend_name.setText(article.recommendName);
			/** 阅读量 */
			String readCount = String.format(getString(R.string.good_article_read_count),
					article.readCount);
			tv_read_count.setText(readCount);
			/** 发表日期 */
			tv_publishtime.setText(article.publishDate);

			/** 分享次数 */
			if (article.shareQty > 0)
			{
				tv_share_count.setText(String.valueOf(article.shareQty));
			}
			else
			{
				tv_share_count.setText("");
			}
			/** 点赞次数 */
			if (article.supportYes > 0)
			{
				tv_praise_count.setText(String.valueOf(article.supportYes));
			}
			else
			{
				tv_praise_count.setText("");
			}
			/** 评论次数 */
			if (article.comments > 0)
			{
				tv_comment_count.setText(String.valueOf(article.comments));
			}
			else
			{
				tv_comment_count.setText("");
			}
			/** 点赞标识 */
			int praiseID = R.drawable.good_article_no_praise;
			if (article.isPraise)
			{
				praiseID = R.drawable.good_article_has_praise;
			}
			iv_praise.setImageResource(praiseID);

			String contentUrl = article.contentUrl;
			// wv is null after onDestroy. A response that arrives after the screen is gone
			// therefore loads nothing, and a null contentUrl is skipped too.
			if (contentUrl != null && wv != null)
			{
				wv.setVisibility(View.VISIBLE);
				wv.loadUrl(contentUrl);
			}
		}
	}

	/** 更新文章分享数 */
	class UpdateShareNum extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("action.update_article_share_num".equals(action))
			{
				String articleID = intent.getStringExtra("articleID");
				// equals is called on this article's own ID, so a broadcast with no articleID
				// extra never matches.
				if (article != null && article.articleID != null && article.articleID.equals(articleID))
				{
					article.shareQty = article.shareQty + 1;
					tv_share_count.setText(String.valueOf(article.shareQty));
				}
			}
		}
	}
}
