/*
 * Looks up members of one community by ID or nickname and lists them. initView takes the group ID
 * and the viewer's role from the intent and gives both to the adapter. The search view triggers
 * ptxQueryGroupMemberInfoByID, whose reply replaces the contents of the shared list al before it
 * is pushed to the adapter; the delete icon only clears the input.
 */
package com.norribex.heart.activity.havelucky;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.adapter.LookupComMemberAdapter;
import com.norribex.ptx.entiy.MemberInfo;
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
 * 社区内查找成员
 */
public class SearchComMemberActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	private ListView listview;
	private LookupComMemberAdapter adapter;
	private String groupID;
	/**
	 * Reused for every search and cleared at the start of each reply, so results replace earlier
	 * ones instead of adding to them.
	 */
	private ArrayList<MemberInfo> al = new ArrayList<MemberInfo>();
	private ImageView delete;
	private TextView so;
	private EditText input;
	/**
	 * The viewer's role, -1 when the intent carries none; the per-member roleType read from the
	 * reply is a separate local that shadows it.
	 */
	private int roleType;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarPurpleColor(this);
		setContentView(R.layout.activity_search_com_member);
		context = this;
		initView();
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.search_com_member_listview);
		so = (TextView) findViewById(R.id.search_com_member_so);
		delete = (ImageView) findViewById(R.id.search_com_member_delete);
		input = (EditText) findViewById(R.id.search_com_member_input);
		delete.setOnClickListener(this);
		so.setOnClickListener(this);
		groupID = getIntent().getStringExtra("groupID");
		roleType = getIntent().getIntExtra("roleType", -1);
		adapter = new LookupComMemberAdapter(context, groupID);
		listview.setAdapter(adapter);
		adapter.setMyRoleType(roleType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_com_member_delete:
			input.setText("");
			break;
		case R.id.search_com_member_so:// 根据ID或昵称快速查询
			ptxQueryGroupMemberInfoByID();
			break;
		default:
			break;
		}
	}

	/**
	 * 根据ID或昵称查找成员
	 */
	private void ptxQueryGroupMemberInfoByID() {
		// Blank input is sent as an empty termsValue; there is no local check before the request.
		String termsValue = input.getText().toString().trim();
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("groupID", groupID);
		hashMap.put("termsValue", termsValue);
		hashMap.put("norribexID", user.getNorribexID());
		String json = JsonUtils.getJson(hashMap);
		String callBackName = "ptxQueryGroupMemberInfoByID.do";
		String url = JsonUtils.getPtxUrl(callBackName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Cleared before the result is read, so the list empties even on a failing
					// reply, though only result 0 hands it to the adapter.
					al.clear();
					int result = response.getInt("result");
					if (result == 0) {
						JSONArray data = response.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject object = data.getJSONObject(i);
							String norribexID = object.getString("norribexID");
							String nickName = object.getString("nickName");
							String headImg = object.getString("headImg");
							int roleType = object.getInt("roleType");
							int integralTotal = object
									.getInt("integralTotal");

							String consultant = object.getString("isConsultant");
							String isRelation = object.getString("isRelation");
							String levelAndDesignation = object
									.getString("levelAndDesignation");
							String isRelationed = object.getString(
									"isRelationed");
							// The flag fields arrive as strings and are turned into booleans with
							// StringUtils.YToTrue before MemberInfo is built.
							boolean isConsultant = StringUtils.YToTrue(consultant);
							String meritFlagStr = object.getString("meritFlag");
							boolean meritFlag = StringUtils.YToTrue(meritFlagStr);
							String lampMeritFlagStr = object.getString("lampMeritFlag");
							boolean lampMeritFlag = StringUtils.YToTrue(lampMeritFlagStr);
							String goodWorkMeritFlagStr = object.getString("goodWorkMeritFlag");
							boolean goodWorkMeritFlag = StringUtils.YToTrue(goodWorkMeritFlagStr);
							MemberInfo memberInfo = new MemberInfo(norribexID, nickName, headImg,
									roleType, isConsultant, levelAndDesignation,
									isRelation,isRelationed,meritFlag,lampMeritFlag,goodWorkMeritFlag);
							memberInfo.integralTotal = integralTotal;
							al.add(memberInfo);
						}
						// The adapter is updated even for zero matches so old results disappear,
						// and the no-results toast follows.
						adapter.setData(al);
						if (data.length() == 0) {
							ToastUtils.showShot(context, "没有相关结果！");
						}
					} else if (result == -1) {
						// Only -1 shows a failure toast; any other non-zero code leaves the screen
						// unchanged.
						ToastUtils.showShot(context, "操作失败");
					}
				} catch (JSONException e) {
					// A missing key anywhere in the reply stops parsing and is only printed;
					// entries added so far stay in al but are not given to the adapter.
					System.out
							.println("（社区内）依据ID或昵称搜索社区成员出错："
									+ e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			};
		});
	}

	public void OnBack(View v) {
		finish();
	}

}
