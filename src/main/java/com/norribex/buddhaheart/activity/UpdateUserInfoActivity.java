/*
 * Edits the signed-in user's profile: it loads the current values from two server calls, lets the
 * user change them through text fields, pickers, location lookup and an avatar upload, and sends
 * all fields back in one save request. onCreate runs initBaseData and then initView; for a
 * non-visitor, initView starts getUserDetail and getPutiHeartInfo, whose callbacks copy each
 * response into the shared user object and post initFirstPartData or initSecondPartData to fill
 * the views. Picker handlers, the location listener and the upload callback write into fields such
 * as currentSex, currentAnimal, headImageUrl and newGPSUptFlag. onSave compares those fields and
 * the view texts with user to set the isUptPtxInfo and isUptPubInfo flags; visitors only see their
 * nickname and get a registration dialog on save.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.gghl.view.wheelview.WheelMain;
import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.connection.LocationConn;
import com.norribex.buddhaheart.interfaces.BaseResultListener;
import com.norribex.buddhaheart.interfaces.MyLocationListener;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.BitmapUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.ConnectionSend.OnjsonListener;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.DialogUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.ImageTools;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.buddhaheart.utils.VerifyUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.ActionSheetDialog.OnSheetItemClickListener;
import com.norribex.buddhaheart.view.ActionSheetDialog.SheetItemColor;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.buddhaheart.widget.TimeAlertDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.utils.LocationUtils;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.UploadUtils;
import com.norribex.ptx.utils.UploadUtils.UploadFileListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改用户资料
 */
public class UpdateUserInfoActivity extends BaseActivity {
	private Context context; // 环境
	private CircleImageView iv_update_photo;
	private ImageView iv_person_background;
	private TextView tv_update_photo, tv_update_background;
	private TextView tv_user_name_has_identify;
	private TextView tv_phone_num_has_bind, tv_email_has_bind;
	private TextView tv_sex, tv_birthday, tv_twelve_animals, tv_email,
			tv_phone_num;
	private EditText et_nick_name, et_reall_name;
	private EditText et_self_sign;
	private String birthday;
	private File photoFile;
	/**
	 * File name passed to DialogUtils.createChooseImage and joined to Constans.MAIN_PATH in
	 * onActivityResult case 2, so both places must use the same name to find the camera photo.
	 */
	private String photoSaveName = "photo.jpg";
	private String imagePath;

	/**
	 * Read once in initBaseData; it decides whether profile data is loaded in initView and whether
	 * onSave sends anything.
	 */
	private boolean isVisitorLogin; // true:游客登录 false:正式登录
	/**
	 * Created only for non-visitors, the same case in which getPutiHeartInfo runs and dismisses
	 * it; onSave replaces it with a new dialog for the save request.
	 */
	private LoadProgressDialog loadDialog;

	private DisplayImageOptions imageOption; // 背景图设置
	private DisplayImageOptions headOptions; // 头像图设置
	private ImageLoader imageLoader; // Universal加载图片

	private LocationClient locationClient; // 定位客户端
	private MyLocationListener locationListener; // 百度接口回调
	private TextView tv_now_address;
	/**
	 * 3 is the value popSelectSex stores for the third choice, so a user whose sex is never loaded
	 * or chosen is sent as 3; getPutiHeartInfo overwrites it with the server value.
	 */
	private int currentSex = 3;
	/**
	 * 0 means no zodiac sign: initSecondPartData shows an empty text for 0, and values 1 to 12
	 * index Constans.CHINESE_ANIMALS at value minus one.
	 */
	private int currentAnimal = 0;
	/**
	 * Created on the thread that builds the Activity, the main thread on Android, so runnables
	 * posted to it from network or location callbacks touch views on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Sent as nowCity on save; stays "0" unless getPutiHeartInfo has filled it from the server's
	 * nowCity field.
	 */
	private String nowCityID = "0"; // 当前所在城市id

	/**
	 * Starts as the stored head image and is replaced by the URL from a successful upload, so a
	 * new avatar is only saved when onSave sends it as headImg.
	 */
	private String headImageUrl = ""; // 当前头像

