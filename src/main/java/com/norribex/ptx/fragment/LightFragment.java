/*
 * Displays one lamp, handed in by initLight before the view is built, with its code, its date, an
 * editable wish and a day/hour/minute countdown, and lets the user renew lamps. onCreateView
 * copies the host MyLightActivity's lamp list into lightAll and marks the displayed lamp as
 * chosen. initSurfaceData then starts a looping animation and a one-second Handler tick that
 * counts down to zero. The renew button builds a ContinueLightDialog over lightAll, and results
 * from other screens update that dialog or the selection through onActivityResult. Editing the
 * wish toggles the field's focusability and sends changed text to the server through LightConn.
 */
package com.norribex.ptx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.MyLightActivity;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.LightConn;
import com.norribex.buddhaheart.entiy.Light;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.OnMyDismissListener;
import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.MyTimeUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.ContinueLightDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Description:点灯
 */
public class LightFragment extends Fragment {

	private RelativeLayout rl_light_up;
	private TextView tv_light_id;
	private TextView tv_light_create_date;
	private FrameLayout fl_help_light;

	private ImageView iv_light_state;
	private LinearLayout ll_light_result_time;
	private TextView tv_light_day;
	private TextView tv_light_hour;
	private TextView tv_light_minute;
	private LinearLayout ll_light_choose;
	private EditText et_wish_content;

	private EditText wish_content;

	private Button bt_light_up;

	/**
	 * Set by the cast in onAttach, so attaching to any other activity type throws
	 * ClassCastException.
	 */
	private MyLightActivity context;

	private RelativeLayout rl_edit_wish_content;
	private ImageView iv_edit;
	private TextView tv_edit;
	private TextView tv_total_light_num;

	/**
	 * True while the wish field is focusable. The same click view both enters and leaves this
	 * mode.
	 */
	private boolean isEdit;

	private Light light;
	private Handler timeHandler;

	private ContinueLightDialog continueLightDialog;
	/**
	 * Prevents a second dialog from being built while one is active. Only the dialog's dismiss
	 * callback resets it.
	 */
	private boolean isContinueLighting;

	/**
	 * Countdown parts, filled from MyTimeUtils.getMyLightTime and decremented once a second by
	 * countTime. The second is counted but never displayed.
	 */
	private int day = 0;
	private int hour = 0;
	private int minute = 0;
	private int second = 0;

	/**
	 * Once this is true, the next tick shows the unlit icon and stops rescheduling.
	 */
	private boolean isStop;

	/**
	 * The lamp list given to the renewal dialog, whose choose flags setChooseLight rewrites.
	 */
	private ArrayList<Light> lightAll;

	@Override
	public void onAttach(Activity activity) {
		context = (MyLightActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.light_up_part, null);
		initView(view);
		initLayoutParams();

		if (light != null) {
			tv_light_id.setText(light.getLampCode());
			tv_light_create_date.setText(light.getCreateDate());
			// Prefixed with two full-width spaces as an indent, which the edit handler strips
			// before comparing.
			wish_content.setText("　　" + light.getWishContent());
		}

		// Rebuilt on each view creation. If the activity returns null, it stays empty but still
		// enables the renew button.
		lightAll = new ArrayList<Light>();
		ArrayList<Light> lights = context.getLightAl();
		if (lights != null) {
			for (int i = 0; i < lights.size(); i++) {
				Light item = lights.get(i);
				lightAll.add(item.copy());
			}
			// Marks the displayed lamp as the chosen one among the copies.
			setChooseLight();
			tv_total_light_num.setText(lights.size() + "");

		}

		initSurfaceData();

		return view;
	}

