/*
 * Counts prayer-bead pulls from one of two sources and shows them as current, today and total
 * counts. The sources are downward flings on the on-screen bead string and a bound Bluetooth bead
 * device. Manual pulls come from BeadsView.getPullCount, are auto-submitted at fixed intervals and
 * are submitted again on exit. Device counts arrive through connectHandler as running device
 * totals, and the session count is the total minus the wb_lastQty baseline. The count fields,
 * wbState and isWisdomBeadsMode are shared by UI clicks, broadcast receivers and network
 * callbacks. onCreate must run initBaseData before initView, and onDestroy unregisters what
 * initBaseData and setWBState registered.
 */
package com.norribex.buddhaheart.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miravik.ble_library.BleReceiver;
import com.norribex.buddhaheart.broadcastreceiver.BeadsBgReceiver;
import com.norribex.buddhaheart.broadcastreceiver.ConnectionChangeReceiver;
import com.norribex.buddhaheart.broadcastreceiver.StopMusicReceiver;
import com.norribex.buddhaheart.connection.BeadsConn;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.ConnectionCreater;
import com.norribex.buddhaheart.connection.PtxConn;
import com.norribex.buddhaheart.entiy.AutoCommit;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.entiy.TaskRecord;
import com.norribex.buddhaheart.interfaces.OnGetResultListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.mediaplayer.MyMedioPlayer;
import com.norribex.buddhaheart.mediaplayer.ServiceManage;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastTools;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.BeadsView;
import com.norribex.buddhaheart.view.LevelView;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.view.ShareDialog;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.buddhaheart.widget.MoonMenu;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.utils.BeadsBgUtils;
import com.norribex.ptx.utils.GuideUtils;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.SPUtils;
import com.norribex.ptx.utils.StatusBarCompat;
import com.norribex.ptx.wisdombeads.BeadsCommon;
import com.norribex.ptx.wisdombeads.BeadsServiceManager;
import com.norribex.ptx.wisdombeads.BlueToothBR;
import com.norribex.ptx.wisdombeads.BlueToothUtils;
import com.norribex.ptx.wisdombeads.ConnectStateActivity;
import com.norribex.ptx.wisdombeads.MyWisdomBeadsActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @description 普提事件首页
 * @file PutiBeadsActivity.java
 */
public class PutiBeadsActivity extends BaseActivity {
	private BeadsView beadsView;
	/**
	 * Handed to beadsView in initView, so flings on the bead string reach MyGestureListener.
	 */
	private GestureDetector mGestureDetector;
	private ImageView iv_music_on_off;
	private ImageView iv_beads_on_off;
	private ImageView iv_vibrate_on_off;
	private ImageView iv_share;
	private ImageView iv_theme;
	private TextView tv_today_play_count;
	private TextView tv_total_play_count;
	private TextView tv_current_play_count;
	/**
	 * These three flags are overwritten from saved settings by setBeadsConfig on every onResume.
	 * There the bead-sound default is false, not the true set here.
	 */
	private boolean isPlayBeadsVoice = true;
	private boolean isPlayBeadsVibrate = true;
	private boolean isMusicVoice = false;
	/**
	 * Mirrors beadsView.getPullCount(), the cumulative number of manual pulls in this session.
	 * Commits do not reset it; hasCommitCount records how much of it the server already holds.
	 */
	private int moveBeadsCount = 0;
	/**
	 * Server counts from getCurrentStatInfo; autoCommitRequest advances them after each successful
	 * submit.
	 */
	private int todayPlayCount = 0;
	private long totalPlayCount = 0L;
	/**
	 * Stays 0 until a submit returns a positive result, which is then stored and sent with later
	 * manual submissions.
	 */
	private long userTaskID = 0L;
	/**
	 * Value of moveBeadsCount at the last successful auto-commit. Displays add moveBeadsCount -
	 * hasCommitCount so committed pulls are not counted twice. Example: today 120 after committing
	 * 20 pulls, 30 moved so far, shows 120 + 30 - 20 = 130.
	 */
	private int hasCommitCount;
	private Context context;
	/**
	 * Set to null in onDestroy after its callbacks are removed.
	 */
	private Handler handler = new Handler();
	private ServiceManage serviceManage;
	private MyMedioPlayer medioPlayer;
	private boolean isMusicPlaying;
	private AudioManager am;
	private SoundPool soundPool;
	private MediaPlayer mp;
	/**
	 * Index table into vibratorMusicId. A random index 0–9 picks the first sound 3 times in 10 and
	 * the second 7 times in 10.
	 */
	private int[] musicId = { 0, 0, 0, 1, 1, 1, 1, 1, 1, 1 };
	private ArrayList<Integer> vibratorMusicId = new ArrayList<>();
	private Vibrator vibrator;
	private PhoneBeadsBroadcast phoneBroadcast;
	/**
	 * Set only when a call broadcast paused mp, so the idle state resumes music only if the call
	 * stopped it.
	 */
	private boolean isStopBgMusic = false;
	private LoadProgressDialog progressDialog;
	/**
	 * 50dp gap kept between the bead view and whichever screen edge it sits nearest.
	 */
	private int beadsViewLeftMargin;
	private MoonMenu moon_menu;
	/**
	 * Single layout-params object for beadsView, reused and mutated by onClickItem and
	 * setPosition.
	 */
	private RelativeLayout.LayoutParams lp;
	private int screenWidth;
	private LinearLayout contentView;
	private LevelView levelView;

