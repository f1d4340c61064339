/*
 * Shows a member's three merit categories, each with a count, a title, explanation text and a
 * lotus image that is lit or unlit by a per-user flag. Startup first fetches the explanation map
 * through MeritsMemberConnection, and only from that callback requests the user's three counts. On
 * success it selects the tab given by the intent's "type" extra. Each menuN method fills the same
 * shared views from the count fields and hashMap, and records its tab in `menu`. The image button
 * reads `menu` to choose where to navigate.
 */
package com.norribex.buddhaheart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.MeritsMemberListenter;
import com.norribex.buddhaheart.temp.QRCodeActivity;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.norribex.heart.activity.bless.GodBuddhaActivity;
import com.norribex.heart.activity.havelucky.ShanYuanActivity;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MeritsMemberActivity extends BaseNormalActivity implements
		OnClickListener {

	private ImageView image_lotus1;

	private LinearLayout meritsMenu1, meritsMenu2, meritsMenu3;// 三个功德分类

	private LinearLayout merits_gongdeng_quanyi;

	private TextView meritsSignificance;// 功德说明
	private TextView meritsTitle;// 功德标题
	private TextView meritsValue;// 功德数量
	private TextView lightingMerits;// 供灯功德
	private TextView hongfaMerits;// 弘法功德
	private TextView extensionMerits;// 推广功德
	private TextView merits_liang_name;// 功德量名称

	private ImageButton myLighting;// 按当前分类进入供灯、分享或善缘

	private int lampMeritQty;// 供灯功德数量
	private int meritQty;// 推广功德数量
	private int goodWorkMeritQty;// 善举功德数量

	private User user;

	private MeritsMemberActivity context;

	/**
	 * Current tab, 1 to 3. The default 1 matches the tab that init pre-selects. onClick uses it to
	 * pick the target activity.
	 */
	private int menu = 1;

	/**
	 * Keyed by meritType as a decimal string, with each value {title, instruction}. It stays empty
	 * until the instruction request returns, and a menuN call on an empty map leaves the title and
	 * explanation text unchanged.
	 */
	private HashMap<String, String[]> hashMap = new HashMap<String, String[]>();// 所有功德说明及含义列表

	/**
	 * Chooses the tab opened once counts arrive: 0 or 1 opens tab one, 2 opens tab two, 3 opens
	 * tab three. Any other value leaves every tab cleared.
	 */
	private int type;

	/**
	 * Indexed by tab number minus one, so menu2 shows liangName[1].
	 */
	private String[] liangName = { "供灯功德量", "推广功德量", "弘法功德量" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merits_member);
		// Views must be found before listeners attach to them, and init comes last because it
		// already styles views.
		initView();
		onClickListener();
		init();
	}

	private void initView() {
		meritsMenu1 = (LinearLayout) findViewById(R.id.meritsMenu1);
		meritsMenu2 = (LinearLayout) findViewById(R.id.meritsMenu2);
		meritsMenu3 = (LinearLayout) findViewById(R.id.meritsMenu3);

		merits_gongdeng_quanyi = (LinearLayout) findViewById(R.id.merits_gongdeng_quanyi);

		meritsSignificance = (TextView) findViewById(R.id.meritsSignificance);
		meritsTitle = (TextView) findViewById(R.id.meritsTitle);
		meritsValue = (TextView) findViewById(R.id.meritsValue);

		myLighting = (ImageButton) findViewById(R.id.myLighting);
		lightingMerits = (TextView) findViewById(R.id.lightingMerits);
		hongfaMerits = (TextView) findViewById(R.id.hongfaMerits);
		extensionMerits = (TextView) findViewById(R.id.extensionMerits);

		image_lotus1 = (ImageView) findViewById(R.id.image_lotus1);

		merits_liang_name = (TextView) findViewById(R.id.merits_liang_name);
	}

	private void onClickListener() {
		meritsMenu1.setOnClickListener(onMenuClickListener);
		meritsMenu2.setOnClickListener(onMenuClickListener);
		meritsMenu3.setOnClickListener(onMenuClickListener);
		myLighting.setOnClickListener(this);
        merits_gongdeng_quanyi.setOnClickListener(this);
	}

	private void init() {
		context = this;

		// Defaults to 0 when the extra is absent, which opens tab one.
		type = getIntent().getIntExtra("type", 0);

		// Tab one looks selected before any data arrives, matching the initial value of `menu`.
		meritsMenu1.setSelected(true);
		lightingMerits.setTextColor(getResources().getColor(
				R.color.merits_lighting));

		user = UserManager.getUserManager().getUser();
		// If neither source yields a user, the count request below is skipped and no tab content
		// is filled.
		if (user == null) {
			user = MyUtils.getUser(this);
		}

		MeritsMemberConnection connection = new MeritsMemberConnection(context);
		// The counts request runs inside this callback so hashMap is populated before any menuN
		// reads it. If the instruction call fails or returns a non-zero result, the listener is
		// never invoked and the counts never load.
		connection.ptxGetMeritInstruction(new MeritsMemberListenter() {

			@Override
			public void onMerits(HashMap<String, String[]> map) {
				hashMap = map;
				ptxGetMeritByUserID();
			}
		});
	}

	private OnClickListener onMenuClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
		    // The benefit entry is hidden first and re-shown only for tab one, so it is visible on
		    // that tab alone.
		    merits_gongdeng_quanyi.setVisibility(View.INVISIBLE);
			setSelete();
			switch (v.getId()) {
			case R.id.meritsMenu1:
			    merits_gongdeng_quanyi.setVisibility(View.VISIBLE);
				menu1();
				break;
			case R.id.meritsMenu2:
				menu2();
				break;
			case R.id.meritsMenu3:
				menu3();
				break;
			}
		}
	};

	/**
	 * 点击之后取消其他选中状态
	 */
	private void setSelete() {

		// Resets all three tabs and their label colours. Each menuN then re-selects only its own
		// tab and colour.
		meritsMenu1.setSelected(false);
		meritsMenu2.setSelected(false);
		meritsMenu3.setSelected(false);

		lightingMerits.setTextColor(getResources().getColor(
				R.color.merits_extension));
		extensionMerits.setTextColor(getResources().getColor(
				R.color.merits_extension));
		hongfaMerits.setTextColor(getResources().getColor(
				R.color.merits_extension));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.merits_gongdeng_quanyi: {
            Intent intent = new Intent(context,
                    UnderstandGDBenefitActivity.class);
            startActivity(intent);
            break;
        }
		case R.id.myLighting:
			if (menu == 1) {
				Intent intent = new Intent(this, GodBuddhaActivity.class);// 神佛殿
				startActivity(intent);

			} else if (menu == 2) {
				Intent intent = new Intent(this, QRCodeActivity.class);// 分享即可
				startActivity(intent);

			} else {
				// Only the third tab's target checks the network first.
				if (ConnUtils.isHasNet(context)) {
					Intent intent = new Intent(context,
							ShanYuanActivity.class);// 善缘
					startActivity(intent);
				} else {
					ToastUtils.showShot(context, "网络断开，连接网络后点击进入善缘！");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Takes a View so it can serve as a layout click handler.
	 */
	public void OnBack(View v) {
		finish();
	}

	/**
	 * 修心路
	 */
	public void onXiuxinglu(View v) {
		Intent intent = new Intent(this, MeritListActivity.class);// 修心路
		startActivity(intent);
	}

	/**
	 * 功德分类一
	 */
	private void menu1() {
		menu = 1;
		// Sets the label, count, button image, text and lotus state for the lamp tab, using
		// lampMeritQty.
		merits_liang_name.setText(liangName[0]);// 设置功德量名称
		meritsMenu1.setSelected(true);
		lightingMerits.setTextColor(getResources().getColor(
				R.color.merits_lighting));
		meritsValue.setText(lampMeritQty + "");
		myLighting
				.setBackgroundResource(R.drawable.merits_member_lighting);
		// The lamp tab reads instruction key "2". Arrays built by MeritsMemberConnection always
		// have two elements, so str[1] exists.
		String[] str = hashMap.get("2");
		if (str != null && str.length != 0) {
			meritsTitle.setText(str[0]);
			meritsSignificance.setText(str[1]);
		}

		// The lit lotus image is shown only when this user's lamp flag is set.
		if (user.isLampMeritFlag()) {// 设置莲花是否为亮
			light();
		} else {
			lightOff();
		}
	}

	/**
	 * 功德分类二
	 */
	private void menu2() {
		menu = 2;
		merits_liang_name.setText(liangName[1]);// 设置功德量名称
		meritsMenu2.setSelected(true);
		extensionMerits.setTextColor(getResources().getColor(
				R.color.merits_lighting));
		// For example, a response with meritQty 12 shows "12" here.
		meritsValue.setText(meritQty + "");
		myLighting
				.setBackgroundResource(R.drawable.merits_member_extension);
		// This tab reads instruction key "1".
		String[] str = hashMap.get("1");
		if (str != null && str.length != 0) {
			meritsTitle.setText(str[0]);
			meritsSignificance.setText(str[1]);
		}
		if (user.isMeritFlag()) {// 设置莲花是否为亮
			light();
		} else {
			lightOff();
		}
	}

	/**
	 * 功德分类三
	 */
	private void menu3() {
		menu = 3;
		merits_liang_name.setText(liangName[2]);// 设置功德量名称
		meritsMenu3.setSelected(true);
		hongfaMerits.setTextColor(getResources().getColor(
				R.color.merits_lighting));
		// The third tab shows goodWorkMeritQty under the hongfa label and colour.
		meritsValue.setText(goodWorkMeritQty + "");
		myLighting.setBackgroundResource(R.drawable.merits_member_hongfa);
		// This tab reads instruction key "3".
		String[] str = hashMap.get("3");
		if (str != null && str.length != 0) {
			meritsTitle.setText(str[0]);
			meritsSignificance.setText(str[1]);
		}
		if (user.isGoodWorkMeritFlag()) {// 设置莲花是否为亮
			light();
		} else {
			lightOff();
		}
	}

	/**
	 * 状态—亮
	 */
	private void light() {
		image_lotus1.setImageResource(R.drawable.merits_member_hua_icon1);
	}

	/**
	 * 状态--灯灭
	 */
	private void lightOff() {
		image_lotus1.setImageResource(R.drawable.merits_member_hua_icon2);
	}

	/**
	 * 获取会员的功德量
	 */
	private void ptxGetMeritByUserID() {
		// With no network only a toast appears, and the three counts stay at 0.
		if (!ConnUtils.isHasNet(context)) {
			ToastUtils.showShotNoInet(context);
		} else {

			if (user != null) {
				HashMap<String, String> map = new HashMap<String, String>();
				// The request carries only the user's norribexID, serialised to JSON and embedded
				// in the URL by JsonUtils.getPtxUrl.
				map.put("norribexID", user.getNorribexID());

				String json = JsonUtils.getJson(map);
				String methodName = "ptxGetMeritByUserID.do";
				String targetUrl = JsonUtils.getPtxUrl(methodName, json);

				AsyncHttpClient client = new AsyncHttpClient();
				client.get(targetUrl, new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							int result = response.getInt("result");
							// 0 means success, -1 shows a failure toast and -99 shows a no-result
							// toast. Any other code is silently ignored.
							if (result == 0) {

								lampMeritQty = response.getInt("lampMeritQty");
								meritQty = response.getInt("meritQty");
								goodWorkMeritQty = response
										.getInt("goodWorkMeritQty");

								// All tabs are cleared before the chosen menuN re-selects one. For
								// example, type 2 runs menu2, so meritsValue shows meritQty.
								setSelete();

								if (type == 1) {
									menu1();
								} else if (type == 2) {
									menu2();
								} else if (type == 3) {
									menu3();
								} else if (type == 0) {
									menu1();
								}

							} else if (result == -1) {
								ToastUtils.showShot(context, "操作失败");
							} else if (result == -99) {
								ToastUtils.showShot(context, "执行成功，但没有结果");
							}
						} catch (JSONException e) {
							// A missing or mistyped field is only printed. Counts already assigned
							// before the error keep their values, but no tab is refreshed.
							System.out.println("获取用户本人功德量出错："
									+ e.getMessage());
						}
						super.onSuccess(statusCode, headers, response);
					}
				});
			}

		}
	}
}
