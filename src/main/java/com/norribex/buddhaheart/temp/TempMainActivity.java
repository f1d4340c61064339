/*
 * Drives the home screen: a DragLayout with a left drawer (profile, level bar, grid menu) over a
 * main page shown in one of two styles, plus startup side tasks such as push registration, GPS
 * upload, a holiday popup and cleanup of partly downloaded songs. onCreate calls onInit, which
 * loads the account from the local store or preferences into the user field, builds the views and
 * starts the first requests; onNewIntent repeats onInit and onResume. For registered users
 * onResume installs a connectivity receiver whose connected callback runs requestData, and each
 * successful profile fetch repaints both panels through initDataInfo. The user field holds the
 * state most callbacks read and write, and it is handed to UserManager again after each update.
 */
package com.norribex.buddhaheart.temp;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norribex.buddhaheart.activity.BookShelfActivity;
import com.norribex.buddhaheart.activity.CalendarActivity;
import com.norribex.buddhaheart.activity.GoodMusicAblutionActivity;
import com.norribex.buddhaheart.activity.MailBoxActivity;
import com.norribex.buddhaheart.activity.MeritsMemberActivity;
import com.norribex.buddhaheart.activity.NewMeditationActivity;
import com.norribex.buddhaheart.activity.PayActivity;
import com.norribex.buddhaheart.activity.PutiBeadsActivity;
import com.norribex.buddhaheart.activity.RecomAppActivity;
import com.norribex.buddhaheart.activity.SetActivity;
import com.norribex.buddhaheart.activity.UpdateUserInfoActivity;
import com.norribex.buddhaheart.adapter.DragLeftAdapter;
import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.broadcastreceiver.ConnChangeReceiver;
import com.norribex.buddhaheart.broadcastreceiver.ConnectionChangeReceiver;
import com.norribex.buddhaheart.broadcastreceiver.ConnectionChangeReceiver.OnRefreshListener;
import com.norribex.buddhaheart.broadcastreceiver.FinishBroadcastReceiver;
import com.norribex.buddhaheart.connection.CommunityConn;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.LocationConn;
import com.norribex.buddhaheart.connection.MsgConn;
import com.norribex.buddhaheart.connection.MyHttpClient;
import com.norribex.buddhaheart.connection.MyHttpClient.JsonHttpResponse;
import com.norribex.buddhaheart.connection.NewNoticeConn;
import com.norribex.buddhaheart.connection.NewNoticeConn.OnGetNewInfoListener;
import com.norribex.buddhaheart.connection.PtxConn;
import com.norribex.buddhaheart.connection.PtxConn.GetIntegralLevelListener;
import com.norribex.buddhaheart.connection.PtxConn.OnSignListener;
import com.norribex.buddhaheart.db.CommentAppDBHelper;
import com.norribex.buddhaheart.db.CurrentUser;
import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.db.UserDBHelper;
import com.norribex.buddhaheart.db.UserDaoUtils;
import com.norribex.buddhaheart.entiy.CommentAppEntiy;
import com.norribex.buddhaheart.entiy.LevelInfo;
import com.norribex.buddhaheart.entiy.PushNotice;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.entiy.UserEntiy;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.GetUnReadRedhintListener;
import com.norribex.buddhaheart.interfaces.MyBgImageLoadListener;
import com.norribex.buddhaheart.interfaces.MyLocationListener;
import com.norribex.buddhaheart.interfaces.OnGetResultListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.service.DownloadApkService;
import com.norribex.buddhaheart.service.ServiceUtils;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.BitmapUtils;
import com.norribex.buddhaheart.utils.BroadcastReceiverUtils;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.ConnectionSend.OnjsonListener;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.LevelImageUtils;
import com.norribex.buddhaheart.utils.LogCat;
import com.norribex.buddhaheart.utils.MyTimeUtils;
import com.norribex.buddhaheart.utils.MyViewUtils;
import com.norribex.buddhaheart.utils.PushUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.ShareUtils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.ActionSheetDialog.OnSheetItemClickListener;
import com.norribex.buddhaheart.view.ActionSheetDialog.SheetItemColor;
import com.norribex.buddhaheart.view.DragLayout;
import com.norribex.buddhaheart.view.DragLayout.DragListener;
import com.norribex.buddhaheart.view.DragLayout.Status;
import com.norribex.buddhaheart.view.ShareDialog;
import com.norribex.buddhaheart.widget.HolidayDialog;
import com.norribex.buddhaheart.widget.HolidayDialog.OnCallBack;
import com.norribex.foyue.R;
import com.norribex.heart.activity.bless.GodBuddhaActivity;
import com.norribex.heart.activity.havelucky.ShanYuanActivity;
import com.norribex.heart.activity.repairheart.WorshipBuddhaActivity;
import com.norribex.ptx.dialog.AppMeritDialog;
import com.norribex.ptx.dialog.GoodCommentDialog;
import com.norribex.ptx.dialog.MeritListDialog;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.dialog.WelcomeDialog;
import com.norribex.ptx.im.utils.RongIMUtils;
import com.norribex.ptx.utils.GroupUtils;
import com.norribex.ptx.utils.LocationUtils;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.SPUtils;
import com.norribex.ptx.utils.Screen;
import com.norribex.ptx.utils.StatusBarCompat;
import com.norribex.ptx.view.LightView;
import com.norribex.ptx.view.MainPageStyle2View;
import com.norribex.ptx.view.MeritMemberView;
import com.norribex.ptx.wisdombeads.BeadsCommon;
import com.norribex.ptx.wisdombeads.BeadsServiceManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Registrations come in pairs: conReceiver lives from onResume to onPause, while the style
 * receiver, the FinishBroadcastReceiver, the location listener, the screen listener and the
 * unread-count observer are released in onDestroy.
 */
public class TempMainActivity extends Activity
{

	/**
	 * Set to this in initBaseData, so every method that uses it must run after initBaseData.
	 */
	private Context context;
	private DragLayout dl;
	private FrameLayout fl_icon;
	private SharedPreferences shared;
	private ImageView iv_has_message;
	private GoodCommentDialog goodCommentDialog;
	private SimpleDraweeView iv_user_photo_left;
	private SimpleDraweeView iv_icon;
	/**
	 * Built fresh in initBaseData and then filled by getUserDetail and getPutiHeartInfo; each fill
	 * ends by passing it to UserManager so other screens see the same object.
	 */
	private User user;
	private ImageView iv_left;
	private TextView tv_user_nickname, tv_user_level1, tv_norribex_id;
	private TextView tv_nickname_main_page, tv_level_main_page, tv_designation_main_page, tv_pratice_value;
	private ImageView iv_level_main_page, iv_user_level1;
	private ImageView iv_sign_in, iv_level_user;
	private TextView tv_praymoney;
	private TextView tv_merit, tv_sign_name;
	private DragLeftAdapter dragLeftAdapter;
	/**
	 * Set from the server in signInByIDRequest and forced true once a sign-in request answers; the
	 * sign-in icon sends a request only while it is false.
	 */
	private boolean isHasSignIn;
	private boolean isHasGuideGoodComment;
	/**
	 * Flipped by the push registration callbacks; onResume and the connected-network callback call
	 * initPushConfig again while it is true.
	 */
	private boolean registerPushFail;
	private boolean isReadHelp;
	private LocationClient locationClient;
	private String norribexID;
	/**
	 * Created during field initialization, on the thread that constructs the activity, so posts to
	 * it run on the UI thread; the holiday callback uses it to show its dialog.
	 */
	private Handler handler = new Handler();;
	private ConnectionChangeReceiver conReceiver;
	private FrameLayout fl_level;
	private TextView tv_level_progress;
	/**
	 * Per-level score ranges indexed by grade in setNextLevelDistance; filled from cached JSON or,
	 * when nothing is cached, asynchronously from the server, so it may still be empty at the
	 * first repaint.
	 */
	private ArrayList<LevelInfo> levelInfoAll;
	private FinishBroadcastReceiver br;
	private ShareUtils shareUtils;
	/**
	 * One-shot guard for the welcome dialog, read from preferences in initBaseData and cleared
	 * once the dialog is shown.
	 */
	private boolean isShowWelcomeGuide;
	private ScreenListener screenListener;
	/**
	 * Mirrors the "isFirstGodBuddha" preference; while true the temple button uses the red
	 * background.
	 */
	private boolean isFirstGodBuddha;
	private Button bt_temple_list;
	private Button bt_friend_circle;
	/**
	 * Written by the holiday message callback and read when the holiday dialog's button is
	 * pressed, so a newer fetch replaces the link an open dialog will use.
	 */
	private String linkURL;
	/**
	 * 1 selects sharing in the holiday dialog; any other value selects downloading the APK at
	 * linkURL.
	 */
	private int msgType;
	private ShareParam sp;
	/**
	 * Chooses between the visitor path (ID and nickname from preferences, no profile requests from
	 * this class) and the registered-user path.
	 */
	private boolean isVisitorLogin;
	private StyleChangeReceiver styleChangeReceiver;
	private FrameLayout fl_main_page_style1;
	private MainPageStyle2View main_style2;
	
