/*
 * Screen for the daily lesson list and its reward button. Each resume requests the task list and
 * turns every JSON entry into a Lesson. Once that list is in place, it requests the user's
 * finished count and reward flag, and that second reply sets the "done/total" text and the button
 * state. A click sends the reward request only after setGetReward has marked it claimable. That
 * needs GET_REWARD_COUNT finished lessons and no reward already taken. Replies reach views only
 * through handler posts.
 */
package com.norribex.buddhaheart.temp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.adapter.LessonAdapter;
import com.norribex.buddhaheart.db.CommentAppDBHelper;
import com.norribex.buddhaheart.entiy.CommentAppEntiy;
import com.norribex.buddhaheart.entiy.Lesson;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastTools;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.GoodCommentDialog;
import com.norribex.ptx.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  每日功课
 */
public class EveryDayLessonActivity extends BaseActivity {
	
	private Context context;
	/**
	 * Created anew for each list load and passed to both requests of that load; dismissed by the
	 * second reply, or earlier if the first reply fails.
	 */
	private LoadProgressDialog loadProgressDialog;
	private LessonAdapter lessonAdapter;
	/**
	 * One list instance shared with lessonAdapter and changed in place, so positions from the
	 * adapter index into it directly.
	 */
	private ArrayList<Lesson> lessonAll;
	
	private ListView lv_lesson;
	private TextView tv_finish_lesson_count;
	private Button bt_get_reward;
	
	/**
	 * Server-reported count of finished lessons, compared against GET_REWARD_COUNT and shown as
	 * the numerator.
	 */
	private int hasFinishLessonCount = 0;
	private boolean isHasGetReward = false; //当日是否已经领取佛币
	/**
	 * Only setGetReward sets this; the click handler reads it as its gate.
	 */
	private boolean isCanGetReward = false; //是否能领取佛币
	
