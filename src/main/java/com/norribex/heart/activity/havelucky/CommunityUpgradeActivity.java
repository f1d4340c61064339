/*
 * Shows a community's profile card and its list of upgrade hints, and reloads those hints when the
 * list adapter reports an action. The group comes either as a serialized GroupInfo extra or,
 * failing that, is fetched by ID through CommunityConn; either way setData fills the header views
 * and the tag row. ptxGroupUpgradeMsg sends the user's ID and the group ID as a GET request,
 * rebuilds the shared list from the reply's data array and switches between the hint panel and the
 * empty notice. The group ID must be settled before the adapter is built and before the first
 * request, since both use it.
 */
package com.norribex.heart.activity.havelucky;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.connection.CommunityConn;
import com.norribex.buddhaheart.interfaces.GetGroupInfoListener;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.OptionsUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.RoundImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.adapter.CommunityUpgradeAdapter;
import com.norribex.ptx.entiy.CommunityUpgrueInfo;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.utils.StatusBarCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【社区简介】—【管理】—【升级】
 * 
 * @File: CommunityUpgradeActivity.java
 * @Package com.norribex.heart.activity.havelucky
 */
public class CommunityUpgradeActivity extends BaseActivity {
	private Context context;
	private CommunityUpgradeAdapter adapter;
	/**
	 * The three tag views in display order; its size caps how many tags addLabel can show.
	 */
	private ArrayList<TextView> textList;
	/**
	 * Hint entries parsed from the server; emptied and refilled on every ptxGroupUpgradeMsg reply
	 * and handed to the adapter.
	 */
	private ArrayList<CommunityUpgrueInfo> list = new ArrayList<CommunityUpgrueInfo>();
	private GroupInfo info;
	private String groupID;

	/**
	 * 对应布局文件中控件
	 */
	private LinearLayout yes_upgrade;// 有升级提示信息时显示

	private TextView no_upgrade;// 没有升级提示信息时显示

	private TextView upgrade_grade;// 社区等级

	private ImageView upgrade_image_cover;// 社区背景图

	private RoundImageView upgrade_portrait;// 社区头像

	private TextView upgrade_id;// 社区ID

	private TextView upgrade_name;// 社区名称

	private TextView upgrade_integral;// 当前总积分

	private TextView upgrade_label1;// 社区标签1

	private TextView upgrade_label2;// 社区标签2

	private TextView upgrade_label3;// 社区标签3

	private LinearLayout upgrade_label;// 社区标签

	private ListView upgrade_list;

	// *** 声明图片加载参数 ***//
	private DisplayImageOptions options;// 头像参数