	/**
	 * The keep-screen-on flag and gray status bar are applied before super.onCreate and
	 * setContentView. After onInit, a screen listener starts LiveActivity on each screen-off event
	 * until onDestroy unregisters it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		StatusBarCompat.setStatusBarGrayColor(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temp_main);
		
		onInit();
		
		screenListener = new ScreenListener(this);
		screenListener.begin(new SimpleScreenStateListener()
		{

			@Override
			public void onScreenOff()
			{
				// The new-task flag is set because the start comes from a listener callback.
				Intent intent = new Intent(context, LiveActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

		});
		
		// Called only for its side effect; the returned manager is not kept.
		BeadsServiceManager.getManager(this);
		ServiceUtils.startMyJobService(this);
	}
	
	/**
	 * Order matters: initBaseData sets context, shared and user, which everything else reads;
	 * initView assigns the DragLayout before initDragLayout attaches its listener; initJiemianData
	 * paints views so it follows initView.
	 */
	private void onInit()
	{
		initBaseData();
		
		initView();
		
		initDragLayout();
		// The holiday popup and the task record are only attempted when a network is present at
		// startup.
		if(ConnUtils.isHasNet(context))
		{
			// 获取节假日对话框
			getHolidayMessge();
			
			// 提交手机任务
			ConnChangeReceiver.commitTaskRecord(this);
		}
		
		// Push registration uses user.getNorribexID(), so it needs initBaseData to have run.
		initPushConfig();
		
		// 删除没有下载完整的歌曲信息
		deleteNoloadCompleteMusic();
		
		initJiemianData();
		
		// onInit can run again through onNewIntent; stopping and unregistering the earlier client
		// and listener keeps a second listener from being attached.
		if(locationClient != null && locationListener != null)
		{
			locationClient.stop();
			locationClient.unRegisterLocationListener(locationListener);
		}
		// The client is only prepared here; getPutiHeartInfo starts it after a successful profile
		// fetch.
		locationClient = LocationUtils.getLocationClient(context);
		// Each callback stops the client, so every start yields at most one upload; coordinates
		// are sent only when an address string came back.
		locationListener = new MyLocationListener()
		{
			@Override
			public void getLocation(BDLocation location, String addrStr)
			{
				if(addrStr != null)
				{
					double latitude = location.getLatitude();
					double longitude = location.getLongitude();
					
					locationClient.stop();
					
					LocationConn.usrUptGPSPosition(context, longitude, latitude);
				}
				else
				{
					locationClient.stop();
				}
			}
		};
		locationClient.registerLocationListener(locationListener);
	}
	
	// 无网络时从本地数据库读取用户信息显示界面
	private void initJiemianData()
	{
		if(!ConnUtils.isHasNet(context))
		{
			UserDBHelper userDBHelper = UserDBHelper.getInstance_2(context);
			if(userDBHelper != null)
			{
				if(norribexID != null)
				{
					UserEntiy userEntiy = userDBHelper.getUserEntiy(norribexID);
					if(userEntiy != null)
					{
						// The current user object is passed in, and whatever the helper returns
						// replaces the field.
						user = userDBHelper.userEntiyToUser(user, userEntiy);
						initDataInfo();
					}
				}
			}
		}
	}
	
	/**
	 * Removes every song the database still reports as loading, so entries left from a download
	 * interrupted by a previous run disappear; a null helper or list skips the cleanup.
	 */
	private void deleteNoloadCompleteMusic()
	{
		DbHelper dbHelper = DbHelper.getInstance(context);
		if(dbHelper != null)
		{
			List<SongEntity> songs = dbHelper.searchAllLoadingMusic();
			if(songs != null)
			{
				for (int i = 0; i < songs.size(); i++)
				{
					SongEntity song = songs.get(i);
					dbHelper.deleteMusic(song);
				}
			}
		}
	}
	
	/**
	 * Registers the account ID with XGPushManager; the callbacks only record success or failure in
	 * registerPushFail, which drives the retries in onResume. It then starts the push service and
	 * clears every notification this app has posted.
	 */
	private void initPushConfig()
	{
		XGPushManager.registerPush(this, user.getNorribexID(), new XGIOperateCallback()
		{
					@Override
					public void onSuccess(Object data, int flag)
					{
						LogCat.print("注册推送成功");
						registerPushFail = false;
					}

					@Override
					public void onFail(Object data, int errCode, String msg)
					{
						LogCat.print("注册推送失败");
						LogCat.print("data=" + data);
						LogCat.print("errCode=" + errCode);
						LogCat.print("msg=" + msg);
						registerPushFail = true;
					}

				});
		Intent service = new Intent(context, XGPushService.class);
		context.startService(service);
		
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}
	
	/**
	 * msgButton has the form "<type>|<label>": "2|Update" gives msgType 2 and the label "Update",
	 * while null, "2" alone or "1|a|b" keep type 1 and the default share label. When there are two
	 * parts the first must parse as an int.
	 */
	private void popHoliday(final String messageID, final String title, final String content, final String logoURL, String msgButton)
	{
		String sureBtnTitle = "分享";
		msgType = 1;
		if(msgButton != null)
		{
			String[] string = msgButton.split("\\|");
			if(string != null)
			{
				if(string.length == 2)
				{
					msgType = Integer.parseInt(string[0]);
					sureBtnTitle = string[1];
				}
			}
		}
		
		// The dialog shows the message content and the chosen button label; its confirm callback
		// acts on msgType.
		HolidayDialog holidayDialog = new HolidayDialog(context);
		holidayDialog.setContent(content);
		holidayDialog.setSureText(sureBtnTitle);
		holidayDialog.setOnCallBack(new OnCallBack()
		{

			@Override
			public void onSure()
			{
				// Share path: the link gets "&t=15-" plus the user ID appended, or stays null when
				// no link came with the message; the ShareParam and ShareUtils are kept in fields.
				if(msgType == 1)
				{
					String shareUrl = linkURL != null ? linkURL + "&t=15-" + user.getNorribexID() : null;
					shareUtils = new ShareUtils(context);
					String titleContent = "";
					sp = new ShareParam(title, shareUrl, titleContent, logoURL);
					shareUtils.shareHoliday(sp, messageID, handler);
				}
				else
				{
					Intent intent = new Intent(context, DownloadApkService.class);
					intent.putExtra("apk_url", linkURL);
					startService(intent);
					Toast.makeText(context, "正在后台进行下载，稍后会自动安装", Toast.LENGTH_SHORT).show();
					updateMessage(messageID);
				}
			}

		});
	}
	
