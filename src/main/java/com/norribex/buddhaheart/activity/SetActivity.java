/*
 * Settings screen: reads saved flags, lays out the items and sends each item click through
 * onItemsClick. onCreate runs initBaseData before initView because initView reads the flags that
 * initBaseData loads from SharedPreferences, SPUtils and the comment database. initView starts an
 * IP lookup whose success triggers getUpdateVersion, which fills appDownloadUrl and uptContent for
 * the update item. Clicking the rate item sets isOpenMarket, and the next onResume uses it to mark
 * the version as rated and request the reward; onResume also refreshes mMobile, which decides
 * where the binding item leads.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.broadcastreceiver.FinishBroadcastReceiver;
import com.norribex.buddhaheart.connection.ConnectionCreater;
import com.norribex.buddhaheart.connection.IPConn;
import com.norribex.buddhaheart.connection.PtxConn;
import com.norribex.buddhaheart.connection.SMSConn;
import com.norribex.buddhaheart.db.CommentAppDBHelper;
import com.norribex.buddhaheart.db.CurrentUser;
import com.norribex.buddhaheart.db.UserDaoUtils;
import com.norribex.buddhaheart.entiy.CommentAppEntiy;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.mediaplayer.MusicUtils;
import com.norribex.buddhaheart.temp.MainPageStyleActivity;
import com.norribex.buddhaheart.utils.BroadcastReceiverUtils;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.PushUtils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.view.UpdateVersionDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.SPUtils;
import com.norribex.ptx.view.RedTipTextView;
import com.norribex.ptx.wisdombeads.BeadsCommon;
import com.norribex.ptx.wisdombeads.BeadsServiceManager;
import com.norribex.ptx.wisdombeads.MyWisdomBeadsActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import io.rong.imkit.RongIM;

import org.apache.http.Header;
import org.json.JSONObject;

/***
 * 该类为设置界面的入口
 */

public class SetActivity extends BaseNormalActivity {
	private Context context;
	private TextView tv_current_version;
	private TextView tv_current_version_text;
	private TextView tv_good_comment_text;
	private RedTipTextView tv_help_center;
	private RedTipTextView tv_style_set;
	private RedTipTextView tv_good_comment;
	private FinishBroadcastReceiver finishReceiver;
	/**
	 * Preferences from SharedConfig; read for the help and rate flags, written by the click
	 * handlers and by exitLogin.
	 */
	private SharedPreferences shared;
	/**
	 * isReadHelp, isHasGuideGoodComment and isLookStyleSet only move from false to true here: the
	 * matching click sets the flag, switches its tip to 2 and saves it.
	 */
	private boolean isReadHelp;
	private boolean isHasGuideGoodComment;
	/**
	 * Loaded from the comment database; stays false when either the helper or the entity is null,
	 * and is set true in onResume after a market visit.
	 */
	private boolean isCommented;

	private boolean isLookStyleSet;
	/***有新版本号更新地址 **/
	private String appDownloadUrl;
	/*** 更新内容 **/
	private String uptContent;

	private TextView binding_mobile;
	/**
	 * Number from the latest SMSConn query in onResume; it starts as an empty string until a query
	 * answers.
	 */
	private String mMobile="";
	