	private DisplayImageOptions options_cover;// 背景图参数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarPurpleColor(this);
		setContentView(R.layout.activity_community_upgrade);
		initView();
		init();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		yes_upgrade = (LinearLayout) findViewById(R.id.yes_upgrade);
		no_upgrade = (TextView) findViewById(R.id.no_upgrade);
		upgrade_grade = (TextView) findViewById(R.id.upgrade_grade);
		upgrade_image_cover = (ImageView) findViewById(R.id.upgrade_image_cover);
		upgrade_portrait = (RoundImageView) findViewById(R.id.upgrade_portrait);
		upgrade_id = (TextView) findViewById(R.id.upgrade_id);
		upgrade_name = (TextView) findViewById(R.id.upgrade_name);
		upgrade_integral = (TextView) findViewById(R.id.upgrade_integral);
		upgrade_label1 = (TextView) findViewById(R.id.upgrade_label1);
		upgrade_label2 = (TextView) findViewById(R.id.upgrade_label2);
		upgrade_label3 = (TextView) findViewById(R.id.upgrade_label3);
		upgrade_label = (LinearLayout) findViewById(R.id.upgrade_label);
		upgrade_list = (ListView) findViewById(R.id.upgrade_list);
		// 装载标签的集合
		textList = new ArrayList<TextView>();
		textList.add(upgrade_label1);
		textList.add(upgrade_label2);
		textList.add(upgrade_label3);
	}

	private void init() {
		context = CommunityUpgradeActivity.this;
		// *** 初始化图片加载参数 ***//
		options = OptionsUtils.OPTIONS_SEARCH_IV;
		options_cover = OptionsUtils.OPTIONS_COVER;

		// A full GroupInfo extra wins over the bare ID: its own group ID replaces the "groupID"
		// extra, so the adapter and the request below use the ID of the group shown.
		info = (GroupInfo) getIntent().getSerializableExtra("group");
		groupID = getIntent().getStringExtra("groupID");
		if (info != null) {
			groupID = info.getGroupID();
			setData(info);
		} else {
			CommunityConn conn = new CommunityConn();
			conn.queryGroupInfo(context, groupID, new GetGroupInfoListener() {

				@Override
				public void getGroupInfo(GroupInfo groupInfos) {
					// The field is set before setData because getInterceptLabel splits the tags of
					// the field info, not of the argument.
					info = groupInfos;
					setData(groupInfos);
				}
			});
		}
		// groupID is not changed by the fetch callback, so when the group is fetched the adapter
		// and every request use the ID from the "groupID" extra.
		adapter = new CommunityUpgradeAdapter(context, groupID);
		upgrade_list.setAdapter(adapter);
		adapter.setUpdataListener(new CommunityUpgradeAdapter.UpdataComUphrueListener() {

			@Override
			public void onUpdata() {
				// After an action in the list, the hints are reloaded and RESULT_OK is set so the
				// launching screen can tell something changed.
				ptxGroupUpgradeMsg();
				setResult(RESULT_OK);
			}
		});

		/*** 获取社区升级提示信息 ***/
		ptxGroupUpgradeMsg();
	}

	/**
	 * 给各控件赋值
	 * 
	 * @param mInfo
	 */
	private void setData(GroupInfo mInfo) {
		if (mInfo != null) {
			// 名字
			upgrade_name.setText(mInfo.getGroupName());
			// 头像
			ImageLoader.getInstance().displayImage(mInfo.getGroupImgUrl(),
					upgrade_portrait, options);
			// 背景
			ImageLoader.getInstance().displayImage(mInfo.getCoverUrl(),
					upgrade_image_cover, options_cover);
			upgrade_id.setText(mInfo.getGroupID());
			// 等级
			upgrade_grade.setText("Lv" + mInfo.getGrouplevel());
			// 积分
			upgrade_integral.setText(mInfo.getTotalIntegral() + "");
			// 标签
			String[] str = getInterceptLabel();
			addLabel(str);
		}
	}

	/**
	 * 添加标签
	 */
	private void addLabel(String[] label) {
		// An empty array leaves the tag row as the layout set it; otherwise tags fill the three
		// views in order, so "a,b,c,d" shows a, b and c and drops d, while "a" sets only the first
		// view.
		if (label.length != 0) {
			upgrade_label.setVisibility(View.VISIBLE);
			for (int i = 0; i < label.length && i < textList.size(); i++) {
				TextView tv = textList.get(i);
				tv.setText(label[i]);
				tv.setVisibility(View.VISIBLE);
			}
		} else {
			return;
		}
	}

	/**
	 * 截取标签（String[]）
	 */
	private String[] getInterceptLabel() {
		String[] label = new String[] {};
		// Tags are stored as one comma-separated string; an empty string or a missing group yields
		// an empty array.
		if (info != null && !"".equals(info.getGroupLabel())) {
			label = info.getGroupLabel().split(",");
		}
		return label;
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void OnBack(View v) {
		finish();
	}

	/*** 获取社区升级提示信息 ***/
	private void ptxGroupUpgradeMsg() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("groupID", groupID);

		String json = JsonUtils.getJson(map);
		String methodName = "ptxGroupUpgradeMsg.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Old entries are dropped and the adapter notified before parsing, so a reply
					// that fails to parse leaves no stale hints.
					list.clear();
					adapter.notifyDataSetChanged();
					int result = response.getInt("result");
					JSONArray data = response.getJSONArray("data");
					// Which panel shows depends only on whether data has entries, not on the
					// result code.
					if (data != null && data.length() != 0) {
						// 有内容
						yes_upgrade.setVisibility(View.VISIBLE);
						no_upgrade.setVisibility(View.GONE);
						adapter.setList(list);
					} else {
						// 没内容
						yes_upgrade.setVisibility(View.GONE);
						no_upgrade.setVisibility(View.VISIBLE);
					}
					// Entries are added only when result is 0; -1 shows a failure toast, and any
					// other code leaves the list empty with no message.
					if (result == 0) {
						if (data.length() != 0) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject json = data.getJSONObject(i);
								String groupMsgID = json
										.getString("groupMsgID");
								String remarks = json.getString("remarks");
								int upType = json.getInt("upType");
								CommunityUpgrueInfo info = new CommunityUpgrueInfo(
										groupMsgID, remarks, upType);
								list.add(info);
							}
							adapter.notifyDataSetChanged();
						}
					} else if (result == -1) {
						ToastUtils.showShot(context, "操作失败");
					}
				} catch (JSONException e) {
					// A missing key or wrong type in the reply ends parsing here; entries added
					// before the failure stay in the list.
					System.out.println("（社长）获取社区升级提示信息出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
}
