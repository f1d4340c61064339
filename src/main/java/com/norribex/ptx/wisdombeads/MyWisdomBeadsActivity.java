/*
 * Manages binding a smart bead device to the logged-in account, and the switch that turns the
 * feature on or off. Binding runs in stages. A device number comes from a QR scan or a typed
 * dialog, and BeadsConn looks up its Bluetooth MAC. That MAC is handed to the BlueToothBR
 * discovery receiver and discovery starts; the receiver's callback then connects the BLE service.
 * When connectHandler sees the connected code while isBindWisdomBeads is set, bindDevice registers
 * the number with the server. currentDeviceNo and currentDeviceMAC hold the bound device shown in
 * the UI and change only after the server confirms a binding.
 */
package com.norribex.ptx.wisdombeads;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miravik.ble_library.BeadsBleService;
import com.miravik.ble_library.BleReceiver;
import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.connection.BeadsConn;
import com.norribex.buddhaheart.connection.BeadsConn.OnGetBeadsDeviceInfoListener;
import com.norribex.buddhaheart.connection.MyHttpClient;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.OnGetResultListener;
import com.norribex.buddhaheart.utils.DialogUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.LogCat;
import com.norribex.buddhaheart.utils.PushUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.ActionSheetDialog.OnSheetItemClickListener;
import com.norribex.buddhaheart.view.ActionSheetDialog.SheetItemColor;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.SPUtils;
import com.norribex.ptx.wisdombeads.BlueToothBR.OnGetBlueToothListener;
import com.zbar.lib.CaptureActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的智能佛珠
 */
public class MyWisdomBeadsActivity extends BaseActivity {
	/**
	 * Flipped by onHelp and cleared by tapping the help overlay; mirrors whether ll_wb_help is
	 * visible.
	 */
	private boolean isShowHelp;
	private String currentDeviceNo;
	private String currentDeviceMAC;

	private View view_divide_wb;
	private TextView tv_wb_code;
	private Button bt_bind_wb;
	private ImageView iv_has_wb;
	private TextView tv_look_connect_state;
	private Button bt_with_wb;
	private TextView tv_account_no_bind_wb;
	private LinearLayout ll_bind_wb;
	private LinearLayout ll_open_wb;
	private LinearLayout ll_account_has_bind_wb;
	private LinearLayout ll_wb_help;

