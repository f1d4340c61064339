/*
 * Collects profile edits (avatar, nickname, real name, signature, sex, birthday, zodiac animal and
 * current address) and sends them to the server in one request. initView wires the views, input
 * filters and a location listener. The picker dialogs write into the text views and into
 * currentSex and currentAnimal. onActivityResult drives the pick, crop and upload chain, whose
 * worker thread fills headImageUrl and clears isUploadingHeadImage. onSave compares each field
 * with the inherited user object to set two change flags, refuses to run while an upload is in
 * progress, and moves on through gotoMainPage when the server returns zero.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.gghl.view.wheelview.WheelMain;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.LocationConn;
import com.norribex.buddhaheart.connection.PtxConn;
import com.norribex.buddhaheart.interfaces.BaseResultListener;
import com.norribex.buddhaheart.interfaces.MyLocationListener;
import com.norribex.buddhaheart.utils.BitmapUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.ConnectionUtils;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.DialogUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.ImageTools;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastTools;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.buddhaheart.utils.VerifyUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.buddhaheart.widget.TimeAlertDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.LocationUtils;
import com.norribex.ptx.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Title:完善个人信息
 * 
 */
public class ImproveUserInfoActivity extends BaseActivity {
	/**
	 * Passed to the image chooser and later joined with Constans.MAIN_PATH when the camera result
	 * (request 2) comes back, so both uses must name the same file.
	 */
	private String photoSaveName = "photo.jpg";
	/**
	 * Sent unchanged as "nowCity"; nothing in this class assigns it again.
	 */
	private String nowCityID = "0";
	/**
	 * Only seeds the birthday picker; onSave reads the birthday from tv_birthday through a local
	 * variable of the same name.
	 */
	private String birthday;
	private String mobile;
	Context context;
	/**
	 * Background callbacks use it to post toasts and navigation to the thread that created the
	 * activity; onDestroy clears its queue and nulls it.
	 */
	private Handler handler = new Handler();
	private CircleImageView iv_update_photo;
	private EditText et_nick_name, et_reall_name, et_self_sign;
	private TextView tv_sex, tv_birthday, tv_twelve_animals, tv_phone_num,
			tv_email, tv_phone_num_has_bind, tv_email_has_bind,tv_now_address;
	private File photoFile;
	
	private LoadProgressDialog loadDialog;
	private LocationClient locationClient;
	private MyLocationListener locationListener;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOption;
	private ImageView iv_person_background;