	private String fileSavePath = null;
	private boolean isVisitorLogin;
	/**
	 * Set by the rate click to whatever MyUtils.openMarket returns and read in onResume when the
	 * user comes back.
	 */
	private boolean isOpenMarket=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		initBaseData();
		initView();
	}

	private void initBaseData() {
		context = this;
		shared=new SharedConfig(this).GetConfig();
		isReadHelp=shared.getBoolean("isReadHelp",false);
		isHasGuideGoodComment=shared.getBoolean("isHasGuideGoodComment",false);
		
		isVisitorLogin= MyUtils.isVisitorLogin(context);
		isLookStyleSet=SPUtils.getCommonConfig(context, "is_look_style_set", false);
		// Registered here and released in onDestroy, so each created instance holds exactly one
		// registration.
		finishReceiver = BroadcastReceiverUtils.register(context);
		CommentAppDBHelper dbHelper=CommentAppDBHelper.getInstance_2(context);
		if(dbHelper!=null){
			CommentAppEntiy commentEntiy=dbHelper.getCommentEntiy(context);
			if(commentEntiy!=null){
				isCommented=commentEntiy.isCommented;
			}
		}
	}

	private void initView() {
		tv_current_version = (TextView) findViewById(R.id.tv_current_version);
		tv_current_version_text = (TextView) findViewById(R.id.tv_current_version_text);
		tv_help_center = (RedTipTextView) findViewById(R.id.tv_help_center);
		tv_good_comment=(RedTipTextView) findViewById(R.id.tv_good_comment);
		tv_style_set = (RedTipTextView) findViewById(R.id.tv_style_set);
		binding_mobile = (TextView) findViewById(R.id.binding_mobile);
		tv_good_comment_text = (TextView) findViewById(R.id.tv_good_comment_text);
		RelativeLayout rl_give_advice=(RelativeLayout) findViewById(R.id.rl_give_advice);
		RelativeLayout rl_update_password=(RelativeLayout) findViewById(R.id.rl_update_password);
		RelativeLayout rl_binding_mobile=(RelativeLayout) findViewById(R.id.rl_binding_mobile);
		RelativeLayout rl_good_comment=(RelativeLayout) findViewById(R.id.rl_good_comment);
		RelativeLayout rl_register_new_account=(RelativeLayout) findViewById(R.id.rl_register_new_account);

		
		String verName = Utils.getVerName(context);
		tv_current_version.setText(verName);
		// The update check is chained after the IP lookup; on failure nothing happens and the
		// version label is left unchanged.
		IPConn.getIP(context,new IPConn.OnGetIPListener() {
			
			@Override
			public void onSuccess(String IP) {
				getUpdateVersion(IP);
			}
			
			@Override
			public void onFail() {
				
			}
		});
		
		// Each tip gets 2 when its flag is set and 1 otherwise; the click handlers switch to 2 as
		// soon as the flag first turns true, so the view and the saved value agree.
		if(isReadHelp){
			tv_help_center.setTipVisib(2);
		}else{
			tv_help_center.setTipVisib(1);
		}
		if(isHasGuideGoodComment){
			tv_good_comment.setTipVisib(2);
		}else{
			tv_good_comment.setTipVisib(1);
		}
		if(isLookStyleSet){
			tv_style_set.setTipVisib(2);
		}else{
			tv_style_set.setTipVisib(1);
		}
		if(isCommented){
			String text1="为感谢您的好评，在为每个版本首次好评后，系统将赠送您100祈福币（";
			String text2="您已经评价过当前版本）。";
			// The range starts at the end of text1 and stops two characters before the end of
			// text2; text2 has 12 characters, so the end is text1.length()+10, leaving the closing
			// bracket and full stop outside it.
			CommomUtils.setText(tv_good_comment_text,text1+text2, Color.RED, text1.length(), text1.length()+text2.length()-2);
		}else{
			tv_good_comment_text.setText("为感谢您的好评，在为每个版本首次好评后，系统将赠送您100祈福币。");
		}
		// Visitor accounts lose the advice, password, binding and rate items and gain the register
		// item; other accounts get the reverse.
		if(isVisitorLogin){
			rl_give_advice.setVisibility(View.GONE);
			rl_update_password.setVisibility(View.GONE);
			rl_binding_mobile.setVisibility(View.GONE);
			rl_good_comment.setVisibility(View.GONE);
			rl_register_new_account.setVisibility(View.VISIBLE);
		}else{
			rl_give_advice.setVisibility(View.VISIBLE);
			rl_update_password.setVisibility(View.VISIBLE);
			rl_binding_mobile.setVisibility(View.VISIBLE);
			rl_good_comment.setVisibility(View.VISIBLE);
			rl_register_new_account.setVisibility(View.GONE);
		}
	}
	

	public void onBack(View v) {
		finish();
	}

	public void onItemsClick(View v) {
		switch (v.getId()) {
		case R.id.rl_update_version:
				// appDownloadUrl is non-null only after getUpdateVersion saw a positive result;
				// before the check answers, or when it fails, the click shows the already-latest
				// toast.
				if(appDownloadUrl!=null){
					final UpdateVersionDialog updateVersionDialog=new UpdateVersionDialog(context);
					updateVersionDialog.setContent(uptContent);
					// The dialog cannot be dismissed by back or outside touch; onSure passes the
					// stored URL to openDownloadService and onCance does nothing.
					updateVersionDialog.setCancelable(false);
					updateVersionDialog.setCancelTouchOut(false);
					updateVersionDialog.setOnSureClickListener(new UpdateVersionDialog.OnSureClickListener() {
						
						@Override
						public void onSure() {
							openDownloadService(appDownloadUrl);
						}

						@Override
						public void onCance(boolean isHintUpdate) {
						}
					});
				}else{
					ToastUtils.showShot(context, "当前已经是最新版本");
				}

			break;
	
		case R.id.rl_user_info:
			Intent intent0 = new Intent(this, UpdateUserInfoActivity.class);
			startActivity(intent0);
			break;
			
		case R.id.rl_main_page_style_set:
			Intent intent5 = new Intent(this, MainPageStyleActivity.class);
			startActivity(intent5);
			// Tip and saved flag change only on the first visit; later clicks just open the style
			// screen.
			if(!isLookStyleSet){
				isLookStyleSet=true;
				tv_style_set.setTipVisib(2);
				SPUtils.saveCommonConfig(context, "is_look_style_set", isLookStyleSet);
			}
			
			break;
			
		case R.id.rl_set_notice_push:
			Intent intent6 = new Intent(this, SetPushNoticeActivity.class);
			startActivity(intent6);
			break;
		
		case R.id.rl_give_advice:
			Intent intent1 = new Intent(this, GiveAdviceActivity.class);
			startActivity(intent1);
			break;
			
		case R.id.rl_update_password:
			Intent intent4 = new Intent(this, UpdatePasswordActivity.class);
			startActivity(intent4);
			break;
			
		case R.id.rl_my_wb:
			Intent intent7 = new Intent(this, MyWisdomBeadsActivity.class);
			startActivity(intent7);
			break;
			
		case R.id.rl_help_center:
			GotoUtils.openMyWebview(this, "http://help.example/Article/index.htm?parentid=10201&moduleid=102");
			if(!isReadHelp){
				isReadHelp=true;
				tv_help_center.setTipVisib(2);
				SharedPreferences.Editor et=shared.edit();
				et.putBoolean("isReadHelp",isReadHelp);
				et.commit();
				}
			break;
		
		case R.id.rl_binding_mobile:
			// With no number the user goes to BindingActivity in bind-mobile mode, otherwise to
			// BindingMobileActivity carrying the current number.
			if(StringUtils.isNull(mMobile)){
				Intent intent2 = new Intent(this, BindingActivity.class);
				intent2.putExtra("type", BindingActivity.BindType.BIND_MOBILE);
				startActivity(intent2);
			}else{
				Intent intent2 = new Intent(this, BindingMobileActivity.class);
				intent2.putExtra("mobile", mMobile);
				startActivity(intent2);
			}
			
			break;
			
		case R.id.rl_good_comment:
			// The returned value is acted on in onResume, which runs when the user comes back from
			// the market.
			isOpenMarket=MyUtils.openMarket(this);
			if(!isHasGuideGoodComment){
				isHasGuideGoodComment=true;
				tv_good_comment.setTipVisib(2);
				SharedPreferences.Editor et=shared.edit();
				et.putBoolean("isHasGuideGoodComment",isHasGuideGoodComment);
				et.commit();
				}
			break;
				
		case R.id.rl_register_new_account:
			Intent intent3 = new Intent(this, RegisterActivity.class);
			startActivity(intent3);
			break;
		case R.id.rl_exit_login:
			exitLogin();
			break;
		default:
			break;
		}
	}

	/**** 
	 * 获取最新更新信息 
	 **/
	private void getUpdateVersion(String IP) {
		// The URL is built from the IP passed by the lookup in initView.
		String targetUrl =ConnectionCreater.getUpdateVersion(context,IP);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject jsonObject) {
				try {
					// A positive result stores the download URL and notes for the update item;
					// zero or below marks the label as latest.
					int result=jsonObject.getInt("result");
					if(result>0){
						appDownloadUrl=jsonObject.getString("appDownloadUrl");
						uptContent=jsonObject.getString("uptContent");
						tv_current_version_text.setText("有更新");
					}else{
						tv_current_version_text.setText("最新版");
					}
					// Read on both branches; YToTrue turns it into a boolean saved as
					// isShowVisitorLogin through a freshly obtained preferences instance.
					String visitorCtrl=jsonObject.getString("visitorCtrl");
					boolean isShowVisitorLogin=StringUtils.YToTrue(visitorCtrl);
					SharedPreferences shared = new SharedConfig(context).GetConfig();
					Editor et = shared.edit();
					et.putBoolean("isShowVisitorLogin", isShowVisitorLogin);
					et.commit();
					
				} catch (Exception e) {
					// Any missing key or wrong type lands here and sets the latest label; fields
					// assigned before the throw keep their values.
					tv_current_version_text.setText("最新版");
					System.out.println("获取最新下载地址出错："+e.getMessage());
				}
			}

			// A failed request leaves the label and the stored update fields untouched.
			@Override
			public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
				
			}
		});
	}
	

	private void openDownloadService(String appDownloadUrl) {
			// Clears the image loader's disk and memory caches before opening the download URL in
			// a webview with a hint text.
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		GotoUtils.openWebview(context, appDownloadUrl, "请下载浏览器进行更新升级！");
	}
	
	private void exitLogin(){
		// All sign-out work sits in the dialog's onSure callback; onCancel leaves login state as
		// it is.
		final NormalDialog normalDialog = new NormalDialog(context);
		normalDialog.setTitleText("确定退出登录吗？");
		 normalDialog.setOnCallBack(new OnNormalCallBack() {
			 
			@Override
			public void onSure() {
				
				// Re-read at confirm time rather than taken from the field, so the branch follows
				// the current login mode.
				boolean isVisitorLogin=MyUtils.isVisitorLogin(context);
				if(isVisitorLogin){
					 Editor et = shared.edit();
					 et.putBoolean("isVisitorLogin", false);
					 et.commit();
				}else{
					 // Regular account: clears the login flag and stored password, then marks the
					 // last current user as logged out with a blank password.
					 Editor et = shared.edit();
					 et.putBoolean("isLogin", false);
					 et.putString("password", "");
					 et.commit();						
					 	User user=UserManager.getUserManager().getUser();
				 		CurrentUser currentUser=CommomUtils.getLastCurrentUser(context);
				 		if(currentUser!=null){
				 			currentUser.setLoginState(0);
				 			currentUser.setPassword("");
				 		}
				 		UserDaoUtils userDaoUtils=UserDaoUtils.getInstance(context);
				 		// The current user is saved under the NorribexID only when UserManager
				 		// holds a user.
				 		if(user!=null){
					 		userDaoUtils.saveCurrentUser(currentUser, user.getNorribexID());
				 		}
					// Any exception from the chat logout is swallowed so the remaining sign-out
					// steps still run.
					try {
						RongIM rongIM = RongIM.getInstance();
						if(rongIM!=null){
							rongIM.logout();
						}
					} catch (Exception e) {
					}
				}
				// These steps run for visitor and regular accounts alike: open login, stop music,
				// finish this screen, unregister push, cancel notices and send the broadcast.
				Intent intent = new Intent(context, LoginActivity.class); 
				startActivity(intent);
				MusicUtils.stopPlayMusic(context);
				finish();
				// The push result is only printed; neither outcome changes the flow.
				XGPushManager.unregisterPush(context,new XGIOperateCallback() {
					
					@Override
					public void onSuccess(Object data, int flag) {
						System.out.println("注销推送成功");
					}
					
					@Override
					public void onFail(Object data, int errCode, String msg) {
						System.out.println("注销推送失败");
					}
				});
			 	PushUtils.cancelAllNoticePush(SetActivity.this);
				BroadcastReceiverUtils.sendBroadCast(context);
			}
			
			@Override
			public void onCancel() {
				//DO NOTHING
			}
		});
	}

    protected void onResume() {
    	super.onResume();
		// Runs on every resume so the label and mMobile pick up changes made in the binding
		// screens.
		SMSConn.getUserDetail(context,new SMSConn.OnSMSQueryListener() {

			@Override
			public void queryListener(String mobile) {
				mMobile=mobile;
				if(StringUtils.isNull(mobile)){
					binding_mobile.setText("绑定手机号");
				}else{
					binding_mobile.setText("修改绑定手机号");
				}

			}
		});
		// Runs at most once per instance, since isCommented becomes true here; it uses the same
		// text and range as initView and asks PtxConn for the reward.
		if(isOpenMarket&&!isCommented){
			isCommented=true;
			String text1="为感谢您的好评，在为每个版本首次好评后，系统将赠送您100祈福币（";
			String text2="您已经评价过当前版本）。";
			CommomUtils.setText(tv_good_comment_text,text1+text2, Color.RED, text1.length(), text1.length()+text2.length()-2);
			PtxConn.getCommentReward(context);
		}
		BeadsServiceManager manager=BeadsServiceManager.getManager(this);
		// A beads connection that is up when this screen resumes is dropped.
		if(manager.connectState==BeadsCommon.STATE_CONNECT_SUCCESS){
			manager.disConnectWB();
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in initBaseData.
		BroadcastReceiverUtils.unRegister(context, finishReceiver);
	}
}
