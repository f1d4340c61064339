/*
 * Runs a meditation timer screen that counts seconds, plays a looping background track and reports
 * elapsed seconds to a server as task records. onCreate loads saved settings, registers a
 * phone-state receiver, fetches today's recorded total and the background list, or uses the cached
 * list when offline. While a session runs, a self-reposting Handler runnable adds one to
 * meditationTime each second and commits it whenever todayMeditationTime plus meditationTime
 * reaches a multiple of the auto-commit period; in timed mode it also ends the session at
 * limitTotalTime. reSetMeditation folds meditationTime into todayMeditationTime and clears
 * userTaskID, and commits that fail or happen offline are written to a local database through
 * saveToLocal. Visitor logins get a registration dialog instead of a server commit.
 */
package com.norribex.buddhaheart.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.broadcastreceiver.StopMusicReceiver;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.ConnectionCreater;
import com.norribex.buddhaheart.connection.PtxConn;
import com.norribex.buddhaheart.db.TaskRecordDBHelper;
import com.norribex.buddhaheart.entiy.AutoCommit;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.entiy.TaskRecord;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.mediaplayer.MyMedioPlayer;
import com.norribex.buddhaheart.mediaplayer.ServiceManage;
import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.MyImageLoader;
import com.norribex.buddhaheart.utils.MyTimeUtils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.ToastTools;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.view.ShareDialog;
import com.norribex.buddhaheart.widget.MeditionExitDialog;
import com.norribex.foyue.R;
import com.norribex.heart.activity.havelucky.NewPublishTopicActivity;
import com.norribex.ptx.dialog.MeditationBgDialog;
import com.norribex.ptx.dialog.MeditationTimeDialog;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.utils.GuideUtils;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新静心禅修
 */
public class NewMeditationActivity extends BaseActivity {

	AudioManager am;

	private ImageView iv_meditation_bg;
	private ImageView iv_start_meditate;
	private ImageView iv_meditation_music;
	private RelativeLayout rl_meditation_top;
	private RelativeLayout rl_meditation;
	private TextView tv_sit_meditation_time;

	/**
	 * Main-thread Handler that network callbacks use to post UI work, and that is handed to the
	 * toast helpers; onDestroy clears its queue and sets it to null.
	 */
	private Handler handler = new Handler();
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	
	/**
	 * Action-sheet labels used when sharing is not offered; onChoose maps which values 1 to 3 onto
	 * these entries in order.
	 */
	private String[] kindAll1 = {"坐禅记录", "为何坐禅", "坐禅准备"};
	/**
	 * Same labels with an extra first entry, so onChoose maps which 1 to sharing and 2 to 4 onto
	 * the entries of kindAll1.
	 */
	private String[] kindAll2 = {"回向", "坐禅记录", "为何坐禅", "坐禅准备"};
	
	/** 是否可以分享 */
	private boolean isShowShare = false;
	/** 是否停止背景音乐 */
	private boolean isStopBgMusic = false;
	/** 是否停止结束音乐 */
	private boolean isStopEndMusic = false;
	/** 是否显示头部 */
	private boolean isTopShow = true;
	/** 是否是开启背景音乐 */
	private boolean isMusicVoice = false;
	/** 是否正在禅修 */
	private boolean isMeditating = false;
	/** 首次点击开始按钮时不弹出确认框 */
	private boolean isNeedGuide = true;
	/** 页面是否在前台，用于提示积分信息 */
	private boolean isHintMessage;

	/**
	 * Preferences holding the chosen background, the cached background list, the timing mode and
	 * limit, and the music switch.
	 */
	private SharedPreferences shared;

	/**
	 * Seconds already recorded today. getDataRequest seeds it from the server's currentQty, and
	 * each reset adds the finished meditationTime to it; the tick loops add it to meditationTime
	 * to decide when to auto-commit.
	 */
	private long todayMeditationTime = 0;
	/**
	 * Id returned by a successful commit (result > 0), sent back with later commits of the same
	 * session; every reset sets it to 0.
	 */
	private long userTaskID = 0;
	/** 禅修时间 */
	private long meditationTime = 0;
	/**
	 * Limit in seconds for timed mode; initBaseData sets it to the saved minutes times 60, so 30
	 * becomes 1800. Zero makes startMeditate use the untimed counter.
	 */
	private int limitTotalTime;
	/** 1：不定时  2：定时*/
	private int meditateType;


	/**
	 * Shared music player, read here to learn whether other music was playing when the screen
	 * opened.
	 */
	private MyMedioPlayer medioPlayer;
	/**
	 * True when outside music was playing on entry. The StopMusicReceiver callback clears it, and
	 * onDestroy restarts outside music only while it is true.
	 */
	private boolean isMusicPlaying;
	private StopMusicReceiver stopMusicReceiver;
	private PhoneBroadcast phoneBroadcast;
	/**
	 * Looping meditation track; setBgMusicState turns it on or off through its volume, so playback
	 * keeps going while muted.
	 */
	private MediaPlayer mp;
	/**
	 * Closing chime, started when a timed session is committed or saved offline.
	 */
	private MediaPlayer endMusicMp;
	
	private CustomProgressDialog progressDialog;
	private VisitorRegistorDialog visitorDialog;
	
