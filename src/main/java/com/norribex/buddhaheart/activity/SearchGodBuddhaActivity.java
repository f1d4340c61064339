/*
 * Looks up deities by tapping one of the fixed label keywords or by typing a name. Both paths set
 * condType and condContent, then call getBuddhaList. That method queries the temple list service
 * and, when data is non-empty, hands the parsed list back to the caller through setResult and
 * finishes. Empty data, -1 and -99 show toasts through the handler and leave the screen open.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.norribex.buddhaheart.adapter.SearchGodBuddhaAdapter;
import com.norribex.buddhaheart.entiy.Buddha;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchGodBuddhaActivity extends BaseActivity{
	private Context context;
	private GridView search_gridview;//显示推荐的标签
	private EditText search_edit;//输入的内容
	private SearchGodBuddhaAdapter adapter;
	//预先存储的搜索标签
	private String[] keyWordsAll = new String[]{"求消灾","求健康","求平安","求姻缘",
			"求子嗣","求智慧","求事业","求财富","求福德","求功德","求公正","求守护","安太岁","求长寿","本命佛"};
	/**
	 * "L" is sent with a tapped label and "N" with typed text; each path sets both fields before
	 * the request, so nothing carries over from an earlier search.
	 */
	private String condType = "L";//搜索类型：L按标签，N按名称
	private String condContent;//搜索的内容
	private Handler handler = new Handler();
	private LoadProgressDialog loadProgressDialog;//加载对话框
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		context = this;
		initView();
	}
	private void initView(){
		search_gridview = (GridView)findViewById(R.id.search_gridview);
		search_edit = (EditText)findViewById(R.id.search_edit);
		adapter = new SearchGodBuddhaAdapter(this);
		adapter.setData(keyWordsAll);
		search_gridview.setAdapter(adapter);
		search_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position indexes keyWordsAll directly; the same array was given to the
				// adapter, so each cell maps to its own label.
				condContent = keyWordsAll[position];
				condType = "L";
				getBuddhaList();
			}
		});
	}
	public void onBack(View v){//返回
		finish();
	}
	public void onSearch(View v){//搜索神佛的名称
		// Empty input shows a toast and sends no request; otherwise the typed text is searched by
		// name.
		if(TextUtils.isEmpty(search_edit.getText())){
			ToastUtils.showShot(context, "请输入神佛尊称");
		}else{
			condContent = ToastUtils.getText(search_edit);
			condType = "N";
			getBuddhaList();
		}
	}
	/**
	 * 查询神佛列表
	 */
	private void getBuddhaList(){
		// A new progress dialog is created for each request and is dismissed first thing in the
		// reply handler.
		loadProgressDialog = new LoadProgressDialog(context);//显示滚动条
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("condType", condType);
		map.put("condContent", condContent);
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetTempleListByLabel.do";
		String targetUrl =JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn, loadProgressDialog);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			@Override
			public void onReturnJson(JSONObject jsonObject) {
				loadProgressDialog.dismiss();//取消加载对话框
				try {
					int result = jsonObject.getInt("result");
					if(result==0){//返回正确
						JSONArray data = jsonObject.getJSONArray("data");
						// An empty array is treated like -99: the same "nothing found" toast is
						// shown, and the activity stays open for another search.
						if(data.length()==0){
							ToastUtils.handle(context, handler, "没有相关的神佛");
							return;
						}
						ArrayList<Buddha> buddhaList = AnalysisUtils.getBuddhaList(data);
						Intent intent = new Intent();
						// The parsed list goes back under the key "buddhaList" with RESULT_OK, so
						// it reaches the caller only if this screen was started for a result.
						intent.putExtra("buddhaList", buddhaList);
						setResult(RESULT_OK, intent);
						finish();
					}else if(result==-1){
						ToastUtils.handle(context, handler, "操作失败");
					}else if(result==-99){
						ToastUtils.handle(context, handler, "没有相关的神佛");
					}
				} catch (Exception e) {
					// A missing key or malformed entry lands here and is only logged; the user
					// sees no message.
					System.out.println("搜索神佛列表出错："+e.getMessage());
				}
			}
		});
	}
}
