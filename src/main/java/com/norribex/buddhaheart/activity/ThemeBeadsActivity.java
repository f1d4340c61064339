/*
 * Runs a counting screen for one theme activity. A downward fling on the bead view advances a
 * bead, with optional vibration, a click sound and looping background music, and the count is
 * submitted to the server at intervals and on exit. The screen can also switch to a bound smart
 * bead device over BLE. In that mode, count, battery and connection messages reach connectHandler
 * through a listener registered with the shared BeadsServiceManager, and the UI swaps between
 * phone mode and device mode. Both sources feed the same three counters: this session, the user's
 * total and everyone's total, each built from moveBeadsCount, wb_currentCount and the server
 * totals. onCreate must call initBaseData before any other setup, because it sets context, user
 * and manager, which every later step uses.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.miravik.ble_library.BleReceiver;
import com.norribex.buddhaheart.broadcastreceiver.BeadsBgReceiver;
import com.norribex.buddhaheart.broadcastreceiver.ConnectionChangeReceiver;
import com.norribex.buddhaheart.broadcastreceiver.StopMusicReceiver;
import com.norribex.buddhaheart.broadcastreceiver.StopMusicReceiver.TimeStopListener;
import com.norribex.buddhaheart.connection.BeadsConn;
import com.norribex.buddhaheart.connection.BeadsConn.OnGetBeadsDeviceInfoListener;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.ThemebeadsConn;
import com.norribex.buddhaheart.entiy.AutoCommit;
import com.norribex.buddhaheart.entiy.ThemeBeads;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.OnGetResultListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.mediaplayer.MyMedioPlayer;
import com.norribex.buddhaheart.mediaplayer.ServiceManage;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.BeadsView;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.buddhaheart.widget.MoonMenu;
import com.norribex.buddhaheart.widget.MoonMenu.OnMenuItemClickListener;
import com.norribex.buddhaheart.widget.MoonMenu.Position;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.ThemeInfoDialog;
import com.norribex.ptx.dialog.ThemeMoreDialog;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.utils.BeadsBgUtils;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.SPUtils;
import com.norribex.ptx.utils.StatusBarCompat;
import com.norribex.ptx.wisdombeads.BeadsCommon;
import com.norribex.ptx.wisdombeads.BeadsServiceManager;
import com.norribex.ptx.wisdombeads.BeadsServiceManager.OnConnectHandlerListener;
import com.norribex.ptx.wisdombeads.BlueToothBR;
import com.norribex.ptx.wisdombeads.BlueToothBR.OnBlueToothStateListener;
import com.norribex.ptx.wisdombeads.BlueToothBR.OnGetBlueToothListener;
import com.norribex.ptx.wisdombeads.BlueToothUtils;
import com.norribex.ptx.wisdombeads.ConnectStateActivity;
import com.norribex.ptx.wisdombeads.MyWisdomBeadsActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主题佛珠详情页面
 */
public class ThemeBeadsActivity extends Activity {
	private BeadsView beadsView;
	private GestureDetector mGestureDetector;
	private Context context;
	private MoonMenu moon_menu;
	private Vibrator vibrator;
	//移动珠子的个数
	private int moveBeadsCount = 0;
	
	private AudioManager am;
	private SoundPool soundPool;
	/**
	 * Holds the two sample IDs returned by SoundPool.load; index 0 is the first sample and index 1
	 * the second, and musicId picks between them.
	 */
	private ArrayList<Integer> vibratorMusicId = new ArrayList<Integer>();
	
	//佛珠美化下的音乐
	private MediaPlayer mp;
	/**
	 * Records whether the shared MyMedioPlayer was playing when this screen opened, so onPause and
	 * onDestroy can restart it; the StopMusicReceiver callback clears it.
	 */
	private boolean isMusicPlaying;
	private ServiceManage serviceManage;
	private MyMedioPlayer medioPlayer;
	
	private User user;
	
	private LinearLayout ll_left, ll_right, contentView;
	/**
	 * Shared layout params for beadsView, reused by setPosition and onClickItem; only leftMargin
	 * changes between right-hand and left-hand layouts.
	 */
	private LayoutParams lp;
	/**
	 * Gap between the bead view and its side of the screen, 50dp in pixels; the left-hand layout
	 * mirrors it from the right edge.
	 */
	private int beadsViewLeftMargin;
	
	//view
	private View wb_show_use,wb_count_content;
	//主题佛珠数据
	private ThemeBeads themeBeads;
	//主题佛珠id
	private String themeActID;
	//文本数据
	private TextView tv_title,tv_nick_name,tv_my_total_count,
					tv_total_count,tv_wb_electricity, tv_current_count;
	private ImageView iv_music_on_off,iv_beads_on_off,iv_vibrate_on_off;
	private StopMusicReceiver stopMusicReceiver;
	private boolean isOpen;
	private Button bt_wb_state,bt_stop_use_wb;
	
	/**
	 * wb_totalCount is the device's latest cumulative count, and wb_lastQty is the device count
	 * already recorded on the server. wb_currentCount is their difference, the count for this
	 * session: for example, 130 reported with a baseline of 100 gives 30.
	 */
	private int wb_totalCount,wb_lastQty,wb_currentCount;
	/**
	 * Sent with each device submission and replaced by the ID the server returns, so later
	 * submissions carry the latest ID.
	 */
	private String wb_userTaskID = "0";
	/**
	 * True only while the UI is in device mode; changeWBMode reads it to choose which views to
	 * show.
	 */
	private boolean isWisdomBeadsMode;
	//窗口的宽度
	private int screenWidth;
	//自己的个人接龙总数
	private int totalQtySelf = 0;
	//所有接龙的总数
	private long totalQtyAll = 0;
	// 上一次返回的记录ID
	private long userTaskID = 0;
	
