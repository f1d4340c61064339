/*
 * Lists the communities the current user belongs to so one can be chosen as the target for sharing
 * a theme. onCreate reads the ThemeBeads from the launching intent, sets up the adapter and empty
 * view, then calls ptxGetGroupList. The asynchronous response fills the shared list al, which both
 * the adapter and the click handler use. Tapping a row opens ThemeShareToActivity for that group
 * under SHARE_TO_GROUP. When that screen reports RESULT_OK, this screen closes too, so a finished
 * share skips back past the group list.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norribex.buddhaheart.adapter.ChooseGroupAdapter;
import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.ThemeBeads;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.utils.StatusBarCompat;
import com.norribex.ptx.view.EmptyView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeShareGroupListActivity extends BaseActivity {
	private ListView lv;
	private Context context;
	private ChooseGroupAdapter chooseGroupAdapter;
	/**
	 * Only the response handler appends to this list, so the click handler can open a group only
	 * once its entry has arrived from the server.
	 */
	private ArrayList<GroupInfo> al=new ArrayList<GroupInfo>();
	private ThemeBeads themeBeads;
	private EmptyView emptyData;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int SHARE_TO_GROUP=10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//修改状态栏颜色
		StatusBarCompat.setStatusBarPurpleColor(this);
		setContentView(R.layout.share_theme_choose_group);
		context=this;
		themeBeads=(ThemeBeads)getIntent().getSerializableExtra("themeBeads");
		lv=(ListView)findViewById(R.id.lv_group_list_choose);
		chooseGroupAdapter=new ChooseGroupAdapter(this);
		lv.setAdapter(chooseGroupAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions outside al do nothing, so a click that does not map to a loaded group
				// opens nothing.
				if(position>=0&&position<al.size()){
					GroupInfo groupInfo=al.get(position);
					Intent intent=new Intent(context,ThemeShareToActivity.class);
					intent.putExtra("themeBeads", themeBeads);
					intent.putExtra("groupInfo", groupInfo);
					// shareType 2 selects the community branch in ThemeShareToActivity, which also
					// reads groupInfo to decide which publishing options the user's role allows.
					intent.putExtra("shareType", 2);
					startActivityForResult(intent, SHARE_TO_GROUP);
				}
			}
		});
		emptyData=(EmptyView)findViewById(R.id.ev_group_list_choose);
		// The placeholder message and image are set up front; whether the placeholder is visible
		// is decided only after the list request answers.
		emptyData.setData("请先加入或创建社区", R.drawable.no_has_group);
		ptxGetGroupList();
	}
	public void onBack(View v){
		finish();
	}
	/**
	 * 我加入的社区列表
	 */
	private void ptxGetGroupList() {
		User user=UserManager.getUserManager().getUser();
		HashMap<String, String> param=new HashMap<String, String>();
		// The request is keyed only by the logged-in user's norribexID, serialized to JSON and
		// built into the URL by JsonUtils.
		param.put("norribexID", user.getNorribexID());
		String json=JsonUtils.getJson(param);
		String methodName="ptxGetMyGroupList.do";
		String targetUrl=JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient ahc=new AsyncHttpClient();
		ahc.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result=response.getInt("result");
					// Only result 0 counts as success; any other code leaves the list, the adapter
					// and both views as they were.
					if(result==0){
						JSONArray data=response.getJSONArray("data");
						for(int i=0;i<data.length();i++){
							JSONObject object=data.getJSONObject(i);
							
							String groupName=object.getString("groupName");//社区名称
							String groupIntro=object.getString("groupIntro");//社区简介
							String label=object.getString("groupLabel");//社区标签
							String groupImgUrl=object.getString("groupImgUrl");//社区头像
							String groudID=object.getString("groupID");//社区ID
							// getString and getInt throw JSONException on a missing key, which
							// ends the loop and skips the adapter update below, even for entries
							// already added to al.
							int totalIntegral=object.getInt("totalIntegral");//总积分
							String grouplevel=object.getString("groupLevel");//社区等级
							int maxmemberqty=object.getInt("maxMemberQty");//可加入人数上限
							int memberqty=object.getInt("memberQty");//已加入人数
							String type=object.getString("roleType");
							String Consultant=object.getString("isConsultant");
							boolean isConsultant=StringUtils.YToTrue(Consultant);
							int roleType=0;
							// roleType stays 0 when the field is empty by StringUtils.isNull;
							// ThemeShareToActivity sets its publish type only for roles 1, 2 and
							// 9.
							if(!StringUtils.isNull(type))
								roleType=Integer.parseInt(type);
							//实例化社区对象
							GroupInfo info = new GroupInfo(groupName,
									groupIntro, label, groupImgUrl, "1",
									totalIntegral, grouplevel, maxmemberqty,
									memberqty, groudID,roleType,isConsultant);
							al.add(info);
						}
						// The adapter gets the whole list once all entries are parsed. Then
						// exactly one of the list and the empty placeholder is shown, depending on
						// whether any group came back.
						chooseGroupAdapter.setData(al);
						//刷新数据
						if(al.size()>0){
							//显示数据
							lv.setVisibility(View.VISIBLE);
							emptyData.setVisibility(View.GONE);
						}else{
							//没有数据
							lv.setVisibility(View.GONE);
							emptyData.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					System.out.println("获取我的社区/热门社区/最新社区列表出错："+e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful share closes this screen; backing out of the share screen returns
		// here, so another group can be chosen.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case SHARE_TO_GROUP:
				finish();
				break;
			}
		}
	}
}