	/**
	 * Builds the session state: visitors take the ID from preferences, get a nickname prefixed
	 * with it and request a token; registered users take the last CurrentUser from the database
	 * or, if none, three preference keys. It then resolves the page style, publishes the user,
	 * re-registers receivers, loads level ranges and resets the welcome-guide flag.
	 */
	private void initBaseData()
	{
		context = this;
		shared = new SharedConfig(this).GetConfig();
		String userLoginID = "";
		String secretKey = "";
		
		isVisitorLogin = MyUtils.isVisitorLogin(context);
		user = new User();
		if(isVisitorLogin)
		{
			norribexID = shared.getString("norribexId", "");
			user.setNickName("游客" + norribexID);
			ConnUtils.getToken(this);
		}
		else
		{
			UserDaoUtils userDaoUtils = UserDaoUtils.getInstance(context);
			CurrentUser currentUser = userDaoUtils.getLastCurrentUser();
			if (currentUser != null)
			{
				norribexID = currentUser.getNorribexID();
				secretKey = currentUser.getSecretKey();
				userLoginID = currentUser.getUserLoginID();
			}
			else
			{
				norribexID = shared.getString("norribexId", "");
				userLoginID = shared.getString("userLoginID", "");
				secretKey = shared.getString("secretKey", "");
			}
		}
		
		// The style is stored per account; for ID "123" the key is "main_page_style_123", and a
		// missing key gives style 2.
		int appStyle = shared .getInt("main_page_style_"+norribexID, 2);
		user.setNorribexID(norribexID);
		user.setUserLoginID(userLoginID);
		user.setSecretKey(secretKey);
		user.appStyle = appStyle;
		
		UserManager.getUserManager().setUser(user);
		// Unregistering before registering keeps an onNewIntent re-run from leaving two
		// FinishBroadcastReceivers registered.
		BroadcastReceiverUtils.unRegister(context, br);
		br = BroadcastReceiverUtils.register(context);
		
		levelInfoAll = new ArrayList<LevelInfo>();
		// Cached level JSON avoids a request; without it the server list is appended whenever the
		// callback arrives, and a null list leaves levelInfoAll empty.
		String level_info_data = shared.getString("level_info_data", null);
		if(level_info_data != null)
		{
			ArrayList<LevelInfo> al = AnalysisUtils.getLevelInfo(level_info_data);
			levelInfoAll.addAll(al);
		}
		else
		{
			PtxConn.getIntegralLevel(context, new GetIntegralLevelListener()
			{
						@Override
						public void getIntergralLevel(ArrayList<LevelInfo> al)
						{
							if(al != null)
							{
								levelInfoAll.addAll(al);
							}
						}

					});
		}
		
		MyUtils.setPopReLoginState(context, false);
		
		isShowWelcomeGuide = shared.getBoolean("isShowWelcomeGuide", true);
		
		// Same re-run guard as above for the style receiver, which onDestroy also unregisters.
		if(styleChangeReceiver != null)
		{
			unregisterReceiver(styleChangeReceiver);
		}
		styleChangeReceiver = new StyleChangeReceiver();
		IntentFilter intentFilter = new IntentFilter(StyleChangeReceiver.STYLE_CHANGE);
		registerReceiver(styleChangeReceiver, intentFilter);
	}
	
	/**
	 * Grades of 100 and above switch both level indicators to an image chosen from the total score
	 * and hide the Lv text, progress text and bar. Below that, the bar shows progress inside the
	 * current grade's range; with no ranges loaded yet the bar keeps its previous size.
	 */
	@SuppressWarnings("deprecation")
	private void setNextLevelDistance()
	{
		int level = user.getGrade();
		int totalIntegral = user.getTotalIntegral();
		if (level >= 100f)
		{
			int imageId = LevelImageUtils.getLevelImageView(totalIntegral, 166758f);
			iv_user_level1.setImageResource(imageId);
			iv_level_main_page.setImageResource(imageId);
			iv_user_level1.setVisibility(View.VISIBLE);
			iv_level_main_page.setVisibility(View.VISIBLE);
			tv_user_level1.setVisibility(View.GONE);
			tv_level_progress.setVisibility(View.GONE);
			tv_level_main_page.setVisibility(View.GONE);
			fl_level.setVisibility(View.GONE);
		}
		else
		{
			if (levelInfoAll.size() != 0)
			{
				LevelInfo levelInfo = levelInfoAll.get(level);
				// Example: beginIntegral 100, endIntegral 300 and totalIntegral 150 give distance
				// 50 of 200, percent 0.25, a bar a quarter of 75dp wide and the text "25%".
				float distanceTotal = ((levelInfo.endIntegral - levelInfo.beginIntegral) * 1f);
				float distance = totalIntegral - levelInfo.beginIntegral;
				int levelHeihgt = ScreenUtil.dip2px(context, 5f);
				float percent = distance / distanceTotal;
				int levelWidth = (int) (ScreenUtil.dip2px(context, 75f) * percent);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(levelWidth, levelHeihgt);
				iv_level_user.setLayoutParams(lp);
				String progress = (int) (percent * 100) + "%";
				tv_level_progress.setText(progress);
			}
		}
	}
	