	/** 智能佛珠 */
	private int wbState = BeadsCommon.STATE_NO_BIND;// 1未绑定 2连接中 3断开 4连接成功 5连接失败
	/**
	 * Read by changeWBMode to choose which controls are visible; callers set it before calling.
	 */
	private boolean isWisdomBeadsMode;// true智能模式，false非智能模式
	private Button bt_wb_state;
	private Button bt_stop_use_wb;
	private TextView tv_wb_electricity;
	private LinearLayout ll_use_wb;
	/**
	 * Gates the connect-success and count messages. It is cleared when leaving for the theme list
	 * and set again in onResume when a device is bound.
	 */
	private boolean isEffect = true;
	/**
	 * Lets the first onResume skip reconnect logic, because setWBState has already started the
	 * connection.
	 */
	private boolean isCreate = true;
	/**
	 * Created once in setWBState, it forwards manager messages to connectHandler; removed in
	 * onDestroy.
	 */
	private BeadsServiceManager.OnConnectHandlerListener onConnectHandlerListener;
	private Handler connectHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// msg.arg1 carries the event code: 2 connected, 4 disconnected, 5 battery level, 9
			// device running total, 13 bind state.
			int id = msg.arg1;
			int count;
			long totalCount;
			switch (id) {
			case 2:// 连接成功
				if (isEffect) {
					bt_wb_state.setText("智能佛珠\n(点击使用)");
					wbState = BeadsCommon.STATE_CONNECT_SUCCESS;
				}
				break;
			case 4:// 连接断开
				// Also reached from BlueToothBR.onClose, which sends a synthetic arg1 = 4 message.
				wbState = BeadsCommon.STATE_DISCONNECT;
				bt_wb_state.setText("智能佛珠\n(连接断开)");

				// 如果连接断开，当前为智能模式，则切换至佛珠模式
				if (isWisdomBeadsMode) {
					isWisdomBeadsMode = false;
					changeWBMode();

					// 提交数据
					if (wb_currentCount > 0) {
						commitWBTask(false);
					}
				}
				break;
			case 5:// 获取智慧佛珠储存电量
				// msg.obj is parsed as an integer percentage; a non-numeric value would throw
				// NumberFormatException.
				int electricity = Integer.valueOf(msg.obj.toString());
				tv_wb_electricity.setText("电量：" + electricity + "%");
				break;
			case 9:// 当前佛珠累计数
				if (isEffect) {
					count = Integer.valueOf(msg.obj.toString());
					wb_totalCount = count;
					// A device total below the baseline means the device counter restarted. The
					// baseline drops to the new total and that total is reported, keeping the
					// returned task id.
					if (wb_totalCount < wb_lastQty) {// 关机后wb_totalCount恢复为0
						wb_lastQty = wb_totalCount;

						BeadsConn.addUserBeadsDeviceTask(context, "0",
								wb_userTaskID, wb_totalCount,
								new OnGetResultListener<String>() {
									@Override
									public void onSuccess(String userTaskID) {
										wb_userTaskID = userTaskID;
									}

									@Override
									public void onFail(int result) {
									}
								});

					}
					// Example: baseline 40, device total 55 gives a session count of 15.
					wb_currentCount = (wb_totalCount - wb_lastQty);// 本次计数
					if (wb_currentCount > 0) {// 有一次计数时显示分享按钮
						iv_share.setVisibility(View.VISIBLE);
					}
					// Today = server today + uncommitted manual pulls + earlier device sessions +
					// this device session. Example: 100 + 10 - 0 + 5 + 15 = 130.
					count = todayPlayCount + moveBeadsCount
							- hasCommitCount + wb_currentTotalCount + wb_currentCount;
					totalCount = totalPlayCount + moveBeadsCount
							- hasCommitCount + wb_currentTotalCount + wb_currentCount;
					tv_current_play_count.setText(String.valueOf(moveBeadsCount
							+ wb_currentTotalCount + wb_currentCount));// 当前拨珠数
					tv_today_play_count.setText(String.valueOf(count));
					tv_total_play_count.setText(String.valueOf(totalCount));
				}

				break;
			case 13:// 设备绑定状态
				if (Integer.valueOf(msg.obj.toString()) != 1) {
				}
				break;
			default:
				break;
			}
		};
	};
	/** 是否携带wb_userTaskID提交，在连接断开时提交(或主动失败提交成功后携带wb_userTaskID) */
	private String wb_userTaskID = "0";

	/** 本次智能佛珠拨珠数 */
	private int wb_currentCount;

	/** 之前智能佛珠拨珠累积总数 */
	private int wb_currentTotalCount;

	/** 上一次智能佛珠拨珠数 */
	private int wb_lastQty;

	/** 当前智能佛珠拨珠数 */
	private int wb_totalCount;

	/** 是否已经绑定智能佛珠 */
	private boolean isBindSuccess = false;

	/** 连接智能佛珠超时后置为连接失败 */
	private Runnable autoChangeConectState = new Runnable() {
		@Override
		public void run() {
			// The state is checked first so a connection that succeeded meanwhile is not marked
			// failed.
			if (wbState == BeadsCommon.STATE_CONNECTING) {// 判断当前状态是否在连接
				BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
				// Stops a scan that BlueToothUtils.startDiscovery may have started.
				ba.cancelDiscovery();// 关闭扫描

				wbState = BeadsCommon.STATE_CONNECT_FAIL;
				// Also written to the shared manager so later reads of manager.connectState see
				// the failure.
				manager.connectState = BeadsCommon.STATE_CONNECT_FAIL;
				bt_wb_state.setText("智能佛珠\n(连接失败)");
			}
		}
	};
	/** 智能佛珠计数需要更新 */
	private boolean isUpdateWBCount = false;

	/** 智能佛珠蓝牙关闭 */
	private boolean isBlueToothOff = false;

	/** 首页 摩动菜单控制图标位置变换 */
	private boolean isLeft = false;
	/** 引导控制 */
	private boolean isHint;
	/**记录点击次数*/
	private int hintCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.putibeads);

		// initBaseData must run first: it sets context and manager, which initView and setWBState
		// use.
		initBaseData();
		initView();
	}

	/**
	 * 初始化基本数据
	 */
	private void initBaseData() {
		context = this;
		serviceManage = new ServiceManage(context);
		medioPlayer = MyMedioPlayer.getMusicPlayer();
		isMusicPlaying = medioPlayer.isPlay();
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The background track always starts looping at zero volume. The music toggle then only
		// changes its volume.
		mp = MediaPlayer.create(context, R.raw.beads_bg_music);
		// MediaPlayer.create returns null when the resource cannot be prepared.
		if (mp != null) {
			mp.setVolume(0.0f, 0.0f);
			mp.start();
			mp.setLooping(true);
		}
		// 音效
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
		int vibratorMusic1 = soundPool.load(context, R.raw.vibrator_music1, 1);
		int vibratorMusic2 = soundPool.load(context, R.raw.vibrator_music2, 1);
		vibratorMusicId.add(vibratorMusic1);
		vibratorMusicId.add(vibratorMusic2);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// 监听电话
		phoneBroadcast = new PhoneBeadsBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL); // 监听拨打电话广播事件
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED); // 监听是否挂断、来电等广播事件
		registerReceiver(phoneBroadcast, intentFilter);

		// 智能佛珠绑定后刷新广播
		manager = BeadsServiceManager.getManager(context);
		bindWbBrocast = new BindWbBrocast();
		this.registerReceiver(bindWbBrocast, new IntentFilter(
				BindWbBrocast.BIND_WB_SUCCESS));

		// 智能佛珠提交数据成功更新数据广播
		updateWBCountBrocast = new UpdateWBCountBrocast();
		this.registerReceiver(updateWBCountBrocast, new IntentFilter(
				UpdateWBCountBrocast.UPDATE_WB_COUNT));

		/** 内部音乐定时器 */
		stopMusicReceiver = new StopMusicReceiver(context,
				new StopMusicReceiver.TimeStopListener() {
					@Override
					public void timeStop() {
						isMusicPlaying = false;
					}
				}).register();
	}

	/**
	 * Binds views and click handlers, loads counts and level, then starts the device connection
	 * and background.
	 */
	private void initView() {
		// 沉浸栏
		StatusBarCompat.setStateBarTranslucent(this);
		contentView = (LinearLayout) findViewById(R.id.ll_content_view_putibeads);
		// The extra status bar view is added only above API 21.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			StatusBarCompat.addStatusBar(this, contentView);
		}

		levelView = (LevelView) findViewById(R.id.levelView_putibeads);
		levelView.setViewShow(true);
		levelView.setRankName("佛珠排行榜");

		iv_share = (ImageView) findViewById(R.id.iv_share_putibeads);
		iv_theme = (ImageView) findViewById(R.id.iv_theme_putibeads);
		beadsView = (BeadsView) findViewById(R.id.beadsView);
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		beadsView.setGestureDetector(mGestureDetector);

		/****************************************************/
		lp = new RelativeLayout.LayoutParams(beadsView.itemWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);
		int beadsViewTopMargin = ScreenUtil.dip2px(context, 120);
		// lp.leftMargin 是当前控件的外边距
		beadsViewLeftMargin = ScreenUtil.dip2px(context, 50);
		lp.topMargin = beadsViewTopMargin;// 上边距离父容器的高度
		lp.leftMargin = beadsViewLeftMargin;// 左边距离父容器的高度
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);// 表示放到底部
		lp.bottomMargin = 30;// 底部边距离父容器的高度
		/****************************************************/
		screenWidth = ScreenUtil.getScreenWidthPix(context);
		moon_menu = (MoonMenu) findViewById(R.id.moon_menu);
		moon_menu
				.setOnMenuItemClickListener(new MoonMenu.OnMenuItemClickListener() {
					@Override
					public void onClickMenuItem(View itemView, int position) {
						onClickItem(itemView, position);
					}
				});

		iv_music_on_off = (ImageView) findViewById(R.id.iv_music_on_off);
		iv_beads_on_off = (ImageView) findViewById(R.id.iv_beads_on_off);
		iv_vibrate_on_off = (ImageView) findViewById(R.id.iv_vibrate_on_off);
		tv_current_play_count = (TextView) findViewById(R.id.tv_current_play_count);
		tv_today_play_count = (TextView) findViewById(R.id.tv_today_play_count);
		tv_total_play_count = (TextView) findViewById(R.id.tv_total_play_count);

		levelView.setOnRankClickListener(new LevelView.OnRankClickListener() {
			@Override
			public void onToRankList() {
				Intent intent = new Intent(context, BeadsRankActivity.class);
				startActivity(intent);
			}
		});

		// 设置等级信息
		if (ConnUtils.isHasNet(context)) {
			ToastUtils.setLevelInfo(context, levelView);
			progressDialog = new LoadProgressDialog(context);
		} else {
			if (user != null) {
				levelView.setLevelView(user.getGrade(),
						user.getTotalIntegral());
			}
		}

		/** 功德分享 */
		iv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = "念佛弹指间，一念一功德！";
				String titleContent = "我愿将诚心念佛的功德回向给...";
				String imageUrl = "http://img.example/share/beads.jpg";
				ShareParam sp = new ShareParam(title, titleContent, imageUrl);
				sp.setTaskCode("800");
				ShareDialog shareDialog = new ShareDialog(context);
				shareDialog.setShareType("诚心念佛");
				shareDialog.setShareParam(sp);
				shareDialog.setOnCallBack(new ShareDialog.OnCallBack() {
					@Override
					public void onSure() {
						// Posting to iv_share makes the visibility change run on the view's
						// thread.
						iv_share.post(new Runnable() {
							@Override
							public void run() {
								iv_share.setVisibility(View.GONE);
							}
						});
					}
				});
			}
		});

		/** 佛珠皮肤修改 */
		iv_theme.setOnClickListener(new View.OnClickListener() {
			// In device mode with pulls, a dialog confirms and the device total is submitted
			// before leaving. With no pulls it leaves and switches the device back with
			// ChangeMode(2). In manual mode the device is disconnected. isEffect is cleared so
			// device messages are ignored while the theme list is open.
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(context, ThemeBeadsListActivity.class);
				if (isWisdomBeadsMode) {// 智能佛珠模式添加提交弹框
					if (wb_currentCount > 0) {
						NormalDialog normalDialog = new NormalDialog(context);
						String title = "您本次已经拨珠" + wb_currentCount + "次，确定停止拨珠吗？";
						normalDialog.setTitleText(title);
						normalDialog.setOnCallBack(new OnNormalCallBack() {
							@Override
							public void onSure() {
								commitWBTaskForToThemeList(intent);
							}

							@Override
							public void onCancel() {
							}
						});
					} else {
						// The mode flag is cleared before changeWBMode so manual controls return
						// when ChangeMode(2) succeeds.
						isWisdomBeadsMode = false;
						startActivity(intent);
						isEffect = false;

						boolean changeMode = manager.ChangeMode(2);
						if (changeMode) {
							changeWBMode();
						}
					}
				} else {
					manager.disConnectWB();
					startActivity(intent);
					isEffect = false;
				}
			}
		});

		// 设置引导
		ImageView iv_hint = (ImageView) findViewById(R.id.iv_hint_option_fozhu);
		// First tap swaps in the second guide image; the next tap hides the guide and stores false
		// so it is not shown again.
		final FrameLayout view = (FrameLayout) findViewById(R.id.fl_hint_option_fozhu);
		isHint = GuideUtils.getBoolean(context, "hint_guide_putifozhu");
		if (isHint) {
			view.setVisibility(View.VISIBLE);
			iv_hint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (hintCount == 0) {
						view.setBackgroundResource(R.drawable.putibeads_theme_guide);
						hintCount++;
					} else if (hintCount >= 1) {
						view.setVisibility(View.GONE);
						// 第一个引导信息已经显示至少一次以上，设置false状态
						GuideUtils.setBooleanValue(context,
								"hint_guide_putifozhu", false);
					}
				}
			});
		} else {
			view.setVisibility(View.GONE);
		}

		/** 智能佛珠 */
		bt_wb_state = (Button) findViewById(R.id.bt_wisdom_beads_state);
		bt_stop_use_wb = (Button) findViewById(R.id.bt_stop_use_wisdom_beads);
		tv_wb_electricity = (TextView) findViewById(R.id.tv_wb_electricity);
		ll_use_wb = (LinearLayout) findViewById(R.id.ll_use_wisdom_beads);

		/** 用户手动停止拨珠模式 */
		bt_stop_use_wb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean changeMode = manager.ChangeMode(2);
				if (changeMode) {
					isWisdomBeadsMode = false;
					changeWBMode();

					// 提交数据
					if (wb_currentCount > 0) {
						commitWBTask(false);
					}
				}
			}
		});

		/** 佛珠状态 */
		bt_wb_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wbState == BeadsCommon.STATE_NO_BIND) {// 未绑定
					Intent intent = new Intent(context,MyWisdomBeadsActivity.class);
					startActivityForResult(intent, BeadsCommon.BIND_WISDOM_BEADS);
				} else if (wbState == BeadsCommon.STATE_CONNECTING) {// 连接中
					Intent intent = new Intent(context,MyWisdomBeadsActivity.class);
					startActivityForResult(intent, BeadsCommon.BIND_WISDOM_BEADS);
				} else if (wbState == BeadsCommon.STATE_CONNECT_FAIL || wbState == BeadsCommon.STATE_DISCONNECT) {// 连接失败或断开
					Intent intent = new Intent(context,ConnectStateActivity.class);
					startActivity(intent);
				} else if (wbState == BeadsCommon.STATE_CONNECT_SUCCESS) {
					// Pending manual pulls are submitted first; false keeps the activity open.
					if (moveBeadsCount > 0) {// 先提交手动拨珠数
						commitRequest(false);
					}
					
					// Notifications must open before the battery request. ChangeMode(1) then runs
					// 2 seconds later, followed by setTime and the layout switch.
					boolean openNotify = manager.openNotify();
					if (openNotify) {
						// 获取电量
						manager.getElectricity();

						// 可以进行拨珠
						ToastUtils.showShot(context, "正在开启念珠模式");
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								boolean changeMode = manager.ChangeMode(1);
								if (changeMode) {
									isWisdomBeadsMode = true;
									manager.setTime();
									changeWBMode();
								}
							}
						}, 2000);
					}
				}
			}
		});

		// 获取当前拨珠事件
		getCurrentStatInfo();

		// 设置智能佛珠状态
		setWBState();

		// 设置背景
		beadsBgReceiver = new BeadsBgReceiver(context, contentView).register();
		BeadsBgUtils.setBeadsBg(context, contentView);
	}

	/**
	 * @description 设置佛珠状态
	 */
	private void setWBState() {
		isOpen = new SharedConfig(context).GetConfig().getBoolean("isOpenWisdomBeads", true);
		if (isOpen) {// 智能佛珠开启
			bt_wb_state.setVisibility(View.VISIBLE);
			if (StringUtils.isNull(user.deviceNo)) {// 未绑定
				bt_wb_state.setText("智能佛珠\n(未绑定)");
				wbState = BeadsCommon.STATE_NO_BIND;
			} else {// 已经绑定
				BeadsConn.getBeadsDeviceInfoByNO(context, user.deviceNo,
						new BeadsConn.OnGetBeadsDeviceInfoListener() {
							@Override
							public void onGetMacAndQty(String deviceMAC,
									int commitQty) {
								// Example: current 15, total 20, commitQty 70 leaves total 35,
								// current 0 and baseline 70.
								wb_currentTotalCount += wb_currentCount;
								wb_currentCount = 0;
								wb_lastQty = commitQty;
							}
						});

				bt_wb_state.setText("智能佛珠\n(连接中)");
				wbState = BeadsCommon.STATE_CONNECTING;
				handler.removeCallbacks(autoChangeConectState);
				handler.postDelayed(autoChangeConectState, BeadsCommon.AUTO_CHANGE_TO_CONNECT_FAIL_TIME);

				try {
					if (BlueToothUtils.isSupportBle(this)) {
						manager.setDeviceMac(user.deviceMac);

						// On a repeat call the earlier scan receiver is dropped before a new one
						// is registered.
						if (blueToothBR != null) {
							unregisterReceiver(blueToothBR);
						}
						// When the scan finds the bound MAC, the manager connects to the found
						// device's address.
						blueToothBR = new BlueToothBR(user.deviceMac,
								new BlueToothBR.OnGetBlueToothListener() {
									@Override
									public void getBlueTooth(BluetoothDevice device) {
										String address = device.getAddress();
										manager.connectWB(address);
									}
								});
						blueToothBR.setOnBlueToothStateListener(new BlueToothBR.OnBlueToothStateListener() {
							@Override
							public void onOpen(int state) {
							}

							/** 蓝牙关闭时收到广播 */
							@Override
							public void onClose(int state) {
								isBlueToothOff = true;
								Message msg = new Message();
								msg.arg1 = 4;
								connectHandler.sendMessage(msg);
							}
						});
						BlueToothBR.register(context, blueToothBR);
						if (bleReceiver != null) {
							manager.unregisterBleReceiver(bleReceiver);
						}
						bleReceiver = manager.registerBleReceiver();

						// The shared manager may already hold a connection from an earlier screen;
						// if so, no reconnect is started.
						if (manager.connectState == BeadsCommon.STATE_CONNECT_SUCCESS) {// 连接成功
							wbState = manager.connectState;
							bt_wb_state.setText("智能佛珠\n(点击使用)");
						} else {
							// With Bluetooth on, connection starts after 2 seconds unless the
							// activity is finishing; with it off, discovery is started.
							BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
							if (bluetoothAdapter.isEnabled()) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (!isFinishing()) {
											manager.connectWB(user.deviceMac);
										}
									}
								}, 2000);
							} else {
								BlueToothUtils.startDiscovery(this);
							}
						}

						// 监控网络情况
						if (connReceiver != null) {
							unregisterReceiver(connReceiver);
						}
						connReceiver = new ConnectionChangeReceiver(
								new ConnectionChangeReceiver.OnRefreshListener() {
									@Override
									public void onRefresh(boolean isConnected) {
										// Losing the network leaves device mode, hides the state
										// button and disconnects, since device counts are
										// submitted online.
										if (!isConnected) {
											ToastUtils.showShotNoInet(context);

											isWisdomBeadsMode = false;
											changeWBMode();
											bt_wb_state.setVisibility(View.GONE);
											manager.disConnectWB();
										}
									}
								});

						IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
						registerReceiver(connReceiver, filter);

						// Added once, so repeat setWBState calls do not stack listeners on the
						// manager.
						if (onConnectHandlerListener == null) {
							onConnectHandlerListener = new BeadsServiceManager.OnConnectHandlerListener() {
								@Override
								public void handleMessage(Message message, int result, Object obj) {
									connectHandler.handleMessage(message);
								}
							};
							manager.addOnConnectHandlerListener(onConnectHandlerListener);
						}
					}
				} catch (Exception e) {
					ToastUtils.showShot(this, "请检查是否打开蓝牙权限！");
				}
			}
		} else {
			bt_wb_state.setVisibility(View.GONE);
		}
	}

	/**
	 * Positions: 1 flips the menu side, 2 changes bead skin, 3 opens background settings after
	 * 500ms, 4 toggles music, 5 toggles bead sound, 6 toggles vibration. Side and toggles are
	 * saved.
	 */
	private void onClickItem(View itemView, int position) {
		switch (position) {
		case 1:
			MoonMenu.Position currentPosition = moon_menu.getPosition();
			if (currentPosition == MoonMenu.Position.LEFT_BOTTOM) {
				moon_menu.setPosition(MoonMenu.Position.RIGHT_BOTTOM); // 设置MoonMenu在右边展开
				lp.leftMargin = beadsViewLeftMargin;
				isLeft = false;
			} else if (currentPosition == MoonMenu.Position.RIGHT_BOTTOM) {
				moon_menu.setPosition(MoonMenu.Position.LEFT_BOTTOM); // 设置MoonMenu在左边展开
				// Puts the bead view near the right edge. Example: width 1080, item 200, margin
				// 150 gives 730.
				lp.leftMargin = screenWidth - beadsView.itemWidth
						- beadsViewLeftMargin;
				isLeft = true;
			}
			beadsView.setLayoutParams(lp);

			int leftMargin = ScreenUtil.dip2px(context, 15);
			int bottomMargin = ScreenUtil.dip2px(context, 100);
			// Branches on the position before the flip, so the state button moves to the side the
			// menu now uses.
			if (currentPosition == MoonMenu.Position.LEFT_BOTTOM) {
				/** 智慧佛珠 */
				RelativeLayout.LayoutParams state_lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				state_lp.bottomMargin = bottomMargin;
				state_lp.rightMargin = leftMargin;
				state_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				state_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				bt_wb_state.setLayoutParams(state_lp);
			} else if (currentPosition == MoonMenu.Position.RIGHT_BOTTOM) {
				/** 智慧佛珠 */
				RelativeLayout.LayoutParams state_lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				state_lp.bottomMargin = bottomMargin;
				state_lp.leftMargin = leftMargin;
				state_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				state_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				bt_wb_state.setLayoutParams(state_lp);
			}

			SPUtils.saveBeadsConfig(context, "beads_is_left", isLeft);
			break;
		case 2:
			beadsView.changeBeadSkin();
			break;
		case 3:
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, SetBeadsBgActivity.class);
					PutiBeadsActivity.this.startActivity(intent);
				}
			}, 500);
			break;
		case 4:
			isMusicVoice = !isMusicVoice;
			ImageView iv3 = (ImageView) itemView;
			if (isMusicVoice) {
				mp.setVolume(0.5f, 0.5f);
				iv3.setImageResource(R.drawable.putibeads_music_on);
			} else {
				mp.setVolume(0.0f, 0.0f);
				iv3.setImageResource(R.drawable.putibeads_music_off);
			}
			// Any music toggle pauses the external player if it was playing.
			if (isMusicPlaying) {
				serviceManage.pause();
			}
			SPUtils.saveBeadsConfig(context, "isMusicVoice", isMusicVoice);
			break;
		case 5:
			isPlayBeadsVoice = !isPlayBeadsVoice;
			ImageView iv = (ImageView) itemView;
			if (isPlayBeadsVoice) {
				iv.setImageResource(R.drawable.putibeads_bo_on);
			} else {
				iv.setImageResource(R.drawable.putibeads_bo_off);
			}

			SPUtils.saveBeadsConfig(context, "isPlayBeadsVoice",
					isPlayBeadsVoice);
			break;
		case 6:
			isPlayBeadsVibrate = !isPlayBeadsVibrate;
			ImageView iv2 = (ImageView) itemView;
			if (isPlayBeadsVibrate) {
				iv2.setImageResource(R.drawable.putibeads_vibrate_on);
			} else {
				iv2.setImageResource(R.drawable.putibeads_vibrate_off);
			}
			SPUtils.saveBeadsConfig(context, "isPlayBeadsVibrate",
					isPlayBeadsVibrate);
			break;
		}
	}

	/**
	 * Reloads saved side and toggles and reapplies them; called on every onResume.
	 */
	private void setBeadsConfig() {
		isLeft = SPUtils.getBeadsConfig(context, "beads_is_left", false);
		isMusicVoice = SPUtils.getBeadsConfig(context, "isMusicVoice", false);
		isPlayBeadsVibrate = SPUtils.getBeadsConfig(context,
				"isPlayBeadsVibrate", true);
		isPlayBeadsVoice = SPUtils.getBeadsConfig(context, "isPlayBeadsVoice",
				false);
		setPosition(1);
		setPosition(4);
		setPosition(5);
		setPosition(6);
	}

	/**
	 * Applies the saved state for a menu position without toggling it, unlike onClickItem; case 1
	 * mirrors its layout.
	 */
	private void setPosition(int position) {
		switch (position) {
		case 1:
			MoonMenu.Position currentPosition;
			if (isLeft) {
				currentPosition = MoonMenu.Position.LEFT_BOTTOM;
			} else {
				currentPosition = MoonMenu.Position.RIGHT_BOTTOM;
			}
			if (currentPosition == MoonMenu.Position.LEFT_BOTTOM) {
				moon_menu.setPosition(MoonMenu.Position.LEFT_BOTTOM); // 设置MoonMenu在左边展开
				lp.leftMargin = screenWidth - beadsView.itemWidth
						- beadsViewLeftMargin;
			} else if (currentPosition == MoonMenu.Position.RIGHT_BOTTOM) {
				moon_menu.setPosition(MoonMenu.Position.RIGHT_BOTTOM); // 设置MoonMenu在右边展开
				lp.leftMargin = beadsViewLeftMargin;
			}
			beadsView.setLayoutParams(lp);

			int leftMargin = ScreenUtil.dip2px(context, 15);
			int bottomMargin = ScreenUtil.dip2px(context, 100);
			if (currentPosition == MoonMenu.Position.LEFT_BOTTOM) {
				/** 智慧佛珠 */
				RelativeLayout.LayoutParams state_lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				state_lp.bottomMargin = bottomMargin;
				state_lp.leftMargin = leftMargin;
				state_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				state_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				bt_wb_state.setLayoutParams(state_lp);
			} else if (currentPosition == MoonMenu.Position.RIGHT_BOTTOM) {
				/** 智慧佛珠 */
				RelativeLayout.LayoutParams state_lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				state_lp.bottomMargin = bottomMargin;
				state_lp.rightMargin = leftMargin;
				state_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				state_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				bt_wb_state.setLayoutParams(state_lp);
			}
			break;
		case 4:
			if (isMusicVoice) {
				mp.setVolume(0.5f, 0.5f);
				iv_music_on_off.setImageResource(R.drawable.putibeads_music_on);
				if (isMusicPlaying) {
					serviceManage.pause();
				}
			} else {
				mp.setVolume(0.0f, 0.0f);
				iv_music_on_off
						.setImageResource(R.drawable.putibeads_music_off);
			}
			break;
		case 5:
			if (isPlayBeadsVoice) {
				iv_beads_on_off.setImageResource(R.drawable.putibeads_bo_on);
			} else {
				iv_beads_on_off.setImageResource(R.drawable.putibeads_bo_off);
			}
			break;
		case 6:
			if (isPlayBeadsVibrate) {
				iv_vibrate_on_off
						.setImageResource(R.drawable.putibeads_vibrate_on);
			} else {
				iv_vibrate_on_off
						.setImageResource(R.drawable.putibeads_vibrate_off);
			}
			break;
		}
	}

	/**
	 * 获取当前拨珠事件
	 */
	private void getCurrentStatInfo() {
		PtxConn.getUserTaskCurrentStatInfo(context, 800,
				new PtxConn.GetUserTaskListener() {
					@Override
					public void getUserTaskInfo(int currentQty, long totalQty) {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						todayPlayCount = currentQty;
						totalPlayCount = totalQty;

						tv_today_play_count
								.setText(String.valueOf((todayPlayCount
										+ moveBeadsCount - hasCommitCount)));
						tv_total_play_count
								.setText(String.valueOf((totalPlayCount
										+ moveBeadsCount - hasCommitCount)));
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (ConnUtils.isHasNet(PutiBeadsActivity.this)) {
			isOpen = new SharedConfig(context).GetConfig().getBoolean("isOpenWisdomBeads", true);
			if (isOpen && !StringUtils.isNull(user.deviceNo)) {
				isEffect = true;

				// 智能佛珠提交成功
				if (isUpdateWBCount) {
					BeadsConn.getBeadsDeviceInfoByNO(context,
							user.deviceNo, new BeadsConn.OnGetBeadsDeviceInfoListener() {
								@Override
								public void onGetMacAndQty(
										String deviceMAC, int commitQty) {
									isUpdateWBCount = false;

									// 获取上之前拨珠数
									wb_currentTotalCount += wb_currentCount;
									wb_currentCount = 0;
									wb_lastQty = commitQty;
								}
							});
				}

				/** 智能佛珠 */
				if (isBindSuccess) {
					isBindSuccess = false;
				} else {
					if (isCreate) {
						isCreate = false;
					} else {
						// 防止出现蓝牙已经断开，但没有广播接收情况
						if (BlueToothUtils.isSupportBle(this)) {
							BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
							if (ba.isEnabled()) {
								// 如果已经连接中，
								if (manager.connectState == BeadsCommon.STATE_CONNECT_SUCCESS) {
									bt_wb_state.setText("智能佛珠\n(点击使用)");
									wbState = BeadsCommon.STATE_CONNECT_SUCCESS;
								} else if (isBlueToothOff) {
									// 蓝牙已经关闭，避免刷新佛珠状态
									isBlueToothOff = false;
								} else {
									// Restarts the fail timeout before reconnecting after 2
									// seconds, as setWBState does.
									handler.removeCallbacks(autoChangeConectState);
									handler.postDelayed(autoChangeConectState,BeadsCommon.AUTO_CHANGE_TO_CONNECT_FAIL_TIME);
									bt_wb_state.setText("智能佛珠\n(连接中)");
									wbState = BeadsCommon.STATE_CONNECTING;
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											manager.connectWB(user.deviceMac);
										}
									}, 2000);
								}
							} else {
								ToastUtils.showShot(context, "蓝牙已经关闭，请重新进入界面！");
							}
						}
					}
				}
			} else {
				if (isCreate) {
					isCreate = false;
				}
			}

		} else {
			if (isCreate) {
				isCreate = false;
			}

			bt_wb_state.setVisibility(View.GONE);
		}

		// mp is restarted only when music is on; the external player is paused so the two do not
		// overlap.
		if (isMusicVoice) {
			mp.start();
			if (isMusicPlaying) {
				serviceManage.pause();
			}
		}

		setBeadsConfig();
	}

	public void onBack(View v) {
		exit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isMusicVoice) {
			mp.pause();
			boolean isPlay = medioPlayer.isPlay();
			if (serviceManage != null && isMusicPlaying && !isPlay) {
				serviceManage.start();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		if (am != null) {
			am = null;
		}
		// Resumes the external player if it was playing on entry and has not been restarted.
		boolean isPlay = medioPlayer.isPlay();
		if (serviceManage != null && isMusicPlaying && !isPlay) {
			serviceManage.start();
		}

		stopMusicReceiver.unRegister();
		beadsBgReceiver.unRegister();
		if (phoneBroadcast != null) {
			unregisterReceiver(phoneBroadcast);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (context != null) {
			context = null;
		}
		if (musicId != null) {
			musicId = null;
		}

		/** 智能佛珠 */
		if (blueToothBR != null) {
			unregisterReceiver(blueToothBR);
		}
		if (bleReceiver != null) {
			manager.unregisterBleReceiver(bleReceiver);
		}
		if (connReceiver != null) {
			unregisterReceiver(connReceiver);
		}
		// Drops the forwarding listener from the shared manager so it stops calling this
		// activity's handler.
		manager.removeOnConnectHandlerListener(onConnectHandlerListener);
		if (bindWbBrocast != null) {
			unregisterReceiver(bindWbBrocast);
		}
		if (updateWBCountBrocast != null) {
			unregisterReceiver(updateWBCountBrocast);
		}
	}

	/**
	 * 判断拖动距离是否足以拨珠
	 */
	private class MyGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean isHandled = true;
			if (e1.getY() - e2.getY() > 50) {

			} else if (e1.getY() - e2.getY() < -50) {
				moveBeads();
			} else {
				isHandled = false;
			}

			return isHandled;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isDown = true;
			exit();
		} else {
			isDown = super.onKeyDown(keyCode, event);
		}
		return isDown;
	}

	// 手动拨珠增加
	private void moveBeads() {
		if (isPlayBeadsVibrate) {
			if (vibrator != null) {
				try {
					vibrator.vibrate(100);
				} catch (Exception e) {
				}
			}
		}
		beadsView.moveBeads();
		if (isPlayBeadsVoice) {
			int index = new Random().nextInt(10);
			float currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			float max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float baseVolume = currentVolume / max;
			soundPool.play(vibratorMusicId.get(musicId[index]), baseVolume,
					baseVolume, 1, 0, 1.0f);
		}
		moveBeadsCount = beadsView.getPullCount();
		int currentCount = moveBeadsCount + wb_currentTotalCount + wb_currentCount;
		// Manual-only uncommitted count, used solely for the auto-commit threshold; device pulls
		// never trigger it.
		int count = todayPlayCount + moveBeadsCount - hasCommitCount;
		if (currentCount > 0) {// 有一次计数时显示分享按钮
			iv_share.setVisibility(View.VISIBLE);
		}

		int todayCount = todayPlayCount + currentCount - hasCommitCount;
		long totalCount = totalPlayCount + currentCount
				- hasCommitCount;
		tv_current_play_count.setText(String.valueOf(currentCount));
		tv_today_play_count.setText(String.valueOf(todayCount));
		tv_total_play_count.setText(String.valueOf(totalCount));

		// When that count is a multiple of the commit interval, visitors see the register dialog
		// and others submit.
		if (count % AutoCommit.every_commit_putibeads_count == 0) {
			if (MyUtils.isVisitorLogin(context)) {
				new VisitorRegistorDialog(context);
			} else {
				autoCommitRequest();
			}
		}
	}

	/**
	 * Visitors disconnect and leave at once. Others with pending pulls confirm via dialog, and the
	 * title number is read back from the current-count text view.
	 */
	private void exit() {
		if (MyUtils.isVisitorLogin(context)) {// 游客模式
			manager.disConnectWB();// 断开连接
			finish();
		} else {
			String text = ToastUtils.getText(tv_current_play_count);
			int currentTotalCount = Integer.parseInt(text);
			if (isWisdomBeadsMode) {
				if (wb_currentCount > 0) {
					NormalDialog normalDialog = new NormalDialog(context);
					String title = "您本次已经拨珠" + currentTotalCount + "次，确定停止拨珠吗？";
					normalDialog.setTitleText(title);
					normalDialog.setOnCallBack(new OnNormalCallBack() {
						@Override
						public void onSure() {
							commitWBTask(true);
						}

						@Override
						public void onCancel() {
						}
					});
				} else {
					manager.disConnectWB();// 断开连接
					finish();
				}
			} else {
				if (moveBeadsCount > 0) {
					NormalDialog normalDialog = new NormalDialog(context);
					String title = "您本次已经拨珠" + currentTotalCount + "次，确定停止拨珠吗？";
					normalDialog.setTitleText(title);
					normalDialog.setOnCallBack(new OnNormalCallBack() {
						@Override
						public void onSure() {
							commitRequest(true);
						}

						@Override
						public void onCancel() {
						}
					});
				} else {
					manager.disConnectWB();// 断开连接
					finish();
				}
			}
		}
	}

	/**
	 * 智能佛珠停止绕数提交
	 */
	private void commitWBTask(final boolean isFinish) {
		if (!ConnUtils.isHasNet(context)) {
			ToastUtils.showShotNoInet(context);
			if (isFinish) {
				finish();
			}
			manager.disConnectWB();
		} else {
			// Sends wb_totalCount, the device running total, not the session difference.
			BeadsConn.addUserBeadsDeviceTask(context, "0", wb_userTaskID,
					wb_totalCount, new OnGetResultListener<String>() {
						@Override
						public void onSuccess(String userTaskID) {
							wb_userTaskID = userTaskID;
							isWisdomBeadsMode = false;
							if (isFinish) {
								manager.disConnectWB();
								finish();
							}
						}

						@Override
						public void onFail(int result) {
							if (isFinish) {
								if (result != -9) {// 需要重新登录时不退出
									manager.disConnectWB();
									finish();
								}
							}
						}
					});
		}
	}

	/**
	 * 智能佛珠停止绕数提交并进入主题列表
	 */
	private void commitWBTaskForToThemeList(final Intent intent) {
		if (!ConnUtils.isHasNet(context)) {
			ToastUtils.showShotNoInet(context);
			manager.disConnectWB();
		} else {
			BeadsConn.addUserBeadsDeviceTask(context, "0", wb_userTaskID,
					wb_totalCount, new OnGetResultListener<String>() {
						@Override
						public void onSuccess(String userTaskID) {
							wb_userTaskID = userTaskID;
							isWisdomBeadsMode = false;
							isEffect = false;
							startActivity(intent);

							boolean changeMode = manager.ChangeMode(2);
							if (changeMode) {
								changeWBMode();
							}
						}

						@Override
						public void onFail(int result) {
						}
					});
		}
	}

	// 自动提交拨珠数
	private void autoCommitRequest() {
		TaskRecord taskRecord = new TaskRecord();
		taskRecord.norribexID = user.getNorribexID();
		taskRecord.userTaskID = userTaskID + "";
		taskRecord.taskCode = "800";
		taskRecord.sceneType = 2;
		taskRecord.buddhistTempleID = "0";
		taskRecord.bookID = "0";
		taskRecord.smallType = "D";
		taskRecord.beginPostion = moveBeadsCount;
		taskRecord.endPostion = 0L;

		// Captured because moveBeadsCount can grow while the request is in flight.
		final int commitCount = moveBeadsCount;

		// 网络可用，直接请求
		if (ConnUtils.isHasNet(context)) {
			ConnectionSend conn = ConnectionCreater.createTaskRecord(context,
					taskRecord);
			ToastUtils.startThread(context, conn);
			conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
				@Override
				public void onReturnJson(JSONObject jsonObject) {
					try {
						long result = jsonObject.getLong("result");
						if (result > 0) {
							userTaskID = result;
							// Example: today 100, commitCount 30, hasCommitCount 20 gives 110 and
							// sets hasCommitCount to 30.
							todayPlayCount = todayPlayCount
									+ commitCount - hasCommitCount;
							totalPlayCount = totalPlayCount
									+ commitCount - hasCommitCount;
							hasCommitCount = commitCount;

							// 功德
							int prayMoney = jsonObject.getInt("prayMoney");
							int integral = jsonObject.getInt("integral");
							int adwardIntegral = jsonObject.getInt("adwardIntegral");
							if (prayMoney < 0) {
								String message = "获得"+ -prayMoney + "祈福币";
								ToastUtils.handle(context, handler, message);
							}
							ToastTools.toast(context, handler, integral);
							ToastTools.toastAdwardIntegral(context, handler, adwardIntegral);
							handler.post(new Runnable() {
								@Override
								public void run() {
									ToastUtils.setLevelInfo(context, levelView);
									ToastUtils.dealLevelInfo(context, handler);
								}
							});
						} else if (result == -1) {
						} else if (result == -4) {
						} else if (result == -9) {
							GotoUtils.popReLogin(context, handler);
						}
					} catch (Exception e) {
						System.out.println("提交拨珠次数请求接口:" + e.getMessage());
					}
				}
			});
		}
	}

	/**
	 * Submits manual pulls like autoCommitRequest but through AsyncHttpClient, with a progress
	 * dialog. When isBack is set, a successful submit shows a reward or success toast, then
	 * disconnects and finishes. It does not update hasCommitCount or the stored counts. Offline it
	 * hands the record to noNetRemind.
	 */
	private void commitRequest(final boolean isBack) {
		TaskRecord taskRecord = new TaskRecord();
		taskRecord.norribexID = user.getNorribexID();
		taskRecord.userTaskID = userTaskID + "";
		taskRecord.taskCode = "800";
		taskRecord.sceneType = 2;
		taskRecord.buddhistTempleID = "0";
		taskRecord.bookID = "0";
		taskRecord.smallType = "D";
		taskRecord.beginPostion = moveBeadsCount;
		taskRecord.endPostion = 0L;

		String targetUrl = ConnectionCreater.getTaskRecordUrl(context,
				taskRecord);
		AsyncHttpClient client = new AsyncHttpClient();

		if (ConnUtils.isHasNet(context)) {
			progressDialog = new LoadProgressDialog(context);
			client.get(targetUrl, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						org.json.JSONObject jsonObject) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					try {
						long result = jsonObject.getLong("result");
						if (result > 0) {
							userTaskID = result;

							int prayMoney = jsonObject.getInt("prayMoney");
							if (isBack) {
								if (prayMoney < 0) {
									String message = "获得" + -prayMoney + "祈福币";
									ToastUtils.handle(context, handler, message);
								} else {
									ToastUtils.handle(context, handler, "提交成功");
								}

								manager.disConnectWB();// 断开连接
								finish();
							}
						} else if (result == -1) {
							ToastUtils.handle(context, handler, "提交失败");
							ToastUtils.commitFail(context);
						} else if (result == -4) {
							String desc = jsonObject.getString("desc");
							ToastUtils.handle(context, handler, desc);
						} else if (result == -9) {
							GotoUtils.popReLogin(context, handler);
						}
					} catch (Exception e) {
						if (!isFinishing()) {
							ToastUtils.commitFail(context);
							System.out.println("提交拨珠次数请求接口:"
									+ e.getMessage());
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, org.json.JSONObject errorResponse) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			});
		} else {
			ToastUtils.noNetRemind(context, taskRecord);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// REQUEST_ENABLE_BT starts discovery and hands the stored device MAC to the manager.
			// BIND_WISDOM_BEADS only marks a bind for onResume.
			case BlueToothUtils.REQUEST_ENABLE_BT:
				BlueToothUtils.startDiscovery(PutiBeadsActivity.this);
				if (manager != null) {
					manager.setDeviceMac(user.deviceMac);
				}
				break;
			case BeadsCommon.BIND_WISDOM_BEADS:
				isBindSuccess = true;
				break;
			}
		}
	}

	/**
	 * 智能佛珠/念珠模式切换
	 */
	private void changeWBMode() {
		if (isWisdomBeadsMode) {
			bt_wb_state.setVisibility(View.GONE);
			moon_menu.setVisibility(View.GONE);
			beadsView.setVisibility(View.GONE);

			ll_use_wb.setVisibility(View.VISIBLE);
			bt_stop_use_wb.setVisibility(View.VISIBLE);
		} else {
			bt_wb_state.setVisibility(View.VISIBLE);
			moon_menu.setVisibility(View.VISIBLE);
			beadsView.setVisibility(View.VISIBLE);

			ll_use_wb.setVisibility(View.GONE);
			bt_stop_use_wb.setVisibility(View.GONE);
		}
	}

	/**
	 * 智能佛珠提交成功
	 */
	public class UpdateWBCountBrocast extends BroadcastReceiver {
		public final static String UPDATE_WB_COUNT = "action.update.wisdombeads.count";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (UPDATE_WB_COUNT.equals(action)) {// 更新总数
				isUpdateWBCount = true;
			}
		}
	}

	/**
	 * 智能佛珠绑定后刷新广播接收
	 */
	public class BindWbBrocast extends BroadcastReceiver {
		public final static String BIND_WB_SUCCESS = "action.bind.wisdombeads.success";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BIND_WB_SUCCESS.equals(action)) {
				setWBState();
			}
		}
	}

	/** 定时器 */
	private StopMusicReceiver stopMusicReceiver;

	/** 监控网络情况 */
	private ConnectionChangeReceiver connReceiver;

	/** 扫描蓝牙设备 */
	private BlueToothBR blueToothBR;

	private BleReceiver bleReceiver;
	private BindWbBrocast bindWbBrocast;

	private BeadsServiceManager manager;

	/** 智能佛珠提交成功 */
	private UpdateWBCountBrocast updateWBCountBrocast;

	/** 背景图片修改 */
	private BeadsBgReceiver beadsBgReceiver;

	/** 智能佛珠开启关闭 */
	private boolean isOpen;

	/**
	 * Dialling or ringing pauses mp if playing and remembers it; idle resumes it only if a call
	 * paused it. Off-hook is ignored.
	 */
	class PhoneBeadsBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {// 拨打电话
				if (mp.isPlaying()) {
					isStopBgMusic = true;
					mp.pause();// 来电暂停音乐
				}
			} else {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE:// 无电话或者挂断/拒接(摘机前)
					if (mp != null && isStopBgMusic) {
						mp.start();
						isStopBgMusic = false;// 挂断后
					}
					break;
				case TelephonyManager.CALL_STATE_RINGING:// 有电话未应答
					if (mp.isPlaying()) {
						isStopBgMusic = true;
						mp.pause();// 来电暂停音乐
					}
					break;
				default:
					break;
				}
			}
		}
	}

}