	/**
	 * Maps a random index from 0 to 9 to a sample index, so the first sample plays 3 times in 10
	 * and the second 7 times in 10.
	 */
	private int musicId[] = { 0, 0, 0, 1, 1, 1, 1, 1, 1, 1};
	//是否是左手模式
	private boolean isLeft;
	//背景音乐是否因来电暂停
	private boolean isStopBgMusic = false;
	//是否播放佛珠声音
	private boolean isPlayBeadsVoice = true, isPlayBeadsVibrate = true, isMusicVoice = false;
	//智能佛珠状态
	private int wbState = BeadsCommon.STATE_NO_BIND;
	/**
	 * Gate checked by connectHandler before it acts on any message.
	 */
	private boolean isEffect = true;
	/**
	 * Kept as a field so setWBState can remove the previous listener before adding a new one, and
	 * onDestroy can remove it at the end.
	 */
	private OnConnectHandlerListener onConnectHandlerListener;
	/**智能佛珠的handler*/
	@SuppressLint("HandlerLeak")
	private Handler connectHandler = new Handler(){
		// Also called directly by onConnectHandlerListener, not only through the message queue; it
		// dispatches on msg.arg1 and ignores codes it does not handle.
		public void handleMessage(Message msg) {
			if(isEffect){
				switch (msg.arg1) {
				case 2:// ble已连接
					bt_wb_state.setText("智能佛珠\n(点击使用)");
					// Recording the connected state is what lets a click on bt_wb_state enter
					// device mode.
					wbState = BeadsCommon.STATE_CONNECT_SUCCESS;
					break;
				case 4:// ble断开
					wbState = BeadsCommon.STATE_DISCONNECT;
					bt_wb_state.setText("智能佛珠\n(连接断开)");
					// When the link drops during device mode, the UI returns to phone mode, and
					// any device count not yet sent is submitted without closing the screen.
					if(isWisdomBeadsMode){
						isWisdomBeadsMode = false;
						changeWBMode();
						if(wb_currentCount>0){
							commitWBTask(false);
						}
					}
					break;
				case 9://数据
					// msg.obj must be a numeric string; any other text makes Integer.valueOf
					// throw.
					int val = Integer.valueOf(msg.obj.toString());
					wb_totalCount = val;
					// A reported total below the baseline resets the baseline to that total and
					// submits it, so the session count restarts at 0 instead of going negative: a
					// baseline of 100 and a report of 5 give a baseline of 5 and a session count
					// of 0.
					if(wb_totalCount < wb_lastQty){
						wb_lastQty = wb_totalCount;
						BeadsConn.addUserBeadsDeviceTask(context, themeActID, wb_userTaskID, wb_totalCount, new OnGetResultListener<String>() {
							@Override
							public void onSuccess(String t) {
								wb_userTaskID = t;
							}

							@Override
							public void onFail(int result) {
							}
						});
					}
					// Each counter adds device pulls to phone pulls: with 12 phone pulls, 30
					// device pulls and a self total of 500, the labels show 42, 542, and
					// everyone's total plus 42.
					wb_currentCount = wb_totalCount - wb_lastQty;
					int currentCount = moveBeadsCount + wb_currentCount;
					int selfTotalQty = totalQtySelf + moveBeadsCount + wb_currentCount;
					long totalAllQty = totalQtyAll + moveBeadsCount + wb_currentCount;
					tv_current_count.setText(currentCount+"次");
					tv_my_total_count.setText(selfTotalQty+"次");
					tv_total_count.setText(totalAllQty+"次");
					break;
				case 5://更新电池信息
					// Battery level in percent, shown on the device panel.
					int electricity = Integer.valueOf(msg.obj.toString());
					tv_wb_electricity.setText("电量："+electricity+"%");
					break;
				case 13:
					int mode = Integer.valueOf(msg.obj.toString());
					if(mode != 1){
						
					}
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the screen on while counting; the flag is set on the window before super.onCreate
		// runs.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_beads_details);
		
		StatusBarCompat.setStateBarTranslucent(this);
		contentView = (LinearLayout) findViewById(R.id.ll_content_view);
		// The extra status bar view is added only on API levels above Lollipop.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
			StatusBarCompat.addStatusBar(this, contentView);
		}
		
		// Must run first: context, user, manager, mp and the sound samples are all used by the
		// code below.
		initBaseData();
		
		//view初始化
		tv_title = (TextView) findViewById(R.id.tv_theme_beads_name);
		LinearLayout ll_more_option = (LinearLayout) findViewById(R.id.ll_more_option_theme_beads);
		tv_nick_name = (TextView) findViewById(R.id.tv_create_nick_name_theme_beads);
		ImageView iv_theme_des = (ImageView) findViewById(R.id.iv_theme_des);
		moon_menu = (MoonMenu) findViewById(R.id.moon_menu_theme_beads);
		moon_menu.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public void onClickMenuItem(View view, int position) {
				onClickItem(view, position);
			}
		});
		iv_music_on_off = (ImageView) findViewById(R.id.iv_music_on_off_themem);
		iv_beads_on_off = (ImageView) findViewById(R.id.iv_beads_on_off_themem);
		iv_vibrate_on_off = (ImageView) findViewById(R.id.iv_vibrate_on_off_themem);
		beadsView = (BeadsView) findViewById(R.id.beadsView_theme_beads);
		// Passing the detector to BeadsView routes its touches to MyGestureListener, which decides
		// whether a bead moves.
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		beadsView.setGestureDetector(mGestureDetector);
		
		// The bead view is one item wide, full height, aligned to the parent bottom with a 30px
		// bottom margin; setPosition later sets its left margin.
		lp = new LayoutParams(beadsView.itemWidth, LayoutParams.MATCH_PARENT);
		beadsViewLeftMargin =ScreenUtil.dip2px(this, 50);
		lp.leftMargin = beadsViewLeftMargin;
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.bottomMargin = 30;
		screenWidth = ScreenUtil.getScreenWidthPix(this);
		ll_left = (LinearLayout) findViewById(R.id.ll_left_theme_beads);
		ll_right = (LinearLayout) findViewById(R.id.ll_right_theme_beads);
		//智能佛珠状态
		bt_wb_state = (Button) findViewById(R.id.bt_wb_state);
		bt_stop_use_wb = (Button) findViewById(R.id.bt_stop_use_wb);
		LayoutInflater inflater = getLayoutInflater();
		// The two panels are inflated once and later moved between ll_left and ll_right by
		// setPosition and onClickItem; the device panel stays INVISIBLE until device mode begins.
		wb_show_use = inflater.inflate(R.layout.wb_show_use, null);
		wb_count_content = inflater.inflate(R.layout.wb_theme_beads_count, null);
		tv_wb_electricity = (TextView) wb_show_use.findViewById(R.id.tv_wb_electricity);
		tv_my_total_count = (TextView) wb_count_content.findViewById(R.id.tv_theme_my_total_count);
		tv_current_count = (TextView) wb_count_content.findViewById(R.id.tv_theme_current_count);
		tv_total_count = (TextView) wb_count_content.findViewById(R.id.tv_theme_total_count);
		ll_left.addView(wb_show_use);
		ll_right.addView(wb_count_content);
		wb_show_use.setVisibility(View.INVISIBLE);
		
		ll_more_option.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each of these three handlers does nothing until getThemeBeadsData has filled
				// themeBeads.
				if(themeBeads != null){
					new ThemeMoreDialog(context, themeBeads);
				}
			}
		});
		
		tv_nick_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(themeBeads != null){
					GotoUtils.gotoPersonMainPage(context, themeBeads.creator);
				}
			}
		});
		
		iv_theme_des.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(themeBeads != null){
					new ThemeInfoDialog(context).setThemeInfo(themeBeads);
				}
			}
		});
		//关闭智能佛珠模式
		bt_stop_use_wb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ChangeMode(2) must succeed before the UI leaves device mode; then any unsent
				// device count is submitted without finishing.
				boolean changeMode = manager.ChangeMode(2);
				if (changeMode) {
					isWisdomBeadsMode = false;
					changeWBMode();
					if(wb_currentCount>0){
						commitWBTask(false);
					}
				}
			}
		});
		//智能佛珠操作
		bt_wb_state.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the unbound and the connecting states open the device screen for a result,
				// which onActivityResult handles under BIND_WISDOM_BEADS.
				if(wbState == BeadsCommon.STATE_NO_BIND){
					Intent intent = new Intent(context, MyWisdomBeadsActivity.class);
					startActivityForResult(intent, BeadsCommon.BIND_WISDOM_BEADS);
				}else if(wbState == BeadsCommon.STATE_CONNECTING){//连接中
					Intent intent = new Intent(context, MyWisdomBeadsActivity.class);
					startActivityForResult(intent, BeadsCommon.BIND_WISDOM_BEADS);
				}else if(wbState == BeadsCommon.STATE_CONNECT_FAIL || wbState == BeadsCommon.STATE_DISCONNECT){//连接失败/已断开
					Intent intent = new Intent(context, ConnectStateActivity.class);
					startActivity(intent);
				}else if(wbState == BeadsCommon.STATE_CONNECT_SUCCESS){//已连接
					// Phone-mode pulls are submitted first, without closing the screen, before the
					// count moves to the device.
					if(moveBeadsCount>0){
						commit(false);
					}
					// Device mode starts only if notifications open. The battery level is then
					// requested, and after 2000ms ChangeMode(1) must also succeed before the time
					// is set and the UI switches.
					boolean result = manager.openNotify();
					if(result){
						manager.getElectricity();
						ToastUtils.showShot(context, "正在开启念珠模式");
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								boolean changeMode = manager.ChangeMode(1);
								if (changeMode) {
									manager.setTime();
									isWisdomBeadsMode = true;
									changeWBMode();
								}
							}
						}, 2000);
					}
					
				}
			}
		});
		
		//网络可用时
		if (themeActID != null) {
			// Theme data, server totals and the device baseline are fetched only when a theme ID
			// is present and the network is up; the baseline query also needs the feature enabled
			// and a stored device number.
			if(ConnUtils.isHasNet(context)){
				getThemeBeadsData();
				getTodayCount();
				
				isOpen = new SharedConfig(context).GetConfig().getBoolean("isOpenWisdomBeads", true);
				if(isOpen && !StringUtils.isNull(user.deviceNo)){
					BeadsConn.getBeadsDeviceInfoByNO(context, user.deviceNo, new OnGetBeadsDeviceInfoListener() {
						@Override
						public void onGetMacAndQty(String deviceMac, int wbCurrentCount) {
							wb_lastQty = wbCurrentCount;
						}
					});
				}
				
			}else{
				ToastUtils.showShotNoInet(context);
				//隐藏右上角连接状态按钮等
				bt_wb_state.setVisibility(View.GONE);
			}
		}
		// Device setup is skipped only when a theme ID is present and the device is offline, the
		// case in which the button was just hidden.
		if (themeActID == null || ConnUtils.isHasNet(context)) {
			setWBState(false);
		}
		
		//设置动态广播
		beadsBgReceiver = new BeadsBgReceiver(context, contentView).register();
		BeadsBgUtils.setBeadsBg(context, contentView);
		//佛珠的个性化设置
		setBeadsConfig();	
	}
	
	/**
	 * Sets up the device button and the BLE listeners from the stored setting and the user's
	 * device number; it is called again after binding, so every registration is replaced rather
	 * than duplicated.
	 */
	private void setWBState(boolean isBindConnect){
		// The setting defaults to true when it has never been saved.
		isOpen = new SharedConfig(context).GetConfig().getBoolean("isOpenWisdomBeads", true);
		if(isOpen){
			bt_wb_state.setVisibility(View.VISIBLE);
			if (StringUtils.isNull(user.deviceNo)) {
				bt_wb_state.setText("智能佛珠\n(未绑定)");
				wbState = BeadsCommon.STATE_NO_BIND;
			}else{
				bt_wb_state.setText("智能佛珠\n(连接中)");
				// Removing the pending timeout before posting it keeps only one timeout scheduled
				// when this method runs again.
				wbState = BeadsCommon.STATE_CONNECTING;
				// 连接超时后改为连接失败
				handler.removeCallbacks(autoChangeConectState);
				handler.postDelayed(autoChangeConectState, BeadsCommon.AUTO_CHANGE_TO_CONNECT_FAIL_TIME);
				// Any exception during Bluetooth setup ends the setup and shows a toast asking the
				// user to check the Bluetooth permission.
				try{
				    if(BlueToothUtils.isSupportBle(this)) {
				    	// Receivers and the listener from an earlier call are removed before new ones are added.
						if(blueToothBR != null){
							unregisterReceiver(blueToothBR);
							blueToothBR = null;
						}
						if(bleReceiver != null){
							manager.unregisterBleReceiver(bleReceiver);
							bleReceiver = null;
						}
						if(connReceiver != null){
							unregisterReceiver(connReceiver);
							connReceiver = null;
						}
						if(onConnectHandlerListener != null){
							manager.removeOnConnectHandlerListener(onConnectHandlerListener);
							onConnectHandlerListener = null;
						}
				    	// 注册并监听蓝牙设备的打开或绑定
						blueToothBR = new BlueToothBR(user.deviceMac, new OnGetBlueToothListener() {
							
							@Override
							public void getBlueTooth(BluetoothDevice device) {
								String mac = device.getAddress();
								manager.connectWB(mac);
							}
						});
						blueToothBR.setOnBlueToothStateListener(new OnBlueToothStateListener() {
							@Override
							public void onOpen(int state) {
							}
							@Override
							public void onClose(int state) {
								Message msg = new Message();
								msg.arg1 = 4;
								connectHandler.sendMessage(msg);
							}
						});
						BlueToothBR.register(context, blueToothBR);
						
						// 注册并监听蓝牙设备的连接或断开
						bleReceiver = manager.registerBleReceiver();
						
						// 注册网络连接与断开的监听
						connReceiver = new ConnectionChangeReceiver(new ConnectionChangeReceiver.OnRefreshListener() {
							@Override
							public void onRefresh(boolean isConnected) {
								// On network loss the UI leaves device mode, hides the button and
								// disconnects; no device count is submitted on this path.
								if(!isConnected){
									ToastUtils.showShotNoInet(context);
									isWisdomBeadsMode = false;
									changeWBMode();
									bt_wb_state.setVisibility(View.GONE);
									manager.disConnectWB();
								}
							}
						});
						
						//邦定事件
						onConnectHandlerListener = new OnConnectHandlerListener() {
							
							@Override
							public void handleMessage(Message msg, int status,
									Object contentObj) 
							{
								// Calls handleMessage directly, so the message is handled inside
								// the manager's callback rather than queued.
								connectHandler.handleMessage(msg);
							}
						};
						manager.addOnConnectHandlerListener(onConnectHandlerListener);
						// 判断当前是否已连接
						if(manager.connectState == BeadsCommon.STATE_CONNECT_SUCCESS){
							wbState = manager.connectState;
							bt_wb_state.setText("智能佛珠\n(点击使用)");
						}else{
							if(BluetoothAdapter.getDefaultAdapter().isEnabled()) {
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										manager.connectWB(user.deviceMac);
									}
								}, 2000);
							}else {
								BlueToothUtils.startDiscovery(this);
							}
						}

					    // 注册广播接收器：监听网络断开与连接的广播
				        IntentFilter filter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
						registerReceiver(connReceiver, filter);
				    }
				}catch (Exception e) {
					ToastUtils.showShot(this, "请检查是否打开蓝牙权限！");
				}
			}
		}else{
			bt_wb_state.setVisibility(View.GONE);
		}
	}
	private ConnectionChangeReceiver connReceiver;//网络监听器
	private BeadsServiceManager manager;
	private BeadsBgReceiver beadsBgReceiver;
	private Handler handler = new Handler();
	private BlueToothBR blueToothBR;
	private BleReceiver bleReceiver;
	/**
	 * Lets onResume skip its first call, since onCreate has just set the device state.
	 */
	private boolean isCreate = true;
	/**
	 * Timeout for a connection attempt: it acts only if the state is still connecting. It then
	 * cancels discovery and marks failure both here and in manager.connectState, so onResume reads
	 * the same state.
	 */
	private Runnable autoChangeConectState = new Runnable() {
		
		@Override
		public void run() {
			if(wbState == BeadsCommon.STATE_CONNECTING){
				//停止连接
			    BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			    ba.cancelDiscovery();
				wbState = BeadsCommon.STATE_CONNECT_FAIL;
				manager.connectState = wbState;
				bt_wb_state.setText("智能佛珠\n(连接失败)");
			}
		}
	};
	
	/**
	 * Each member set here is used by later code, so this must run before anything else in
	 * onCreate.
	 */
	private void initBaseData(){
		context = this;
		user = MyUtils.getUser(this);
		themeActID = getIntent().getStringExtra("themeActID");
		
		serviceManage = new ServiceManage(context);
        medioPlayer = MyMedioPlayer.getMusicPlayer();
        isMusicPlaying = medioPlayer.isPlay();
        am = (AudioManager) getSystemService(Activity.AUDIO_SERVICE);
				
		// The background track starts at once but muted and looping; setPosition(4) and
		// onClickItem(4) raise the volume only when music is on.
		mp = MediaPlayer.create(context, R.raw.beads_bg_music);
		if(mp != null){
			mp.setVolume(0, 0);
			mp.start();
			mp.setLooping(true);
		}
		
		// At most 3 sounds play at once, so rapid pulls can overlap.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
		int vibrator_music1 = soundPool.load(context, R.raw.vibrator_music1, 1);
		int vibrator_music2 = soundPool.load(context, R.raw.vibrator_music2, 1);
		vibratorMusicId.add(vibrator_music1);
		vibratorMusicId.add(vibrator_music2);
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		
		// Pauses and resumes the background track around phone calls; unregistered in onDestroy.
		phoneBroadcast = new PhoneBeadsBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(phoneBroadcast, intentFilter);
        
        // Every Bluetooth step in setWBState and the click handlers uses this manager.
        manager = BeadsServiceManager.getManager(context);
        //注册音乐关闭的广播
    	stopMusicReceiver = new StopMusicReceiver(context, new TimeStopListener() {
			@Override
			public void timeStop() {
				isMusicPlaying = false;
			}
		}).register();
	}
	
	/**
	 * Takes the same path as the hardware back key, so leaving always goes through the submit
	 * checks in exit.
	 */
	public void onBack(View view){
		exit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, and exit decides whether to confirm, submit or finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Only a downward fling moves a bead.
	 */
	private class MyGestureListener extends SimpleOnGestureListener{
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// The Y change must exceed 50px: a touch going from y=400 to y=480 gives -80 and moves
			// a bead. An upward fling is consumed with no action, and a smaller change returns
			// false.
			if(e1.getY() - e2.getY() > 50){//UP
			}else if(e1.getY() - e2.getY() < -50){//DOWN
				moveBeads();
			}else{
				return false;
			}
			return true;
		}
	}
	
	/**
	 * 个性佛珠设置
	 */
	private void setBeadsConfig(){
		//左右手易用模式
    	isLeft = SPUtils.getBeadsConfig(this, "beads_is_left", false);
    	isMusicVoice = SPUtils.getBeadsConfig(this, "isMusicVoice", false);
    	isPlayBeadsVibrate = SPUtils.getBeadsConfig(this, "isPlayBeadsVibrate", true);
    	isPlayBeadsVoice = SPUtils.getBeadsConfig(this, "isPlayBeadsVoice", false);
    	setPosition(1);
    	setPosition(4);
    	setPosition(5);
    	setPosition(6);
	}
	
	/**
	 * Applies the current state for one menu item ID without changing or saving it, while
	 * onClickItem toggles the same items.
	 */
	private void setPosition(int id){
		switch (id) {
		case 1:
			Position e;
			if(isLeft){
				e = Position.LEFT_BOTTOM;
			}else{
				e = Position.RIGHT_BOTTOM;
			}
			ll_left.removeAllViews();
			ll_right.removeAllViews();
			int wrap_content =  LayoutParams.WRAP_CONTENT;
			int x = ScreenUtil.dip2px(context, 15);
			int y = ScreenUtil.dip2px(context, 100);
         	if(e == Position.LEFT_BOTTOM){
         		moon_menu.setPosition(Position.LEFT_BOTTOM);
         		// Mirrors the right-hand gap: a 1080px screen, a 200px item and a 150px gap give a
         		// left margin of 730.
         		lp.leftMargin = screenWidth - beadsView.itemWidth - beadsViewLeftMargin;
         		ll_left.addView(wb_count_content);
         		ll_right.addView(wb_show_use);
         		// The device button moves to the bottom corner on the other side, 15dp in from the
         		// edge and 100dp above the bottom.
         		LayoutParams state_lp = new LayoutParams(wrap_content, wrap_content);
         		state_lp.bottomMargin = y;
         		state_lp.leftMargin = x;
         		state_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         		state_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         		bt_wb_state.setLayoutParams(state_lp);
         	}else if(e == Position.RIGHT_BOTTOM){
         		moon_menu.setPosition(Position.RIGHT_BOTTOM);
         		lp.leftMargin = beadsViewLeftMargin;
         		ll_left.addView(wb_show_use);
         		ll_right.addView(wb_count_content);
         		LayoutParams state_lp = new LayoutParams(wrap_content, wrap_content);
         		state_lp.bottomMargin = y;
         		state_lp.rightMargin = x;
         		state_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         		state_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         		bt_wb_state.setLayoutParams(state_lp);
         	}
         	beadsView.setLayoutParams(lp);
			break;
		case 4:
			// Music on only raises the volume of the muted track started in initBaseData; off
			// mutes it again.
			if(isMusicVoice){
				mp.setVolume(0.5f, 0.5f);
				iv_music_on_off.setImageResource(R.drawable.putibeads_music_on);
			}else{
				mp.setVolume(0, 0);
				iv_music_on_off.setImageResource(R.drawable.putibeads_music_off);
			}
			break;
		case 5:
			if(isPlayBeadsVoice){
				iv_beads_on_off.setImageResource(R.drawable.putibeads_bo_on);
			}else{
				iv_beads_on_off.setImageResource(R.drawable.putibeads_bo_off);
			}
			break;
		case 6:
			if(isPlayBeadsVibrate){
				iv_vibrate_on_off.setImageResource(R.drawable.putibeads_vibrate_on);
			}else{
				iv_vibrate_on_off.setImageResource(R.drawable.putibeads_vibrate_off);
			}
			break;
		}
	}
	
	/**
	 * 個性化设置点击事件
	 * @param view
	 * @param position
	 */
	private void onClickItem(View view, int position){
		switch (position) {
		case 1:
			ll_left.removeAllViews();
			ll_right.removeAllViews();
			int wrap_content =  LayoutParams.WRAP_CONTENT;
			int x = ScreenUtil.dip2px(context, 15);
			int y = ScreenUtil.dip2px(context, 100);
			Position e = moon_menu.getPosition();
         	if(e == Position.LEFT_BOTTOM){
         		moon_menu.setPosition(Position.RIGHT_BOTTOM);
         		lp.leftMargin = beadsViewLeftMargin;
         		ll_left.addView(wb_show_use);
         		ll_right.addView(wb_count_content);
         		LayoutParams state_lp = new LayoutParams(wrap_content, wrap_content);
         		state_lp.bottomMargin = y;
         		state_lp.rightMargin = x;
         		state_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         		state_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         		bt_wb_state.setLayoutParams(state_lp);
         		isLeft = false;
         	}else if(e == Position.RIGHT_BOTTOM){
         		moon_menu.setPosition(Position.LEFT_BOTTOM);
         		lp.leftMargin = screenWidth - beadsView.itemWidth - beadsViewLeftMargin;
         		ll_left.addView(wb_count_content);
         		ll_right.addView(wb_show_use);
         		LayoutParams state_lp = new LayoutParams(wrap_content, wrap_content);
         		state_lp.bottomMargin = y;
         		state_lp.leftMargin = x;
         		state_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         		state_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         		bt_wb_state.setLayoutParams(state_lp);
         		isLeft = true;
         	}
         	beadsView.setLayoutParams(lp);
         	SPUtils.saveBeadsConfig(context, "beads_is_left", isLeft);
			break;
		case 2:
			beadsView.changeBeadSkin();
			break;
		case 3:
			// The background screen opens after 500ms.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, SetBeadsBgActivity.class);
					startActivity(intent);
				}
			}, 500);
			break;
		case 4:
			isMusicVoice = !isMusicVoice;
			ImageView iv3 = (ImageView) view;
			if(isMusicVoice){
				mp.setVolume(0.5f, 0.5f);
				iv3.setImageResource(R.drawable.putibeads_music_on);
			}else{
				mp.setVolume(0, 0);
				iv3.setImageResource(R.drawable.putibeads_music_off);
			}
			// Turning the music setting either way pauses the shared player if it had been playing
			// when this screen opened.
			if(isMusicPlaying){
				serviceManage.pause();
			}
			SPUtils.saveBeadsConfig(context, "isMusicVoice", isMusicVoice);
			break;
		case 5:
			isPlayBeadsVoice = !isPlayBeadsVoice;
			ImageView iv = (ImageView) view;
			if(isPlayBeadsVoice){
				iv.setImageResource(R.drawable.putibeads_bo_on);
			}else{
				iv.setImageResource(R.drawable.putibeads_bo_off);
			}
			SPUtils.saveBeadsConfig(context, "isPlayBeadsVoice", isPlayBeadsVoice);
			break;
		case 6:
			isPlayBeadsVibrate = !isPlayBeadsVibrate;
			ImageView iv2 = (ImageView) view;
			if(isPlayBeadsVibrate){
				iv2.setImageResource(R.drawable.putibeads_vibrate_on);
			}else{
				iv2.setImageResource(R.drawable.putibeads_vibrate_off);
			}
			SPUtils.saveBeadsConfig(context, "isPlayBeadsVibrate", isPlayBeadsVibrate);
			break;
		}
	}
	
	/**
	 * 移动珠子
	 */
	private void moveBeads(){
		//震动
    	if(isPlayBeadsVibrate){
    		if(vibrator != null){
        		// Any exception from the vibrator is ignored so the pull still counts.
        		try{
        			vibrator.vibrate(100);
        		}catch(java.lang.Exception e){
        			
        		}
        	}
    	}
        
    	beadsView.moveBeads();
        
    	if(isPlayBeadsVoice){
    		//播放珠子声音
            Random rand = new Random();
            // The index runs from 0 to 9 and is looked up in musicId.
            int musicIndex = rand.nextInt(10);
            //获取系统当前音量
            float currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC) ;  
            //返回当前AudioManager对象的最大音乐音量值
            float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
            // The ratio of the current to the maximum music volume makes clicks follow the
            // user's volume: for example, 6 of 15 gives 0.4.
            float volumnRatio = currentVolume/maxVolume;  
            //第一个参数为播放音乐；第二个左耳道音量；第三个右耳道音量；第四个优先级；第五个
		    //循环播放0为不循环，-1为循环 ；最后一个回放速度 ，该值在0.5-2.0之间 1为正常速度
            soundPool.play(vibratorMusicId.get(musicId[musicIndex]), volumnRatio, volumnRatio, 1, 0, 1);
    	}
        
    	//计数
    	moveBeadsCount = beadsView.getPullCount();
    	int count = totalQtySelf + moveBeadsCount;
    	int currentCount = moveBeadsCount + wb_currentCount;
		int selfTotalQty = totalQtySelf + moveBeadsCount + wb_currentCount;
		long totalAllQty = totalQtyAll + moveBeadsCount + wb_currentCount;
		tv_current_count.setText(currentCount+"次");
		tv_my_total_count.setText(selfTotalQty+"次");
		tv_total_count.setText(totalAllQty+"次");
    	
    	//提交服务器
    	if (count % AutoCommit.every_commit_putibeads_count == 0) {
			if (MyUtils.isVisitorLogin(context)) {
				new VisitorRegistorDialog(context);
			} else {
				autoCommit();
			}
		} 
    }
	
	/**
	 * 自动提交
	 */
	private void autoCommit() {
		if(ConnUtils.isHasNet(context)){
			ThemebeadsConn.addUserBeadsAct(context, themeActID, userTaskID, moveBeadsCount, new OnGetResultListener<Long>() {
				@Override
				public void onSuccess(Long t) {
					userTaskID = t;
				}
				@Override
				public void onFail(int result) {
					
				}
			});
		}else{
			// 网络断开了，提示无网络
			ToastUtils.showShotNoInet(context);
		}
	}
	
	private PhoneBeadsBroadcast phoneBroadcast;
    /**
     * Pauses mp on an outgoing call or ringing if it is playing, and resumes it when the line goes
     * idle only if this receiver paused it.
     */
    class PhoneBeadsBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
				if (mp.isPlaying()){
					isStopBgMusic = true;
					mp.pause();
				}
			} else {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
				switch (tm.getCallState())
				{
					case TelephonyManager.CALL_STATE_RINGING://响铃
						if (mp.isPlaying()){
							isStopBgMusic = true;
							mp.pause();
						}
					break;
					case TelephonyManager.CALL_STATE_IDLE://空闲
						if (mp != null && isStopBgMusic){//原来播放过背景音乐，这里播放
							mp.start();
							isStopBgMusic = false;
						}
					break;
				}
			}
		}
	}
	
	// 提交数据，canBreak为true时提交成功后退出页面
		private LoadProgressDialog progressDialog;
		/**
		 * With canBreak true, a progress dialog is shown and the screen finishes after a
		 * successful submit or on result -2 or -3; result -1 only shows a toast. Nothing is sent
		 * once the activity is finishing.
		 */
		private void commit(final boolean canBreak) 
		{
			if (ConnUtils.isHasNet(context)) {
				if (!this.isFinishing()) {
					if(canBreak){
						progressDialog = new LoadProgressDialog(context);
					}
					ThemebeadsConn.addUserBeadsAct(context, themeActID, userTaskID, moveBeadsCount, new OnGetResultListener<Long>() {
						@Override
						public void onSuccess(Long t) {
							userTaskID = t;
							if(progressDialog != null)
								progressDialog.dismiss();
							if(canBreak){
								ToastUtils.showShot(context, "提交成功");
								finish();
							}
						}
						@Override
						public void onFail(int result) {
							if(progressDialog != null)
								progressDialog.dismiss();
							if (result == -1) {
								ToastUtils.showShot(context, "提交失败");
							}
							if ((result == -2 || result == -3) && canBreak) {
								finish();
							}
						}
					});
				}
			} else {
				// Offline with canBreak shows a dialog whose cancel button finishes without saving
				// and whose confirm button does nothing; offline without canBreak does nothing.
				if(canBreak){
					// 网络断开了，弹出框提示
					String message = "确定离开吗？离开后数据将不会保存！";
					NormalDialog dialog = new NormalDialog(context);
					dialog.setCancelText("离开");
					dialog.setSureText("检查网络");
					dialog.setTitleText(message);
					dialog.setOnCallBack(new OnNormalCallBack() {
						@Override
						public void onSure() {
							
						}
						@Override
						public void onCancel() {
							finish();
						}
					});
				}
			}
		}
	
	/**
	 * 退出
	 */
	private void exit(){
		if (MyUtils.isVisitorLogin(context)) {
			finish();
		} else {
			if(isWisdomBeadsMode){
				if(wb_currentCount>0){
					NormalDialog dialog = new NormalDialog(context);
					String message = "您本次已经拨珠"+(wb_currentCount+moveBeadsCount)+"次，确定停止拨珠吗？";
					dialog.setTitleText(message);
					dialog.setOnCallBack(new OnNormalCallBack() {
						@Override
						public void onSure() {
							commitWBTask(true);
						}
						@Override
						public void onCancel() {
							
						}
					});
				}else{
					manager.disConnectWB(); 
					finish();
				}
			}else{
				// Device pulls from an earlier device session are announced by broadcast before
				// leaving phone mode.
				if(wb_currentCount>0){
                    Intent intent = new Intent("action.update.wisdombeads.count");
                    sendBroadcast(intent);
				}
				if (moveBeadsCount > 0) {
					NormalDialog dialog = new NormalDialog(context);
					String message = "您本次已经拨珠"+(wb_currentCount+moveBeadsCount)+"次，确定停止拨珠吗？";
					dialog.setTitleText(message);
					dialog.setOnCallBack(new OnNormalCallBack() {
						@Override
						public void onSure() {
							commit(true);
						}
						@Override
						public void onCancel() {
							
						}
					});
				} else {
					manager.disConnectWB(); 
					finish();
				}
			}
		}
	}
	
	/**
	 * Every call after the first rereads the setting and the shared manager's connection state,
	 * which may have changed while this screen was paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if(isCreate){
			isCreate = false;
		}else{
			//false:表示隐藏, true:显示
			isOpen = new SharedConfig(this).GetConfig().getBoolean("isOpenWisdomBeads", true);
			if(isOpen){
				bt_wb_state.setVisibility(View.VISIBLE);
				if (StringUtils.isNull(user.deviceNo)) {
					bt_wb_state.setText("智能佛珠\n(未绑定)");
					wbState = BeadsCommon.STATE_NO_BIND;
				} else {
					//分别取当前连接状态
					wbState = manager.connectState;
					if(manager.connectState == BeadsCommon.STATE_CONNECT_SUCCESS){
						bt_wb_state.setText("智能佛珠\n(点击使用)");
					}else if(manager.connectState == BeadsCommon.STATE_CONNECTING){
						bt_wb_state.setText("智能佛珠\n(连接中)");
					}else if(manager.connectState == BeadsCommon.STATE_CONNECT_FAIL){
						bt_wb_state.setText("智能佛珠\n(连接失败)");
					}else if(manager.connectState == BeadsCommon.STATE_DISCONNECT){
						bt_wb_state.setText("智能佛珠\n(连接断开)");
					}
				}
			}else{
				bt_wb_state.setVisibility(View.GONE);
			}
		}
	
		// With music on, the track resumes and the shared player is paused if it had been playing
		// at start.
		if(isMusicVoice){
			mp.start();
			if(isMusicPlaying){
    			serviceManage.pause();
    		}
		}
	}

	/**
	 * With music on, the track is paused and the shared player restarts only if it was playing at
	 * start and is not playing now.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		//是佛珠音乐播放
		if(isMusicVoice){
			mp.pause();
			//原来是播放状态，就继续开始
			boolean isPlay = medioPlayer.isPlay();
			if(null != serviceManage && isMusicPlaying && !isPlay){
				serviceManage.start();
	    	}
		}
	}
	
	/**
	 * Releases the track, restores the shared player, and unregisters every receiver and the
	 * connection listener registered earlier.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mp) {
			mp.stop();
			mp.release();
			mp = null;
		}
		
		if(null != am){
			am =null;
		}
		
		boolean isPlay = medioPlayer.isPlay();
		if(null != serviceManage && isMusicPlaying && !isPlay){
			serviceManage.start();
    	}
		
		if(null != phoneBroadcast)
			unregisterReceiver(phoneBroadcast);
		
		stopMusicReceiver.unRegister();
		
		beadsBgReceiver.unRegister();
		if(null != context){
			context = null;
		}
		
		musicId = null;
		
		if(blueToothBR != null){
			unregisterReceiver(blueToothBR);
		}
		manager.unregisterBleReceiver(bleReceiver);
		if(connReceiver != null){
			unregisterReceiver(connReceiver);
		}
		manager.removeOnConnectHandlerListener(onConnectHandlerListener);
	}
	
	/**
	 * 获取佛珠详情数据
	 */
	private void getThemeBeadsData(){
		//判断网络访问接口数据
    	ThemebeadsConn.getThemeActInfo(
    			context, themeActID, new OnGetResultListener<ThemeBeads>() {
					@Override
					public void onSuccess(ThemeBeads t) {
						themeBeads = t;
						if(themeBeads != null){
							tv_nick_name.setText("创建人："+themeBeads.nickName);
							tv_title.setText(themeBeads.themeActName);
						}
					}
					@Override
					public void onFail(int result) {
						
					}
				});
	}
	
	//读取服务器当前所有连线总数
	private void getTodayCount() {
		User user = MyUtils.getUser(context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("themeActID", themeActID);
		params.put("norribexID", user.getNorribexID());
		String json = JsonUtils.getJson(params);

		String url = "ptxGetUserActCurrentStat.do";
		String urlAll = JsonUtils.getPtxUrl(url, json);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get(urlAll, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int result = response.getInt("result");
					if (result == -1) {
						//失败
					} else if (result == 0) {
						JSONArray data = response.getJSONArray("data");
						if (data != null && data.length() > 0) {
							JSONObject  jsonObject = data.getJSONObject(0);
							totalQtySelf = jsonObject.getInt("totalQtySelf");
							// The server value is read as int and widened to the long field.
							totalQtyAll = jsonObject.getInt("totalQtyAll");
							tv_my_total_count.setText(totalQtySelf+"次");
							tv_total_count.setText(totalQtyAll+"次");
						}
					} else if (result == -99) {
						tv_my_total_count.setText(totalQtySelf+"次");
						tv_total_count.setText(totalQtyAll+"次");
					}
				} catch (Exception e) {
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	/**
	 * Swaps between phone-mode views (button, menu, beads) and device-mode views (device panel,
	 * stop button) from isWisdomBeadsMode.
	 */
	private void changeWBMode() {
		if (isWisdomBeadsMode) {
			bt_wb_state.setVisibility(View.GONE);
			moon_menu.setVisibility(View.GONE);
			beadsView.setVisibility(View.GONE);
			wb_show_use.setVisibility(View.VISIBLE);
			bt_stop_use_wb.setVisibility(View.VISIBLE);
		} else {
			bt_wb_state.setVisibility(View.VISIBLE);
			moon_menu.setVisibility(View.VISIBLE);
			beadsView.setVisibility(View.VISIBLE);
			wb_show_use.setVisibility(View.INVISIBLE);
			bt_stop_use_wb.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 提交智能佛珠接龙记录
	 */
	private void commitWBTask(final boolean isFinish){
		if(!ConnUtils.isHasNet(context)){
			ToastUtils.showShotNoInet(context);
			if(isFinish){
			    Intent intent = new Intent("action.update.wisdombeads.count");
			    sendBroadcast(intent);
			    finish();
			}
			manager.disConnectWB();//断开连接
		}else{
			// 提交服务器
			BeadsConn.addUserBeadsDeviceTask(
					context, themeActID, wb_userTaskID, wb_totalCount,
					new OnGetResultListener<String>() {
						@Override
						public void onSuccess(String t)
						{
							wb_userTaskID = t;
							// 进入手机模式
							isWisdomBeadsMode = false;
							if(isFinish){
								manager.disConnectWB(); 
								Intent intent = new Intent("action.update.wisdombeads.count");
								sendBroadcast(intent);
								finish();
							}
						}
						
						@Override
						public void onFail(int result) {
							if(isFinish && result != -9){
								manager.disConnectWB(); 
								finish();
							}
						}
					});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_ENABLE_BT returns from the Bluetooth-enable screen. BIND_WISDOM_BEADS returns from the device
		// screen, where a binding may have changed.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case BlueToothUtils.REQUEST_ENABLE_BT://开启蓝牙的回调
				BlueToothUtils.startDiscovery(this);
				manager.setDeviceMac(user.deviceMac);
				break;
			case BeadsCommon.BIND_WISDOM_BEADS:
				isOpen = new SharedConfig(context).GetConfig().getBoolean("isOpenWisdomBeads", true);
				if(isOpen && !StringUtils.isNull(user.deviceNo)){
					BeadsConn.getBeadsDeviceInfoByNO(context, user.deviceNo, new OnGetBeadsDeviceInfoListener() {
						@Override
						public void onGetMacAndQty(String deviceMac, int wbCurrentCount) {
							//更新最近提交数量
							wb_lastQty = wbCurrentCount;
						}
					});
				}
				setWBState(true);
				break;
			default:
				break;
			}
		}
	}
	
}