	/**
	 * Small-picture URLs of the selectable backgrounds; the full image URL comes from replacing
	 * "small" with "big".
	 */
	private ArrayList<String> bgAl = new ArrayList<String>();
	private int defaultBgID = R.drawable.meditation_bg_1;
	/**
	 * Created anew by each startMeditate and set to null by stopMeditate; the tick runnables
	 * repost only while it is non-null, which ends the chain.
	 */
	private Handler meditationHandler;
	private ServiceManage serviceManage;
	private LinearLayout ll_meditate_state;
	private ImageView iv_timing;
	TextView tv_timing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meditation);

		initBaseData();
		initView();

		getDataRequest();

		if(ConnUtils.isHasNet(context)) {
			getMeditationBgList();
		}else {
			// When offline, rebuilds bgAl from the JSON array that getMeditationBgList cached
			// earlier; a parse error leaves the list empty or partly filled.
			String meditation_bg_list = shared.getString("meditation_bg_list", null);
			if(meditation_bg_list!=null) {
				bgAl.clear();
				try {
					JSONArray data = new JSONArray(meditation_bg_list);
					for (int i = 0; i < data.length(); i++) {
						String smallPic = data.getJSONObject(i).getString("smallPic");
						bgAl.add( smallPic);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Assigns context first, since every later call here receives it.
	 */
	private void initBaseData() {

		context = this;
		ToastUtils.setLevelInfo(context, null);//初始化等级信息 
		shared = new SharedConfig(context).GetConfig();
		serviceManage = new ServiceManage(context);
		
		medioPlayer = MyMedioPlayer.getMusicPlayer();
		if(medioPlayer!=null) {
			isMusicPlaying = medioPlayer.isPlay();
		}
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mp = MediaPlayer.create(context, R.raw.meditation);
		endMusicMp = MediaPlayer.create(context, R.raw.meditation_end_music);

		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		phoneBroadcast = new PhoneBroadcast();
		IntentFilter intentFilter = new IntentFilter();//电话广播 
		intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		registerReceiver(phoneBroadcast, intentFilter);

		options = MyImageLoader.getBuilder().
					showImageForEmptyUri(defaultBgID).
					showImageOnFail(defaultBgID).
					build();

		imageLoader = ImageLoader.getInstance();

		// Defaults to untimed; the saved limit is read only in LIMIT_TIME mode, so limitTotalTime
		// otherwise stays 0.
		meditateType = shared.getInt("meditationType", MeditationTimeDialog.NO_LIMIT_TIME);
		if(meditateType==MeditationTimeDialog.LIMIT_TIME) {
			int limit_time = shared.getInt("meditation_limit_time", 0);
			limitTotalTime = limit_time * 60;
		}
		isMusicVoice = shared.getBoolean("isMusicVoice_meditation", false);
		
		// The callback clears isMusicPlaying so onDestroy does not restart music that the
		// receiver's timer already stopped.
		stopMusicReceiver = new StopMusicReceiver(context,new StopMusicReceiver.TimeStopListener() {
			
			@Override
			public void timeStop() {
				isMusicPlaying = false;
			}
		}).register();
	}

	private void initView() {
		iv_meditation_bg = (ImageView) findViewById(R.id.iv_meditation_bg);
		iv_start_meditate = (ImageView) findViewById(R.id.iv_start_meditate);
		iv_meditation_music = (ImageView) findViewById(R.id.iv_meditation_music);
		rl_meditation_top = (RelativeLayout) findViewById(R.id.rl_meditation_top);
		rl_meditation = (RelativeLayout) findViewById(R.id.rl_meditation);
		tv_sit_meditation_time = (TextView) findViewById(R.id.tv_sit_meditation_time);
		
		LinearLayout ll_meditation_music = (LinearLayout) findViewById(R.id.ll_meditation_music);
		LinearLayout ll_timing = (LinearLayout) findViewById(R.id.ll_timing_meditation);
		LinearLayout ll_scene = (LinearLayout) findViewById(R.id.ll_scene);
		ll_meditate_state = (LinearLayout) findViewById(R.id.ll_meditate_state);
		iv_timing = (ImageView) findViewById(R.id.iv_timing_meditation);
		tv_timing = (TextView) findViewById(R.id.tv_timing_meditation);
		
		// Flips the music switch, updates volume and icon, and saves the choice; outside music is
		// paused whenever it is playing, whichever way the switch goes.
		ll_meditation_music.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isMusicVoice = !isMusicVoice;
				setBgMusicState();

				SharedPreferences.Editor editor = shared.edit();
				editor.putBoolean("isMusicVoice_meditation", isMusicVoice);
				editor.commit();
				
				if(isMusicPlaying) {
					serviceManage.pause();
				}
			}
		});
		
		// Both branches open the timing dialog. When a session is running it is paused first,
		// Cancel resumes it, and a confirmed choice commits the current count through
		// autoCommitTime, which resets and restarts the session.
		ll_timing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ll_meditate_state.setVisibility(View.GONE);
				
				if(isMeditating) {//正在禅修
					stopMeditate();
					
					MeditationTimeDialog timeDialog = new MeditationTimeDialog(context);
					timeDialog.setOnSetTimeListener(new MeditationTimeDialog.OnSetTimeListener() {
						
						@Override
						public void onSure(int meditationType, int limitTime) {
							ll_meditate_state.setVisibility(View.VISIBLE);
							meditateType = meditationType;
							// In this branch limitTotalTime takes the new limit only inside
							// autoCommitTime, after a successful commit or an offline save.
							if(meditationType==MeditationTimeDialog.LIMIT_TIME) { 
								autoCommitTime(meditationTime,limitTime);
								iv_timing.setImageResource(R.drawable.timing_choose_icon);
							}else if(meditationType==MeditationTimeDialog.NO_LIMIT_TIME) {
								limitTotalTime = 0;
								autoCommitTime(meditationTime);
								iv_timing.setImageResource(R.drawable.timing_white_icon);
							}
						}
					});
					timeDialog.setOnCancelListener(new MeditationTimeDialog.OnCancelListener() {
						
						@Override
						public void onCancel() {
							startMeditate();
							ll_meditate_state.setVisibility(View.VISIBLE);
						}
					});
					
				}else {
					MeditationTimeDialog timeDialog = new MeditationTimeDialog(context);
					timeDialog.setOnSetTimeListener(new MeditationTimeDialog.OnSetTimeListener() {
						
						@Override
						public void onSure(int meditationType, int limitTime) {
							ll_meditate_state.setVisibility(View.VISIBLE);
							meditateType = meditationType;
							// Not meditating: any counted time is committed first; otherwise the
							// counter is reset and a session starts at once with the new mode.
							if(meditationType==MeditationTimeDialog.LIMIT_TIME) {//确定定点禅修，需调用接口 
								limitTotalTime = limitTime;
								
								if(meditationTime>0) {//计时大于0，则立即提交 然后充值计时
									autoCommitTime(meditationTime,limitTime);
								}else {
									reSetMeditation(true); //重置计时, 开始禅修 ， 开始计时
								}
								iv_timing.setImageResource(R.drawable.timing_choose_icon);
									
							}else if(meditationType==MeditationTimeDialog.NO_LIMIT_TIME) {//确定不定点禅修
								limitTotalTime = 0;
								iv_timing.setImageResource(R.drawable.timing_white_icon);
								if(meditationTime>0) {//计时大于0，则立即提交 然后充值计时
									autoCommitTime(meditationTime);
								}else {
									reSetMeditation(true); //重置计时, 开始禅修 ， 开始计时
								}
							}
						}
					});
					timeDialog.setOnCancelListener(new MeditationTimeDialog.OnCancelListener() {
						
						@Override
						public void onCancel() {
							ll_meditate_state.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
		
		ll_scene.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no backgrounds loaded the picker is not shown; the toast appears only when
				// the network is down.
				if(bgAl==null || bgAl.size()<=0) {
					if(!ConnUtils.isHasNet(context)) {
						ToastUtils.showShot(context, "网络断开，请稍后重试！");
					}
					return;
				}
				ll_meditate_state.setVisibility(View.GONE);
				String default_meditation_bg = shared.getString("default_meditation_bg", null);
				
				MeditationBgDialog bgDialog = new MeditationBgDialog(context);
				bgDialog.setAdapter(bgAl);
				if(default_meditation_bg!=null) {
					bgDialog.setDefaultImageUrl(default_meditation_bg);
				}
				
				bgDialog.setOnChooseMeditationBg(new MeditationBgDialog.OnChooseMeditationBg() {
					
					@Override
					public void onSure(String smallPic) {
						ll_meditate_state.setVisibility(View.VISIBLE);
						// Replaces every "small" in the URL, so "a_small.jpg" becomes "a_big.jpg".
						String bigPic = smallPic.replace("small", "big");
						imageLoader.displayImage(bigPic, iv_meditation_bg,options);
						SharedPreferences.Editor editor = shared.edit();
						editor.putString("default_meditation_bg", smallPic);
						editor.commit();
					}

					@Override
					public void onCancel() {
						ll_meditate_state.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		
		// Taps on the background toggle the top bar only during a session; otherwise they are
		// ignored.
		rl_meditation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isMeditating) {
					isTopShow = !isTopShow;
					if(isTopShow) {
						rl_meditation_top.setVisibility(View.VISIBLE);
					}else {
						rl_meditation_top.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		
		//设置禅修背景
		String default_meditation_bg = shared.getString("default_meditation_bg", null);
		// Shows the last chosen background's large image, or the bundled default if none was
		// saved.
		if(default_meditation_bg!=null) {
			String bigPic = default_meditation_bg.replace("small", "big");
			imageLoader.displayImage(bigPic, iv_meditation_bg,options);
		}else {
			iv_meditation_bg.setImageResource(defaultBgID);
		}
		
		//设置定时禅修的图标
		if(meditateType==MeditationTimeDialog.LIMIT_TIME) {
			iv_timing.setImageResource(R.drawable.timing_choose_icon);
		}else if(meditateType==MeditationTimeDialog.NO_LIMIT_TIME) {
			iv_timing.setImageResource(R.drawable.timing_white_icon);
		}
		
		setBgMusicState();
		// Pauses outside music when the meditation track is switched on, so the two do not play
		// together.
		if(isMusicVoice) {//禅修背景音乐开启并且后台音乐正在播放
			if(isMusicPlaying) serviceManage.pause();
		}
		
		View view =findViewById(R.id.rl_hint_option_medition_audio);
		ImageView iv_hint = (ImageView) findViewById(R.id.iv_hint_option_medition_audio);
		GuideUtils.optionView(this, iv_hint, view, "hint_guide_jingxinchanxiu");
		
	}
	
	/**
	 * Sets volume 0.5 or 0 on both channels rather than pausing, so the track's position and
	 * looping carry on; mp must already exist.
	 */
	private void setBgMusicState() {
		if(isMusicVoice) {
			mp.setVolume((float) 0.5, (float) 0.5);
			iv_meditation_music.setImageResource(R.drawable.music_on_meditation_bg);
		}else {
			mp.setVolume((float) 0, (float) 0);
			iv_meditation_music.setImageResource(R.drawable.music_off_meditation_bg);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isHintMessage is true only between onResume and onPause, so point and level toasts from
		// commits appear only while the screen is in front.
		isHintMessage = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isHintMessage = false;  
	}
	
	/************************************** 点击事件 *****************************************/
	
	public void onBack(View v) {
		exit();
	}
	
	public void onChoose(View v) {
		// isShowShare becomes true once a tick has counted at least one second, and
		// popShareDialog's onSure sets it false again.
		if(isShowShare) {//可以分享
			new ActionSheetDialog(context).builder()
			.setCancelable(true).setCanceledOnTouchOutside(true)
			.addSheetItem(kindAll2, ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							switch (which) {
							case 1://分享
								popShareDialog();
								break;
							case 2:
								Intent intent = new Intent(context,MeditationNoteActivity.class);
								startActivity(intent);
								break;
							case 3:
								Intent intent1 = new Intent(context,MeditationReasonActivity.class);
								startActivity(intent1);
								break;
							case 4:
								Intent intent2 = new Intent(context,MeditationReadyActivity.class);
								startActivity(intent2);
								break;
							}
						}
					}).show();
		}else {//不能分享
			new ActionSheetDialog(context).builder()
			.setCancelable(true).setCanceledOnTouchOutside(true)
			.addSheetItem(kindAll1, ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							switch (which) {
							case 1:
								Intent intent = new Intent(context,MeditationNoteActivity.class);
								startActivity(intent);
								break;
							case 2:
								Intent intent1 = new Intent(context,MeditationReasonActivity.class);
								startActivity(intent1);
								break;
							case 3:
								Intent intent2 = new Intent(context,MeditationReadyActivity.class);
								startActivity(intent2);
								break;
							}
						}
					}).show();
		}
	}
	
	/** 分享弹框 */
	private void popShareDialog() {
		String title = "禅静如见佛，方寸证菩提！";
		String titleContent = "我愿将静心坐禅的功德回向给...";
		String imageUrl = "http://img1.sample-app.example/putixin/share/jingxinchanxiu.jpg";
		ShareParam sp = new ShareParam(title, titleContent, imageUrl);
		sp.setTaskCode("700");

		ShareDialog shareDialog = new ShareDialog(context);
		shareDialog.setShareType("静心坐禅");
		shareDialog.setShareParam(sp);
		shareDialog.setOnCallBack(new ShareDialog.OnCallBack() {
			@Override
			public void onSure() {
				isShowShare = false;
			}
		});
	}

	/**
	 * The first press toggles the session with no confirmation; every later press goes through
	 * changeMesitationState.
	 */
	public void onStartMeditate(View v) {
		if(isNeedGuide) {
			isNeedGuide = false;
			if(isMeditating) {
				stopMeditate();
			}else {
				startMeditate();
			}
		}else {
			changeMesitationState();
		}
	}

	/**
	 * Pauses at once, then asks. Confirming commits through stopAutoCommitTime, which resets
	 * without restarting; cancelling resumes counting.
	 */
	private void changeMesitationState() {
		if(isMeditating) {
			stopMeditate();

			NormalDialog normalDialog = new NormalDialog(context);
			normalDialog.setTitleText("您确定要停止本次坐禅吗？");
			normalDialog.setTitleTextColor(Color.parseColor("#333333"));
			normalDialog.setOnCallBack(new OnNormalCallBack() {
				@Override
				public void onSure() {
					stopAutoCommitTime(meditationTime);
				}
				@Override
				public void onCancel() {
					startMeditate();
				}
			});
		}else {
			startMeditate();
		}
	}

	/**
	 * Starts the track before setting looping, hides the top bar and picks the timed counter only
	 * when limitTotalTime is positive.
	 */
	private void startMeditate() { 
		if(mp!=null) {
			mp.start();
			mp.setLooping(true);
		}

		isTopShow = false;
		isMeditating = true;
		iv_start_meditate.setImageResource(R.drawable.stop_meditate);
		rl_meditation_top.setVisibility(View.INVISIBLE);

		meditationHandler = new Handler();
		if(limitTotalTime>0) {
			countLimitMeditationTime();
		}else {
			countMeditationTime();
		}
	}

	/**
	 * removeCallbacksAndMessages(null) drops the pending tick, and nulling meditationHandler stops
	 * any tick already running from reposting.
	 */
	private void stopMeditate() {
		isTopShow = true;
		isMeditating = false;
		if(mp!=null && mp.isPlaying()) {
			mp.pause();
		}
		iv_start_meditate.setImageResource(R.drawable.start_meditate);
		rl_meditation_top.setVisibility(View.VISIBLE);

		if(meditationHandler!=null) {
			meditationHandler.removeCallbacksAndMessages(null);
			meditationHandler = null;
		}
	}

	/**
	 * Consumes the back key and routes it to exit, so leaving always passes through the commit
	 * logic.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean haveDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			haveDown = true;
			exit();
		} else {
			haveDown = super.onKeyDown(keyCode, event);
		}
		return haveDown;
	}

	/**
	 * Visitors leave without committing. Other users with time counted are asked to confirm when a
	 * session is running, then commitMeditationRequest finishes the activity on success. With zero
	 * seconds it finishes at once; totalTime is captured as final for the dialog callback.
	 */
	private void exit() {
		if(MyUtils.isVisitorLogin(context)) {
			finish();
		}else {
			final long totalTime = meditationTime;
			if(totalTime>0) {
				if(isMeditating) {
					stopMeditate();

					NormalDialog normalDialog = new NormalDialog(context);
					normalDialog.setTitleText("您确定要停止本次坐禅吗？");
					normalDialog.setTitleTextColor(Color.parseColor("#333333"));
					normalDialog.setOnCallBack(new OnNormalCallBack() {

						@Override
						public void onSure() {
							commitMeditationRequest(totalTime);
						}
						@Override
						public void onCancel() {
							startMeditate();
						}
					});
				}else {
					commitMeditationRequest(totalTime);
				}
			}else {
				finish();
			}
		}
	}

	/***************************************	业务逻辑方法 ****************************************/

	private void commitMeditationRequest(long totalTime) {
		TaskRecord taskRecord = new TaskRecord();
		taskRecord.norribexID = user.getNorribexID();
		taskRecord.userTaskID = userTaskID + "";
		taskRecord.taskCode = "700";
		taskRecord.sceneType = 2;
		taskRecord.smallType = "D";
		taskRecord.buddhistTempleID = "0";
		taskRecord.bookID = "0";
		taskRecord.beginPostion = totalTime;
		taskRecord.endPostion = 0;

		String targetUrl = ConnectionCreater.getTaskRecordUrl(context,taskRecord);
		AsyncHttpClient client = new AsyncHttpClient();
		if(ConnUtils.isHasNet(context)) {
			progressDialog = new CustomProgressDialog(context);
			progressDialog.show();
			client.get(targetUrl, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
					if(progressDialog!=null) progressDialog.dismiss();
					
					try {
						long result = jsonObject.getLong("result"); 
						if(result>0) {
							userTaskID = result;
							int prayMoney = jsonObject.getInt("prayMoney");
							if(prayMoney<0) {
								String message = "获得" + (-prayMoney) + "祈福币";
								ToastUtils.handle(context, handler, message);
							}else {
								ToastUtils.handle(context, handler, "提交成功");
							}
							isMeditating = false;
							finish();
						}else if(result==-1) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									ToastUtils.commitFail(context);
								}
							});
							
							ToastUtils.handle(context, handler, "提交失败");
						}else if(result==-4) {
							ToastUtils.handle(context, handler, "祈福币不足");
						}else if(result==-9) {
							GotoUtils.popReLogin(context, handler);
						}
					} catch (Exception e) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtils.commitFail(context);
							}
						});
						
						System.out.println("提交坐禅时间请求接口:"+e.getMessage());
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,String response, Throwable throwable) {
					// An HTTP failure only closes the progress dialog; nothing is saved and the
					// activity stays open.
					if(progressDialog!=null) progressDialog.dismiss();
				}
			});
		}else {
			// Offline, the record is handed to noNetRemind and the activity is not finished here.
			ToastUtils.noNetRemind(context,taskRecord);
		}
	}

	/**
	 * Final commit when a timed session reaches its limit. Visitors get a registration dialog
	 * whose click clears the counters. Otherwise, success opens the exit dialog with the returned
	 * integral and plays the chime; a failed request or no network saves the record locally and
	 * clears the counters.
	 */
	private void commitMeditationLimitTime(final long totalTime) {
		if(MyUtils.isVisitorLogin(context)) {
			new VisitorRegistorDialog(context).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_sit_meditation_time.setText("00:00:00");
					todayMeditationTime +=meditationTime;
					userTaskID = 0;
					meditationTime = 0;
				}
			});
		}else {
			final TaskRecord taskRecord = new TaskRecord();
			taskRecord.norribexID = user.getNorribexID();
			taskRecord.userTaskID = userTaskID + "";
			taskRecord.taskCode = "700";
			taskRecord.sceneType = 2;
			taskRecord.smallType = "D";
			taskRecord.buddhistTempleID = "0";
			taskRecord.bookID = "0";
			taskRecord.beginPostion = totalTime;
			taskRecord.endPostion = 0;

			String targetUrl = ConnectionCreater.getTaskRecordUrl(context,taskRecord);
			AsyncHttpClient client = new AsyncHttpClient();
			if(ConnUtils.isHasNet(context)) {
				progressDialog = new CustomProgressDialog(context);
				progressDialog.show();
				
				client.get(targetUrl, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject jsonObject) {
						if(progressDialog!=null) progressDialog.dismiss();
						
						try {
							long result = jsonObject.getLong("result"); 
							if(result>0) {
								userTaskID = result;
								int prayMoney = jsonObject.getInt("prayMoney");
								int integral = jsonObject.getInt("integral");
								
								if(prayMoney<0) {
									String message = "获得" + (-prayMoney) + "祈福币";
									ToastUtils.handle(context, handler, message);
								}

								// Counters are cleared here without restarting, because the timed
								// session has ended.
								todayMeditationTime +=meditationTime;
								userTaskID = 0;
								meditationTime = 0;
								
								MeditionExitDialog meditionExitDialog = new MeditionExitDialog(context);
								meditionExitDialog.setCancelText("回向");
								meditionExitDialog.setSureText("写感悟");
								meditionExitDialog.setContent(totalTime,integral);
								meditionExitDialog.setOnCallBack(new MeditionExitDialog.OnCallBack() {

									@Override
									public void onSure() {
										//去写感悟
										Intent intent = new Intent(context, NewPublishTopicActivity.class);
										startActivity(intent);
									}

									@Override
									public void onShare() {
										//分享
										popShareDialog();
									}
								});
								meditionExitDialog.setOnDisMissListener(new MeditionExitDialog.OnDisMissListener() {
									@Override
									public void onDismiss() {
										tv_sit_meditation_time.setText("00:00:00");
									}
								});
								
								if(endMusicMp!=null) endMusicMp.start();
							}else if(result==-1) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										ToastUtils.commitFail(context);
									}
								});
								ToastUtils.handle(context, handler, "提交失败");
							}else if(result==-4) {
								ToastUtils.handle(context, handler, "祈福币不足");
							}else if(result==-9) {
								GotoUtils.popReLogin(context, handler);
							}
						} catch (Exception e) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									ToastUtils.commitFail(context);
								}
							});
							System.out.println("提交坐禅时间请求接口:"+e.getMessage());
						}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,String response, Throwable throwable) {
						// Routes the String-response failure into the JSONObject overload, so both
						// failure paths save locally and reset.
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						if(progressDialog!=null) progressDialog.dismiss();
						saveToLocal(taskRecord);
						ToastUtils.handle(context, handler, "离线数据将缓存到本地，连线后会自动同步。");
						tv_sit_meditation_time.setText("00:00:00");
						todayMeditationTime +=meditationTime;
						userTaskID = 0;
						meditationTime = 0;
					}
				});
			}else {
				// Offline, the chime still plays; in the dialog, Leave finishes the activity,
				// while the record is saved and counters cleared whichever button is chosen.
				if(endMusicMp!=null) endMusicMp.start();
				String noNetMessage = "离线数据将缓存到本地，连线后会自动同步。";
				NormalDialog normalDialog = new NormalDialog(context);
				normalDialog.setCancelText("离开");
				normalDialog.setSureText("检查网络");
				normalDialog.setTitleText(noNetMessage);
				normalDialog.setOnCallBack(new OnNormalCallBack() {

					@Override
					public void onSure() {
						
					}

					@Override
					public void onCancel() {
						finish();
					}
				});
				saveToLocal(taskRecord);
				tv_sit_meditation_time.setText("00:00:00");
				todayMeditationTime +=meditationTime;
				userTaskID = 0;
				meditationTime = 0;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		isMeditating = false;
		if(handler!=null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if(mp!=null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		// Outside music is restarted only if it was playing on entry and is not playing now.
		boolean isPlay= medioPlayer!=null && medioPlayer.isPlay();
		if(serviceManage!=null && isMusicPlaying && !isPlay) {
			serviceManage.start();
		}
		
		stopMusicReceiver.unRegister();
		
		isHintMessage = false;
		if(progressDialog!=null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if(endMusicMp!=null) {
			endMusicMp.stop();
			endMusicMp.release();
			endMusicMp = null;
		}
		
		if(phoneBroadcast!=null) unregisterReceiver(phoneBroadcast);
		if(progressDialog!=null) {
			progressDialog.dismiss();
			progressDialog = null;
		} 
		
		kindAll1 = null;
		kindAll2 = null;
		
		if(context!=null)context = null;
	}

	/**
	 * Pauses either player on an outgoing call or ringing and records which ones it paused in
	 * isStopBgMusic and isStopEndMusic; on return to idle it resumes only those. Off-hook changes
	 * nothing, so players paused by ringing stay paused during the call. The second counter is not
	 * touched.
	 */
	class PhoneBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("android.intent.action.NEW_OUTGOING_CALL".equals(action)) {//正在拨打
				if(mp.isPlaying()) {
					isStopBgMusic = true;
					mp.pause();
				}
				if(endMusicMp.isPlaying()) {
					isStopEndMusic = true;
					endMusicMp.pause();
				}
			}else {//除开播打和接听以外的所有状态
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE: //待机
					if(mp!=null) {
						if(isStopBgMusic) {
							mp.start();
							isStopBgMusic = false;
						}
					}
					if(endMusicMp!=null) {
						if(isStopEndMusic){
							endMusicMp.start();
							isStopEndMusic = false;
						}
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK: //接听
					break;
				case TelephonyManager.CALL_STATE_RINGING: //响铃
					if(mp.isPlaying()) {
						isStopBgMusic = true;
						mp.pause();
					}
					if(endMusicMp.isPlaying()) {
						isStopEndMusic = true;
						endMusicMp.pause();
					}
					break;
				}
			}
		}
	}
	
	/**
	 * 不定时禅修计时
	 */
	private void countMeditationTime() {
		if(meditationHandler!=null) {
			meditationHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(isMeditating) {
						meditationTime ++;

						if(meditationTime>0) isShowShare = true;
						
						String totalTime = MyTimeUtils.countTime(meditationTime);
						tv_sit_meditation_time.setText(totalTime);

						long time =  todayMeditationTime + meditationTime;
						if (time % AutoCommit.every_commit_meditation_time == 0) {
							autoCommitRequest(meditationTime);
						}

						if(meditationHandler!=null) {
							meditationHandler.postDelayed(this, 1000);
						}
					}
				}
			}, 1000);
		}
	}

	/**
	 * 定点禅修计时
	 */
	private void countLimitMeditationTime() {
		if(meditationHandler!=null) {
			meditationHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(isMeditating) {
						meditationTime ++;
						String totalTime = MyTimeUtils.countTime(meditationTime);
						tv_sit_meditation_time.setText(totalTime);

						if(meditationTime>0) {
							isShowShare = true;
							// The timed session ends once the count reaches limitTotalTime.
							// The return skips the re-post, so no further ticks run once
							// the final commit starts.
							if(meditationTime>=limitTotalTime) {
								stopMeditate();
								commitMeditationLimitTime(meditationTime);
								return;
							}
						}

						long time =  todayMeditationTime + meditationTime;
						if (time % AutoCommit.every_commit_meditation_time == 0) {
							autoCommitRequest(meditationTime);
						}

						if(meditationHandler!=null) {
							meditationHandler.postDelayed(this, 1000);
						}
					}
				}
			}, 1000);
		}
	}

	/**判断是否为游客登录并且提交*/
	private void autoCommitRequest(final long autoCommitTime) {
		if(MyUtils.isVisitorLogin(context)) {
			if(visitorDialog==null) {
				visitorDialog = new VisitorRegistorDialog(context);
				stopMeditate();
				
				visitorDialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						reSetMeditation(false);
						visitorDialog = null;
					}
				});
			}
		}else {
			TaskRecord taskRecord = new TaskRecord();
			taskRecord.norribexID = user.getNorribexID();
			taskRecord.userTaskID = userTaskID + "";
			taskRecord.taskCode = "700";
			taskRecord.sceneType = 2;
			taskRecord.smallType = "D";
			taskRecord.buddhistTempleID = "0";
			taskRecord.bookID = "0";
			taskRecord.beginPostion = autoCommitTime;
			taskRecord.endPostion = 0;
			if(ConnUtils.isHasNet(context)) {
				ConnectionSend conn = ConnectionCreater.createTaskRecord(context,taskRecord);
				ToastUtils.startThread(context, conn);
				conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
					@Override
					public void onReturnJson(JSONObject jsonObject) {
						try {
							int result = jsonObject.getInt("result"); 
							if(result>0) {
								userTaskID = result;
								int prayMoney = jsonObject.getInt("prayMoney");
								int integral = jsonObject.getInt("integral");
								int adwardIntegral = jsonObject.getInt("adwardIntegral");
								if(prayMoney<0) {
									String message = "获得" + (-prayMoney) + "祈福币";
									ToastUtils.handle(context, handler, message);
								}
								if(isHintMessage) {
									ToastTools.toast(context, handler, integral);
									ToastTools.toastAdwardIntegral(context, handler, adwardIntegral);
									ToastUtils.dealLevelInfo(context,handler); 
								}
							}else if(result==-1) {

							}else if(result==-4) {

							}else if(result==-9) {

								GotoUtils.popReLogin(context, handler);//重新登录
							}
						} catch (Exception e) {
							System.out.println("提交坐禅时间请求接口:"+e.getMessage());
						}
					}
				});
			}
		}
	}

	/** 点击按钮时提交 */
	private void autoCommitTime(long autoCommitTime) {
		if(MyUtils.isVisitorLogin(context)) {
			new VisitorRegistorDialog(context).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reSetMeditation(false);
				}
			});
		}else {
			final TaskRecord taskRecord = new TaskRecord();
			taskRecord.norribexID = user.getNorribexID();
			taskRecord.userTaskID = userTaskID + "";
			taskRecord.taskCode = "700";
			taskRecord.sceneType = 2;
			taskRecord.smallType = "D";
			taskRecord.buddhistTempleID = "0";
			taskRecord.bookID = "0";
			taskRecord.beginPostion = autoCommitTime;
			taskRecord.endPostion = 0;
			if(ConnUtils.isHasNet(context)) {
				ConnectionSend conn = ConnectionCreater.createTaskRecord(context,taskRecord);
				ToastUtils.startThread(context, conn);
				conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
					@Override
					public void onReturnJson(JSONObject jsonObject) {
						try {
							int result = jsonObject.getInt("result"); 
							if(result>0) {
								userTaskID = result;
								int prayMoney = jsonObject.getInt("prayMoney");
								int integral = jsonObject.getInt("integral");
								int adwardIntegral = jsonObject.getInt("adwardIntegral");
								if(prayMoney<0) {
									String message = "获得" + (-prayMoney) + "祈福币";
									ToastUtils.handle(context, handler, message);
								}
								if(isHintMessage) {
									ToastTools.toast(context, handler, integral);
									ToastTools.toastAdwardIntegral(context, handler, adwardIntegral);
									ToastUtils.dealLevelInfo(context,handler); 
								}
								reSetMeditation(true);
							}else if(result==-1) {
								saveToLocal(taskRecord);
							}else if(result==-4) {
								//忽略祈福币不足
							}else if(result==-9) {
								saveToLocal(taskRecord);
								GotoUtils.popReLogin(context, handler);//重新登录
							}
						} catch (Exception e) {
							System.out.println("提交坐禅时间请求接口:"+e.getMessage());
						}
					}
				});
			}else {
				saveToLocal(taskRecord);
				reSetMeditation(true);
			}
		}
	}
	
	/**
	 * Same as the one-argument version, but limitTime is written to limitTotalTime just before the
	 * restart, so startMeditate picks the timed counter.
	 */
	private void autoCommitTime(long autoCommitTime,final int limitTime) {
		if(MyUtils.isVisitorLogin(context)) {
			new VisitorRegistorDialog(context).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					limitTotalTime = limitTime;
					reSetMeditation(true);
				}
			});
		}else {
			final TaskRecord taskRecord = new TaskRecord();
			taskRecord.norribexID = user.getNorribexID();
			taskRecord.userTaskID = userTaskID + "";
			taskRecord.taskCode = "700";
			taskRecord.sceneType = 2;
			taskRecord.smallType = "D";
			taskRecord.buddhistTempleID = "0";
			taskRecord.bookID = "0";
			taskRecord.beginPostion = autoCommitTime;
			taskRecord.endPostion = 0;
			if(ConnUtils.isHasNet(context)) {
				ConnectionSend conn = ConnectionCreater.createTaskRecord(context,taskRecord);
				ToastUtils.startThread(context, conn);
				conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
					@Override
					public void onReturnJson(JSONObject jsonObject) {
						try {
							int result = jsonObject.getInt("result"); 
							if(result>0) {
								userTaskID = result;
								int prayMoney = jsonObject.getInt("prayMoney");
								int integral = jsonObject.getInt("integral");
								int adwardIntegral = jsonObject.getInt("adwardIntegral");
								if(prayMoney<0) {
									String message = "获得" + (-prayMoney) + "祈福币";
									ToastUtils.handle(context, handler, message);
								}
								if(isHintMessage) {
									ToastTools.toast(context, handler, integral);
									ToastTools.toastAdwardIntegral(context, handler, adwardIntegral);
									ToastUtils.dealLevelInfo(context,handler); 
								}
								limitTotalTime = limitTime;
								reSetMeditation(true);
							}else if(result==-1) {
								saveToLocal(taskRecord);
							}else if(result==-4) {
								//忽略祈福币不足
							}else if(result==-9) {
								saveToLocal(taskRecord);
								GotoUtils.popReLogin(context, handler);//重新登录
							}
						} catch (Exception e) {
							System.out.println("提交坐禅时间请求接口:"+e.getMessage());
						}
					}
				});
			}else {
				limitTotalTime = limitTime;
				saveToLocal(taskRecord);
				reSetMeditation(true);
			}
		}
	}

	/**
	 * 重置计时
	 * @param isStartMeditate 是否开始禅修
	 */
	private void reSetMeditation(final boolean isStartMeditate) {
		// Posted to the main handler so the TextView update and startMeditate run on the main
		// thread even when called from network callbacks. With today 600 and meditationTime 125,
		// it leaves today at 725 and meditationTime at 0.
		handler.post(new Runnable() {
			@Override
			public void run() {
				todayMeditationTime +=meditationTime;
				userTaskID = 0;
				meditationTime = 0;
				tv_sit_meditation_time.setText("00:00:00");
				if(isStartMeditate) {
					startMeditate();
				}
			}
		});
	}
	
	/**
	 * Parses taskCode as an int; code 501 goes to the write-record table and every other code to
	 * the general table. This activity always builds records with "700", so they take the second
	 * path.
	 */
	private void saveToLocal(TaskRecord taskRecord) {
		TaskRecordDBHelper dbHelper = TaskRecordDBHelper.getInstance_2(context);
		if(Integer.parseInt(taskRecord.taskCode)==501) {
			dbHelper.saveWriteTaskRecordEntiy(taskRecord);
		}else {
			dbHelper.saveTaskRecordEntiy(taskRecord);
		}
	}
	
	/** 向接口发送请求获取用户任务当前信息 */
	private void getDataRequest() {
		// Skipped once the activity is finishing; the progress dialog is closed only inside the
		// callback, which also seeds todayMeditationTime.
		if (!isFinishing()) {
			progressDialog = new CustomProgressDialog(context);
			progressDialog.show();

			PtxConn.getUserTaskCurrentStatInfo(context,700, new PtxConn.GetUserTaskListener() {
				@Override
				public void getUserTaskInfo(int currentQty, long totalQty) {
					if(progressDialog!=null) progressDialog.dismiss();
					
					todayMeditationTime = currentQty;
				}
			});
		}
	}
	
	/** 获取背景图列表 */
	private void getMeditationBgList() {
		String methodName = "ptxGetMeditationBackgroundList.do";
		String targetUrl = "http://api.sample-app.example:9001/" + methodName;
		AsyncHttpClient client = new AsyncHttpClient();
		// Result 0 replaces bgAl and caches the raw array for the offline path in onCreate; any
		// other result leaves the list unchanged.
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int result = response.getInt("result");
					if(result==0) {
						bgAl.clear();
						JSONArray data = response.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							String smallPic = data.getJSONObject(i).getString("smallPic");
							bgAl.add( smallPic);
						}
						SharedPreferences.Editor editor = shared.edit();
						editor.putString("meditation_bg_list", data.toString());
						editor.commit();
					}
				} catch (Exception e) {
					System.out.println("获取坐禅背景图列表出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	/**判断是否为游客登录并且提交*/
	private void stopAutoCommitTime(final long autoCommitTime) {
		if(MyUtils.isVisitorLogin(context)) {
			new VisitorRegistorDialog(context).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reSetMeditation(false);
				}
			});
		}else {
			final TaskRecord taskRecord = new TaskRecord();
			taskRecord.norribexID = user.getNorribexID();
			taskRecord.userTaskID = userTaskID + "";
			taskRecord.taskCode = "700";
			taskRecord.sceneType = 2;
			taskRecord.smallType = "D";
			taskRecord.buddhistTempleID = "0";
			taskRecord.bookID = "0";
			taskRecord.beginPostion = autoCommitTime;
			taskRecord.endPostion = 0;
			if(ConnUtils.isHasNet(context)) {
				ConnectionSend conn = ConnectionCreater.createTaskRecord(context,taskRecord);
				ToastUtils.startThread(context, conn);
				conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
					@Override
					public void onReturnJson(JSONObject jsonObject) {
						try {
							int result = jsonObject.getInt("result"); 
							if(result>0) {
								userTaskID = result;
								int prayMoney = jsonObject.getInt("prayMoney");
								int integral = jsonObject.getInt("integral");
								int adwardIntegral = jsonObject.getInt("adwardIntegral");
								if(prayMoney<0) {
									String message = "获得" + (-prayMoney) + "祈福币";
									ToastUtils.handle(context, handler, message);
								}
								if(isHintMessage) {
									ToastTools.toast(context, handler, integral);
									ToastTools.toastAdwardIntegral(context, handler, adwardIntegral);
									ToastUtils.dealLevelInfo(context,handler); 
								}
								reSetMeditation(false);
							}else if(result==-1) {
								saveToLocal(taskRecord);
							}else if(result==-4) {
								//忽略祈福币不足
							}else if(result==-9) {
								saveToLocal(taskRecord);
								GotoUtils.popReLogin(context, handler);//重新登录
							}
						} catch (Exception e) {
							System.out.println("提交坐禅时间请求接口:"+e.getMessage());
						}
					}
				});
			}else {
				saveToLocal(taskRecord);
				reSetMeditation(false);
			}
		}
	}

}
