/*
 * Lets the user search communities by numeric ID or by keyword. A grid of hot keywords shows until
 * a search runs, and then a paged result list replaces it. Every search goes through
 * ptxQueryGroupByKeyword, which appends each page to list and notFullList and moves pageIndex
 * forward only when a page has rows. The search button and the grid clear both lists and reset
 * pageIndex before calling it; load-more does not. conditionType is set by the condition picker
 * and sent with each query, and isShowFull picks which list the adapter shows and row clicks read.
 */
package com.norribex.heart.activity.havelucky;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.adapter.CommunitySearchAdapter;
import com.norribex.buddhaheart.adapter.MyCommunityFagementAdapter;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.ActionSheetDialog.OnSheetItemClickListener;
import com.norribex.buddhaheart.view.ActionSheetDialog.SheetItemColor;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullToRefreshLayout.OnRefreshListener;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.utils.StatusBarCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明: 搜索社区
 */
@SuppressLint("HandlerLeak")
public class SearchCommunityActivity extends BaseActivity implements
		OnRefreshListener, OnClickListener {

	private EditText input;
	private ImageView button_edit;
	private TextView search_hide;
	private LinearLayout choice;
	private TextView choice_text;
	private PullToRefreshLayout refresh_view;
	private PullableListView listView;
	private Context context;
	/**
	 * Every group loaded for the current search, across all pages fetched so far.
	 */
	private ArrayList<GroupInfo> list = new ArrayList<GroupInfo>();
	private ArrayList<GroupInfo> notFullList = new ArrayList<GroupInfo>();
	private MyCommunityFagementAdapter mListAdapter;
	private boolean isShowFull = true;

	/**
	 * Next page to request; it starts at 1 and goes up only after a reply that has rows.
	 */
	private int pageIndex = 1;
	/**
	 * Only passed to ToastUtils so the "no more" message can be posted.
	 */
	private Handler handler = new Handler();

	private GridView gridView;
	/**
	 * Hot keywords in server order; a grid position indexes straight into this list.
	 */
	private ArrayList<String> mGridList;
	private CommunitySearchAdapter mGridAdapter;
	private LinearLayout linear_list;
	private LinearLayout linear_grid;

	private int conditionType;// 按id传入1;按关键字2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarPurpleColor(this);
		setContentView(R.layout.activity_search_community);
		// Keyword mode is the default until the picker chooses ID.
		conditionType = 2;
		initView();
		// init must run here because it sets context, which the click listeners and the toast in
		// the query callback read.
		init();
	}

	private void initView() {
		linear_list = (LinearLayout) findViewById(R.id.linear_list);
		linear_grid = (LinearLayout) findViewById(R.id.linear_grid);
		input = (EditText) findViewById(R.id.search_community_input);
		button_edit = (ImageView) findViewById(R.id.button_edit);
		choice = (LinearLayout) findViewById(R.id.choice);
		search_hide = (TextView) findViewById(R.id.search_hide);
		choice_text = (TextView) findViewById(R.id.choice_text);
		button_edit.setOnClickListener(this);
		choice.setOnClickListener(this);
		search_hide.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.search_community_grid);
		mGridAdapter = new CommunitySearchAdapter(this);
		gridView.setAdapter(mGridAdapter);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view_search_list);
		refresh_view.setOnRefreshListener(this);
		listView = (PullableListView) findViewById(R.id.listView_search_list);
		// The pull-down indicator is turned off; onRefresh therefore only closes the layout's
		// refresh state.
		listView.setShowRefresh(false);
		mGridList = new ArrayList<String>();
		mListAdapter = new MyCommunityFagementAdapter(this);
		listView.setAdapter(mListAdapter);
		// Hot keywords are requested once while the views are built, and the grid fills in when
		// the reply arrives.
		msgGetHotKeyWord();

	}

	private void init() {
		context = this;
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String mItem = mGridList.get(arg2);
				input.setText(mItem);
				list.clear();
				notFullList.clear();
				// Tapping a hot keyword starts a fresh keyword search from page 1, like the search
				// button, and also records the term.
				pageIndex = 1;

				conditionType = 2;
				msgaddSearchKeyWord(mItem);
				ptxQueryGroupByKeyword(mItem);

			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				GroupInfo info;
				// The row index must be read from the same list the adapter is showing, which isShowFull
				// selects.
				if (isShowFull) {
					info = list.get(arg2);
				} else {
					info = notFullList.get(arg2);
				}
				// A group whose role type is none of 1, 2 or 9, and where the user is not a
				// consultant, opens the data page with only its ID. Any other group opens the
				// article page with the whole GroupInfo and isGetData set to true.
				if (info.getRoleType() != 1 && info.getRoleType() != 2
						&& info.getRoleType() != 9 && !info.isConsultant()) {
					Intent intent = new Intent(context,
							CommunityDataActivity.class);
					intent.putExtra("groupID", info.getGroupID());
					startActivity(intent);
				} else {
					String groupID = info.getGroupID();
					Intent intent = new Intent(context,
							CommunityArticleActivity.class);
					intent.putExtra("groupID", groupID);
					intent.putExtra("groupInfo", info);
					intent.putExtra("isGetData", true);
					startActivity(intent);
				}
			}
		});
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

				// Clearing the input in keyword mode brings back the hot keyword grid; in ID mode
				// the result list stays.
				if ("".equals(s.toString())
						&& ("按关键字".equals(choice_text.getText().toString()))) {
					display();
				}

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

	}

	/**
	 * Results are appended to list and notFullList, so a new search must clear both and reset pageIndex
	 * to 1 before calling this; load-more calls it without resetting.
	 */
	public void ptxQueryGroupByKeyword(String conditionValue) {
		// Switches to the result panel before the request goes out, so the list stays visible
		// during paging.
		hide();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("conditionValue", conditionValue);
		map.put("conditionType", conditionType + "");
		map.put("norribexID", user.getNorribexID());
		map.put("pageIndex", pageIndex + "");
		// The parameter map is encoded as JSON and turned into the request URL by JsonUtils, and
		// it is sent as a GET.
		String json = JsonUtils.getJson(map);
		String methodName = "ptxQueryGroupByKeyword.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject json) {

				try {
					// Only result 0 is handled; any other value leaves both lists and the adapter
					// as they were.
					int result = json.getInt("result");
					if (result == 0) {

						JSONArray data = json.getJSONArray("data");
						// An empty first page shows nothing extra. An empty later page shows
						// "没有更多啦" and keeps pageIndex, so the next load-more asks for the same
						// page again.
						if (data.length() == 0) {
							if (pageIndex != 1) {
								ToastUtils.handle(context, handler, "没有更多啦");
							}
						} else {

							// For example, a new search asks for page 1, and a non-empty reply
							// sets pageIndex to 2, which the next load-more sends.
							pageIndex++;
						}
						for (int i = 0; i < data.length(); i++) {
							JSONObject object = data.getJSONObject(i);
							String groupName = object.getString("groupName");
							String groupIntro = object.getString("groupIntro");
							String label = object.getString("groupLabel");
							String groupImgUrl = object
									.getString("groupImgUrl");
							String groudID = object.getString("groupID");
							int totalIntegral = object
									.getInt("totalIntegral");
							String grouplevel = object.getString("groupLevel");
							int maxmemberqty = object.getInt("maxmemberQty");
							int memberqty = object.getInt("memberQty");
							String type = object.getString("roleType");
							String Consultant = object
									.getString("isConsultant");
							boolean isConsultant = StringUtils
									.YToTrue(Consultant);
							// An empty roleType becomes 0. A row with role type 0 opens the data
							// page unless the group is marked as consultant.
							int roleType = "".equals(type) ? 0 : Integer
									.parseInt(type);

							GroupInfo info = new GroupInfo(groupName,
									groupIntro, label, groupImgUrl,
									totalIntegral, grouplevel, maxmemberqty,
									memberqty, groudID, roleType, isConsultant);
							list.add(info);
							// list keeps every group and notFullList only groups that are not full, so
							// the full-group toggle can switch between them without asking the
							// server again.
							if (maxmemberqty != memberqty) {
								notFullList.add(info);
							}
						}
						// 显示与点击时取用的列表保持一致
						mListAdapter.setList(isShowFull ? list : notFullList);
					}
				} catch (JSONException e) {
					// A missing or mistyped field stops the loop here. Rows parsed before it stay
					// in both lists, but setList is not called for this reply.
					System.out.println("依据社区ID或社区名称搜索社区出错："
							+ e.getMessage());
				}
				super.onSuccess(statusCode, headers, json);
			}

		});

	}

	/**
	 * Appends each keyWord from a result-0 reply to mGridList in order, then hands the whole list
	 * to the grid adapter.
	 */
	public void msgGetHotKeyWord() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("keyWordType", "1");
		String json = JsonUtils.getJson(map);
		String methodName = "msgGetHotKeyWord.do";
		String targetUrl = JsonUtils.getMsgUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject json) {

				try {
					int result = json.getInt("result");
					if (result == 0) {

						JSONArray data = json.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject object = data.getJSONObject(i);
							String keyWord = object.getString("keyWord");
							mGridList.add(keyWord);
						}
						mGridAdapter.setGridList(mGridList);
					}
				} catch (JSONException e) {
					System.out.println("获取热门搜索关键字出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, json);
			}

		});

	}

	/**
	 * Records the search term for this user with keyWordType 1. The reply is read only for its
	 * result field and otherwise ignored.
	 */
	public void msgaddSearchKeyWord(String keyWord) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("keyWordType", "1");
		map.put("keyWord", keyWord);
		map.put("norribexID", user.getNorribexID());
		String json = JsonUtils.getJson(map);
		String methodName = "msgaddSearchKeyWord.do";
		String targetUrl = JsonUtils.getMsgUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject json) {

				try {
					json.getInt("result");

				} catch (JSONException e) {
					System.out.println("获取热门搜索关键字出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, json);
			}

		});

	}

	/**
	 * Takes a View so it can act as a click handler, and just closes the screen.
	 */
	public void OnBack(View v) {
		this.finish();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choice:// 选择搜索条件
			popDialog();
			break;
		case R.id.button_edit:// 搜索
			// The search button always starts from page 1 with empty lists. Only keyword mode
			// records the term, and an empty input is still sent as the search value.
			pageIndex = 1;
			list.clear();
			notFullList.clear();
			String str = input.getText().toString().trim();
			if (conditionType == 2) {
				msgaddSearchKeyWord(str);
			}
			ptxQueryGroupByKeyword(str);
			break;
		case R.id.search_hide:// 显示和隐藏满员状态社区操作
			// isShowFull true means every group is shown; false hides the full ones.
			if (isShowFull) {
				search_hide.setText("显示满员");
				// Only swaps which loaded list the adapter shows, with no request. The label names
				// what the next tap will do.
				mListAdapter.setList(notFullList);
				isShowFull = false;
			} else {
				search_hide.setText("隐藏满员");
				mListAdapter.setList(list);
				isShowFull = true;
			}
			break;
		default:
			break;
		}
	}

	private void popDialog() {
		// No dialog is shown once the activity is finishing, so no window is attached to an
		// activity that is going away.
		if (!this.isFinishing()) {
			new ActionSheetDialog(context)
					.builder()
					.setCancelable(false)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("按ID", SheetItemColor.Blue,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// Switching to ID mode clears the input and limits the
									// keyboard to digits, then shows the list panel instead of the
									// keyword grid.
									input.setText("");
									input.setInputType(InputType.TYPE_CLASS_NUMBER);
									conditionType = 1;
									choice_text.setText("按ID");
									hide();
								}
							}).addSheetItem("按关键字", SheetItemColor.Blue,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// Switching to keyword mode clears the input, restores a text
									// keyboard and returns to the hot keyword grid.
									input.setText("");
									input.setInputType(InputType.TYPE_CLASS_TEXT);
									conditionType = 2;
									choice_text.setText("按关键字");
									display();
									overridePendingTransition(
											R.anim.activity_translate_in,
											R.anim.activity_translate_out);
								}
							}).show();
		}
	}

	private void hide() {
		linear_grid.setVisibility(View.GONE);
		linear_list.setVisibility(View.VISIBLE);

	}

	private void display() {
		linear_grid.setVisibility(View.VISIBLE);
		linear_list.setVisibility(View.GONE);

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

		// After 500 ms this queries the next page with whatever text is in the input now. It
		// reports load-more finished as soon as the request is sent, before any reply arrives.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String str = input.getText().toString().trim();
				ptxQueryGroupByKeyword(str);
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);

			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

		// Nothing is reloaded here; after 500 ms the layout is just told the refresh succeeded.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);

			}
		}.sendEmptyMessageDelayed(0, 500);

	}
}
