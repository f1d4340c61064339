/*
 * Shows Buddha images in a pager for the current user, with buttons to light lamps, view the
 * user's lamps, and open a merit dialog that leads to sharing. The images are fetched from
 * ptxGetTempleList.do and split into fragments of eight. onCreate reads and then clears a
 * first-visit preference, lays out a one-time guide overlay, and then starts the network request.
 * The response callback builds the fragments and posts the adapter update through a Handler. No
 * request is made when UserManager has no user.
 */
package com.norribex.heart.activity.bless;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norribex.buddhaheart.activity.BaseFragmentActivity;
import com.norribex.buddhaheart.activity.LightActivity;
import com.norribex.buddhaheart.activity.MyLightActivity;
import com.norribex.buddhaheart.adapter.MyFragmentViewPagerAdapter;
import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.LightConn;
import com.norribex.buddhaheart.entiy.Buddha;
import com.norribex.buddhaheart.entiy.Light;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.GetLampListListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.IndexViewPager;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.view.ShareDialog;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.AppMeritDialog;
import com.norribex.ptx.fragment.GodBuddhaListFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 供奉佛像
 * 
 * @ClassName: GodBuddhaActivity
 */
public class GodBuddhaActivity extends BaseFragmentActivity {

	private Context context;
	private IndexViewPager vp;
	private ArrayList<Fragment> framentAll;
	private MyFragmentViewPagerAdapter myAdapter;
	private User user;
	private LoadProgressDialog progressDialog;
	private ImageView iv_deng_light;
	/**
	 * Created with the activity; the list callback posts the adapter update through it, and
	 * ToastUtils.handle uses it to show the error toast.
	 */
	private Handler handler = new Handler();
	private Button bt_merit_book;
	private RelativeLayout rl_guide;
	/**
	 * True only on the first visit, because it is read before the preference is overwritten.
	 */
	private boolean isFirstGodBuddha;
	private SharedPreferences shared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.god_buddha);

		context = this;
		framentAll = new ArrayList<Fragment>();
		user = UserManager.getUserManager().getUser();

		// 处理新手指引
		shared = new SharedConfig(this).GetConfig();

		// The flag is read first and set to false straight away, so later visits skip the guide
		// even if the user leaves without dismissing it.
		isFirstGodBuddha = shared.getBoolean("isFirstGodBuddha", true);// 设置为true,供佛界面要显示新手指引

		// 设置为false,不显示新手指引了
		SharedPreferences.Editor editor = shared.edit();
		editor.putBoolean("isFirstGodBuddha", false);
		editor.commit();

		initView();

		getBuddhaList();
	}

	public void onBack(View v) {
		finish();
	}

	public void onLightUp(View v) {
		Intent intent = new Intent(context, LightActivity.class);
		startActivity(intent);
	}

	/**
	 * Fetches the user's lamps. A null or empty list builds a dialog whose confirm opens
	 * LightActivity; otherwise the list goes to MyLightActivity under "lightAll". The result and
	 * failure callbacks do nothing.
	 */
	public void onMyLight(View v) {
		LightConn.ptxGetLampListByUserID(GodBuddhaActivity.this,
				new GetLampListListener() {

					@Override
					public void onSuccess(final ArrayList<Light> al) {

						if (al == null || al.size() == 0) {
							final NormalDialog normalDialog = new NormalDialog(
									context);
							normalDialog.setTitleText("您还没有供灯，现在就去供灯？");
							normalDialog.setOnCallBack(new OnNormalCallBack() {

								@Override
								public void onSure() {

									Intent intent = new Intent(context,
											LightActivity.class);
									startActivity(intent);
								}

								@Override
								public void onCancel() {

								}
							});
						} else {
							Intent intent = new Intent(context,
									MyLightActivity.class);
							intent.putExtra("lightAll", al);
							startActivity(intent);
						}
					}

					@Override
					public void onGetResult(JSONObject response) {

					}

					@Override
					public void onFails(int result) {

					}
				});

	}

	private void initView() {
		vp = (IndexViewPager) findViewById(R.id.vp_god_buddha);
		iv_deng_light = (ImageView) findViewById(R.id.iv_deng_light);
		bt_merit_book = (Button) findViewById(R.id.bt_merit_book);
		myAdapter = new MyFragmentViewPagerAdapter(getSupportFragmentManager());
		vp.setAdapter(myAdapter);
		// The pager starts empty; fragments are set on this adapter once the Buddha list request
		// returns.
		vp.setCanScroll(true);

		// 生成功德簿
		bt_merit_book.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network connection only a toast appears; with one, confirming the
				// merit dialog leads to the share dialog.
				if (ConnUtils.isHasNet(context)) {
					final AppMeritDialog appMeritDialog = new AppMeritDialog(
							context);
					appMeritDialog.setOnCallBack(new OnNormalCallBack() {

						@Override
						public void onSure() {
							popShareDialog();
						}

						@Override
						public void onCancel() {
						}
					});
				} else {
					ToastUtils.showShotNoInet(context);
				}
			}
		});

		// 初始化引导页
		initGuide();

	}

	/**
	 * 弹出分享dialog
	 */
	private void popShareDialog() {
		// Share parameters are a fixed title and image, an empty share URL and task code "z01",
		// passed to a ShareDialog labelled with the practice share type.
		String titleContent = "我愿将诚心修行的功德回向给...";
		String shareUrl = "";
		String imageUrl = "http://img10.example/cp/putixin_logo.png";
		ShareParam sp = new ShareParam(shareUrl, titleContent, imageUrl);
		sp.setTaskCode("z01");
		ShareDialog shareDialog = new ShareDialog(context);
		shareDialog.setShareType("诚心修行");
		shareDialog.setShareParam(sp);
	}

	/**
	 * 处理引导页
	 */
	private void initGuide() {
		// 获取控件
		rl_guide = (RelativeLayout) findViewById(R.id.rl_guide);
		LinearLayout ll_guide_enter_buddha_hall = (LinearLayout) findViewById(R.id.ll_guide_enter_buddha_hall);
		LinearLayout ll_guide_point_to_left = (LinearLayout) findViewById(R.id.ll_guide_point_to_left);
		LinearLayout ll_guide_merit_book = (LinearLayout) findViewById(R.id.ll_guide_merit_book);
		LinearLayout ll_god_buddha = (LinearLayout) findViewById(R.id.ll_god_buddha);

		// 设置引导页点击消失事件
		rl_guide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_guide.setVisibility(View.GONE);
			}
		});

		// 设置练习点击进入佛堂为圆形
		RelativeLayout.LayoutParams lp_one;
		// 设置练习当前界面去点灯还愿为矩形
		RelativeLayout.LayoutParams lp_two;
		// 设置伪佛像为矩形
		RelativeLayout.LayoutParams lp_three;
		// Guide offsets are given in dp and converted to pixels; the 108 dp value is the fixed
		// header height that the first two hints are pushed below.
		int margin = ScreenUtil.dip2px(this, 5);
		int margin27 = ScreenUtil.dip2px(this, 27);
		int margin13 = ScreenUtil.dip2px(this, 13);
		int margin70 = ScreenUtil.dip2px(this, 70);
		int margin108 = ScreenUtil.dip2px(this, 108);// 顶部高度是固定的

		// 设置进入佛堂的图层
		lp_one = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_one.leftMargin = margin13;
		// The enter-hall hint sits two 5 dp margins below the header, about 118 dp from the top,
		// and 13 dp in from the left.
		lp_one.topMargin = margin * 2 + margin108;
		ll_guide_enter_buddha_hall.setLayoutParams(lp_one);

		// 设置练习当前功德簿界面去点灯还愿的图层
		int screenHeightPix = ScreenUtil.getScreenHeightPix(this);
		// The grid height is a third of the screen height, truncated, e.g. a 1920 px screen gives
		// 633 px (1920 × 0.33 = 633.6).
		int gvHeight = (int) (screenHeightPix * 0.33f);
		lp_two = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_two.leftMargin = margin13;
		// The merit book hint goes below the header, the grid height and a 27 dp gap, and is also
		// centered horizontally.
		lp_two.topMargin = margin108 + gvHeight + margin27;
		lp_two.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		ll_guide_merit_book.setLayoutParams(lp_two);

		// 设置伪佛像的图层
		lp_three = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_three.leftMargin = margin13;
		lp_three.topMargin = margin70;
		// This hint is positioned relative to the enter-hall hint, 70 dp below it, instead of at
		// an absolute offset.
		lp_three.addRule(RelativeLayout.BELOW, R.id.ll_guide_enter_buddha_hall);
		ll_guide_point_to_left.setLayoutParams(lp_three);

		// The overlay shows only on the first visit; tapping anywhere on it hides it.
		if (isFirstGodBuddha) { // 第一次供佛
			rl_guide.setVisibility(View.VISIBLE);
		} else {
			rl_guide.setVisibility(View.GONE);
		}

		// The lamp image is fixed at 150 dp tall and fills the width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				ScreenUtil.dip2px(context, 150));
		iv_deng_light.setLayoutParams(lp);

		// 调整佛界面的高度
		RelativeLayout.LayoutParams lp_s = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The Buddha area starts one grid height down, the same gvHeight used to place the merit
		// book hint.
		lp_s.topMargin = gvHeight;
		ll_god_buddha.setLayoutParams(lp_s);

	}

	/**
	 * 获取佛像列表
	 */
	private void getBuddhaList() {
		// Without a logged-in user no request is sent and the pager stays empty.
		if (user != null) {
			progressDialog = new LoadProgressDialog(this);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("norribexID", user.getNorribexID());
			map.put("sceneType", "2");
			String json = JsonUtils.getJson(map);

			ConnectionSend conn = new ConnectionSend(JsonUtils.getPtxUrl(
					"ptxGetTempleList.do", json));

			// ToastUtils.startThread runs the ConnectionSend request while the progress dialog is
			// shown.
			ToastUtils.startThread(this, conn, progressDialog);

			conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

				@Override
				public void onReturnJson(JSONObject jsonObject) {
					try {
						// The dialog is dismissed before parsing, so it closes on success, on a
						// non-zero result and on a parse error.
						progressDialog.dismiss();

						// Pages are built only for result 0; any other value leaves the pager
						// unchanged.
						int result = jsonObject.getInt("result");

						if (result == 0) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");

							ArrayList<Buddha> buddhaList = AnalysisUtils
									.getBuddhaList(jsonArray);

							if (buddhaList != null) {
								int total = buddhaList.size();

								int pageSize = 8;

								// The page count is the ceiling of total divided by 8, e.g. 19
								// Buddhas give 2 full pages plus 1 for the remaining 3, so 3
								// pages; an empty list gives no pages.
								int pageTotal = total / pageSize;

								if (total % pageSize > 0) {
									pageTotal++;
								}

								for (int i = 0; i < pageTotal; i++) {
									GodBuddhaListFragment f = new GodBuddhaListFragment();
									ArrayList<Buddha> al = new ArrayList<Buddha>();

									// Each page covers indices from i*8 up to (i+1)*8, cut off at
									// total; for 19 items the third page takes indices 16 to 18.
									int start = i * pageSize;
									int end = (i + 1) * pageSize;

									if (end <= total) {
										al.addAll(buddhaList.subList(start, end));
									} else {
										al.addAll(buddhaList.subList(start, total));
									}

									// 初始化界面数据
									f.initBuddhaList(al);

									// framentAll is created once in onCreate and only appended to,
									// so the pages stay in list order.
									framentAll.add(f);
								}
							}

							// The adapter update is posted through the handler rather than called
							// directly from the response callback.
							handler.post(new Runnable() {

								@Override
								public void run() {
									myAdapter.setViews(framentAll);
								}
							});
						}
					} catch (Exception e) {
						// Any parse error is printed and shown to the user, and the pager keeps
						// whatever it had.
						System.out.println("获取佛像列表：" + e.getMessage());
						ToastUtils.handle(context, handler, "获取佛像列表失败");
					}
				}

			});
		}
	}
}