	/**
	 * The initial true is overwritten in onCreate from the saved isOpenWisdomBeads setting, then
	 * flipped by onChoose.
	 */
	private boolean isOpen = true;
	public static final int SCAN_CODE = 10;// 扫描二维码
	// 蓝牙相关
	private BleReceiver bleReceiver;
	private BlueToothBR blueToothBR;
	private BeadsBleService mbBeadsBleService;
	/**
	 * Set once the MAC lookup for a new number returns, so the next connected event in
	 * connectHandler sends the bind request; cleared after the server reply or on a disconnect
	 * event.
	 */
	private boolean isBindWisdomBeads;
	private BeadsServiceManager manager;
	/**
	 * Search progress dialog, dismissed by the bind reply or by a disconnect event.
	 */
	private ProgressDialog pd;
	/**
	 * Number being bound; connectHandler passes it to bindDevice, so it must be set before the
	 * connected event arrives.
	 */
	private String deviceNO;// 绑定的智能佛珠编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_my_bind);
		// Seeded from the user held by BaseActivity; an empty value selects the unbound layout
		// below.
		currentDeviceNo = user.deviceNo;
		currentDeviceMAC = user.deviceMac;
		iv_has_wb = (ImageView) findViewById(R.id.iv_has_wb);
		ll_open_wb = (LinearLayout) findViewById(R.id.ll_open_wb);
		ll_account_has_bind_wb = (LinearLayout) findViewById(R.id.ll_account_has_bind_wb);
		final LinearLayout ll_has_wb = (LinearLayout) findViewById(R.id.ll_has_wb);
		ll_bind_wb = (LinearLayout) findViewById(R.id.ll_bind_wb);
		ll_wb_help = (LinearLayout) findViewById(R.id.ll_wb_help);
		tv_account_no_bind_wb = (TextView) findViewById(R.id.tv_account_no_bind_wb);
		tv_wb_code = (TextView) findViewById(R.id.tv_wb_code);
		bt_bind_wb = (Button) findViewById(R.id.bt_bind_wb);
		bt_with_wb = (Button) findViewById(R.id.bt_with_wb);
		view_divide_wb = findViewById(R.id.view_divide_wb);
		tv_look_connect_state = (TextView) findViewById(R.id.tv_look_wb_connect_state);
		ImageView iv_wb_help = (ImageView) findViewById(R.id.iv_wb_help);
		// Posted so it runs after layout, when ll_has_wb has a real width; read directly in
		// onCreate the width would be 0.
		iv_wb_help.post(new Runnable() {
			@Override
			public void run() {
				// 将帮助页面移动到智能佛珠正上方
				int width = ll_has_wb.getWidth();
				// Centers the help overlay over ll_has_wb using half the leftover screen width,
				// less 15dp. For example, a 1080px screen, a 600px view and 3x density give (1080
				// - 600) / 2 - 45 = 195px of right margin.
				int marRight = (ScreenUtil.getScreenWidthPix(context) - width)
						/ 2 - ScreenUtil.dip2px(context, 15);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_wb_help
						.getLayoutParams();
				lp.rightMargin = marRight;
				ll_wb_help.setLayoutParams(lp);
			}
		});
		/**
		 * 帮助
		 */
		ll_wb_help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowHelp) {
					isShowHelp = false;
					ll_wb_help.setVisibility(View.GONE);
				}
			}
		});
		/**
		 * 佛珠绑定或重新绑定
		 */
		bt_bind_wb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 * 断开连接并清空蓝牙数据集合
				 */
				if (mbBeadsBleService != null) {
					// The current BLE link is closed before a new device is chosen; it is reopened
					// later only by the discovery callback.
					mbBeadsBleService.disconnect();
					mbBeadsBleService.close();
				}
				// 展示绑定方式[二维码，输入编号]
				new ActionSheetDialog(context)
						.builder()
						.setCancelTextColor(
								Color.parseColor(SheetItemColor.Black.getName()))
						.addSheetItem("扫描二维码", SheetItemColor.Black,
								new OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// 扫描二维码
										Intent intent = new Intent(context,
												CaptureActivity.class);
										// The scan result comes back through onActivityResult
										// under SCAN_CODE, which reads the deviceNO extra.
										startActivityForResult(intent,
												SCAN_CODE);
									}
								})
						.addSheetItem("输入佛珠编号", SheetItemColor.Black,
								new OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// 输入编号[连接蓝牙并发送绑定命令]
										DeviceNoDialog deviceNoDialog = new DeviceNoDialog(
												context);
										deviceNoDialog
												.setOnGetResultListener(new OnGetResultListener<String>() {

													@Override
													public void onFail(int result) {
													}

													@Override
													public void onSuccess(
															String deviceNO) {
														// Dialog failures are ignored; only a returned
														// number starts the bind flow.
														connectWisdomBeads(deviceNO);
													}
												});
									}
								}).show();
			}
		});
		/**
		 * 佩戴智能佛珠
		 */
		bt_with_wb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						SmartbeadsPageActivity.class);
				startActivity(intent);
			}
		});
		/**
		 * 查看智能佛珠连接状态
		 */
		tv_look_connect_state.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ConnectStateActivity.class);
				intent.putExtra("deviceNO", currentDeviceNo);
				intent.putExtra("deviceMAC", currentDeviceMAC);
				startActivity(intent);
			}
		});
		// 获取服务实例
		try {
			// Bluetooth setup runs only on BLE-capable devices. Otherwise manager,
			// mbBeadsBleService and both receivers stay null, and the bind flow stops inside
			// connectWisdomBeads because blueToothBR is null.
			if (BlueToothUtils.isSupportBle(this)) {
				manager = BeadsServiceManager.getManager(this);
				mbBeadsBleService = manager.getBeadsBleService();
				// The receiver starts with a null MAC; connectWisdomBeads fills in deviceMac after
				// the server lookup. The listener closes any previous link and connects to the
				// address of each device it is given.
				blueToothBR = new BlueToothBR(null,
						new OnGetBlueToothListener() {
							@Override
							public void getBlueTooth(BluetoothDevice bd) {
								// 获取deviceMAC
								String deviceMAC = bd.getAddress();
								// 连接蓝牙设备
								if (mbBeadsBleService != null
										&& deviceMAC != null) {
									mbBeadsBleService.close();
									mbBeadsBleService.connect(deviceMAC);
								}
							}
						});
				BlueToothBR.register(context, blueToothBR);
				// BLE connection events reach connectHandler as messages whose arg1 is a state
				// code.
				bleReceiver = BlueToothBR.registerBleReceiver(this,
						connectHandler);
			}
		} catch (Exception e) {
			// A failure here leaves the remaining Bluetooth fields null and only shows a toast.
			ToastUtils.showShot(this, "请检查是否打开蓝牙权限！");
		}
		/**
		 * 是否打开智能佛珠
		 */
		isOpen = new SharedConfig(context).GetConfig().getBoolean(
				"isOpenWisdomBeads", true);
		// With the feature on, the bound or unbound layout is chosen by whether currentDeviceNo is
		// empty; with it off, all binding controls are hidden. onChoose repeats the same logic.
		if (isOpen) {
			ll_open_wb.setVisibility(View.VISIBLE);
			ll_bind_wb.setVisibility(View.VISIBLE);
			view_divide_wb.setVisibility(View.VISIBLE);
			iv_has_wb.setImageResource(R.drawable.open_wb);
			if (!StringUtils.isNull(currentDeviceNo)) {
				tv_account_no_bind_wb.setVisibility(View.GONE);
				ll_account_has_bind_wb.setVisibility(View.VISIBLE);
				tv_look_connect_state.setVisibility(View.VISIBLE);
				tv_wb_code.setText(currentDeviceNo);
				bt_bind_wb.setText("重新绑定智能佛珠");
			} else {
				tv_account_no_bind_wb.setVisibility(View.VISIBLE);
				ll_account_has_bind_wb.setVisibility(View.GONE);
				tv_look_connect_state.setVisibility(View.GONE);
				bt_bind_wb.setText("绑定智能佛珠");
			}
		} else {
			ll_open_wb.setVisibility(View.GONE);
			ll_bind_wb.setVisibility(View.GONE);
			view_divide_wb.setVisibility(View.GONE);
			tv_look_connect_state.setVisibility(View.GONE);
			iv_has_wb.setImageResource(R.drawable.close_wb);
		}
	}

	public void onBack(View v) {
		finish();
	}

	public void onChoose(View v) {
		// The toggle redraws the same layout states as onCreate, saves the flag under the key
		// onCreate reads, and sends it to the server through setCtrlParameter.
		isOpen = !isOpen;
		if (isOpen) {
			ll_open_wb.setVisibility(View.VISIBLE);
			ll_bind_wb.setVisibility(View.VISIBLE);
			view_divide_wb.setVisibility(View.VISIBLE);
			iv_has_wb.setImageResource(R.drawable.open_wb);
			if (!StringUtils.isNull(currentDeviceNo)) {
				tv_account_no_bind_wb.setVisibility(View.GONE);
				ll_account_has_bind_wb.setVisibility(View.VISIBLE);
				tv_look_connect_state.setVisibility(View.VISIBLE);
				tv_wb_code.setText(currentDeviceNo);
				bt_bind_wb.setText("重新绑定智能佛珠");
			} else {
				tv_account_no_bind_wb.setVisibility(View.VISIBLE);
				ll_account_has_bind_wb.setVisibility(View.GONE);
				tv_look_connect_state.setVisibility(View.GONE);
				bt_bind_wb.setText("绑定智能佛珠");
			}
		} else {
			ll_open_wb.setVisibility(View.GONE);
			ll_bind_wb.setVisibility(View.GONE);
			view_divide_wb.setVisibility(View.GONE);
			tv_look_connect_state.setVisibility(View.GONE);
			iv_has_wb.setImageResource(R.drawable.close_wb);
		}
		SPUtils.setKeyValue(context, "isOpenWisdomBeads", isOpen);
		// 设置是否启用智能佛珠Y、启用，N、不启用
		setCtrlParameter(isOpen);
	}

	public void onHelp(View v) {
		isShowHelp = !isShowHelp;
		if (isShowHelp) {
			ll_wb_help.setVisibility(View.VISIBLE);
		} else {
			ll_wb_help.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (blueToothBR != null) {
			// Receivers are unregistered only if onCreate registered them, which happens only on
			// BLE-capable devices.
			this.unregisterReceiver(blueToothBR);
		}
		if (bleReceiver != null) {
			this.unregisterReceiver(bleReceiver);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 扫描二维码
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SCAN_CODE:
				// 获得设备号
				if (data != null) {
					deviceNO = data.getStringExtra("deviceNO");
					connectWisdomBeads(deviceNO);
				}
				break;
			// After the user enables Bluetooth, discovery starts; the progress dialog appears only
			// if discovery actually began.
			case BlueToothUtils.REQUEST_ENABLE_BT:
				// 搜索蓝牙设备
				boolean isDiscovering = BlueToothUtils.startDiscovery(this);
				if (isDiscovering) {
					pd = DialogUtils.showProcess(context, "正在搜索菩提佛珠，尝试连接绑定！");
				}
				break;
			}
		}
	}

	private void connectWisdomBeads(String deviceNO) {
		if (deviceNO == null) {
			ToastUtils.showShot(context, "deviceNO不能为空！");
		} else {
			// Re-entering the already bound number is rejected locally, with no network or
			// Bluetooth work.
			if (deviceNO.equals(currentDeviceNo)) {
				// 不需要再次绑定
				ToastUtils.showShot(context, "该设备号已经绑定！");
			} else {
				this.deviceNO = deviceNO;
				// 发送获取蓝牙地址命令
				BeadsConn.getBeadsDeviceInfoByNO(this, deviceNO,
						new OnGetBeadsDeviceInfoListener() {
							@Override
							public void onGetMacAndQty(String deviceMAC,
									int commitQty) {
								if (blueToothBR == null) {
									return;
								}
								// Gives the discovery receiver the MAC to look for before
								// discovery starts.
								blueToothBR.deviceMac = deviceMAC;
								// 获取deviceMAC并搜索蓝牙设备准备连接[在广播接收者中获取deviceMAC]
								boolean isDiscovering = BlueToothUtils
										.startDiscovery(MyWisdomBeadsActivity.this);
								if (isDiscovering) {
									pd = DialogUtils.showProcess(context,
											"正在搜索菩提佛珠，尝试连接绑定！");
								}
								// Set whether or not discovery began, so a later connected event
								// still triggers binding until a disconnect clears the flag.
								isBindWisdomBeads = true;
							}
						});
			}
		}
	}

	/**
	 * 绑定智能佛珠
	 * 
	 * @param deviceNO
	 */
	private void bindDevice(final String deviceNO) {
		final User user = MyUtils.getUser(context);
		// The account IDs and the device number are sent as a JSON parameter to
		// ptxBingingBeadsDevice.do.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("userLoginID", user.getUserLoginID());
		map.put("deviceNO", deviceNO);
		String param = JsonUtils.getJson(map);
		String methodName = "ptxBingingBeadsDevice.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, param);
		MyHttpClient client = new MyHttpClient(context);
		client.get(targetUrl, new MyHttpClient.JsonHttpResponse() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				if (pd != null) {
					pd.dismiss();
				}
				try {
					int result = response.getInt("result");
					// Result 0 means bound. The reply's deviceMAC becomes the current MAC, the
					// user object and the BeadsCommon store are updated, a bind-success broadcast
					// goes out, and the layout switches to the bound state. Codes -1, -2 and -99
					// each show their own toast; any other code shows nothing.
					if (result == 0) {
						ToastUtils.showShot(context, "绑定成功！");
						// 更新UI
						currentDeviceNo = deviceNO;
						currentDeviceMAC = response.getString("deviceMAC");
						// 更新本地缓存
						user.deviceNo = deviceNO;
						user.deviceMac = currentDeviceMAC;
						BeadsCommon.setDevice(context, deviceNO,
								currentDeviceMAC);
						// 发送绑定成功的广播
						Intent intent = new Intent(
								"action.bind.wisdombeads.success");
						sendBroadcast(intent);
						ll_account_has_bind_wb.setVisibility(View.VISIBLE);
						tv_look_connect_state.setVisibility(View.VISIBLE);
						tv_account_no_bind_wb.setVisibility(View.GONE);
						tv_wb_code.setText(deviceNO);
						bt_bind_wb.setText("重新绑定智能佛珠");
						// Reports to the calling activity that the binding changed.
						setResult(RESULT_OK);
					} else if (result == -1) {
						ToastUtils.showShot(context, "操作失败");
					} else if (result == -2) {
						ToastUtils.showShot(context, "该设备不存在！");
					} else if (result == -99) {
						ToastUtils.showShot(context, "绑定失败！");
					}
				} catch (Exception e) {
					// Parse errors are only printed; the bind flag below is still cleared.
					System.out.println("绑定智能佛珠出错：" + e.getMessage());
				}
				isBindWisdomBeads = false;
			}
		});
	}

	/**
	 * 设置是否启用智能佛珠Y、启用，N、不启用
	 * 
	 * @param isOpen
	 */
	private void setCtrlParameter(boolean isOpen) {
		// Rewrites one flag in the stored control string: index 6 becomes Y or N and the rest is
		// kept. For example, NNNNNNN with isOpen true becomes NNNNNNY. The string needs at least
		// six characters, because StringBuilder.replace throws when start exceeds the length; with
		// exactly six, the letter is appended.
		String ctrlParameter = PushUtils.getCtrlParameter(this);
		StringBuilder sb = new StringBuilder(ctrlParameter);
		/**
		 * 是否打开佛珠开关
		 */
		if (isOpen) {
			sb.replace(6, 7, "Y");
		} else {
			sb.replace(6, 7, "N");
		}
		ctrlParameter = sb.toString().trim();
		BeadsConn.setupCtrlParameter(context, ctrlParameter);
	}

	/**
	 * 蓝牙事件回调
	 */
	@SuppressLint("HandlerLeak")
	private Handler connectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogCat.print("我的智能佛珠连接状态码=" + msg.arg1);
			// Only codes 2 (connected) and 4 (disconnected) are acted on; other codes are just
			// logged.
			switch (msg.arg1) {
			// 连接成功
			case 2:
				// 如果需要绑定设备
				if (isBindWisdomBeads) {
					// The bind request goes out only after a BLE connection to the discovered
					// device has succeeded.
					bindDevice(deviceNO);
				}
				/**
				 * 1、设置通知 2、拉电量 3、校对时间
				 */
				if (manager != null) {
					// 佛珠已连接
					manager.connectState = BeadsCommon.STATE_CONNECT_SUCCESS;
					// Battery and time requests are sent only when notifications were enabled;
					// setTimeSuccess is reset before each setTime call.
					boolean isOpenNotify = manager.openNotify();
					if (isOpenNotify) {
						manager.getElectricity();
						// 校准时间
						manager.setTimeSuccess = false;
						manager.setTime();
					}
				}
				break;
			// 断开连接
			case 4:
				if (manager != null) {
					// 佛珠未连接
					manager.connectState = BeadsCommon.STATE_DISCONNECT;
				}
				// A disconnect closes the service, cancels any pending bind and removes the search
				// dialog, so binding again needs a new attempt from the bind button.
				mbBeadsBleService.close();
				isBindWisdomBeads = false;
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				break;
			}
		}

	};

}
