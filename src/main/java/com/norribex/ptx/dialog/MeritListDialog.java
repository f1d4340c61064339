/*
 * Shows a dialog with the current user's profile header and their practice totals, switchable
 * between today's figures and all-time figures. The constructor builds and sizes the view, wires
 * the buttons, fills the profile header and then loads the today view. Each mode fetches its
 * numbers from the server once, caches them in a MeritValue and reuses them on later toggles. Both
 * fetch paths format the counts and hand them to initData, which hides zero rows and shows the
 * empty hint when every count is zero.
 */
package com.norribex.ptx.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.MyImageLoadListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.MeritValue;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class MeritListDialog {

	// ---默认显示今日功德结果(true--今日功德结果,false--完成值)---//
	private boolean isToday = true;
	/**
	 * Called only from the share icon, just before the dialog closes; it may stay null, in which
	 * case sharing only dismisses.
	 */
	private OnNormalCallBack onCallBack;
	/**
	 * Per-mode caches: null until that mode's request succeeds, after which toggling back to the
	 * mode reuses the stored values instead of refetching.
	 */
	private MeritValue todayMeritValue, totalMeritValue;
	private Context context;
	private LinearLayout ll_merit_day_and_value, ll_lifo, ll_bozhu, ll_write,
			ll_read, ll_music_time, ll_meditation;
	private ImageView iv_merit_list_type, iv_head_image;
	private TextView tv_nickname, tv_designation, tv_fans_num, tv_praise_num,
			tv_lifo, tv_write_num, tv_bozhu, tv_read_book, tv_music_time,
			tv_meditation_time, tv_practice_day, tv_practice_value,
			tv_type_complete_value, tv_no_merit_hint;
	private Button bt_cancel;
	private LevelTextAndImageView tv_level;
	private Dialog dialog;

	/**
	 * The dialog is built and shown from inside the constructor, so creating an instance is enough
	 * to display it.
	 */
	@SuppressLint("InflateParams")
	public MeritListDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		View view = LayoutInflater.from(context).inflate(
				R.layout.merit_list_dialog, null);

		// ---功德结果---//
		ll_merit_day_and_value = (LinearLayout) view
				.findViewById(R.id.ll_merit_day_and_value);
		ll_lifo = (LinearLayout) view.findViewById(R.id.ll_lifo_merit_dialog);
		ll_bozhu = (LinearLayout) view
				.findViewById(R.id.ll_bozhu_merit_dialog);
		ll_write = (LinearLayout) view
				.findViewById(R.id.ll_write_num_merit_dialog);
		ll_read = (LinearLayout) view
				.findViewById(R.id.ll_read_book_merit_list_dialog);
		ll_music_time = (LinearLayout) view
				.findViewById(R.id.ll_music_time_merit_list_dialog);
		ll_meditation = (LinearLayout) view
				.findViewById(R.id.ll_meditation_time_merit_list_dialog);
		// ---当前信息---//
		iv_merit_list_type = (ImageView) view
				.findViewById(R.id.iv_merit_list_type);
		iv_head_image = (ImageView) view
				.findViewById(R.id.iv_head_image_merit_dialog);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname_merit_dialog);
		tv_level = (LevelTextAndImageView) view
				.findViewById(R.id.tv_level_merit_dialog);
		tv_designation = (TextView) view
				.findViewById(R.id.tv_designation_merit_dialog);
		tv_fans_num = (TextView) view.findViewById(R.id.tv_fans_num_merit_dialog);
		tv_praise_num = (TextView) view
				.findViewById(R.id.tv_praise_num_merit_dialog);
		// ---功德显示---//
		tv_lifo = (TextView) view.findViewById(R.id.tv_lifo_merit_dialog);
		tv_write_num = (TextView) view.findViewById(R.id.tv_write_num_merit_dialog);
		tv_bozhu = (TextView) view.findViewById(R.id.tv_bozhu_merit_dialog);
		tv_bozhu = (TextView) view.findViewById(R.id.tv_bozhu_merit_dialog);
		tv_read_book = (TextView) view
				.findViewById(R.id.tv_read_book_merit_list_dialog);
		tv_music_time = (TextView) view
				.findViewById(R.id.tv_music_time_merit_list_dialog);
		tv_meditation_time = (TextView) view
				.findViewById(R.id.tv_meditation_time_merit_list_dialog);

		// ---总结---//
		tv_practice_day = (TextView) view
				.findViewById(R.id.tv_practice_day_merit_dialog);
		tv_practice_value = (TextView) view
				.findViewById(R.id.tv_practice_value_merit_dialog);

		tv_type_complete_value = (TextView) view
				.findViewById(R.id.tv_type_complete_value);
		tv_no_merit_hint = (TextView) view.findViewById(R.id.tv_no_merit_hint);

		// ---分享---//
		ImageView iv_share = (ImageView) view
				.findViewById(R.id.iv_share_merit_dialog);
		bt_cancel = (Button) view.findViewById(R.id.bt_cancel_merit_dialog);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// Sizes the content to 85% of screen width and 88% of height, e.g. a 1080x1920 display
		// gives 918x1689 after the int casts drop the fractions.
		view.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), (int) (display.getHeight() * 0.88)));

		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Share runs the caller's onSure first and then closes the dialog.
		iv_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onCallBack != null)
					onCallBack.onSure();
				
				dialog.dismiss();
			}
		});

		// Each tap flips the mode and reloads the rows for the new mode, from cache when
		// available.
		iv_merit_list_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isToday = !isToday;
				setChangeTodayOrTotal();
			}
		});

		// The profile header fills synchronously; setChangeTodayOrTotal may start a network
		// request whose result arrives after show().
		initUserInfo();
		setChangeTodayOrTotal();
		dialog.show();
	}

	/**
	 * 修改显示状态（今日，和总结）
	 */
	private void setChangeTodayOrTotal() {
		// The hint starts hidden on every switch; only initData can make it visible again, so if
		// there is no network it stays hidden and the rows keep the previous mode's values.
		tv_no_merit_hint.setVisibility(View.GONE);
		if (isToday) {
			iv_merit_list_type.setImageResource(R.drawable.today_merit_value);
			tv_type_complete_value.setText("今日已完成：");
			// INVISIBLE keeps the days/total-value row's space in the layout while hiding it in
			// today mode.
			ll_merit_day_and_value.setVisibility(View.INVISIBLE);
			tv_no_merit_hint.setText("您今天还没有修行记录！");
			getUserTodayMonasticRlt();
		} else {
			iv_merit_list_type.setImageResource(R.drawable.total_merit_value);
			tv_type_complete_value.setText("目前已完成：");
			ll_merit_day_and_value.setVisibility(View.VISIBLE);
			tv_no_merit_hint.setText("您目前还没有修行记录！");
			getMonasticResult();
		}
	}

	/**
	 * 初始化用户资料信息
	 */
	private void initUserInfo() {
		UserManager um = UserManager.getUserManager();
		User user = um.getUser();
		// Without a logged-in user the header keeps whatever the layout shows by default.
		if (user != null) {
			ImageLoader loader = ImageLoader.getInstance();
			String imgUrl = user.getHeadImg();
			if (!StringUtils.isNull(imgUrl)) {
				// The grade is passed to the load listener alongside the image request.
				loader.displayImage(imgUrl, iv_head_image, Constans.IMAGE_OPTION,
						new MyImageLoadListener(user.getGrade())); // 启动头像加载
			}
			String nickname = user.getNickName();
			// An empty nickname falls back to the account ID.
			if (StringUtils.isNull(nickname)) {
				tv_nickname.setText(user.getNorribexID());
			} else {
				tv_nickname.setText(nickname);
			}

			tv_level.setGradeText(user.getGrade(), user.getTotalIntegral());
			tv_designation.setText(user.getDesignation());
		}
	}

	/**
	 * 初始化用户功德信息列表
	 * */
	private void initData(MeritValue value) {
		// A null value leaves every row and text unchanged.
		if (value != null) {
			String lifo = value.templeIntegral; // 常住功德
			String bozhu = value.beadsBookQty;// 拜珠数
			String write = value.writeBookQty;// 抄写经书
			String readBook = value.readBookQty; // 读诵经书
			String musicTime = value.listenBookQty; // 闻诵经书
			String meditationTime = value.meditationQty; // 禅坐
			// The check compares the formatted text, so a time under 60 seconds also hides its
			// row: 45 divided by 60 truncates to 0, formatted as "0".
			if ("0".equals(lifo)) {
				ll_lifo.setVisibility(View.GONE);
			} else {
				ll_lifo.setVisibility(View.VISIBLE);
			}
			if ("0".equals(bozhu)) {
				ll_bozhu.setVisibility(View.GONE);
			} else {
				ll_bozhu.setVisibility(View.VISIBLE);
			}
			if ("0".equals(write)) {
				ll_write.setVisibility(View.GONE);
			} else {
				ll_write.setVisibility(View.VISIBLE);
			}
			if ("0".equals(readBook)) {
				ll_read.setVisibility(View.GONE);
			} else {
				ll_read.setVisibility(View.VISIBLE);
			}
			if ("0".equals(musicTime)) {
				ll_music_time.setVisibility(View.GONE);
			} else {
				ll_music_time.setVisibility(View.VISIBLE);
			}
			if ("0".equals(meditationTime)) {
				ll_meditation.setVisibility(View.GONE);
			} else {
				ll_meditation.setVisibility(View.VISIBLE);
			}

			// The hint appears only when all six counts are "0"; any single non-zero count hides
			// it.
			if ("0".equals(lifo) && "0".equals(bozhu) && "0".equals(write)
					&& "0".equals(readBook) && "0".equals(meditationTime)
					&& "0".equals(musicTime)) {
				tv_no_merit_hint.setVisibility(View.VISIBLE);
			} else {
				tv_no_merit_hint.setVisibility(View.GONE);
			}

			tv_lifo.setText(lifo);
			tv_bozhu.setText(bozhu);
			tv_write_num.setText(write);
			tv_read_book.setText(readBook);
			tv_music_time.setText(musicTime);
			tv_meditation_time.setText(meditationTime);

			// The days and total-value fields are set only in all-time mode, because the today
			// response does not fill them.
			if (!isToday) {
				tv_practice_day.setText(value.monasticDays);
				tv_practice_value.setText(value.totalIntegral);
			}

		}
	}

	/**
	 * Divides by dataDivide with integer truncation, then formats with thousands grouping in the
	 * default locale, e.g. data 7500000 with divide 60 gives 125000, shown as "125,000".
	 */
	private String formatData(int data, int dataDivide) {
		// A divisor of zero or below skips the division and formats the raw value.
		if (dataDivide > 0)
			data = data / dataDivide;

		DecimalFormat df = new DecimalFormat();
		df.setGroupingSize(3);
		df.setGroupingUsed(true);
		return df.format(data);
	}

	/**
	 * 获取用户总功德信息接口
	 * */
	private void getMonasticResult() {
		// A cached all-time result is shown immediately with no request.
		if (totalMeritValue != null) {
			initData(totalMeritValue);
		} else {
			// Without a connection a toast is shown and nothing is cached, so the next toggle to
			// this mode tries again.
			if (!ConnUtils.isHasNet(context)) {
				ToastUtils.showShotNoInet(context);
				return;
			}

			User user = MyUtils.getUser(context);
			HashMap<String, String> params = new HashMap<String, String>();
			// The all-time request sends the secret key with the ID, while the today request sends
			// only the ID.
			params.put("secretKey", user.getSecretKey());
			params.put("norribexID", user.getNorribexID());
			String json = JsonUtils.getJson(params);
			String method = "ptxGetUserMonasticResult.do";
			String url = JsonUtils.getPtxUrl(method, json);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,
						Header[] headers,
						JSONObject response) {
					try {
						// Only result 0 is handled; any other result leaves the cache null and the
						// view untouched.
						int result = response.getInt("result");
						if (result == 0) {
							int lifo = response.getInt("templeIntegral"); // 常住功德
							String days = response.getString("monasticDays"); // 实修天数
							String praise = response.getString("praiseQty"); // 赞
							String followers = response.getString("fanQty"); // 徒弟数
							int bozhu = response.getInt("beadsBookQtyTotal");// 拜珠数
							int meditationTime = response
									.getInt("meditationQtyTotal"); // 禅坐
							// 被录音次数
							int musicTime = response.getInt("listenBookQtyTotal");// 闻诵经书(已录音次数(被录音播放次数))
							int write = response.getInt("writeBookQtyTotal");// 抄写经书
							int readBook = response.getInt("readBookQtyTotal"); // 读诵经书
							String totalIntegral = response
									.getString("totalIntegral"); // 总功德值
							
							// All counts are stored as formatted strings, so initData compares and
							// displays them as text.
							totalMeritValue = new MeritValue();
							totalMeritValue.monasticDays = days;
							totalMeritValue.praiseQty = praise;
							totalMeritValue.fanQty = followers;
							totalMeritValue.templeIntegral = formatData(lifo, 1);
							// Meditation, listening and reading arrive in seconds and are stored
							// in whole minutes, while temple, writing and bead counts are kept
							// as-is.
							totalMeritValue.meditationQty = formatData(meditationTime, 60);
							totalMeritValue.listenBookQty = formatData(musicTime, 60);
							totalMeritValue.writeBookQty = formatData(write, 1);
							totalMeritValue.readBookQty = formatData(readBook, 60);
							totalMeritValue.beadsBookQty = formatData(bozhu, 1);
							totalMeritValue.totalIntegral = totalIntegral;
							
							// The reply is asynchronous; if the user switched back to today mode
							// meanwhile, the data is only cached, not drawn over the today rows.
							if (!isToday)
								initData(totalMeritValue);
							
							// Fan and praise counts in the header update in either mode, from
							// whichever request finishes.
							tv_fans_num.setText(followers);
							tv_praise_num.setText(praise);
						}
					} catch (Exception e) {
					}

					super.onSuccess(statusCode, headers, response);
				}

			});

		}
	}

	/**
	 * 获取用户今日功德信息接口
	 * */
	private void getUserTodayMonasticRlt() {
		// Same flow as the all-time fetch: cache first, then a network check, then a request.
		if (todayMeritValue != null) {
			initData(todayMeritValue);
		} else {
			if (!ConnUtils.isHasNet(context)) {
				ToastUtils.showShotNoInet(context);
				return;
			}

			User user = MyUtils.getUser(context);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("norribexID", user.getNorribexID());
			String json = JsonUtils.getJson(params);
			String method = "ptxGetUserTodayMonasticRlt.do";
			String url = JsonUtils.getPtxUrl(method, json);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,
						Header[] headers,
						JSONObject response) {
					try {
						int result = response.getInt("result");
						if (result == 0) {

							int lifo = response.getInt("templeIntegral"); // 常住功德
							String praise = response.getString("praiseQty"); // 赞
							String followers = response.getString("fanQty"); // 徒弟数
							int bozhu = response.getInt("beadsBookQty");// 拜珠数
							int meditationTime = response.getInt("meditationQty"); // 禅坐
							//被录音播放次数(被录音次数)
							int musicTime = response.getInt("listenBookQty"); 
							// 抄写经书
							int write = response.getInt("writeBookQty"); 
							// 读诵经书
							int readBook = response.getInt("readBookQty"); 

							// The today value has no monasticDays or totalIntegral, which is why
							// initData skips those fields outside all-time mode.
							todayMeritValue = new MeritValue();
							todayMeritValue.praiseQty = praise;
							todayMeritValue.fanQty = followers;
							todayMeritValue.templeIntegral = formatData(lifo, 1);
							todayMeritValue.meditationQty = formatData(meditationTime, 60);
							todayMeritValue.listenBookQty = formatData(musicTime, 60);
							todayMeritValue.writeBookQty = formatData(write, 1);
							todayMeritValue.readBookQty = formatData(readBook, 60);
							todayMeritValue.beadsBookQty = formatData(bozhu, 1);
							
							// Drawn only if today mode is still selected when the reply arrives.
							if (isToday)
								initData(todayMeritValue);
							
							tv_fans_num.setText(followers);
							tv_praise_num.setText(praise);
						}
					} catch (Exception e) {
					}

					super.onSuccess(statusCode, headers, response);
				}

			});

		}
	}
	/**
	 * The listener is read at click time, so it can be set after the constructor has already shown
	 * the dialog.
	 */
	public void setOnCallBack (OnNormalCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}
}
