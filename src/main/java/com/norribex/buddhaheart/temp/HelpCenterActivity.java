/*
 * Shows a web page given by the "url" intent extra in a ProgressWebView. Link clicks load inside
 * the view when a network is present. The fixed link prefix and non-http schemes are passed to the
 * system with ACTION_VIEW. A download started by the page is offered only when a GroupFile extra
 * came in and no other download is running. Confirming starts DownloadDocService, with a second
 * confirmation on mobile data, and closes the screen. Back steps through web history before
 * closing.
 */
package com.norribex.buddhaheart.temp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norribex.buddhaheart.activity.BaseNormalActivity;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.service.DownloadDocService;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.GroupFile;
import com.norribex.ptx.view.ProgressWebView;

/**
 * 帮助中心（临时）
 */
public class HelpCenterActivity extends BaseNormalActivity {
	
	private Context context;
	private ProgressWebView webview;
	private String url;
	/**
	 * May be null; page downloads are then ignored.
	 */
	private GroupFile groupFile;
	/**
	 * Pages starting with this prefix are stopped and opened outside the app.
	 */
	private static final String OPEN_QQ_URL = "http://wpa.qq.com/msgrd";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_center);
		context = this;
		
		Intent intent = getIntent();
		url =  intent.getStringExtra("url");
		groupFile = (GroupFile) intent.getSerializableExtra("groupFile");
		initView();
	}
	
	public void onBack(View v){
		if(webview != null && webview.canGoBack()){
			webview.goBack();
		}else{
			finish();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		webview = (ProgressWebView) findViewById(R.id.webview_help_center);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		webview.loadUrl(url);
		
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(ConnUtils.isHasNet(context)){
					view.loadUrl(url);
				}else{
					ToastUtils.showShotNoInet(context);
				}
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (url.startsWith(OPEN_QQ_URL)) {
					view.stopLoading();
					// The empty catch swallows the failure when no app can handle the link,
					// leaving the page where it was.
					try {
						Intent in = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						startActivity(in);
					} catch (Exception e) {
					}
				}else if(!url.startsWith("http") && !url.startsWith("https")){
					view.stopLoading();
					try {
						Intent in = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						startActivity(in);
					} catch (Exception e) {
					}
				}else{
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
			
		});
		
		webview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Consuming long presses keeps the WebView's own long-press handling from running.
				return true;
			}
		});
		
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				if(url != null){
					if(groupFile != null){
						// A static flag on the service allows only one download at a time.
						if(DownloadDocService.isLoading){
							ToastUtils.showShot(context, "有文件正在下载中，请稍后点击下载！");
						}else{
							final NormalDialog normalDialog = new NormalDialog(context);
							// The dialog title is name, format and formatted size, for example
							// "guide.pdf（2MB）", trimmed of outer spaces.
							String fileTitle = groupFile.fileName + groupFile.fileFormat;
							String countSize = MyFileUtils.countSize(contentLength);
							String sizeText = "（"+countSize+"）";
							String contentText = fileTitle + sizeText;
							normalDialog.setTitleText(contentText.trim());
							normalDialog.setSureText("下载");
							normalDialog.setOnCallBack(new OnNormalCallBack() {
								@Override
								public void onSure() {
									downloadFile();
								}
								@Override
								public void onCancel() {
								}
							});
						}
					}
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key first walks web history; only at its start does the default handling close
		// the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * 下载文件
	 */
	private void downloadFile() {
		if(ConnUtils.isHasNet(context)){
			// On a mobile data connection, the user must confirm before the download starts; on
			// other networks it starts at once.
			if(ConnUtils.isMobileNetWork(context)){
				NormalDialog normalDialog = new NormalDialog(context);
				String content = "您当前网络不是WiFi环境，确定下载文件吗？";
				normalDialog.setTitleText(content);
				
				normalDialog.setOnCallBack(new OnNormalCallBack() {
					@Override
					public void onSure() {
						Intent intent = new Intent(context, DownloadDocService.class);
						intent.putExtra("groupFile", groupFile);
						context.startService(intent);
						// The service carries on the download, so the screen closes right after
						// starting it.
						finish();
					}
					@Override
					public void onCancel() {
					}
				});
			}else{
				Intent intent = new Intent(context, DownloadDocService.class);
				intent.putExtra("groupFile", groupFile);
				context.startService(intent);
				finish();
			}
		}else{
			ToastUtils.showShotNoInet(context);
		}
	}
}