	/**
	 * currentSex holds 1, 2 or 3 as set by popSelectSex, and the default 3 matches the third
	 * option. currentAnimal stays 0 until a sheet item is picked, then holds that item's 1-based
	 * position.
	 */
	private int currentSex = 3, currentAnimal = 0;
	/**
	 * When true, onSave sends the request even if no field differs from the cached user.
	 */
	private boolean isUpdataHeadImage = false;; 
	/**
	 * Volatile because the upload thread writes it and onSave reads it on the UI thread; it stays
	 * empty until an upload returns result 0.
	 */
	private volatile String headImageUrl = "";
	/**
	 * Set just before the upload thread starts and cleared at the end of that thread; onSave
	 * refuses to save while it is true.
	 */
	private volatile boolean isUploadingHeadImage = false;
	/**
	 * Sent as "GPSUptFlag"; it becomes "Y" whenever the address text is set by the privacy icon or
	 * by a location result.
	 */
	private String GPSUptFlag = "N";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.improve_user_info);
		context = this;
		
		imageLoader=ImageLoader.getInstance();
		imageOption=Constans.IMAGE_OPTION;
		
		initView();
		ToastTools.showNewUser(context,"2000");
	}

	/**
	 * Looks up the views and hides the three badges until data justifies them. It installs the
	 * name filters and creates the location client, which starts only when the location icon is
	 * tapped.
	 */
	private void initView() {
		if (user != null)
			mobile = user.getMobileTel();

		iv_person_background=(ImageView) findViewById(R.id.iv_person_background);
		iv_update_photo = (CircleImageView) findViewById(R.id.iv_update_photo);
		iv_update_photo.setBorderWidth(3);
		TextView tv_update_photo = (TextView) findViewById(R.id.tv_update_photo_comptele);
		TextView tv_update_background = (TextView) findViewById(R.id.tv_update_background_comptele);
		TextView tv_user_name_has_identify = (TextView) findViewById(R.id.tv_user_name_has_identify);
		tv_phone_num_has_bind = (TextView) findViewById(R.id.tv_user_phone_num_has_bind);
		tv_email_has_bind = (TextView) findViewById(R.id.tv_user_email_has_bind);

		tv_user_name_has_identify.setVisibility(View.GONE);
		tv_phone_num_has_bind.setVisibility(View.GONE);
		tv_email_has_bind.setVisibility(View.GONE);

		tv_sex = (TextView) findViewById(R.id.tv_sex_user_info);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday_user_info);
		tv_twelve_animals = (TextView) findViewById(R.id.tv_twelve_animals_user_info);
		tv_phone_num = (TextView) findViewById(R.id.tv_phone_num_user_info);
		tv_email = (TextView) findViewById(R.id.tv_email_user_info);
		et_nick_name = (EditText) findViewById(R.id.et_nick_name_user_info);
		et_reall_name = (EditText) findViewById(R.id.et_reall_name_user_info);
		et_self_sign = (EditText) findViewById(R.id.et_self_sign_user_info);

		tv_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		tv_update_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popChangePhoto();
			}
		});
		
		tv_update_background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**个性封面页面*/
				Intent it=new Intent(context, PersonalityCoverActivity.class);
				// Request code 10003 is matched in onActivityResult, which shows the chosen
				// background.
				it.putExtra("backgroundImageUrl", user.getBackgroundImageUrl());
				startActivityForResult(it, 10003);
			}
		});

		// The phone badge appears only when the cached mobile number is non-empty.
		if (!Utils.isNullString(mobile)) {
			tv_phone_num.setText(mobile);
			tv_phone_num_has_bind.setVisibility(View.VISIBLE);
		}

		// If any inserted character is not a letter, digit, '_' or '-', returning "" drops the
		// whole inserted chunk; null keeps it. Pasting "ab c" inserts nothing because of the
		// space, while "ab_c" goes in whole. Character.isLetterOrDigit also accepts CJK
		// characters. LengthFilter caps the field at 20 characters.
		et_nick_name.setFilters(new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i))
							&& !Character.toString(source.charAt(i)).equals(
									"_")
							&& !Character.toString(source.charAt(i)).equals("-")) {
						return "";
					}
				}
				return null;
			}
		}, new InputFilter.LengthFilter(20) });

		// Same character rule and 20-character cap as the nickname.
		et_reall_name.setFilters(new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i))
							&& !Character.toString(source.charAt(i)).equals(
									"_")
							&& !Character.toString(source.charAt(i)).equals("-")) {
						return "";
					}
				}
				return null;
			}
		}, new InputFilter.LengthFilter(20) });
		
		/** 保密 /定位 */
		ImageView iv_keep_secret=(ImageView) findViewById(R.id.iv_keep_secret);
		ImageView iv_location=(ImageView) findViewById(R.id.iv_location_user_info);
		tv_now_address=(TextView) findViewById(R.id.tv_now_address);
		
		iv_keep_secret.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_now_address.setText("保密");
				GPSUptFlag="Y";
			}
		});
		iv_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(locationClient!=null){
					locationClient.start();
					ToastUtils.showShot(context, "开始定位");
				}
			}
		});
		
		/**初始化定位*/
		locationClient=LocationUtils.getLocationClient(context);
		
		// On a GPS or network fix with an address, the text update is posted to the view's thread.
		// A fix without an address, a criteria exception or a network exception only shows a hint.
		// Every other type, including server error after its hint, falls back to an IP lookup.
		locationListener=new MyLocationListener() {
			@Override
			public void getLocation(BDLocation location, final String addrStr) {
				int locType = location.getLocType();
				if (locType == BDLocation.TypeGpsLocation
						|| locType == BDLocation.TypeNetWorkLocation) {
					if (addrStr != null) {
						tv_now_address.post(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showShot(context, "定位成功！");
								tv_now_address.setText(addrStr);
								GPSUptFlag="Y";
							}
						});
						
					}else{
						if(handler!=null){
							ToastUtils.handle(context, handler, "定位失败，稍候点击重新定位！");
						}
					}
				}else if(locType == BDLocation.TypeCriteriaException){
					ToastUtils.handle(context, handler, "定位失败，请检查运营商网络或者WiFi网络是否正常开启，开启网络后尝试重新请求定位！");
				}else if(locType == BDLocation.TypeNetWorkException){
					ToastUtils.handle(context, handler, "网络异常，请确认当前手机网络是否通畅，尝试重新请求定位！");
				}else {
					if(locType == BDLocation.TypeServerError){
						ToastUtils.handle(context, handler, "定位失败，请您检查是否禁用获取位置信息权限，启用获取位置信息权限后重新请求定位！");
					}
					//按IP获取位置
					LocationConn.getPositionByIP(context, new BaseResultListener() {
						
						@Override
						public void onSuccess(Object obj) {
							String address=(String) obj;
							ToastUtils.showShot(context, "定位成功！");
							tv_now_address.setText(address);
							GPSUptFlag="Y";
						}
						
						@Override
						public void onFails(int result) {
							ToastUtils.showShot(context, "定位失败，请稍后重试！");
						}
					});
				}
				// Stopped after each result, so one tap on the location icon yields one fix.
				if (locationClient != null)
					locationClient.stop();
			}
		};
		// Registered once here, before any start() call, so the first tap already reaches the
		// listener.
		locationClient.registerLocationListener(locationListener);
		
	}

	public void onTakePhoto(View v) {
		popChangePhoto();
	}

	/**
	 * Routes taps by view id; any other id is ignored.
	 */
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
		}
	}

	private void popChangePhoto() {
		DialogUtils.createChooseImage(this, photoSaveName);
	}

	@SuppressLint("InflateParams")
	private void modifyBirthday() {
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		// The static year bounds must be set before TimeAlertDialog.initView builds the wheels, so
		// the range runs from 1910 to the current year.
		WheelMain.END_YEAR = Calendar.getInstance().get(Calendar.YEAR);
		WheelMain.START_YEAR = 1910;
		final WheelMain wheelMain = TimeAlertDialog.initView(this, timepickerview, birthday);
		new TimeAlertDialog(this)
				.builder(0.85f)
				.setTitle("选择生辰")
				.setView(timepickerview)
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Writes the picked date into tv_birthday, which is where onSave reads it;
						// cancelling leaves the text as it was.
						tv_birthday.setText(wheelMain.getTime());
					}
				})
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						;
					}
				}).show();
	}

	private void popAnimal() {
		new ActionSheetDialog(context).builder().setCancelable(false)
				.setCanceledOnTouchOutside(true)
				.addSheetItem(Constans.CHINESE_ANIMALS, ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// which is 1-based, hence the minus one. Tapping the first item
								// shows CHINESE_ANIMALS[0] and stores 1, which onSave sends as
								// "animalSign".
								String animal = Constans.CHINESE_ANIMALS[which - 1];
								tv_twelve_animals.setText(animal);
								currentAnimal = which;
							}
						}).show();
	}

	private void popSelectSex() {
		new ActionSheetDialog(context)
				.builder()
				.setCancelable(false)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								tv_sex.setText("男");
								currentSex = 1;
							}
						})
				.addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								tv_sex.setText("女");
								currentSex = 2;
							}
						})
				.addSheetItem("保密", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								tv_sex.setText("保密");
								currentSex = 3;
							}
						}).show();
	}
	
	/**直接跳过*/
	public void onJump(View v) {
		gotoMainPage();
	}

	private void gotoMainPage() {
		// Navigation after skipping or after a successful save both go through this single call.
		PtxConn.getPutiHeartInfo(context,false);
	}
	
	/**保存信息*/
	public void onSave(View v) {
		// isUptPubInfo tracks only the real name and isUptPtxInfo tracks every other field. The
		// checks are nested, so any failed check shows a toast and ends the method without a
		// request.
		String isUptPtxInfo = "N", isUptPubInfo = "N";
		if (isUploadingHeadImage) {
			ToastUtils.showShot(context, "头像上传中，请稍候");
			return;
		}
		String reallName = ToastUtils.getText(et_reall_name);
		// An empty real name is allowed; only a non-empty all-digit name is rejected.
		if (!StringUtils.isNull(reallName) && VerifyUtils.isNumeric(reallName)) {
			ToastUtils.showShot(context, "真实姓名不能是纯数字");
		} else if (reallName.length() > 20) {
			ToastUtils.showShot(context, "真实姓名的最大长度不能超过20");
		} else {
			if (!reallName.equals(user.getUserName())) {
				isUptPubInfo = "Y";
			}
			// Compares the URL from the last successful upload with the cached head image.
			if (headImageUrl != null
					&& !headImageUrl.equals(user.getHeadImg()))
				isUptPtxInfo = "Y";

			String nickName = ToastUtils.getText(et_nick_name);
			if (!StringUtils.isNull(nickName)
					&& VerifyUtils.isNumeric(nickName))
				ToastUtils.showShot(context, "昵称不能是纯数字");
			else if (nickName.length() > 20) {
				ToastUtils.showShot(context, "昵称的最大长度不能超过20");
			} else {

				if (!nickName.equals(user.getNickName()))
					isUptPtxInfo = "Y";

				String selfSign = ToastUtils.getText(et_self_sign);
				// The signature is compared before its 40-character check, but a too-long
				// signature still leads to no request.
				if (!selfSign.equals(user.getSignatrue()))
					isUptPtxInfo = "Y";
				if (selfSign.length() > 40) {
					ToastUtils.showShot(context, "签名不能超过40个字");
				} else {
					// Sex is compared as a number against the stored code.
					if (currentSex != user.getSex())
						isUptPtxInfo = "Y";
					String birthday = ToastUtils.getText(tv_birthday);
					if (!birthday.equals(user.getBirthday()))
						isUptPtxInfo = "Y";
					String animal = ToastUtils.getText(tv_twelve_animals);
					// The stored animal number is turned into its label so it can be compared with
					// the displayed text.
					if (!animal.equals(Utils.getAnimal(user.getNatureAnimal())))
						isUptPtxInfo = "Y";
					String currentAddress = ToastUtils
							.getText(tv_now_address);
					if (!currentAddress.equals(user.getAddress()))
						isUptPtxInfo = "Y";

					// Unless the head-image flag is set, an unchanged form stops here with a toast
					// and sends nothing.
					if (!isUpdataHeadImage) {
						if ("N".equals(isUptPtxInfo)
								&& "N".equals(isUptPubInfo)) {
							ToastUtils.showShot(context, "你并没有修改任何信息");
							return;
						}
					}

					String userLoginID = MyUtils.getUserLoginID(context);
					// Every field is sent whether or not it changed; the two flags tell the
					// receiver which groups changed.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("userLoginID", userLoginID);
					map.put("secretKey", user.getSecretKey());
					map.put("norribexID", user.getNorribexID());

					// ----------------------------------------判断ptx的信息是否被修改了
					map.put("isUptPtxInfo", isUptPtxInfo);
					map.put("nickName", nickName);
					map.put("sex", currentSex + "");
					map.put("signature", selfSign);
					map.put("birthdayType", user.getBirthdayType());
					map.put("birthday", birthday);
					// Constellation is not editable here, so the cached value is sent back.
					map.put("constellation",
							Utils.getNumToString(user.getConstellation()));
					map.put("animalSign",
							Utils.getNumToString(currentAnimal));
					map.put("nowCity", nowCityID);
					map.put("headImg", headImageUrl);
					map.put("nowAddr", currentAddress);
					map.put("isVIP", user.isVip());
					map.put("createDate", user.getCreateDate());

					// ---------------------------------判断pub是否修改了个人信息
					map.put("isUptPubInfo", isUptPubInfo);
					map.put("realName", reallName);
					
					/**地址保密标志*/
					map.put("GPSUptFlag", GPSUptFlag);
					String json = JsonUtils.getJson(map);
					String methodName = "ptxUptUserInfoAndRealNameEx.do";

					// The JSON is built into the request URL, and ToastUtils.startThread runs the
					// connection off the UI thread.
					String targetUrl = JsonUtils.getPtxUrl(methodName, json);
					ConnectionSend conn = new ConnectionSend(targetUrl);
					// Dismissed in the response callback and in onDestroy.
					loadDialog = new LoadProgressDialog(context);
					ToastUtils.startThread(context, conn);
					conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
						@Override
						public void onReturnJson(JSONObject jsonObject) {
							// The result code picks the outcome, posted through handler. 0 shows
							// success and navigates 300 ms later so the toast is seen first. -1
							// shows failure, -3 shows the server's "desc", and -9 asks for a new
							// login. Any other code does nothing. A missing "result" lands in the
							// catch block and shows failure.
							loadDialog.dismiss();
							int result;
							try {
								result = jsonObject.getInt("result");
								if(result==0){
									handler.post(new Runnable() {
										@Override
										public void run() {
											ToastUtils.showShot(context, "修改成功");
										}
									});
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											gotoMainPage();
										}
									}, 300);
								}else  if(result==-1){
									handler.post(new Runnable() {
										@Override
										public void run() {
											ToastUtils.showShot(context, "修改失败");
										}
									});
								}else if(result==-3){
									final String desc=jsonObject.getString("desc");
									handler.post(new Runnable() {
										@Override
										public void run() {
											ToastUtils.showShot(context, desc);
										}
									});
								}else if(result==-9){
									GotoUtils.popReLogin(context, handler);
								}
							} catch (Exception e) {
								System.out.println("保存信息出错："+e.getMessage());
								ToastUtils.handle(context, handler, "修改失败");
							}
						}
					});
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						String path = ImageTools.getPathByUri(this, uri);
						ImageTools.startPhotoZoom(this, path);
					}
				}
				break;

			case 2:
				String image_path1 = Constans.MAIN_PATH + photoSaveName;
				new File(image_path1);
				ImageTools.startPhotoZoom(this, image_path1);
				break;

			case 3:
				if (data != null) {
					String image_path = data
							.getStringExtra("image_path");
					photoFile = new File(image_path);
					if (photoFile != null) {
						Bitmap bitmap = BitmapUtils.getLoacalBitmap(image_path);
						iv_update_photo.setImageBitmap(bitmap);
						uploadImage();
					}
				}
				break;
				
			case 10003:
				/**说明用户修改了背景图片*/
				String backgroundImg=data.getStringExtra("backgroundImg");
				// The background URL returned by the cover screen is loaded with the shared
				// display options.
				imageLoader.displayImage(backgroundImg, iv_person_background,imageOption);
				break;
			}
		}
	}

	/**
	 * The flag is set on the UI thread before the worker starts, so an onSave right after cropping
	 * is already blocked.
	 */
	private void uploadImage() {
		// Without a network no upload starts and nothing would clear the flag.
		isUploadingHeadImage = ConnUtils.isHasNet(context);
		ToastUtils.startThread(context, new UpLoadImageConnection());
	}

	/**
	 * Runs on a worker thread. It uploads photoFile as the multipart part "uploadFile", with the
	 * JSON parameters in the form field "params". On result 0 it stores the returned "url" in
	 * headImageUrl for onSave to send.
	 */
	class UpLoadImageConnection implements Runnable {
		@Override
		public void run() {
			HashMap<String, String> otherParams = new HashMap<String, String>();
			otherParams.put("subSystemID", "15");
			otherParams.put("imageType", "1");

			// 将以上内容转化为json格式
			String json = JsonUtils.getJson2(otherParams);
			String methodName = "pubUploadImage.do";
			// Uses a fixed image-server address rather than JsonUtils.getPtxUrl.
			String targetUrl = "http://a.images.example:9001/" + methodName;

			HashMap<String, String> otherParams2 = new HashMap<String, String>();
			otherParams2.put("params", json);

			JSONObject jsonObject;
			ArrayList<File> fileAll = new ArrayList<File>();
			fileAll.add(photoFile);
			String[] fileListName = new String[] { "uploadFile" };
			jsonObject = ConnectionUtils.upLoadMutliImage(fileListName,
					targetUrl, otherParams2, fileAll);
			try {
				int result = jsonObject.getInt("result");
				if (result == 0) {
					headImageUrl = jsonObject.getString("url");
					ToastUtils.handle(context, handler, "图片上传成功");
				} else {
					ToastUtils.handle(context, handler, "图片上传失败");
				}
			} catch (Exception e) {
				System.out.println("上传图片出错："+e.getMessage());
			}
			// Placed after the try block, so the flag is cleared after success, failure or any
			// caught exception, including a null response.
			isUploadingHeadImage = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loadDialog!=null){
			loadDialog.dismiss();
			loadDialog=null;
		}
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}
		if(locationClient!=null&&locationListener!=null){
			locationClient.stop();
			locationClient.unRegisterLocationListener(locationListener);
		}
		if(context!=null)
			context=null;
	}
}
