/*
 * Searches one community's articles by keyword and shows them in a pull-to-refresh list, page by
 * page. The search button resets to page 1 and clears the list before requesting, while load-more
 * asks for the next page using the text currently in the box. Both go through
 * ptxQueryUserArticleGroupByCondKey, which parses the JSON reply into Article objects, appends
 * them to the shared list and hands that list to the adapter. pageIndex is the shared cursor and
 * advances only when a page brings data. Tapping a row opens that article's details.
 */
package com.norribex.heart.activity.havelucky;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.adapter.QueryZhaoWenAdapter;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.StatusBarCompat;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 查询社区内关键字善言
 */
public class SearchComCenwinerActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener, View.OnClickListener {

	private Context context;
	private EditText et_search;
	private ImageView query;
	private PullableListView listview;
	private QueryZhaoWenAdapter adapterlist;
	/**
	 * Holds every article loaded since the last search, across pages; both adapter updates hand
	 * over this same list.
	 */
	private ArrayList<Article> list;
	private String groupID;
	private PullToRefreshLayout refresh_view;
	/**
	 * Next page to ask for: starts at 1, is reset by a new search and grows after each non-empty
	 * page, so after pages 1 and 2 load it is 3.
	 */
	private int pageIndex = 1;
	private LoadProgressDialog loadProgressDialog;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarPurpleColor(this);
		setContentView(R.layout.activity_search_com_cenwiner);
		context = this;
		initView();
	}

	public void onBack(View v) {
		finish();
	}

	private void initView() {
		list = new ArrayList<>();
		groupID = getIntent().getStringExtra("groupID");
		query = (ImageView) findViewById(R.id.query_cenwiner);
		query.setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search_cenwiner);
		listview = (PullableListView) findViewById(R.id.list_cenwiner);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view_cenwiner);
		refresh_view.setOnRefreshListener(this);
		adapterlist = new QueryZhaoWenAdapter(SearchComCenwinerActivity.this);
		listview.setAdapter(adapterlist);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Positions outside the list are ignored instead of indexing past it.
				if (list != null && position >= 0 && position < list.size()) {
					Article cenwiner = list.get(position);
					cenwiner.setGroupID(groupID);
					GotoUtils.gotoComArtDetails(context, cenwiner, false);
				}

			}
		});
	}

	private void ptxQueryUserArticleGroupByCondKey() {
		// The keyword is read at request time, so load-more uses whatever is in the box then, not
		// necessarily the text of the original search.
		final String keyword = et_search.getText().toString().trim();
		loadProgressDialog = new LoadProgressDialog(context);
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("groupID", groupID);
		hashMap.put("keyword", keyword);
		hashMap.put("secretKey", user.getSecretKey());
		hashMap.put("pageIndex", "" + pageIndex);
		String json = JsonUtils.getJson(hashMap);
		String callBackName = "ptxQueryUserArticleGroupByCondKey.do";
		String url = JsonUtils.getPtxUrl(callBackName, json);
		ConnectionSend cs = new ConnectionSend(url);
		ToastUtils.startThread(context, cs, loadProgressDialog);
		cs.setOnjsonListener(new ConnectionSend.OnjsonListener() {

			@Override
			public void onReturnJson(JSONObject json) {
				// The dialog created for this request is closed first, whatever the reply holds.
				loadProgressDialog.dismiss();
				try {
					int result = json.getInt("result");
					// "data" is read before "result" is checked, so a reply without it ends in the
					// catch with only a printed message.
					JSONArray data = json.getJSONArray("data");
					// An empty page after the first shows a no-more toast, and an empty first page
					// shows nothing; since only a non-empty page moves pageIndex forward,
					// load-more keeps asking for the same page until it has data.
					if (data.length() == 0) {
						if (pageIndex != 1) {// 不是首页请求
							ToastUtils.handle(context, handler, "没有更多啦");
						}
					} else {
						pageIndex++;
					}
					if (result == 0) {
						if (data.length() != 0) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject object = data.getJSONObject(i);
								int creator = object.getInt("creator");
								int integralTotal = object
										.getInt("integralTotal");
								String nickName = object.getString("nickName");
								String levelAndDesignation = object
										.getString("levelAndDesignation");
								// The first piece of the "|"-separated levelAndDesignation becomes
								// the numeric level, so "5|name" gives level 5.
								String[] level = levelAndDesignation.split("\\|");
								String headImg = object.getString("headImg");
								String content = object.getString("content");
								String createDate = object
										.getString("createDate");
								String userAticleID = object
										.getString("userAticleID");
								String title = object.getString("title");
								Article info = new Article();
								info.integralTotal = integralTotal;
								info.setUserArticleID(userAticleID);
								info.setCreator(creator + "");
								info.setLevel(Integer.parseInt(level[0]));
								info.setHeadImg(headImg);
								info.setContent(content);
								info.setCreateDate(createDate);
								info.setTitle(title);
								info.setNickName(nickName);
								info.setGroupID(groupID);
								list.add(info);
							}
							// The adapter update is posted through handler, which was created with
							// the activity on its main thread, rather than run inside the reply
							// callback.
							handler.post(new Runnable() {

								@Override
								public void run() {
									adapterlist.setListView(list);
								}
							});

						} else {
							if (result == -9) {
								ToastUtils
										.handle(context, handler, "没有数据");
							}
						}
					}
				} catch (JSONException e) {
					System.out.println("(社区内)按条件搜索包含关键字的善言出错 ="
							+ e.getMessage());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_cenwiner:
			// A new search starts from page 1 with an empty list, and the adapter is cleared at
			// once so old results disappear before the reply arrives.
			pageIndex = 1;
			list.clear();
			adapterlist.setListView(list);
			ptxQueryUserArticleGroupByCondKey();
			break;

		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载更多操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ptxQueryUserArticleGroupByCondKey();
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}
}