	private void initView(View view) {
		rl_light_up = (RelativeLayout) view.findViewById(R.id.rl_light_up);
		tv_light_id = (TextView) view.findViewById(R.id.tv_light_id);
		tv_light_create_date = (TextView) view
				.findViewById(R.id.tv_light_create_date);
		fl_help_light = (FrameLayout) view.findViewById(R.id.fl_help_light);

		iv_light_state = (ImageView) view.findViewById(R.id.iv_light_state);
		ll_light_result_time = (LinearLayout) view
				.findViewById(R.id.ll_light_result_time);

		tv_light_day = (TextView) view.findViewById(R.id.tv_light_time_day);
		tv_light_hour = (TextView) view.findViewById(R.id.tv_light_time_hour);
		tv_light_minute = (TextView) view.findViewById(R.id.tv_light_time_minute);

		ll_light_choose = (LinearLayout) view.findViewById(R.id.ll_light_choose);
		et_wish_content = (EditText) view
				.findViewById(R.id.et_wish_content_light);
		wish_content = (EditText) view
				.findViewById(R.id.et_edit_wish_content_light);
		bt_light_up = (Button) view.findViewById(R.id.bt_light_up);

		rl_edit_wish_content = (RelativeLayout) view
				.findViewById(R.id.rl_edit_wish_content);

		LinearLayout ll_edit = (LinearLayout) view
				.findViewById(R.id.ll_edit_wish_content_light);
		iv_edit = (ImageView) view.findViewById(R.id.iv_edit_wish_content_light);
		tv_edit = (TextView) view.findViewById(R.id.tv_edit_wish_content_light);

		LinearLayout ll_total_light_num = (LinearLayout) view
				.findViewById(R.id.ll_total_light_num);
		tv_total_light_num = (TextView) view
				.findViewById(R.id.tv_total_light_num);

		bt_light_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (lightAll != null) {

					if (!isContinueLighting) {
						isContinueLighting = true;
						continueLightDialog = new ContinueLightDialog(context);
						continueLightDialog.setData(lightAll);
						continueLightDialog.setCancelAble(false);

						continueLightDialog
								.setOnCallBack(new ContinueLightDialog.OnCallBack() {

									@Override
									public void onSure(int totalLighting,
											int month, String lampCodes) {
										// Renewal always sends an empty wish. The dialog supplies
										// the lamp count, the months and the lamp codes.
										String wishContent = "";
										GotoUtils
												.gotoSureLightOrderActivity(
														context,
														2,
														totalLighting,
														lampCodes,
														wishContent,
														month);

									}

									@Override
									public void onCancel() {

										// Cancelling re-marks the displayed lamp as the only
										// chosen entry in lightAll.
										setChooseLight();
									}

								});

						continueLightDialog
								.setOnDismissListener(new OnMyDismissListener() {

									@Override
									public void onDismiss() {
										isContinueLighting = false;
									}
								});

					}

				}

			}
		});

		ll_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isEdit) {
					// replace strips every double full-width space, including the leading indent
					// and any inside the text.
					String newWishContent = ToastUtils.getText(wish_content)
							.replace("　　", "");

					// Unchanged text leaves edit mode locally with no network call. Changed text
					// leaves it only after the server reports success.
					if (newWishContent.equals(light.getWishContent())) {
						CommomUtils.hideKeyboard(wish_content);
						iv_edit.setVisibility(View.VISIBLE);
						tv_edit.setText("编辑");
						isEdit = false;
						wish_content.setFocusable(isEdit);
						wish_content.setFocusableInTouchMode(isEdit);
					} else {
						updateWishContent(newWishContent);
					}

				} else {
					iv_edit.setVisibility(View.INVISIBLE);
					tv_edit.setText("完成");
					isEdit = true;
					wish_content.setFocusable(isEdit);
					wish_content.setFocusableInTouchMode(isEdit);
				}

			}
		});

		// Fixes which sections of the shared layout this screen shows and hides, and sets the
		// button's drawable.
		tv_light_create_date.setVisibility(View.VISIBLE);
		ll_light_result_time.setVisibility(View.VISIBLE);
		rl_edit_wish_content.setVisibility(View.VISIBLE);
		ll_total_light_num.setVisibility(View.VISIBLE);

		fl_help_light.setVisibility(View.GONE);
		ll_light_choose.setVisibility(View.GONE);
		et_wish_content.setVisibility(View.GONE);
		bt_light_up.setBackgroundResource(R.drawable.continue_light_up_selector);

	}

	private void initLayoutParams() {

		int screenHeight = ScreenUtil.getScreenHeightPix(context);
		// 48% of the screen height: a 1920 px screen gives 921.6, truncated to 921 px.
		int lightUpHeight = (int) (screenHeight * 0.48F);
		LinearLayout.LayoutParams lightUpLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, lightUpHeight);
		rl_light_up.setLayoutParams(lightUpLp);

	}

	private void initSurfaceData() {
		if (light != null) {

			long timeLength = light.getTimeLength();

			// A positive remaining time shows the lit background and animation. Zero or less shows
			// the unlit visuals with no countdown.
			if (timeLength > 0) {
				rl_light_up.setBackgroundResource(R.drawable.has_light_bg);
				iv_light_state
						.setBackgroundResource(R.drawable.animal_light_anima);

				AnimationDrawable animation = (AnimationDrawable) iv_light_state
						.getBackground();
				animation.setOneShot(false);// 设置是否只播放一次，false为一直循环播放
				animation.start();

				int[] myLightTime = MyTimeUtils.getMyLightTime(timeLength);
				// If no time parts come back, no countdown starts, but the animation keeps
				// running.
				if (myLightTime != null) {

					day = myLightTime[0];
					hour = myLightTime[1];
					minute = myLightTime[2];
					second = myLightTime[3];
					setText();

					// When called again through reSetLight, this drops the old handler's pending
					// ticks so two loops don't both decrement the same fields.
					if (timeHandler != null) {
						timeHandler.removeCallbacksAndMessages(null);
						timeHandler = null;
						isStop = true;
					}

					timeHandler = new Handler();
					isStop = false;
					startTimeThread();
				}

			} else {

				rl_light_up.setBackgroundResource(R.drawable.no_light_bg);
				iv_light_state
						.setBackgroundResource(R.drawable.no_bright_light_icon);
			}

		}
	}

	/**
	 * The first tick fires one second after start, and each tick reschedules itself while isStop
	 * is false.
	 */
	private void startTimeThread() {

		if (timeHandler != null) {

			timeHandler.postDelayed(new Runnable() {

				@Override
				public void run() {

					// Stopping takes two ticks: the tick that reaches zero sets isStop and still
					// reposts, and the next one swaps the animated drawable for the unlit icon.
					if (isStop) {
						iv_light_state
								.setBackgroundResource(R.drawable.no_bright_light_icon);
					} else {
						countTime();
						timeHandler.postDelayed(this, 1000);
					}

				}
			}, 1000);
		}
	}

	/**
	 * Borrowing works like a clock. For example, 1 day 00:00:00 becomes second −1, then minute −1,
	 * then hour −1, then day 0, giving 0 days 23:59:59. From all zeros, day would go to −1, so
	 * everything is clamped to zero and isStop is set.
	 */
	private void countTime() {

		second--;
		if (second < 0) {
			minute--;
			if (minute < 0) {
				hour--;

				if (hour < 0) {
					day--;

					if (day < 0) {
						day = 0;
						hour = 0;
						minute = 0;
						second = 0;
						isStop = true;
					} else {
						hour = 23;
						minute = 59;
						second = 59;
					}
				} else {
					minute = 59;
					second = 59;
				}
			} else {
				second = 59;
			}
		}
		setText();
	}

	private void setText() {
		tv_light_day.setText(day + "");
		// Hour and minute are padded to two digits (7 becomes "07"). The day is shown unpadded.
		if (hour < 10) {
			tv_light_hour.setText("0" + hour);
		} else {
			tv_light_hour.setText(hour + "");
		}

		if (minute < 10) {
			tv_light_minute.setText("0" + minute);
		} else {
			tv_light_minute.setText(minute + "");
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// onCreateView never reads this back from savedInstanceState.
		outState.putSerializable("light", light);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears pending ticks so none run and touch views after destruction.
		if (timeHandler != null) {
			timeHandler.removeCallbacksAndMessages(null);
			timeHandler = null;
		}
	}

	public void initLight(Light light) {
		this.light = light;
	}

	/**
	 * Rebuilds the lamp visuals and the countdown from the current lamp's time length, restarting
	 * the tick loop.
	 */
	public void reSetLight(int second) {
		initSurfaceData();
	}

	private void updateWishContent(final String newWishContent) {

		// Does nothing when there is no lamp or the host activity is finishing.
		if (light != null && !getActivity().isFinishing()) {

			if (ConnUtils.isHasNet(context)) {
				final CustomProgressDialog progressDialog = new CustomProgressDialog(
						context);
				progressDialog.show();
				String userLampID = light.getUserLampID();
				LightConn.ptxUptLampWishContent(context, userLampID,
						newWishContent, new GetResultListener() {

							@Override
							public void onSuccess(int code) {

								// Only on success is the local lamp updated and edit mode left.
								// Otherwise the field stays editable.
								light.setWishContent(newWishContent);
								CommomUtils.hideKeyboard(wish_content);
								iv_edit.setVisibility(View.VISIBLE);
								tv_edit.setText("编辑");
								isEdit = false;
								wish_content.setFocusable(isEdit);
								wish_content.setFocusableInTouchMode(isEdit);

							}

							@Override
							public void onGetResult(JSONObject jsonObject) {
								// The progress dialog closes only here, so it depends on LightConn
								// invoking onGetResult.
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}

							@Override
							public void onFails(int code) {

							}

						});

			} else {
				ToastUtils.showShotNoInet(context);
			}

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// The updated lamp list returned under "lightAl" replaces the dialog's data, not
			// lightAll.
			case ContinueLightDialog.CHOOSE_MORE_LIGHT:
				ArrayList<Light> lights = (ArrayList<Light>) data
						.getSerializableExtra("lightAl");
				if (lights != null && continueLightDialog != null) {
					continueLightDialog.setData(lights);
				}
				break;
			// Request code 2 restores the selection to the displayed lamp.
			case 2:
				setChooseLight();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Chooses only the entries whose lamp code equals the displayed lamp's code and clears the
	 * rest. Null entries are skipped, and nothing changes when light is null.
	 */
	private void setChooseLight() {
		if (light != null) {

			for (int i = 0; i < lightAll.size(); i++) {
				Light item = lightAll.get(i);
				if (item != null) {
					String lampCode = item.getLampCode();
					if (lampCode.equals(light.getLampCode())) {
						item.setChoose(true);
					} else {
						item.setChoose(false);
					}
				}
			}
		}
	}

}
