/*
 * Pages the user's blacklist from the server into al and shows it through BlackListAdapter. The
 * user can remove one member or clear everyone, each after confirming in a NormalDialog. getData
 * requests page pageIndex and advances it only when a page comes back non-empty; an empty page
 * sets isLoadMore false, so later load-more gestures only show a toast. Both removals call
 * UserConn.userRelationBlackList with operation "M" and, on success, edit al and hand it to the
 * adapter again.
 */
package com.norribex.heart.activity.havelucky;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.connection.MyHttpClient;
import com.norribex.buddhaheart.connection.UserConn;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.foyue.R;
import com.norribex.ptx.adapter.BlackListAdapter;
import com.norribex.ptx.entiy.MemberInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 黑名单列表
 */
@SuppressLint("HandlerLeak")
public class BlackListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

	private PullToRefreshLayout refresh_view;
	private PullableListView lv;
	private BlackListAdapter blackListAdapter;

	/**
	 * Starts true so the first load-more gesture fetches.
	 */
	private boolean isLoadMore = true;
	/**
	 * One-based number of the next page to request.
	 */
	private int pageIndex = 1;
	/**
	 * Accumulates every loaded page; removals and clear-all edit this same list before resetting
	 * the adapter.
	 */
	private ArrayList<MemberInfo> al = new ArrayList<MemberInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.black_list);
		initView();
		getData();
	}

	public void onBack(View v) {
		finish();
	}

	public void onAllMove(View v) {
		// Checks only the locally loaded rows, not the server.
		if (al.size() > 0) {
			popRemoveAllDialog();
		} else {
			ToastUtils.showShot(context, "黑名单暂时为空！");
		}
	}

	private void initView() {

		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view_black_list);
		refresh_view.setOnRefreshListener(this);

		lv = (PullableListView) findViewById(R.id.lv_black_list);
		lv.setShowRefresh(false);
		lv.setNoItemsRefresh(false);

		blackListAdapter = new BlackListAdapter(context);
		lv.setAdapter(blackListAdapter);
		blackListAdapter.setOnRemoveListener(new BlackListAdapter.RemoveListener() {

			@Override
			public void removeToBlack(MemberInfo memberInfo) {
				popRemoveDialog(memberInfo);

			}
		});
	}

	private void popRemoveDialog(final MemberInfo memberInfo) {
		NormalDialog normalDialog = new NormalDialog(context);
		final String content = "确定将" + memberInfo.getNickName() + "移出黑名单吗？";
		normalDialog.setTitleText(content);
		normalDialog.setOnCallBack(new OnNormalCallBack() {

			@Override
			public void onSure() {
				removeBlackList(memberInfo);
			}

			@Override
			public void onCancel() {
			}
		});

	}

	private void removeBlackList(final MemberInfo memberInfo) {
		String norribexID = memberInfo.getNorribexID();

		UserConn.userRelationBlackList(context, norribexID, "M", new GetResultListener() {

			@Override
			public void onSuccess(int result) {

				ToastUtils.showShot(context, "移出黑名单成功！");
				// Only the local list is updated, with no refetch; a failed removal leaves the
				// list and the screen unchanged, with no message.
				al.remove(memberInfo);
				blackListAdapter.setData(al);

			}

			@Override
			public void onGetResult(JSONObject result) {
			}

			@Override
			public void onFails(int result) {
			}
		});
	}

	private void popRemoveAllDialog() {
		NormalDialog normalDialog = new NormalDialog(context);
		normalDialog.setTitleText("确定清空黑名单吗？");
		normalDialog.setOnCallBack(new OnNormalCallBack() {

			@Override
			public void onSure() {
				removeAllBlackList();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void removeAllBlackList() {
		// Passes "0" as the target ID to clear the whole list.
		UserConn.userRelationBlackList(context, "0", "M", new GetResultListener() {

			@Override
			public void onSuccess(int result) {

				ToastUtils.showShot(context, "全部移出成功！");
				al.clear();
				blackListAdapter.setData(al);

			}

			@Override
			public void onGetResult(JSONObject result) {
			}

			@Override
			public void onFails(int result) {
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

		// Pull-down only closes the refresh indicator after 500 ms; it does not refetch the list.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {

				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loadNextPageData();
				// The load-more indicator is closed right after getData starts, before the
				// asynchronous response arrives.
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	private void loadNextPageData() {
		if (isLoadMore) {
			getData();
		} else {
			ToastUtils.showShot(context, "没有更多数据啦");
		}
	}

	private void getData() {
		// With no logged-in user, nothing is requested and the list stays empty.
		if (user != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("norribexID", user.getNorribexID());
			map.put("secretKey", user.getSecretKey());
			map.put("pageIndex", pageIndex + "");

			String json = JsonUtils.getJson(map);
			String methodName = "ptxQueryUserBlackListByID.do";
			String url = JsonUtils.getPtxUrl(methodName, json);
			MyHttpClient client = new MyHttpClient(context);
			client.get(url, new MyHttpClient.JsonHttpResponse() {

				@Override
				public void onSuccess(int statusCode, JSONObject result) {

					try {
						// Code 0 carries data, -1 is ignored and -99 empties the list; any other
						// code does nothing.
						int ret = result.getInt("result");
						switch (ret) {
						case 0:
							JSONArray data = result.getJSONArray("data");
							if (data.length() != 0) {
								// For example, page 1 returning 10 rows moves pageIndex to 2 and
								// appends all 10 rows to al.
								pageIndex++;
								isLoadMore = true;

								for (int i = 0; i < data.length(); i++) {
									try {
									JSONObject jsonObject = data.getJSONObject(i);

									// The member ID comes from the "relationHuaienid" field.
									String norribexID = jsonObject.getString("relationHuaienid");
									String nickName = jsonObject.getString("nickName");
									String headImg = jsonObject.getString("headImg");
									String nowAddr = jsonObject.getString("nowAddr");
									String userLevel = jsonObject.getString("userLevel");
									int level = 0;
									// Empty fields fall back to level 0, sex 3 and integral 0. A
									// non-numeric value throws into the row's catch below and only
									// that row is skipped.
									if (!StringUtils.isNull(userLevel)) {
										level = Integer.parseInt(userLevel);
									}
									String sexString = jsonObject.getString("sex");
									int sex = 3;
									if (!StringUtils.isNull(sexString)) {
										sex = Integer.parseInt(sexString);
									}
									// A missing or non-numeric birthday throws, so only that row
									// is skipped.
									int birthday = jsonObject.getInt("birthday");

									int integralTotal = 0;
									String integralTotalString = jsonObject.getString("integralTotal");
									if (!StringUtils.isNull(integralTotalString)) {
										integralTotal = Integer.parseInt(integralTotalString);
									}

									String sexAgeAddress = CommomUtils.getSexAgeAddress(sex, birthday, nowAddr);
									// Falls back to the ID so the row never shows a blank name.
									if (StringUtils.isNull(nickName)) {
										nickName = norribexID;
									}

									MemberInfo memberInfo = new MemberInfo(norribexID, nickName, headImg, level,
											sexAgeAddress);
									memberInfo.integralTotal = integralTotal;
									al.add(memberInfo);
									} catch (Exception e) {
										System.out.println("获取自己的黑名单列表出错：" + e.getMessage());
									}
								}
								blackListAdapter.setData(al);
							} else {
								isLoadMore = false;
								// An empty first page still resets the adapter so the empty list
								// is shown; an empty later page only shows a toast.
								if (pageIndex == 1) {
									blackListAdapter.setData(al);
								} else {
									ToastUtils.showShot(context, "没有更多数据啦");
								}
							}
							break;
						case -1:
							break;
						case -99:
							al.clear();
							blackListAdapter.setData(al);
							break;
						}
					} catch (Exception e) {
						// Errors for the whole response, such as a missing "result" or "data", are
						// only logged, and the list stays as it was.
						System.out.println("获取自己的黑名单列表出错：" + e.getMessage());
					}
				}
			});
		}
	}

}
