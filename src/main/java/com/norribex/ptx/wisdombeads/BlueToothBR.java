/*
 * Watches Bluetooth broadcasts for one low-energy device whose address matches deviceMac, ignoring
 * case, and reports it through OnGetBlueToothListener at most once per discovery run. The found
 * list is cleared when discovery finishes, so the next run can report the device again. Adapter on
 * and off changes go to an optional OnBlueToothStateListener. The static register method
 * subscribes a receiver to the three actions handled here, while registerBleReceiver builds and
 * registers a separate BleReceiver.
 */
package com.norribex.ptx.wisdombeads;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.miravik.ble_library.BleReceiver;

import java.util.ArrayList;

/**
 * BluetoothDevice.getType requires API 18, which this annotation marks.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BlueToothBR extends BroadcastReceiver{

	/**
	 * Devices already reported in the current discovery run; BluetoothDevice equality compares
	 * addresses, so the same device is not reported twice.
	 */
	private ArrayList<BluetoothDevice> al = new ArrayList<BluetoothDevice>();

	public String deviceMac;

	private OnGetBlueToothListener onGetBlueToothListener;
	private OnBlueToothStateListener onBlueToothStateListener;

	public BlueToothBR(String deviceMac, OnGetBlueToothListener onGetBlueToothListener){
		this.deviceMac = deviceMac;
		this.onGetBlueToothListener = onGetBlueToothListener;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(BluetoothDevice.ACTION_FOUND.equals(action)){
			BluetoothDevice bd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			bd.getBondState();
			System.out.println(bd.getName() + ":" + bd.getAddress());
			int type = bd.getType();
			// Classic devices fall through with no action; only LE devices are matched.
			if (type == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
				//传统蓝牙
			} else if (type == BluetoothDevice.DEVICE_TYPE_LE) {
				//低功耗蓝牙（蓝牙4.0）
				if (bd != null) {
					String adrss = bd.getAddress();
					if (adrss != null) {
						if (adrss.equalsIgnoreCase(deviceMac)) {
							if (!al.contains(bd)){
								al.add(bd);
								if(onGetBlueToothListener!=null){
									onGetBlueToothListener.getBlueTooth(bd);
								}
							}
						}
					}
				}
			}
		}else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
			// An empty list needs no clearing; otherwise clearing lets the next discovery report
			// the device again.
			if(al == null || al.size() == 0)
				return;
			al.clear();
		}else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
			// Defaults to 0 when the extra is missing. Only STATE_OFF and STATE_ON are forwarded,
			// so the turning-on and turning-off states are ignored, as is every state when no
			// listener is set.
			int blueToothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
			if(onBlueToothStateListener!=null){
				switch (blueToothState) {
					case BluetoothAdapter.STATE_OFF:
						onBlueToothStateListener.onClose(blueToothState);
						break;
					case BluetoothAdapter.STATE_ON:
						onBlueToothStateListener.onOpen(blueToothState);
						break;
				}
			}
		}
	}

	/**
	 * 设置蓝牙状态监听器
	 * @param onBlueToothStateListener
	 */
	public void setOnBlueToothStateListener(OnBlueToothStateListener onBlueToothStateListener) {
		this.onBlueToothStateListener = onBlueToothStateListener;
	}

	/**
	 * 注册蓝牙广播
	 */
	public static void register(Context context, BroadcastReceiver blueToothReceiver){
		IntentFilter bsIntentFilter = new IntentFilter();
		bsIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		bsIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		bsIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		context.registerReceiver(blueToothReceiver, bsIntentFilter);
	}
	/**
	 * Registers four action strings for a new BleReceiver built with the given handler, and
	 * returns that receiver to the caller.
	 */
	public static BleReceiver registerBleReceiver(Context context, Handler handler) {
		BleReceiver receiver = new BleReceiver(handler);
		IntentFilter bsIntentFilter = new IntentFilter();
		bsIntentFilter.addAction("com.heart.ble.ACTION_GATT_CONNECTED");
		bsIntentFilter.addAction("com.heart.blei.ACTION_GATT_DISCONNECTED");
		bsIntentFilter.addAction("com.heart.ble.ACTION_GATT_SERVICES_DISCOVERED");
		bsIntentFilter.addAction("com.heart.ble.ACTION_DATA_AVAILABLE");
		context.registerReceiver(receiver, bsIntentFilter);

		return receiver;
	}
	/**
 	* 蓝牙开启状态通知
 	*/
	public interface OnBlueToothStateListener {

		public void onOpen(int blueToothState);

		public void onClose(int blueToothState);

	}

	/**

	 * 获取搜索结果通知

	 */

	public interface OnGetBlueToothListener {

		public void getBlueTooth(BluetoothDevice bd);

	}
}