	/**
	 * Built with no Looper argument while the activity is constructed, so it posts to the main
	 * thread; all view updates go through it.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Example: 5 finished keeps the button disabled, while 6 or more enables it if the reward
	 * hasn't been taken.
	 */
	private static final int GET_REWARD_COUNT = 6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temp_every_day_lesson);
		context = this;
		// Must exist before initView hands it to the adapter.
		lessonAll = new ArrayList<Lesson>();
		initView();
	}
	
	private void initView() {
		tv_finish_lesson_count = (TextView) findViewById(R.id.tv_today_finish_lesson_count);
		bt_get_reward = (Button) findViewById(R.id.bt_get_reward);
		lv_lesson = (ListView) findViewById(R.id.lv_lesson);
		lessonAdapter = new LessonAdapter(context);
		lessonAdapter.setData(lessonAll);
		lv_lesson.setAdapter(lessonAdapter);
		
		bt_get_reward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click while not claimable does nothing.
				if(isCanGetReward){
					getRewardRequest();
				}
			}
		});
		
		lessonAdapter.setOnLessonListener(new LessonAdapter.OnLessonListener() {
			@Override
			public void onDoLesson(int position) {
				// Skips positions past the end of lessonAll.
				if(position < lessonAll.size()){
					Lesson lesson = lessonAll.get(position);
					// Opens the lesson screen chosen by the lesson's taskType.
					GotoUtils.gotoDoLesson(EveryDayLessonActivity.this, lesson.taskType);
				}
			}
		});
	}	
	
	public void onBack(View v){
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so coming back from a lesson shows its new state.
		getEveryDayLesson();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loadProgressDialog != null){
			loadProgressDialog.dismiss();
			loadProgressDialog = null;
		}
	}
	
	/**
	 * 每日功课列表
	 */
	public void getEveryDayLesson() {
		if(isFinishing()){
			return;
		}
		// Replaces any earlier dialog reference, so only the latest one is dismissed in onDestroy.
		loadProgressDialog = new LoadProgressDialog(context);
		// The user is read from stored data only when unset; the count and reward requests reuse
		// it.
		if(user == null){
			user = Utils.getUser(context);
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("secretKey",  user.getSecretKey());
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetEveryDayTaskList.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);		
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn, loadProgressDialog);
		
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			@Override
			public void onReturnJson(JSONObject response) {
				try {
					// Every get* call throws if the key is missing; the catch below handles it.
					int result = response.getInt("result");
					if (result == 0) {
						JSONArray data = response.getJSONArray("data");
						final ArrayList<Lesson> lessons = new ArrayList<Lesson>();
						for (int i = 0; i < data.length(); i++) {
							JSONObject json = data.getJSONObject(i);
							int sceneType = json.getInt("sceneType");
							int taskType = json.getInt("taskType");
							String taskName = json.getString("taskName");
							String logoUrl = json.getString("logoUrl");
							String taskDesc = json.getString("taskDesc");
							String achieveCond = json.getString("achieveCond");
							String achieveFlag = json.getString("achieveFlag");
							
							Lesson lesson = new Lesson();
							lesson.lessonSceneType = sceneType;
							lesson.lessonName = taskName;
							lesson.lessonImageUrl = logoUrl;
							lesson.lessonDescription = taskDesc;
							lesson.lessonRequire = achieveCond;
							// State mapping: "Y" gives 2 and "E" gives 3. "N", an empty flag or
							// any other value gives 1.
							int lessonState = 1;
							if(!TextUtils.isEmpty(achieveFlag)){
								if(achieveFlag.equals("Y")){
									lessonState = 2;
								}else if(achieveFlag.equals("N")){
									lessonState = 1;
								}else if(achieveFlag.equals("E")){
									lessonState = 3;
								}
							}
							lesson.lessonState = lessonState;
							lesson.taskType = taskType;
							// Lessons are collected in a local list and posted only after the
							// whole loop, so one bad entry throws and drops the entire batch.
							lessons.add(lesson);
						}

						// The list is replaced and the adapter updated together, so they never
						// differ during a reload. Clearing first means repeated resumes don't
						// append duplicates. The second request starts only after the list is
						// filled, so lessonAll.size() is ready as the denominator.
						handler.post(new Runnable() {
							@Override
							public void run() {
								lessonAll.clear();
								lessonAll.addAll(lessons);
								lessonAdapter.setData(lessonAll);
								getEveryDayAchieve();
							}
						});

					}else if(result == -1){
						if(loadProgressDialog != null){
							loadProgressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					if(loadProgressDialog != null){
						loadProgressDialog.dismiss();
					}
					System.out.println("每日功课列表解析出错：" + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * 获取每日功课类别项目数量及完成数量
	 */
	public void getEveryDayAchieve() {
		// Called only after the list has been replaced, from the posted runnable in
		// getEveryDayLesson.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("secretKey",  user.getSecretKey());
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetUserEveryDayTaskAchieve.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn, loadProgressDialog);

		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

			@Override
			public void onReturnJson(JSONObject response) {
				// The dialog closes before parsing, so it goes away whatever the reply holds.
				if(loadProgressDialog != null){
					loadProgressDialog.dismiss();
				}
				try {
					int result = response.getInt("result");
					if (result == 0) {
						int achieveQty = response.getInt("achieveQty");
						String getRewardFlag = response.getString("getRewardFlag");
						hasFinishLessonCount = achieveQty;
						
						// A flag other than "Y" or "N" leaves isHasGetReward unchanged.
						if("Y".equals(getRewardFlag)){
							isHasGetReward = true;
						}else if("N".equals(getRewardFlag)){
							isHasGetReward = false;
						}
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Example: 4 finished out of 7 listed shows "4/7".
								tv_finish_lesson_count.setText(hasFinishLessonCount+"/"+lessonAll.size());
								setGetReward();
							}
						});
					}else if(result == -1){
						// Resets the flag but posts no button refresh, so the button keeps its
						// previous look.
						isHasGetReward = false;
					}
				} catch (Exception e) {
					isHasGetReward = false;
					System.out.println("获取每日功课类别项目数量及完成数量出错:" + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * 领取奖励请求
	 */
	private void getRewardRequest(){
		// Unlike the two load requests, this one also sends the login id and shows no progress
		// dialog.
		String userLoginID = MyUtils.getUserLoginID(context);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("secretKey", user.getSecretKey());
		map.put("userLoginID", userLoginID);
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetEveryDayTaskReward.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn);

		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			
			@Override
			public void onReturnJson(JSONObject response) {
				try {
					int result = response.getInt("result");
					if (result == 0) {
						//获得的佛币
						final int integral = response.getInt("integral");
						//掷筊奖励的佛币
						final int adwardIntegral = response.getInt("adwardIntegral");
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The dialog is shown first; then the state is marked as taken so
								// that a further click does nothing.
								popGetRewardDialog(integral + "", adwardIntegral);
								isHasGetReward = true;
								setGetReward();
								if(!isFinishing()){									
									// Rating prompt only when the base reward is at least 90 or a
									// bonus was given, and the stored entry is neither commented
									// nor hinted before (lastHintTime 0). Example: integral 50
									// with no bonus gives no prompt.
									if(integral >= 90 || adwardIntegral > 0){
										CommentAppDBHelper dbHelper = CommentAppDBHelper.getInstance_2(context);
										if(dbHelper != null){
											CommentAppEntiy commentEntiy = dbHelper.getCommentEntiy(context);
											if(commentEntiy != null && !commentEntiy.isCommented && commentEntiy.lastHintTime == 0){
												// The 2520 ms delay lands just after the bonus toast
												// from popGetRewardDialog (2500 ms). isFinishing is
												// checked again because the screen may close while
												// waiting.
												handler.postDelayed(new Runnable() {
													@Override
													public void run() {
														if(!isFinishing()){
															new GoodCommentDialog(context);
														}
													}
												}, 2520);
											}
										}
									}
								}
							}
						});
					}else if(result == -1){
						//-1 领取失败 
						ToastUtils.handle(context, handler, "领取失败");
					}else if(result == -2){
						ToastUtils.handle(context, handler, "已经领过啦");
					}else if(result == -3){
						ToastUtils.handle(context, handler, "已经失效");
					}else if(result == -9){
						GotoUtils.popReLogin(context, handler);
					}
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * 设置是否已经领取过佛币
	 */
	private void setGetReward(){
		// Touches views, so it runs only from handler-posted runnables.
		if(isHasGetReward){
			isCanGetReward = false;
			bt_get_reward.setText("已经领取");
			bt_get_reward.setBackgroundResource(R.drawable.bt_get_reward_no);
		}else{
			bt_get_reward.setText("领取奖励");
			
			if(hasFinishLessonCount >= GET_REWARD_COUNT){
				bt_get_reward.setBackgroundResource(R.drawable.bt_get_reward_yes);
				isCanGetReward = true;
			}else{
				bt_get_reward.setBackgroundResource(R.drawable.bt_get_reward_no);
				isCanGetReward = false;
			}
		}
	}
	
	/**
	 * 弹出领取奖励提示框
	 */
	private void popGetRewardDialog(String integral, final int adwardIntegral){
		// The base amount shows at once; a positive bonus follows 2500 ms later so the two
		// messages don't overlap.
		ToastTools.showLesson(context, integral);
		if(adwardIntegral > 0){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ToastTools.toastAdwardIntegral(context, handler, adwardIntegral);
				}
			}, 2500);
		}
	}
}