	/**
	 * Looks up and sizes the views, wires the click handlers and fills what is known before any
	 * request returns. The drawer's two panels take 80% of the screen width, so 1080 px gives 864
	 * px, and the upper panel is 300dp tall.
	 */
	private void initView()
	{
		Screen screen = new Screen(context);
		RelativeLayout rl_left_up = (RelativeLayout) findViewById(R.id.rl_left_up);
		LinearLayout ll_left_down = (LinearLayout) findViewById(R.id.ll_left_down);
		int dip300 = ScreenUtil.dip2px(context, 300f);
		rl_left_up.setLayoutParams(new LinearLayout.LayoutParams((int) (screen.width * 0.8), dip300));
		ll_left_down.setLayoutParams(new LinearLayout.LayoutParams((int) (screen.width * 0.8), LinearLayout.LayoutParams.MATCH_PARENT));
		dl = (DragLayout) findViewById(R.id.dl);
		
		iv_icon = (SimpleDraweeView) findViewById(R.id.iv_icon);
		ImageView iv_fo = (ImageView) findViewById(R.id.iv_fo);
		LinearLayout.LayoutParams lp = null;
		
		// The Buddha image is scaled by screen height: below 1280 px it is 200dp tall, from 1280
		// to 1919 px 240dp tall, each with width derived from the drawable's width-to-height rate,
		// and from 1920 px it wraps its content with a 50 px bottom margin.
		int screenHeight = ScreenUtil.getScreenHeightPix(context);
		float rate = BitmapUtils.getImageWHRate(context, R.drawable.main_page_buddha_image);
		if(screenHeight < 1280)
		{
			int imageHeight = ScreenUtil.dip2px(context, 200f);
			int imageWidth = (int) (imageHeight * rate);
			
			lp = new LinearLayout.LayoutParams(imageWidth, imageHeight);
			lp.bottomMargin = 0;
		}
		else if(screenHeight >= 1280 && screenHeight < 1920)
		{
			int imageHeight = ScreenUtil.dip2px(context, 240f);
			int imageWidth = (int) (imageHeight * rate);
			
			lp = new LinearLayout.LayoutParams(imageWidth, imageHeight);
			lp.bottomMargin = 0;
		}
		else if(screenHeight >= 1920)
		{
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = 50;
		}
		// The three ranges cover every height, so lp is always assigned before this line.
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		iv_fo.setLayoutParams(lp);
		
		iv_has_message = (ImageView) findViewById(R.id.iv_has_message);
		GridView gv_main = (GridView) findViewById(R.id.gv_main);
		
		gv_main.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		fl_icon = (FrameLayout) findViewById(R.id.fl_icon);
		
		// Tapping the small avatar on the main page opens the drawer.
		iv_icon.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				dl.open();
			}
		});
		
		iv_user_photo_left = (SimpleDraweeView) findViewById(R.id.iv_user_photo_left);
		
		iv_user_photo_left.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, UpdateUserInfoActivity.class);
				startActivity(intent);
			}
		});
		
		tv_user_nickname = (TextView) findViewById(R.id.tv_user_nickname);
		
		tv_user_nickname.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, UpdateUserInfoActivity.class);
				startActivity(intent);
			}
		});
		
		tv_norribex_id = (TextView) findViewById(R.id.tv_norribex_id);
		tv_user_level1 = (TextView) findViewById(R.id.tv_user_level1);
		iv_user_level1 = (ImageView) findViewById(R.id.iv_user_level1);
		lightView_main_page = (LightView) findViewById(R.id.lightView_main_page);
		tv_merit = (TextView) findViewById(R.id.tv_merit_temp_main);
		tv_sign_name = (TextView) findViewById(R.id.tv_sign_name);
		tv_praymoney = (TextView) findViewById(R.id.tv_praymoney_num_main);
		mmv_main = (MeritMemberView) findViewById(R.id.mmv_main);
		iv_level_user = (ImageView) findViewById(R.id.iv_level_user);
		// The ID is shown at once; initDataInfo overwrites it with the user's ID after a profile
		// load.
		tv_norribex_id.setText(norribexID);
		dragLeftAdapter = new DragLeftAdapter(this);
		gv_main.setAdapter(dragLeftAdapter);
		gv_main.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				clickDrag(position);
			}

		});
		
		iv_left = (ImageView) findViewById(R.id.iv_left);
		MyViewUtils.setFilter(iv_left);
		
		// Must run before the visitor branch below, which writes to tv_nickname_main_page assigned
		// there.
		initMainPageView();
		
		iv_sign_in = (ImageView) findViewById(R.id.iv_sign_in);
		ImageView iv_every_lesson = (ImageView) findViewById(R.id.iv_every_lesson);
		// Visitors get the registration dialog instead of a sign-in; registered users send a
		// request only while not signed in today.
		iv_sign_in.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(isVisitorLogin)
				{
					new VisitorRegistorDialog(context);
				}
				else
				{
					if (!isHasSignIn)
					{
						signInRequest();
					}
				}
			}
		});
		
		iv_every_lesson.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, EveryDayLessonActivity.class);
				startActivity(intent);
			}
		});
		
		// The three merit icons are lit or greyed by initDataInfo according to how many merit
		// flags the user holds.
		meritViews = new ArrayList<ImageView>();
		LinearLayout ll_member_merit = (LinearLayout) findViewById(R.id.ll_member_merit);
		ImageView iv_merit1 = (ImageView) findViewById(R.id.iv_member_merit1);
		ImageView iv_merit2 = (ImageView) findViewById(R.id.iv_member_merit2);
		ImageView iv_merit3 = (ImageView) findViewById(R.id.iv_member_merit3);
		meritViews.add(iv_merit1);
		meritViews.add(iv_merit2);
		meritViews.add(iv_merit3);
		// The member row, the merit count text and the merit count row all open
		// MeritsMemberActivity.
		ll_member_merit.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, MeritsMemberActivity.class);
				startActivity(intent);
			}
		});
		
		tv_merit.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, MeritsMemberActivity.class);
				startActivity(intent);
			}
		});
		
		fl_level = (FrameLayout) findViewById(R.id.fl_level_user);
		tv_level_progress = (TextView) findViewById(R.id.tv_level_progress);
		tv_pratice_value = (TextView) findViewById(R.id.tv_pratice_value_main);
		LinearLayout ll_merit_count = (LinearLayout) findViewById(R.id.ll_merit_count);
		ll_merit_count.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, MeritsMemberActivity.class);
				startActivity(intent);
			}
		});
		
		ImageView iv_merits = (ImageView) findViewById(R.id.iv_merits);
		// Visitors get the nickname from initBaseData here because this class never calls
		// requestData for them, so no profile repaint follows; the merit list icon is hidden and
		// made inert.
		if(isVisitorLogin)
		{
			iv_merits.setVisibility(View.GONE);
			iv_merits.setOnClickListener(null);
			tv_user_nickname.setText(user.getNickName());
			tv_nickname_main_page.setText(user.getNickName());
		}
		else
		{
			iv_merits.setVisibility(View.VISIBLE);
			iv_merits.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The merit list dialog needs a network; its confirm button leads to the share
					// dialog.
					if(ConnUtils.isHasNet(context))
					{
						MeritListDialog meritListDialog = new MeritListDialog(context);
						meritListDialog.setOnCallBack(new OnNormalCallBack()
						{
							@Override
							public void onSure()
							{
								popShareDialog();
							}

							@Override
							public void onCancel()
							{

							}
						});
					}
					else
					{
						ToastUtils.showShotNoInet(context);
					}
				}
			});
		}
	}
	
	/**
	 * Binds the main-page views and configures the style-2 view; it uses the DragLayout, which
	 * initView assigns before calling this, and ends by applying user.appStyle from initBaseData.
	 */
	private void initMainPageView()
	{
		tv_nickname_main_page = (TextView) findViewById(R.id.tv_nickname_main_page);
		tv_level_main_page = (TextView) findViewById(R.id.tv_level_main_page);
		iv_level_main_page = (ImageView) findViewById(R.id.iv_level_main_page);
		tv_designation_main_page = (TextView) findViewById(R.id.tv_designation_main_page);
		lightView_main_left = (LightView) findViewById(R.id.lightView_main_left);
		bt_friend_circle = (Button) findViewById(R.id.bt_friend_circle_main_page);
		bt_temple_list = (Button) findViewById(R.id.bt_temple_list_main_page);
		
		fl_main_page_style1 = (FrameLayout) findViewById(R.id.fl_main_page_style1);
		main_style2 = (MainPageStyle2View) findViewById(R.id.main_style2);
		
		main_style2.setIsVisitorLogin(isVisitorLogin);
		
		main_style2.setDragLayout(dl);
		setMainPageStyle();
	}
	
	/**
	 * The public View-parameter signature fits a layout onClick attribute; it opens profile
	 * editing.
	 */
	public void onUpdateSign(View v)
	{
		Intent intent = new Intent(context, UpdateUserInfoActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Maps a drawer grid position to its screen: 0 pay, 1 mailbox, 2 a web shop page, 3 practice
	 * ranking, 4 calendar, 5 recommended apps, 6 QR code, 7 settings; other positions do nothing.
	 */
	private void clickDrag(int position)
	{
		switch (position)
		{
		case 0:
			Intent intent = new Intent(this, PayActivity.class);
			startActivity(intent);
			break;
		case 1:
			intent = new Intent(this, MailBoxActivity.class);
			startActivity(intent);
			break;
		case 2:
			String url = "http://shop.example?pid=15";
			GotoUtils.openWebview(context, url, true);
			break;
		case 3:
			intent = new Intent(this, PraticeValueRankActivity.class);
			startActivity(intent);
			break;
		case 4:
			intent = new Intent(this, CalendarActivity.class);
			startActivity(intent);
			break;
		case 5:
			intent = new Intent(this, RecomAppActivity.class);
			startActivity(intent);
			break;
		case 6:
			intent = new Intent(this, QRCodeActivity.class);
			startActivity(intent);
			break;
		case 7:
			intent = new Intent(this, SetActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Dispatches main-page buttons by view ID. Temple, worship and friend-circle screens need a
	 * network and show a toast otherwise; any exception is swallowed, so a failed start leaves the
	 * screen unchanged.
	 */
	public void doClick(View v)
	{
		try
		{
			Intent intent = null;
			switch (v.getId())
			{
			case R.id.bt_worship_main_page:
				if(ConnUtils.isHasNet(context))
				{
					intent = new Intent(context, WorshipBuddhaActivity.class);
					startActivity(intent);
				}
				else
				{
					ToastUtils.showShot(context, "网络断开，连接网络后点击进入我的佛堂！");
				}
				break;
			case R.id.bt_temple_list_main_page:
				if(ConnUtils.isHasNet(context))
				{
					intent = new Intent(context, GodBuddhaActivity.class);
					startActivity(intent);
					// The first visit clears the red background for this instance only; onResume
					// re-reads the preference, which then decides the background.
					if(isFirstGodBuddha)
					{
						isFirstGodBuddha = false;
						bt_temple_list.setBackgroundResource(R.drawable.temple_list_main_page);
					}
				}
				else
				{
					ToastUtils.showShot(context, "网络断开，连接网络后点击进入神佛殿！");
				}
				break;
			case R.id.bt_putibeads_main_page:
				intent = new Intent(context, PutiBeadsActivity.class);
				startActivity(intent);
				break;
			case R.id.bt_wisdom_main_page:
				intent = new Intent(this, BookShelfActivity.class);
				startActivity(intent);
				break;
			case R.id.bt_music_main_page:
				intent = new Intent(context, GoodMusicAblutionActivity.class);
				startActivity(intent);
				break;
			case R.id.bt_mediatation_main_page:
				intent = new Intent(context, NewMeditationActivity.class);
				startActivity(intent);
				break;
			case R.id.bt_friend_circle_main_page:
				if(ConnUtils.isHasNet(context))
				{
					intent = new Intent(this, ShanYuanActivity.class);
					startActivity(intent);
				}
				else
				{
					ToastUtils.showShot(context, "网络断开，连接网络后点击进入善缘！");
				}
				break;
			default:
				break;
			}
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * While the drawer is open any key closes it and is consumed. With the drawer closed, Back
	 * opens a sheet offering to go to the home screen or quit; other keys and other drawer states
	 * get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(dl.getStatus() == Status.Open)
		{
			dl.close();
			return true;
		}
		else if(dl.getStatus() == Status.Close)
		{
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				String appName = MyUtils.getAppName(this);
				new ActionSheetDialog(this).builder()
						.addSheetItem("返回桌面", SheetItemColor.Blue, new OnSheetItemClickListener()
						{

							@Override
							public void onClick(int which)
							{
								// A MAIN intent with the HOME category shows the launcher while
								// this task stays in the background.
								Intent i = new Intent(Intent.ACTION_MAIN);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.addCategory(Intent.CATEGORY_HOME);
								startActivity(i);
							}
						})
						.addSheetItem("退出" + appName, SheetItemColor.Blue, new OnSheetItemClickListener()
						{

							@Override
							public void onClick(int which)
							{
								// Ends the process directly.
								System.exit(0);
								finish();
							}
						})
						.show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Closing the drawer shows the welcome dialog once for style 1, covering the case where
	 * setMainPageStyle ran while the drawer was open. Dragging fades the main-page avatar: percent
	 * 0.3 gives alpha 0.7.
	 */
	private void initDragLayout()
	{
		dl.setDragListener(new DragListener()
		{

			@Override
			public void onOpen()
			{
			}

			@Override
			public void onClose()
			{
				if (user.appStyle == 1 && isShowWelcomeGuide)
				{
					new WelcomeDialog(context);
					isShowWelcomeGuide = false;
				}
			}

			@Override
			public void onDrag(float percent)
			{
				fl_icon.setAlpha(1 - percent);
			}
		});
	}
	
	/**
	 * Refreshes state each time the screen returns. Visitors only refresh the help hint and retry
	 * push; registered users get a new connectivity receiver, and its connected callback is the
	 * only path here that calls requestData.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		isFirstGodBuddha = shared.getBoolean("isFirstGodBuddha", true);
		if(isFirstGodBuddha)
		{
			bt_temple_list.setBackgroundResource(R.drawable.temple_list_red);
		}
		else
		{
			bt_temple_list.setBackgroundResource(R.drawable.temple_list_main_page);
		}
		
		if(isVisitorLogin)
		{
			isReadHelp = shared.getBoolean("isReadHelp", false);
			boolean isLookStyleSet = SPUtils.getCommonConfig(context, "is_look_style_set", false);
			// Unlike setReadHint, the visitor hint ignores the good-comment flag.
			dragLeftAdapter.setReadHelp(isReadHelp && isLookStyleSet);
			if(registerPushFail)
			{
				initPushConfig();
			}
		}
		else
		{
			// onNewIntent calls onResume directly while a receiver can still be registered, so the
			// old one is removed first.
			if(conReceiver != null)
			{
				unregisterReceiver(conReceiver);
			}
			conReceiver = new ConnectionChangeReceiver(new OnRefreshListener()
			{

				@Override
				public void onRefresh(boolean isConnected)
				{
					if(isConnected)
					{
						requestData();
						
						if(registerPushFail)
						{
							initPushConfig();
						}
					}
					else
					{
						ToastUtils.showShotNoInet(context);
					}
				}
			});
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(conReceiver, filter);
		}
	}
	
	/**
	 * Fires five independent requests; their answers can arrive in any order, and each callback
	 * updates only its own part of the screen.
	 */
	private void requestData()
	{
		getUserDetail();
		getPutiHeartInfo();
		signInByIDRequest();
		isGroupCreator();
		
		getCommentApp();
	}
	
	/**
	 * Shows the rating dialog to users who have not commented: 3 or more days after first login if
	 * no hint was ever shown (lastHintTime 0), or 10 or more days after the last hint; a negative
	 * lastHintTime shows nothing.
	 */
	private void getCommentApp()
	{
		CommentAppDBHelper dbHelper = CommentAppDBHelper.getInstance_2(context);
		if(dbHelper != null)
		{
			CommentAppEntiy commentEntiy = dbHelper.getCommentEntiy(context);
			if(commentEntiy != null)
			{
				if(!commentEntiy.isCommented)
				{
					if(commentEntiy.lastHintTime == 0)
					{
						long dayCount = MyTimeUtils.countDay(commentEntiy.firstLoginTime);
						if(dayCount >= 3)
						{
							// Reusing a dialog that is still open avoids stacking a second one;
							// the dismiss listener clears the field so a later check can create a
							// new one.
							if(goodCommentDialog == null)
							{
								goodCommentDialog = new GoodCommentDialog(context);
								goodCommentDialog.setOnDismissListener(new OnDismissListener()
								{

									@Override
									public void onDismiss(DialogInterface dialog)
									{
										goodCommentDialog = null;
									}
								});
							}
						}
					}
					else if(commentEntiy.lastHintTime > 0)
					{
						long dayCount = MyTimeUtils.countDay(commentEntiy.lastHintTime);
						if(dayCount >= 10)
						{
							if(goodCommentDialog == null)
							{
								goodCommentDialog = new GoodCommentDialog(context);
								goodCommentDialog.setOnDismissListener(new OnDismissListener()
								{
									@Override
									public void onDismiss(DialogInterface dialog)
									{
										goodCommentDialog = null;
									}
								});
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reloads the three hint flags into fields that getMessageCount's callback also reads, and
	 * shows the drawer help as read only when all three are set; then it asks for the unread
	 * count.
	 */
	private void setReadHint()
	{
		isReadHelp = shared.getBoolean("isReadHelp", false);
		isHasGuideGoodComment = shared.getBoolean("isHasGuideGoodComment", false);
		boolean isLookStyleSet = SPUtils.getCommonConfig(context, "is_look_style_set", false);
		dragLeftAdapter.setReadHelp(isReadHelp && isHasGuideGoodComment && isLookStyleSet);
		getMessageCount();
	}
	
	/**
	 * Pairs with the registration in onResume; nulling the field stops onResume from unregistering
	 * it a second time.
	 */
	@Override
	protected void onPause()
	{
		if(conReceiver != null)
		{
			this.unregisterReceiver(conReceiver);
			conReceiver = null;
		}
		super.onPause();
	}
	
	/**
	 * Releases what onCreate and onInit registered; conReceiver is already gone after onPause.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		BroadcastReceiverUtils.unRegister(context, br);
		
		if(locationClient != null && locationListener != null)
		{
			locationClient.stop();
			locationClient.unRegisterLocationListener(locationListener);
		}
		
		if(RongIM.getInstance() != null)
		{
			RongIM.getInstance().removeUnReadMessageCountChangedObserver(unReadMessageObserver);
		}
		
		if(screenListener != null)
		{
			screenListener.unregisterListener();
		}
		
		if(styleChangeReceiver != null)
		{
			unregisterReceiver(styleChangeReceiver);
		}
	}
	
	/**
	 * Fetches contact and verification details with the shared async HTTP client. Every field is
	 * read before any setter runs, so a missing key or a short isAuth throws into the catch and
	 * leaves the user unchanged.
	 */
	private void getUserDetail()
	{

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		String json = JsonUtils.getJson(map);
		String methodName = "usrGetUserCoreInfo.do";
		String targetUrl = JsonUtils.getMemberUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response)
			{
				try
				{
					int result = response.getInt("result");
					if(result == 0)
					{
						String mobile = response.getString("mobile");
						String Email = response.getString("Email");
						String realName = response.getString("realName");
						String isAuth = response.getString("isAuth");
						boolean isBindPhone = false;
						// An empty mobile or email string means the account is not bound to it.
						if(("").equals(mobile))
						{
							isBindPhone = false;
						}
						else
						{
							isBindPhone = true;
						}
						boolean isBindEmail = false;
						if(("").equals(Email))
						{
							isBindEmail = false;
						}
						else
						{
							isBindEmail = true;
						}
						boolean isIndentifyName = false;
						// The fourth character of isAuth decides real-name verification: 'Y' sets
						// it, and 'N' or any other character leaves it false.
						if('Y' == isAuth.charAt(3))
						{
							isIndentifyName = true;
						}
						else if('N' == isAuth.charAt(3))
						{
							isIndentifyName = false;
						}
						user.setMobileTel(mobile);
						user.setEmail(Email);
						user.setUserName(realName);
						user.setBindPhone(isBindPhone);
						user.setBindEmail(isBindEmail);
						user.setIndentifyName(isIndentifyName);
						UserManager.getUserManager().setUser(user);
					}
				}
				catch (Exception e)
				{
					System.out.println("获取个人信息出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	/**
	 * Builds a share with a fixed caption and image, the task code "z01" and an empty first field,
	 * and hands it to a ShareDialog.
	 */
	private void popShareDialog()
	{
		String titleContent = "我愿将诚心修行的功德回向给...";
		String imageUrl = "http://img.example/cp/putixin_logo.png";
		ShareParam sp = new ShareParam("", titleContent, imageUrl);
		sp.setTaskCode("z01");
		ShareDialog shareDialog = new ShareDialog(context);
		shareDialog.setShareType("诚心修行");
		shareDialog.setShareParam(sp);
	}
	
	/**
	 * Main profile fetch. On result 0 it copies the profile into user, stores push settings,
	 * device and group hint config, refreshes hints, starts the location client, caches the user
	 * in the local database and repaints; any parse error goes to the catch and skips the rest.
	 */
	private void getPutiHeartInfo()
	{

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("secretKey", user.getSecretKey());
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetUserInfo.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		MyHttpClient client = new MyHttpClient(context);
		client.get(targetUrl, new JsonHttpResponse()
		{

			@Override
			public void onSuccess(int statusCode, org.json.JSONObject response)
			{
				try
				{
					int result = response.getInt("result");
					if(result == 0)
					{
						String nickName = response.getString("nickName");
						int sex = response.getInt("sex");
						String signature = response.getString("signature");
						String birthdayType = response.getString("birthdayType");
						String birthday = response.getString("birthday");
						String constellation = response.getString("constellation");
						String animalSign = response.getString("animalSign");
						String nowCity = response.getString("nowCity");
						String nowAddr = response.getString("nowAddr");
						String headImg = response.getString("headImg");
						String backgroundImg = response.getString("backgroundImg");
						String isVIP = response.getString("isVIP");
						String meritQty = response.getString("meritQty");
						String levelAndDesignation = response.getString("levelAndDesignation");
						int totalIntegral = response.getInt("totalIntegral");
						int prayMoney = response.getInt("prayMoney");
						int lampQty = response.getInt("lampQty");
						
						// Counts the true merit flags from 0 to 3; initDataInfo recomputes the
						// same count from the stored flags.
						int count = 0;
						boolean meritFlag = StringUtils.YToTrue(response.getString("meritFlag"));
						user.setMeritFlag(meritFlag);
						if(meritFlag)
						{
							count++;
						}
						boolean lampMeritFlag = StringUtils.YToTrue(response.getString("lampMeritFlag"));
						user.setLampMeritFlag(lampMeritFlag);
						if(lampMeritFlag)
						{
							count++;
						}
						boolean goodWorkMeritFlag = StringUtils.YToTrue(response.getString("goodWorkMeritFlag"));
						user.setGoodWorkMeritFlag(goodWorkMeritFlag);
						if(goodWorkMeritFlag)
						{
							count++;
						}
						user.setMeritCount(count);
						
						int level = 0;
						String designation = "善士";
						// "12|Name" gives grade 12 and designation "Name"; an empty value keeps
						// grade 0 and the default designation.
						if (!StringUtils.isNull(levelAndDesignation))
						{
							String[] str = levelAndDesignation.split("\\|");
							level = Integer.parseInt(str[0]);
							designation = str[1];
						}
						String deviceNO = response.getString("deviceNO");
						String deviceMAC = response.getString("deviceMAC");
						int appStyle = response.getInt("appStyle");
						user.appStyle = appStyle;
						user.deviceNo = deviceNO;
						user.deviceMac = deviceMAC;
						
						BeadsCommon.setDevice(context, deviceNO, deviceMAC);
						
						user.setGrade(level);
						user.setDesignation(designation);
						user.setMeritQty(meritQty);
						user.setNickName(nickName);
						user.setSex(sex);
						user.setSignatrue(signature);
						user.setBirthdayType(birthdayType);
						user.setBirthday(birthday);
						user.setConstellation(AnalysisUtils.dealStringToInt(constellation));
						user.setNatureAnimal(AnalysisUtils.dealStringToInt(animalSign));
						user.setNowCity(nowCity);
						user.setAddress(nowAddr);
						user.setHeadImg(headImg);
						user.setBackgroundImageUrl(backgroundImg);
						user.setVip(isVIP);
						user.setTotalIntegral(totalIntegral);
						user.setPrayMoney(prayMoney);
						user.lightNum = lampQty;
						
						String ctrlParameter = response.getString("ctrlParameter");
						PushNotice pushNotice = PushUtils.getPushNotice(ctrlParameter);
						PushUtils.savePushConfig(context, ctrlParameter);
						
						user.setPushNotice(pushNotice);
						UserManager.getUserManager().setUser(user);
						RongIMUtils.setCurrentUserInfo();
						
						// The seventh character of ctrlParameter turns the beads feature on or
						// off; strings shorter than 7 leave the stored setting as it was.
						if(ctrlParameter != null && ctrlParameter.length() >= 7)
						{
							boolean isOpenWisdomBeads = StringUtils.YToTrue(ctrlParameter.substring(6, 7));
							SPUtils.setKeyValue(context, "isOpenWisdomBeads", isOpenWisdomBeads);
						}
						
						// These steps use the freshly set user, so they run only after all setters
						// above.
						setReadHint();
						
						ConnUtils.getToken(context);
						
						// Starts the client prepared in onInit; its listener stops it after one
						// result.
						locationClient.start();
						
						UserDBHelper userDBHelper = UserDBHelper.getInstance_2(context);
						if(userDBHelper != null)
						{
							userDBHelper.saveUserInfo(context, user);
						}
						
						initDataInfo();
						
						// Only hint modes 2 and 3 read isHintFlag; other modes are saved with
						// hintType false, which initIM later reads.
						if(response.has("hintMode"))
						{
							int hintMode = response.getInt("hintMode");
							boolean hintType = false;
							
							if(hintMode == 2 || hintMode == 3)
							{
								String isHintFlag = response.getString("isHintFlag");
								hintType = StringUtils.YToTrue(isHintFlag);
							}
							GroupUtils.saveConfig(context, hintMode, hintType);
						}
					}
				}
				catch (Exception e)
				{
					System.out.println("获取菩提心信息出错：" + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Paints both the drawer and the main page from user. Avatars get a circular border coloured
	 * by grade; the head image and drawer background load only when a URL is present, otherwise
	 * the background keeps the filter.
	 */
	private void initDataInfo()
	{
		if (user != null)
		{
			String headImg = user.getHeadImg();
			int level = user.getGrade();
			GenericDraweeHierarchy hierarchy1 = iv_user_photo_left.getHierarchy();
			RoundingParams params1 = hierarchy1.getRoundingParams();
			params1.setBorder(CommomUtils.getLevelColor(level), 2.5f);
			params1.setRoundAsCircle(true);
			hierarchy1.setRoundingParams(params1);
			
			GenericDraweeHierarchy hierarchy2 = iv_icon.getHierarchy();
			RoundingParams params2 = hierarchy2.getRoundingParams();
			params2.setBorder(CommomUtils.getLevelColor(level), 2.5f);
			params2.setRoundAsCircle(true);
			hierarchy2.setRoundingParams(params2);
			if(!StringUtils.isNull(headImg))
			{
				iv_user_photo_left.setImageURI(Uri.parse(headImg));
				iv_icon.setImageURI(Uri.parse(headImg));
			}
			
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = Constans.IMAGE_OPTION;
			String backgroundImageUrl = user.getBackgroundImageUrl();
			if(!Utils.isNullString(backgroundImageUrl))
			{
				imageLoader.displayImage(backgroundImageUrl, iv_left, options, new MyBgImageLoadListener());
			}
			else
			{
				MyViewUtils.setFilter(iv_left);
			}
			tv_user_nickname.setText(user.getNickName());
			tv_norribex_id.setText(user.getNorribexID());
			tv_user_level1.setText(new StringBuilder().append("Lv").append(level).toString());
			tv_sign_name.setText(user.getSignatrue());
			tv_praymoney.setText(user.getPrayMoney() + "");
			tv_merit.setText(user.getMeritQty() + "");
			tv_nickname_main_page.setText(user.getNickName());
			tv_level_main_page.setText("Lv" + user.getGrade());
			tv_designation_main_page.setText(user.getDesignation());
			
			int totalIntegral = user.getTotalIntegral();
			tv_pratice_value.setText(totalIntegral + "");
			
			// Example: meritFlag and lampMeritFlag true, goodWorkMeritFlag false give 2, so the
			// member view shows state 2 and the first two icons light while the third stays grey.
			int meritCount = 0;
			if(user.isMeritFlag())
			{
				meritCount++;
			}
			if(user.isLampMeritFlag())
			{
				meritCount++;
			}
			if(user.isGoodWorkMeritFlag())
			{
				meritCount++;
			}
			if(meritCount > 0)
			{
				mmv_main.setState(meritCount, 1);
				mmv_main.setVisibility(View.VISIBLE);
			}
			else
			{
				mmv_main.setVisibility(View.GONE);
			}
			
			if(meritViews != null)
			{
				int greyImageID = R.drawable.member_merit_grey_icon;
				int lightImageID = R.drawable.member_merit_light_icon;
				for (int i = 0; i < meritViews.size(); i++)
				{
					ImageView imageView = meritViews.get(i);
					if(i < meritCount)
					{
						imageView.setImageResource(lightImageID);
					}
					else
					{
						imageView.setImageResource(greyImageID);
					}
				}
			}
			
			// The main-page lamp view is hidden with zero lamps, while the drawer's lamp view
			// always receives the count.
			if(user.lightNum > 0)
			{
				lightView_main_page.setLightNum(user.lightNum);
				lightView_main_page.setVisibility(View.VISIBLE);
			}
			else
			{
				lightView_main_page.setVisibility(View.GONE);
			}
			lightView_main_left.setLightNum(user.lightNum);
			
			// Runs after the score and grade texts because it reads the same fields and may hide
			// the Lv text.
			setNextLevelDistance();
			
			// Only the style-2 view needs the whole user object.
			if(user.appStyle == 2)
			{
				main_style2.setUser(user);
			}
		}
	}
	
	/**
	 * Asks the server whether today's sign-in is done and sets the sign-in icon and the style-2
	 * view to match; on failure the state stays as it was.
	 */
	private void signInByIDRequest()
	{
		PtxConn.isSigned(context, new OnGetResultListener<Boolean>()
		{
			@Override
			public void onSuccess(Boolean t)
			{
				isHasSignIn = t;
				if (isHasSignIn)
				{
					iv_sign_in.setImageResource(R.drawable.no_sign_in_icon);
				}
				else
				{
					iv_sign_in.setImageResource(R.drawable.sign_in_icon);
				}
				main_style2.setSignedState(isHasSignIn);
			}

			@Override
			public void onFail(int result)
			{
			}
		});
	}
	
	/**
	 * A successful sign-in marks the user signed, updates both views and shows the new pray-money
	 * total; an already-signed answer updates only the flag and the drawer icon.
	 */
	private void signInRequest()
	{
		PtxConn.getLoginReward(context, new OnSignListener()
		{

			@Override
			public void onSign(int currentPrayMoney, boolean isHasSignIn)
			{
				TempMainActivity.this.isHasSignIn = true;
				main_style2.setSignedState(true);
				iv_sign_in.setImageResource(R.drawable.no_sign_in_icon);
				tv_praymoney.setText(currentPrayMoney + "");
			}

			@Override
			public void onHasSign()
			{
				TempMainActivity.this.isHasSignIn = true;
				iv_sign_in.setImageResource(R.drawable.no_sign_in_icon);
			}
		});
	}
	
	/**
	 * The red dot shows when there are unread messages or when any of the help, good-comment and
	 * style-set hints is still unread, e.g. 0 unread with all three set hides it; the drawer
	 * adapter gets the raw count.
	 */
	private void getMessageCount()
	{
		MsgConn.getMessageCount(this, new GetResultListener()
		{
			@Override
			public void onSuccess(int result)
			{
				boolean isLookStyleSet = SPUtils.getCommonConfig(context, "is_look_style_set", false);
				if (result > 0 || !isReadHelp || !isHasGuideGoodComment || !isLookStyleSet)
				{
					iv_has_message.setVisibility(View.VISIBLE);
				}
				else
				{
					iv_has_message.setVisibility(View.GONE);
				}
				
				main_style2.setHasMessage(result > 0 || !isReadHelp || !isHasGuideGoodComment || !isLookStyleSet);
				dragLeftAdapter.setNoReadMessageCount(result);
			}

			@Override
			public void onGetResult(org.json.JSONObject response)
			{
			}

			@Override
			public void onFails(int result)
			{
			}
		});
	}
	
	/**
	 * Requests the current promotional message for this user with fixed project and type
	 * parameters. The callback stores whichever fields came back, then posts to the UI thread and
	 * shows the holiday dialog only when readStatus is "N".
	 */
	private void getHolidayMessge()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("projectID", "15");
		map.put("norribexID", user.getNorribexID());
		map.put("messageType", "6");
		String json = JsonUtils.getJson(map);
		String methodName = "msgGetSystemPromMessgeByUserID.do";
		String url = JsonUtils.getMsgUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(url);
		ToastUtils.startThread(context, conn);
		conn.setOnjsonListener(new OnjsonListener()
		{
			private String title;
			private String content;
			private String messageID;
			private String logoURL;
			private String readStatus;
			private String msgButton;

			@Override
			public void onReturnJson(org.json.JSONObject json)
			{
				try
				{
					int result = json.getInt("result");
					if(result == 0)
					{
						if(json.has("messageID"))
						{
							messageID = json.getString("messageID");
						}
						if(json.has("title"))
						{
							title = json.getString("title");
						}
						if(json.has("content"))
						{
							content =  json.getString("content");
						}
						if(json.has("linkURL"))
						{
							// Stored on the activity, not the callback, because the dialog's
							// button reads it later.
							linkURL = json.getString("linkURL");
						}
						if(json.has("logoURL"))
						{
							logoURL = json.getString("logoURL");
						}
						if(json.has("readStatus"))
						{
							readStatus = json.getString("readStatus");
						}
						if(json.has("msgButton"))
						{
							msgButton = json.getString("msgButton");
						}
						
						handler.post(new Runnable()
						{
							
							@Override
							public void run()
							{
								if("N".equals(readStatus))
								{
									popHoliday(messageID, title, content, logoURL, msgButton);
								}
							}
						});
					}
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage() + "");
				}
			}
		});
	}
	
	/**
	 * The app merit dialog needs a network; its confirm opens the share dialog.
	 */
	public void onMeritClick(View v)
	{
		if(ConnUtils.isHasNet(context))
		{
			AppMeritDialog appMeritDialog = new AppMeritDialog(context);
			appMeritDialog.setOnCallBack(new OnNormalCallBack()
			{
				@Override
				public void onSure()
				{
					popShareDialog();
				}

				@Override
				public void onCancel()
				{
				}
			});
		}
		else
		{
			ToastUtils.showShotNoInet(context);
		}
	}
	
	/**
	 * First step of a chain that decides the friend-circle red dot: a saved edit flag skips the
	 * creator check; a creator gets the dot at once; otherwise, or on failure, getNewNotice
	 * decides.
	 */
	private void isGroupCreator()
	{
		boolean isEditGroup = SPUtils.getCommonConfig(context, "is_has_edit_group_info", false);
		if(isEditGroup)
		{
			getNewNotice();
		}
		else
		{
			CommunityConn.isGroupCreator(context, new OnGetResultListener<Boolean>()
			{
				@Override
				public void onSuccess(Boolean t)
				{
					if(t != null && t == true)
					{
						bt_friend_circle.setBackgroundResource(R.drawable.bt_friend_circle_have_notice_icon);
						main_style2.setShanyuanRed(true);
					}
					else
					{
						getNewNotice();
					}
				}

				@Override
				public void onFail(int result)
				{
					getNewNotice();
				}
			});
		}
	}
	
	/**
	 * A flag of 0 clears the dot and goes on to the article check; any other value sets it and
	 * ends the chain.
	 */
	private void getNewNotice()
	{
		NewNoticeConn.ptxJudgeNewGoodTaskInfoGroup(new OnGetNewInfoListener()
		{
			@Override
			public void returnNewInfo(int isShowFlag)
			{
				if(isShowFlag == 0)
				{
					bt_friend_circle.setBackgroundResource(R.drawable.bt_friend_circle_icon);
					main_style2.setShanyuanRed(false);
					getNewGroupArticle();
				}
				else
				{
					bt_friend_circle.setBackgroundResource(R.drawable.bt_friend_circle_have_notice_icon);
					main_style2.setShanyuanRed(true);
				}
			}
		});
	}
	
	/**
	 * An article hint sets the dot and ends the chain; no hint or a failure leads to initIM, so
	 * the unread observer is attached only when no earlier step found news.
	 */
	private void getNewGroupArticle()
	{
		NewNoticeConn.getGroupArticleHint(context, "0", 1, new GetUnReadRedhintListener()
		{
			@Override
			public void onSuccess(boolean isHint)
			{
				if(isHint)
				{
					bt_friend_circle.setBackgroundResource(R.drawable.bt_friend_circle_have_notice_icon);
					main_style2.setShanyuanRed(true);
				}
				else
				{
					bt_friend_circle.setBackgroundResource(R.drawable.bt_friend_circle_icon);
					main_style2.setShanyuanRed(false);
					initIM();
				}
			}
			
			@Override
			public void onGetResult(org.json.JSONObject response)
			{
			}
			
			@Override
			public void onFail(int result)
			{
				initIM();
			}
		});
	}
	
	/**
	 * Watches unread counts for private chats, plus group chats when the saved hint type is true;
	 * the observer updates the same button and is removed in onDestroy.
	 */
	private void initIM()
	{
		if(RongIM.getInstance() != null)
		{
			boolean hintType = GroupUtils.getHintType(context);
			if(hintType)
			{
				RongIM.getInstance().addUnReadMessageCountChangedObserver(unReadMessageObserver, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
			}
			else
			{
				RongIM.getInstance().addUnReadMessageCountChangedObserver(unReadMessageObserver, Conversation.ConversationType.PRIVATE);
			}
		}
	}
	
	/**
	 * A new intent for this instance rebuilds state by running onInit and onResume again; the
	 * guards in those methods release the previous receivers and listeners first.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		onInit();
		onResume();
	}
	
	/**
	 * Marks the message as read with state "R"; the outcome is ignored.
	 */
	private void updateMessage(String messageID)
	{
		MsgConn.setMessageState(context, messageID, "R", new GetResultListener()
		{

					@Override
					public void onSuccess(int result)
					{
					}

					@Override
					public void onGetResult(org.json.JSONObject response)
					{
					}

					@Override
					public void onFails(int result)
					{
					}

				});
	}
	
	/**
	 * Style 1 shows the classic frame and, with the drawer closed, the one-time welcome dialog;
	 * style 2 shows the alternative view; other values leave both visibilities unchanged.
	 */
	private void setMainPageStyle()
	{
		if(user.appStyle == 1)
		{
			fl_main_page_style1.setVisibility(View.VISIBLE);
			main_style2.setVisibility(View.GONE);
			
			if(dl.getStatus() == Status.Close && isShowWelcomeGuide)
			{
				new WelcomeDialog(context);
				isShowWelcomeGuide = false;
			}
		}
		else if(user.appStyle == 2)
		{
			fl_main_page_style1.setVisibility(View.GONE);
			main_style2.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Inner non-static receiver so it can write user.appStyle and re-run setMainPageStyle; a
	 * missing extra means style 2.
	 */
	public class StyleChangeReceiver extends BroadcastReceiver
	{
		public static final String STYLE_CHANGE = "action.style.change";

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(STYLE_CHANGE.equals(intent.getAction()))
			{
				int appStyle = intent.getIntExtra("appStyle", 2);
				
				user.appStyle = appStyle;
				setMainPageStyle();
			}
		}

	}
	
	/**
	 * Replaced on every onInit after the old one is unregistered.
	 */
	private MyLocationListener locationListener;
	private LightView lightView_main_page;
	private LightView lightView_main_left;
	private ArrayList<ImageView> meritViews;
	private MeritMemberView mmv_main;
	/**
	 * A single instance is used so onDestroy removes the same observer initIM added.
	 */
	private UnReadMessageObserver unReadMessageObserver = new UnReadMessageObserver();
	
	/**
	 * Sets the friend-circle button and the style-2 red dot from the unread count: any positive
	 * count shows the notice icon, zero restores the plain one.
	 */
	class UnReadMessageObserver implements IUnReadMessageObserver
	{
		private int imageID = R.drawable.bt_friend_circle_icon;
		@Override
		public void onCountChanged(int count)
		{
			if(count > 0)
			{
				imageID = R.drawable.bt_friend_circle_have_notice_icon;
			}
			else
			{
				imageID = R.drawable.bt_friend_circle_icon;
			}
			bt_friend_circle.setBackgroundResource(imageID);
			main_style2.setShanyuanRed(count > 0);
		}
	}
	
}