	/**
	 * Sixth character of the server's ctrlParameter, copied in getPutiHeartInfo; onSave sends it
	 * unchanged unless a location change happened.
	 */
	private String oldGPSUptFlag = "N"; // 旧的GPS标识
	private String newGPSUptFlag = "N"; // 新的GPS标识
	/**
	 * Set by the secret-address button and by every successful location result; onSave only
	 * considers newGPSUptFlag when this is true.
	 */
	private boolean isGPSUpt = false; // GPS是否已更新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_user_info);
		// initBaseData must run first: initView reads isVisitorLogin and, for members, relies on
		// loadDialog existing before getPutiHeartInfo starts.
		initBaseData();
		initView();
	}

	private void initBaseData() {
		context = this;

		isVisitorLogin = MyUtils.isVisitorLogin(this);

		// Makes sure the image cache folder under external storage exists; mkdirs also creates
		// missing parent folders.
		File uploadFile = new File(Environment.getExternalStorageDirectory(),
				"/Putiheart/imageCache/");
		if (!uploadFile.exists()) {
			uploadFile.mkdirs();
		}

		imageLoader = ImageLoader.getInstance();
		imageOption = Constans.IMAGE_OPTION; // 背景图设置
		headOptions = Constans.HEAD_IMAGE_OPTION; // 头像图设置

		// Visitors never load the profile through getPutiHeartInfo, so they need no progress
		// dialog here.
		if (!isVisitorLogin) {
			loadDialog = new LoadProgressDialog(context);
		}
	}

	private void initView() {
		iv_update_photo = (CircleImageView) findViewById(R.id.iv_update_photo);
		iv_update_photo.setBorderWidth(3.0f);
		iv_person_background = (ImageView) findViewById(R.id.iv_person_background);

		// 修改头像按钮
		tv_update_photo = (TextView) findViewById(R.id.tv_update_photo_comptele);
		tv_update_background = (TextView) findViewById(R.id.tv_update_background_comptele);
		// 用户名是否认证
		tv_user_name_has_identify = (TextView) findViewById(R.id.tv_user_name_has_identify);
		// 电话是否绑定
		tv_phone_num_has_bind = (TextView) findViewById(R.id.tv_user_phone_num_has_bind);
		// 邮箱是否绑定
		tv_email_has_bind = (TextView) findViewById(R.id.tv_user_email_has_bind);

		tv_sex = (TextView) findViewById(R.id.tv_sex_user_info);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday_user_info);
		tv_twelve_animals = (TextView) findViewById(R.id.tv_twelve_animals_user_info);
		tv_email = (TextView) findViewById(R.id.tv_email_user_info); // 邮箱
		tv_phone_num = (TextView) findViewById(R.id.tv_phone_num_user_info); // 手机号
		et_nick_name = (EditText) findViewById(R.id.et_nick_name_user_info); // 昵称
		et_reall_name = (EditText) findViewById(R.id.et_reall_name_user_info);
		et_self_sign = (EditText) findViewById(R.id.et_self_sign_user_info);

		tv_email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		tv_update_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popChangePhoto();
			}
		});

		tv_update_background.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current background URL to the cover screen; its result comes back
				// under request code 10003, where onActivityResult only shows the returned image.
				Intent intent = new Intent(context,
						PersonalityCoverActivity.class);
				intent.putExtra("backgroundImageUrl",
						user.getBackgroundImageUrl());
				startActivityForResult(intent, 10003);
			}
		});

		// headImageUrl starts from the stored avatar so that onSave sees no avatar change until an
		// upload or a server reload replaces it.
		if (user != null) {
			String headImg = user.getHeadImg();
			if (!StringUtils.isNull(headImg)) {
				headImageUrl = headImg;
			}
		}

		if (user != null) {
			// Visitors get only the nickname from the local user object; members fetch both the
			// core record and the profile record, each filling its own half of the screen.
			if (isVisitorLogin) // 游客只显示昵称
			{
				et_nick_name.setText(user.getNickName());
			} else { // 正式会员获取usrGetUserCoreInfo.do和ptxGetUserInfo.do两部分数据
				getUserDetail();
				getPutiHeartInfo();
			}
		}

		// 昵称只允许字母、数字、下划线和中划线
		et_nick_name.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				// Checks each inserted character; Character.isLetterOrDigit uses Unicode
				// categories, so Chinese characters pass as letters along with ASCII ones.
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i))
							&& !Character.toString(source.charAt(i)).equals("_")
							&& !Character.toString(source.charAt(i)).equals("-")) {
						// Returning an empty string drops the whole inserted chunk, not only the
						// bad character: pasting "ab c" inserts nothing because of the space.
						return "";

					}
				}
				// Null tells Android to keep the input as typed; LengthFilter(20) then caps the
				// field at 20 characters.
				return null;

			}
		}, new LengthFilter(20) });// 最大输入长度为20


		// 真实姓名只允许字母、数字、下划线和中划线
		et_reall_name.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				// Same rule as the nickname filter: any character other than a letter, digit, "_"
				// or "-" rejects the whole insertion, and the text is capped at 20 characters.
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i))
							&& !Character.toString(source.charAt(i)).equals("_")
							&& !Character.toString(source.charAt(i)).equals("-")) {
						return "";

					}
				}
				return null;

			}
		}, new LengthFilter(20) });// 最大输入长度为20

		// 地址
		ImageView iv_keep_secret = (ImageView) findViewById(R.id.iv_keep_secret);
		ImageView iv_location = (ImageView) findViewById(R.id.iv_location_user_info);
		tv_now_address = (TextView) findViewById(R.id.tv_now_address);

		// 地址保密
		iv_keep_secret.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing secret address marks the GPS flag as changed in the same way as a
				// successful location, so onSave can send "Y" even without coordinates.
				tv_now_address.setText("保密");
				newGPSUptFlag = "Y"; // 更新GPS标识
				isGPSUpt = true;
			}
		});

		// 地理定位
		iv_location.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The client is stopped again at the end of each location callback, so each tap
				// starts one new request.
				if (locationClient != null) {
					locationClient.start();
					ToastUtils.showShot(context, "开始定位");
				}
			}
		});

		// The listener below is registered on this client at the end of initView, and onDestroy
		// stops and unregisters it.
		locationClient = LocationUtils.getLocationClient(context); // 初始化定位LocationClient
		locationListener = new MyLocationListener() { // 接入自定义接口

			@Override
			public void getLocation(BDLocation location, final String addrStr) {
				// GPS and network fixes count as success only if they carry an address string; all
				// other result types fall through to the error messages and, in the last branch,
				// to an IP-based lookup.
				int locType = location.getLocType();
				if (locType == BDLocation.TypeGpsLocation
						|| locType == BDLocation.TypeNetWorkLocation) { // 61：GPS定位成功，161：网络定位成功
					if (addrStr != null) {
						// The address and GPS flags are set inside a runnable posted to the view,
						// so the update happens on the thread that draws tv_now_address.
						tv_now_address.post(new Runnable() {

							@Override
							public void run() {
								ToastUtils.showShot(context, "定位成功！");
								tv_now_address.setText(addrStr);
								newGPSUptFlag = "Y"; // 更新GPS标识
								isGPSUpt = true;
							}
						});
					} else {
						if (handler != null) {
							ToastUtils.handle(context, handler, "定位失败，稍候点击重新定位！");
						}
					}
				} else if (locType == BDLocation.TypeCriteriaException) { // [回调码]62
					ToastUtils
							.handle(context, handler,
									"定位失败，请检查运营商网络或者WiFi网络是否正常开启，开启网络后尝试重新请求定位！");
				} else if (locType == BDLocation.TypeNetWorkException) { // [回调码]63
					ToastUtils.handle(context, handler,
							"网络异常，请确认当前手机网络是否通畅，尝试重新请求定位！");
				} else {
					// Server errors get their own message before the IP fallback; every other
					// unmatched result type goes straight to the fallback without a message.
					if (locType == BDLocation.TypeServerError) {
						// [回调码]167:服务端定位失败
						ToastUtils
								.handle(context, handler,
										"定位失败，请您检查是否禁用获取位置信息权限，启用获取位置信息权限后重新请求定位！");
					}

					// 定位失败，使用ip地址定位
					LocationConn.getPositionByIP(context,
							new BaseResultListener() {

								@Override
								public void onSuccess(Object result) {
									String address = (String) result;
									System.out.println("address=" + address);
									ToastUtils.showShot(context, "定位成功！");
									tv_now_address.setText(address);
									newGPSUptFlag = "Y"; // 更新GPS标识
									isGPSUpt = true;
								}

								@Override
								public void onFails(int result) {
									ToastUtils.showShot(context,
											"定位失败，请稍后重试！");
								}
							});
				}

				// Stops the client after every callback, whatever the result, so one tap on the
				// location icon yields one result.
				if (locationClient != null) {
					locationClient.stop();
				}
			}
		};
		locationClient.registerLocationListener(locationListener);
	}

	/**
	 * 第一部分数据
	 */
	private void initFirstPartData() {
		// 用户名，用户名已认证还是未认证
		if (!Utils.isNullString(user.getUserName())) {
			et_reall_name.setText(user.getUserName());
			// A verified real name makes the field read-only by turning off focus, click and touch
			// focus, so the name cannot be edited and onSave sees no change to it.
			if (user.isIndentifyName()) {
				tv_user_name_has_identify.setText("已认证");
				et_reall_name.setFocusable(false);
				et_reall_name.setClickable(false);
				et_reall_name.setFocusableInTouchMode(false);
			} else {
				tv_user_name_has_identify.setText("");
			}
		} else {
			tv_user_name_has_identify.setText("");
		}

		// 电话号码，电话号码已绑定、未绑定
		if (Utils.isNullString(user.getMobileTel())) {
			tv_phone_num_has_bind.setText("");
		} else {
			tv_phone_num.setText(user.getMobileTel());
			tv_phone_num_has_bind.setText("已绑定");
		}

		// 邮箱，邮箱已绑定、未绑定
		if (Utils.isNullString(user.getEmail())) {
			tv_email_has_bind.setText("");
		} else {
			tv_email.setText(user.getEmail());
			tv_email_has_bind.setText("已绑定");
		}
	}

	/**
	 * 第二部分数据
	 */
	private void initSecondPartData() {
		et_nick_name.setText(user.getNickName());
		tv_birthday.setText(user.getBirthday());
		// Example: natureAnimal 5 shows Constans.CHINESE_ANIMALS[4]; 0 leaves the text empty.
		int natureAnimal = user.getNatureAnimal();
		currentAnimal = natureAnimal;
		if (natureAnimal == 0) {
			tv_twelve_animals.setText("");
		} else {
			tv_twelve_animals.setText(Constans.CHINESE_ANIMALS[natureAnimal - 1]);
		}
		tv_sex.setText(Utils.numToSex(user.getSex()));
		et_self_sign.setText(user.getSignatrue());
		tv_now_address.setText(user.getAddress());

		// Sets the avatar border colour level from the user's grade before the image loads.
		iv_update_photo.setLevel(user.getGrade()); // 根据等级设置头像颜色
		// 头像
		if (Utils.isNullString(user.getHeadImg())) {
			iv_update_photo.setImageResource(R.drawable.default_user_head_photo);
		} else {
			// Loads headImageUrl rather than user.getHeadImg(); getPutiHeartInfo sets both to the
			// same server value just before this runs.
			imageLoader.displayImage(headImageUrl, iv_update_photo, headOptions);
		}

		// 背景图
		String backgroundImageUrl = user.getBackgroundImageUrl();
		if (Utils.isNullString(backgroundImageUrl)) {
			iv_person_background.setImageResource(R.drawable.dragleft_defalut_bg);
		} else {
			imageLoader.displayImage(backgroundImageUrl, iv_person_background,
					imageOption);
		}
	}

	/**
	 * 获取用户个人会员的数据
	 */
	private void getUserDetail() {
		// Requests the core member record with norribexID only; the callback fills phone, email,
		// real name and the name verification flag.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		String json = JsonUtils.getJson(map);

		String methodName = "usrGetUserCoreInfo.do"; // 获取会员核心信息
		String targetUrl = JsonUtils.getMemberUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		// The request is started before the listener is attached, so the listener must be set
		// without any delay in between on this thread.
		ToastUtils.startThread(context, conn);
		conn.setOnjsonListener(new OnjsonListener() {

			@Override
			public void onReturnJson(JSONObject jsonObject) {
				if (jsonObject != null)
					try {
						int result = jsonObject.getInt("result");
						if (result == 0) {
							String mobile = "";
							if (jsonObject.has("mobile")) {
								mobile = jsonObject.getString("mobile"); // 手机号码（绑定）
							}
							// Email, realName and isAuth are read with getString, so a response
							// without one of them throws and the catch only logs it.
							String Email = jsonObject.getString("Email"); // 邮箱（绑定）
							String realName = jsonObject.getString("realName"); // 真实姓名（绑定）
							// Example: isAuth "NNNY" marks the real name as verified because its
							// fourth character is 'Y'.
							String isAuth = jsonObject.getString("isAuth"); // 认证标识，第4位为实名认证

							// An empty mobile or Email string means not bound; mobile also stays
							// empty when the field is missing.
							boolean isBindPhone = ("".equals(mobile) ? false
									: true);
							boolean isBindEmail = ("".equals(Email) ? false
									: true);
							boolean isIndentifyName = false;

							// Any fourth character other than 'Y' leaves isIndentifyName false.
							if ('Y' == isAuth.charAt(3)) { // confirm real name
								isIndentifyName = true;
							} else if ('N' == isAuth.charAt(3)) {
								isIndentifyName = false;
							}

							user.setMobileTel(mobile);
							user.setEmail(Email);
							user.setUserName(realName);
							user.setBindPhone(isBindPhone);
							user.setBindEmail(isBindEmail);
							user.setIndentifyName(isIndentifyName);

							// The data is stored on user first, then the view update is posted to
							// the main-thread handler; the shared user is then handed back to
							// UserManager.
							handler.post(new Runnable() {
								@Override
								public void run() {
									initFirstPartData();
								}
							});
							// 更新信息
							UserManager.getUserManager().setUser(user);
						}
					} catch (Exception e) {
						System.out.println("个人会员详情出错：" + e.getMessage());
					}
			}
		});
	}

	/**
	 * 获取在菩提心系统的数据
	 */
	private void getPutiHeartInfo() {
		// Requests the profile record with norribexID and secretKey; this request shows loadDialog
		// while it runs.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("secretKey", user.getSecretKey());
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetUserInfo.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend connection = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, connection, loadDialog);
		connection.setOnjsonListener(new OnjsonListener() {

			@Override
			public void onReturnJson(JSONObject jsonObject) {
				loadDialog.dismiss();
				if (jsonObject != null)
					try {
						int result = jsonObject.getInt("result");
						if (result == 0) {
							String nickName = jsonObject.getString("nickName");
							int sex = jsonObject.getInt("sex");
							String signature = jsonObject
									.getString("signature");
							String birthdayType = jsonObject
									.getString("birthdayType");
							String birthday = jsonObject.getString("birthday");
							String constellation = jsonObject
									.getString("constellation");
							String animalSign = jsonObject
									.getString("animalSign");
							String nowCity = jsonObject.getString("nowCity");
							String nowAddr = jsonObject.getString("nowAddr");
							String isVIP = jsonObject.getString("isVIP");
							String headImg = jsonObject.getString("headImg");
							String backgroundImg = jsonObject
									.getString("backgroundImg");
							String createDate = jsonObject
									.getString("createDate");
							String ctrlParameter = jsonObject
									.getString("ctrlParameter");
							// Example: ctrlParameter "NNNNNY" gives oldGPSUptFlag "Y"; shorter
							// strings keep the default "N".
							if (ctrlParameter != null
									&& ctrlParameter.length() >= 6) {
								oldGPSUptFlag = ctrlParameter.substring(5, 6);
							}

							user.setNickName(nickName);
							user.setSex(sex);
							// The loaded values are also copied into currentSex, headImageUrl,
							// birthday and nowCityID, which the pickers and onSave use as the
							// starting state.
							currentSex = sex;
							headImageUrl = headImg;
							user.setSignatrue(signature);
							user.setBirthdayType(birthdayType);
							user.setBirthday(birthday);
							UpdateUserInfoActivity.this.birthday = birthday;
							// Constellation and animal sign arrive as strings and are converted to
							// numbers by AnalysisUtils.dealStringToInt before storing.
							user.setConstellation(AnalysisUtils
									.dealStringToInt(constellation));
							user.setNatureAnimal(AnalysisUtils
									.dealStringToInt(animalSign));
							user.setNowCity(nowCity);
							nowCityID = nowCity; // 记录所在城市id
							user.setVip(isVIP);
							user.setAddress(nowAddr);
							user.setHeadImg(headImg);
							user.setBackgroundImageUrl(backgroundImg);
							user.setCreateDate(createDate);
							// initSecondPartData reads only from user, so all setters must run
							// before this runnable is posted.
							handler.post(new Runnable() {
								@Override
								public void run() {
									initSecondPartData();
								}
							});
							// 更新信息
							UserManager.getUserManager().setUser(user);
						}
					} catch (Exception e) {
						System.out.println("获取在菩提心系统里面的数据：" + e.getMessage());
					}
			}
		});
	}

	public void onBack(View v) {
		finish();
	}

	public void onTakePhoto(View v) {
		popChangePhoto();
	}

	/**
	 * 弹出拍照或者从相册选择
	 */
	private void popChangePhoto() {
		// Shows the camera or gallery choice; the result comes back in onActivityResult under
		// request code 1 or 2.
		DialogUtils.createChooseImage(this, photoSaveName);
	}

	public void onItemsClick(View v) {
		switch (v.getId()) {
		case R.id.ll_choose_sex_user_info:
			popSelectSex();
			break;

		case R.id.ll_choose_birthday_user_info:
			modifyBirthday();
			break;

		case R.id.ll_choose_twelve_animals_user_info:
			popAnimal();
			break;

		default:
			break;
		}
	}

	/**
	 * 修改生辰
	 */
	@SuppressLint("InflateParams")
	private void modifyBirthday() {
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		// The year range is written into WheelMain's static fields before the picker is built, so
		// the wheels span 1910 to the current calendar year; birthday supplies the starting value.
		WheelMain.END_YEAR = Calendar.getInstance().get(Calendar.YEAR); // 设置结束年份
		WheelMain.START_YEAR = 1910; // 设置开始年份
		final WheelMain wheelMain = TimeAlertDialog.initView(this,
				timepickerview, birthday);
		new TimeAlertDialog(this).builder(0.85f).setTitle("选择生辰")
				.setView(timepickerview)
				.setPositiveButton("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the text view changes here; onSave later compares this text with
						// user.getBirthday() to decide whether the profile must be sent.
						tv_birthday.setText(wheelMain.getTime());
					}
				}).setNegativeButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	/**
	 * 底部弹出选择性别对话框
	 */
	private void popSelectSex() {
		new ActionSheetDialog(context)
				.builder()
				.setCancelable(false)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("男", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								tv_sex.setText("男");
								currentSex = 1;
							}
						})
				.addSheetItem("女", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								tv_sex.setText("女");
								currentSex = 2;
							}
						})
				.addSheetItem("保密", SheetItemColor.Blue,
						new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								tv_sex.setText("保密");
								currentSex = 3;
							}
						}).show();
	}

	/**
	 * 选择属相
	 */
	private void popAnimal() {
		new ActionSheetDialog(context)
				.builder()
				.setCancelable(false)
				.setCanceledOnTouchOutside(true)
				.addSheetItem(Constans.CHINESE_ANIMALS, SheetItemColor.Blue,
						new OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								// which is 1-based here: the first sign gives which 1 and index 0,
								// and currentAnimal stores the 1-based value that onSave sends as
								// animalSign.
								String animal = Constans.CHINESE_ANIMALS[which - 1]; // 获取生肖
								tv_twelve_animals.setText(animal);
								currentAnimal = which;
							}
						}).show();
	}

	/**
	 * 保存修改信息
	 * 
	 * @param v
	 */
	public void onSave(View v) {
		// Visitors cannot save; only a registration dialog is created.
		if (isVisitorLogin) {
			new VisitorRegistorDialog(this);
		} else {
			// The public-member flag follows the real name only, and the profile flag follows
			// every other field; the request is sent if either is "Y".
			String isUptPtxInfo = "N"; // 是否更新在菩提心系统的信息标识
			String isUptPubInfo = "N"; // 是否更新公共会员信息标识
			String reallName = ToastUtils.getText(et_reall_name); // 真实姓名
			// Validation is nested: each failure shows a toast and stops, so later fields are
			// checked only if earlier ones pass, and "12345" for a name is rejected as pure
			// digits.
			if (!StringUtils.isNull(reallName)
					&& VerifyUtils.isNumeric(reallName))
				ToastUtils.showShot(context, "真实姓名不能是纯数字");
			else if (reallName.length() > 20)
				ToastUtils.showShot(context, "真实姓名的最大长度不能超过20");
			else {
				if (!reallName.equals(user.getUserName())) {
					isUptPubInfo = "Y";
				}

				String nickName = ToastUtils.getText(et_nick_name); // 昵称
				if (!StringUtils.isNull(nickName)
						&& VerifyUtils.isNumeric(nickName))
					ToastUtils.showShot(context, "昵称不能是纯数字");
				else if (nickName.length() > 20)
					ToastUtils.showShot(context, "昵称的最大长度不能超过20");
				else {
					if (!nickName.equals(user.getNickName())) {
						isUptPtxInfo = "Y";
					}

					String selfSign = ToastUtils.getText(et_self_sign); // 签名
					// Sets the flag before the 25-character check, but a signature over 25
					// characters still stops the save with a toast.
					if (!selfSign.equals(user.getSignatrue())) {
						isUptPtxInfo = "Y";
					}
					if (selfSign.length() > 25)
						ToastUtils.showShot(context, "签名不能超过25个字");
					else {

						// Example: user.getSex() 1 and currentSex 3 after choosing secret gives
						// isUptPtxInfo "Y".
						if (currentSex != user.getSex()) { // 性别
							isUptPtxInfo = "Y";
						}

						String birthday = ToastUtils.getText(tv_birthday); // 生辰
						if (!birthday.equals(user.getBirthday())) { // 生日
							isUptPtxInfo = "Y";
						}

						String animal = ToastUtils.getText(tv_twelve_animals); // 生肖
						// The displayed sign is compared with the name Utils.getAnimal gives for
						// the stored number, so reselecting the same sign counts as no change.
						if (!animal.equals(Utils.getAnimal(user
								.getNatureAnimal()))) {
							isUptPtxInfo = "Y";
						}

						String currentAddress = ToastUtils
								.getText(tv_now_address); // 现居住地址
						if (!currentAddress.equals(user.getAddress())) {
							isUptPtxInfo = "Y";
						}

						if (headImageUrl != null
								&& !headImageUrl.equals(user.getHeadImg())) {
							isUptPtxInfo = "Y";
						}

						// Sends the old flag unless a location or secret-address action produced a
						// different one: old "N" and new "Y" sends "Y"; if old is already "Y",
						// this step alone does not mark a change.
						String GPSUptFlag = oldGPSUptFlag;
						// GPS标识
						if (isGPSUpt && !oldGPSUptFlag.equals(newGPSUptFlag)) {
							isUptPtxInfo = "Y";
							GPSUptFlag = newGPSUptFlag; // 更新GPS标识
						}

						// When neither flag is "Y", no request is sent and only a toast appears.
						if ("N".equals(isUptPtxInfo)
								&& "N".equals(isUptPubInfo)) {
							ToastUtils.showShot(context, "你并没有修改任何信息");
						} else {
							String userLoginID = MyUtils
									.getUserLoginID(context); // 登陆id
							// All profile fields are sent whatever the flags say; the two flags
							// only tell the server which records to update, with birthdayType,
							// constellation, isVIP and createDate copied from the loaded user.
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("userLoginID", userLoginID);
							map.put("secretKey", user.getSecretKey());
							// 更新基础信息
							map.put("norribexID", user.getNorribexID());
							map.put("isUptPtxInfo", isUptPtxInfo);
							map.put("nickName", nickName); // 昵称
							map.put("sex", "" + currentSex); // 性别
							map.put("signature", selfSign); // 签名
							map.put("birthdayType", user.getBirthdayType());
							map.put("birthday", birthday); // 生辰
							map.put("constellation",
									Utils.getNumToString(user
											.getConstellation())); // 星座
							// Sends the 1-based sign number from currentAnimal after
							// Utils.getNumToString conversion.
							map.put("animalSign",
									Utils.getNumToString(currentAnimal)); // 生肖
							map.put("nowCity", nowCityID); // 现居城市
							map.put("headImg", headImageUrl); // 头像
							map.put("nowAddr", currentAddress); // 现居详细地址
							map.put("isVIP", user.isVip());
							map.put("createDate", user.getCreateDate());
							// 更新实名认证
							map.put("isUptPubInfo", isUptPubInfo);
							map.put("realName", reallName);
							// 更新GPS标识
							map.put("GPSUptFlag", GPSUptFlag); // 更新GPSUptFlag字段
							String json = JsonUtils.getJson(map);
							String methodName = "ptxUptUserInfoAndRealNameEx.do";
							String targetUrl = JsonUtils.getPtxUrl(methodName,
									json);
							ConnectionSend conn = new ConnectionSend(targetUrl);
							// A new progress dialog is made for each save, so the callback
							// dismisses this one rather than the one from loading.
							loadDialog = new LoadProgressDialog(context);
							ToastUtils.startThread(context, conn, loadDialog);
							conn.setOnjsonListener(new OnjsonListener() {

								@Override
								public void onReturnJson(JSONObject jsonObject) {
									loadDialog.dismiss();
									try {
										int result = jsonObject
												.getInt("result");
										// Result 0 shows success and closes the screen 300 ms
										// later; -1 shows a failure, -3 shows the server's desc
										// text, -9 asks the user to log in again, and other
										// results show nothing.
										if (result == 0) {
											handler.post(new Runnable() {
												@Override
												public void run() {
													ToastUtils.showShot(
															context, "修改成功");
												}
											});
											handler.postDelayed(
													new Runnable() {
														@Override
														public void run() {
															finish();
														}
													}, 300);
										} else if (result == -1) {
											handler.post(new Runnable() {
												@Override
												public void run() {

													ToastUtils.showShot(
															context, "修改失败");
												}
											});
										} else if (result == -3) {
											final String desc = jsonObject
													.getString("desc");
											handler.post(new Runnable() {
														@Override
														public void run() {
															ToastUtils
																	.showShot(
																			context,
																			desc);
														}
													});
										} else if (result == -9) {
											GotoUtils.popReLogin(context,
													handler);
										}
									} catch (Exception e) {
										// Any parsing error also ends in the failure toast, posted
										// to the main-thread handler.
										System.out.println("保存信息出错："
												+ e.getMessage());
										handler.post(new Runnable() {
											@Override
											public void run() {
												ToastUtils.showShot(
														context, "修改失败");
											}
										});
									}
								}
							});
						}
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, and super.onActivityResult is called only in that
		// case too.
		if (resultCode == Activity.RESULT_OK) { // 如果不等于-1则不往下执行
			switch (requestCode) {
			// 如果是直接从相册获取
			case 1:
				// Gallery result: the picked image's path is resolved from the URI and sent to the
				// crop step, which returns under request code 3.
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						String path = ImageTools.getPathByUri(this, uri);
						ImageTools.startPhotoZoom(this, path);
					}
					break;
				}
				// A gallery result with no data leaves the method without reaching
				// super.onActivityResult.
				return;
			// 如果是摄像头拍照
			case 2:
				// Camera result: the photo is read from the path that combines Constans.MAIN_PATH
				// with photoSaveName, then sent to the crop step.
				imagePath = Constans.MAIN_PATH + photoSaveName;
				File file = new File(imagePath);
				if (file != null) {
					ImageTools.startPhotoZoom(this, imagePath);
				}
				break;

			// 切图后获取切后的图
			case 3:
				if (data != null) { // 返回有可能是由切图功能返回，也有可能由压缩返回
					// The cropped image's path arrives in the "image_path" extra; it is shown on
					// the avatar view at once and then uploaded.
					String image_path = data.getStringExtra("image_path");
					// 上传头像
					photoFile = new File(image_path);
					if (photoFile != null) {
						Bitmap bitmap = BitmapUtils.getLoacalBitmap(image_path); // 从本地取图片转化为bitmap型图片
						iv_update_photo.setImageBitmap(bitmap); // 设置到我们自定义的ImageView上面
						uploadImage();
					}
				}
				break;
			case 10003: // 修改背景图
				// Only shows the new background; onSave sends no background field, so saving is
				// left to the cover screen.
				String backgroundImg = data.getStringExtra("backgroundImg");
				imageLoader.displayImage(backgroundImg, iv_person_background,
						imageOption);
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void uploadImage() {
		// An empty file gets only a toast and is never sent.
		if (photoFile.length() > 0) { // 文件大小不为0才能上传
			UploadUtils.uploadImage(context, photoFile, "1", true,
					new UploadFileListener() {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								int result = json.getInt("result");
								// A result of 0 stores the returned url in headImageUrl, which
								// onSave then sees as an avatar change and sends as headImg.
								if (result == 0) {
									headImageUrl = json.getString("url");
									ToastUtils.showShot(context, "头像上传成功！");
								} else {
									ToastUtils.showShot(context, "头像上传失败！");
								}
							} catch (Exception e) {
								System.out.println("上传图片出错：" + e.getMessage());
							}
						}

						@Override
						public void onProgress(int bytesWritten, int totalSize, int progress) {

						}

						@Override
						public void onFailure(int statusCode, String responseString) {

						}
					});
		} else {
			ToastUtils.showShot(context, "文件大小为0，不能上传！");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running request and removes the listener registered in initView.
		if (locationClient != null && locationListener != null) {
			// 销毁
			locationClient.stop();
			locationClient.unRegisterLocationListener(locationListener);
		}
	}
}
