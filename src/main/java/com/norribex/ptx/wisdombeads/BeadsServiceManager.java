/*
 * Process-wide singleton around a bound BeadsBleService. Binding completes in onServiceConnected,
 * which stores and initializes the service and connects to any stored MAC. BLE events reach
 * ConnectHandler through the BleReceiver from registerBleReceiver. The handler first passes each
 * message to every registered listener, then acts on its arg1 code: it opens notify and queries
 * battery on connect, hands data to DealtWithBleData, and closes on disconnect. connectState is
 * shared by the connect methods, the handler and the service callbacks.
 */
package com.norribex.ptx.wisdombeads;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.miravik.ble_library.BeadsBleService;
import com.miravik.ble_library.BleOperation;
import com.miravik.ble_library.BleReceiver;
import com.miravik.ble_library.DealtWithBleData;
import com.norribex.buddhaheart.utils.LogCat;
import com.norribex.buddhaheart.utils.StringUtils;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class BeadsServiceManager {

	private BleOperation operation = new BleOperation();
	private DealtWithBleData bleData = new DealtWithBleData();

	private BeadsBleService beadsBleService;
	private Context context;

	/**
	 * Starts as STATE_CONNECT_FAIL until a connect call, a handler message or a service disconnect
	 * changes it.
	 */
	public int connectState = BeadsCommon.STATE_CONNECT_FAIL;
	
	private static BeadsServiceManager manager;
	
	private String deviceMac;
	
	private BeadsServiceManager(Context context) {
		this.context = context;
		Intent gattServiceIntent = new Intent(context, BeadsBleService.class);
		// Binding is asynchronous: beadsBleService stays null until onServiceConnected, and until
		// then every method that checks it does nothing or returns false.
		context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	public static BeadsServiceManager getManager(Context context)
	{
		// The first caller's context is kept; contexts passed on later calls are ignored.
		if(manager == null)
			manager = new BeadsServiceManager(context);
		return manager;
		
	}

	public BeadsBleService getBeadsBleService() {
		return beadsBleService;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
		if(context != null)
		{
			Intent gattServiceIntent = new Intent(context, BeadsBleService.class);
			context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public void connectWB() {
		// Needs both a bound service and a stored MAC. Any previous connection is closed before
		// reconnecting.
		if (beadsBleService != null && !StringUtils.isNull(deviceMac)) {
			connectState = BeadsCommon.STATE_CONNECTING;
			beadsBleService.close();
			beadsBleService.connect(deviceMac);
		}
	}

	/**
	 * Mac连接蓝牙
	 */
	public boolean connectWB(String mac) {
		// The MAC is stored even when connecting cannot start yet, so onServiceConnected connects
		// to it once binding finishes.
		this.deviceMac = mac;
		boolean isStartConnect = false;
		if (beadsBleService != null && !StringUtils.isNull(mac)) {
			beadsBleService.close();
			connectState = BeadsCommon.STATE_CONNECTING;
			isStartConnect = beadsBleService.connect(mac);
		}
		return isStartConnect;
	}

	/**
	 * 断开蓝牙
	 */
	public void disConnectWB() {
		if (beadsBleService != null) {
			beadsBleService.disconnect();
			connectState = BeadsCommon.STATE_DISCONNECT;
		}
	}

	/***
	 * 开启notify
	 * 
	 */
	public boolean openNotify() {
		return beadsBleService != null ? operation.OpenBeadsChannel(beadsBleService) : false;
	}

	/***
	 * 模式控制
	 * 
	 */
	public boolean ChangeMode(int mode) {
		return beadsBleService != null ? operation.ChangeMode(beadsBleService, mode) : false;
	}

	/***
	 * 获取电量
	 */
	public void getElectricity() {
		if (beadsBleService != null)
			operation.Query_Electricity(beadsBleService);
	}

	/**
	 * Set to true only by the handler on setting-reply command 8 and never reset, so after one
	 * success later setTime calls send nothing.
	 */
	boolean setTimeSuccess = false;

	/***
	 * 设置时间
	 */
	public void setTime() {
		if (beadsBleService != null) {
			// The runnable sends Set_Utc immediately, then re-posts itself every 2000 ms until the
			// reply sets setTimeSuccess.
			ConnectHandler.post(new Runnable() {

				public void run() {
					if (!setTimeSuccess) {
						operation.Set_Utc(beadsBleService);

						ConnectHandler.postDelayed(this, 2000);
					}
				}
			});
		}
	}

	private Handler ConnectHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Listeners see every message, including unhandled codes, before the manager's own
			// handling.
			for (int i = 0; i < al.size(); i++) {
				OnConnectHandlerListener onConnectHandlerListener = al.get(i);
				if (onConnectHandlerListener != null)
					onConnectHandlerListener.handleMessage(msg, msg.arg1, msg.obj);
			}

			switch (msg.arg1) {
			case 2: // 连接成功
				connectState = BeadsCommon.STATE_CONNECT_SUCCESS;
				// Calls go through the static singleton, which is this same instance when it was
				// created through getManager.
				boolean isOpenNotify = manager.openNotify();
				if (isOpenNotify) {
					manager.getElectricity();
				}
				break;
			case 3: // 收到数据
				String dataString = msg.obj.toString();
				// The handler is passed along so parsed replies, such as setting reply 15, come
				// back through this same switch.
				bleData.SetBleData(beadsBleService, dataString, ConnectHandler);
				break;
			case 4: // 断开
				beadsBleService.close();
				connectState = BeadsCommon.STATE_DISCONNECT;
				break;
			case 8: // 错误
				int errCode = Integer.valueOf(msg.obj.toString());
				System.out.println(" 错误号:" + errCode);
				break;
			case 15: // 设置回复
				// Code 15 expects obj to be an Integer, while code 8 parses obj through toString.
				int cmdCode = (Integer) msg.obj;

				switch (cmdCode) {
				case 8: // 设置时间
					LogCat.print("设置时间成功");
					setTimeSuccess = true;
					break;
				}

				break;
			}
		}
	};

	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// The cast only works for BeadsBleService.LocalBinder, which means the service runs in
			// this process.
			beadsBleService = ((BeadsBleService.LocalBinder) service).getService();
			beadsBleService.initialize();
			if (deviceMac != null)
				beadsBleService.connect(deviceMac);
		}

		public void onServiceDisconnected(ComponentName componentName) {
			beadsBleService = null;
			connectState = BeadsCommon.STATE_DISCONNECT;
		}
	};

	/***
	 * 注册广播
	 */
	public BleReceiver registerBleReceiver() {
		// The receiver forwards BLE broadcasts to ConnectHandler. Callers keep the returned
		// instance to pass to unregisterBleReceiver.
		BleReceiver bleReceiver = new BleReceiver(ConnectHandler);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.heart.ble.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.heart.blei.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.heart.ble.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.heart.ble.ACTION_DATA_AVAILABLE");

		context.registerReceiver(bleReceiver, intentFilter);
		return bleReceiver;
	}

	/***
	 * 反注册广播
	 * 
	 * @param bleReceiver
	 */
	public void unregisterBleReceiver(BleReceiver bleReceiver) {
		if (bleReceiver != null) {
			context.unregisterReceiver(bleReceiver);
		}
	}

	// 监听
	private ArrayList<OnConnectHandlerListener> al = new ArrayList<OnConnectHandlerListener>();

	/***
	 * 添加监听
	 */
	public void addOnConnectHandlerListener(OnConnectHandlerListener onConnectHandlerListener) {
		al.add(onConnectHandlerListener);
	}

	/***
	 * 移除监听
	 */
	public void removeOnConnectHandlerListener(OnConnectHandlerListener onConnectHandlerListener) {
		// add does not block duplicates, and remove drops only the first matching entry.
		if (al.contains(onConnectHandlerListener))
			al.remove(onConnectHandlerListener);
	}

	public interface OnConnectHandlerListener {
		/**
		 * responseCode carries msg.arg1 and object carries msg.obj, the same values the handler
		 * switches on.
		 */
		void handleMessage(Message msg, int responseCode, Object object);
	}
}
