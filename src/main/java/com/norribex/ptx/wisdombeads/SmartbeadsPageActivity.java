/*
 * Shows a device description image fetched from the server and offers a button that opens the
 * beads list. initView wires the button and a restricted WebView, then requests the description.
 * On result 0, the returned image URL is split into a base (scheme and host) and a path. These are
 * embedded in a small HTML page whose image fills the view's width.
 */
package com.norribex.ptx.wisdombeads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.StatusBarCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartbeadsPageActivity extends BaseActivity {
	private Context context;
	private LinearLayout sbp_bt;
	private WebView wb_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarGrayColor(SmartbeadsPageActivity.this);
		// 设置ContentView
		setContentView(R.layout.activity_smartbeads_page);
		context = this;
		//初始化界面
		initView();
	}
	
	private void initView() {
		sbp_bt = (LinearLayout) findViewById(R.id.sbp_bt);
		wb_image = (WebView) findViewById(R.id.wb_image);
		//屏蔽WebView长按
		wb_image.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Returning true consumes the long press, so the WebView's own selection or
				// context menu does not appear.
				return true;
			}
		});
		WebSettings webSettings = wb_image.getSettings();
		// 设置使 HTML 页面适应一个WebView的屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// 禁止运行js脚本
		webSettings.setJavaScriptEnabled(false);
		sbp_bt.setOnClickListener(new OnClickListener() {
    		@Override
			public void onClick(View view) {
          		//打开佛珠列表
         		Intent intent = new Intent(context, BeadsListActivity.class); 
				startActivity(intent);
    		}
		});
		ptxGetBeadsDeviceDesc(); 
	}
	
	 private void ptxGetBeadsDeviceDesc() {
		 	AsyncHttpClient httpClient = new AsyncHttpClient();
			String target = "http://api.example:9001/ptxGetBeadsDeviceDesc.do";
			// The request is asynchronous; the WebView stays empty until a reply with result 0
			// arrives, and failed requests get no handling here.
			httpClient.get(target, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						int result = response.getInt("result");
						if(result==0) {
							String beadsDivceDescUrl = response.getString("beadsDeivceDescUrl");
							Uri uri = Uri.parse(beadsDivceDescUrl);
							// The base URL lets the relative img path resolve against the returned
							// host; any port, query or fragment of the returned URL is dropped.
							String rootPath = uri.getScheme() + "://" + uri.getHost();
							String pathName = uri.getPath();
							String imgUrl = "<img src=" + pathName + " " + "alt=" + "\"\"" + " />";
							// width:100% with auto height scales the image to the view width and
							// keeps its proportions; the zero body margins remove the default
							// border.
							String styleCss = "<style type=\"text/css\"> img {" + "width:100%;"
									+ "height:" + "auto;}" + "body {"  
									+ "margin-right:0px;" + "margin-left:0px;" + "margin-top:0px;"
									+ "font-size:" + "45px;" + "}</style>";
							String html = "<html><header>" + styleCss + "</header><body>" + imgUrl + "</body></html>";
							wb_image.loadDataWithBaseURL(rootPath, html, "text/html", "utf-8", null);
						}else if(result==-1){
							ToastUtils.showShot(context, "操作失败");
						}
					} catch (JSONException e) {
						// A missing field is only logged, and the page stays blank.
						e.printStackTrace();
					}
				}
			});
	 }
	
	public void OnBack(View v) {
		finish();
	}
}
