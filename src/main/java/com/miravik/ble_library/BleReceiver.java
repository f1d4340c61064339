/*
 * Turns BLE broadcast intents into Handler messages whose arg1 is one of Constant's BEADS_* codes.
 * onReceive maps four action strings to connection codes and attaches the EXTRA_DATA text for data
 * broadcasts. For data broadcasts, checkVersion first posts an extra message when the UUID is one
 * of the device-info version characteristics.
 */
package com.miravik.ble_library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public class BleReceiver extends BroadcastReceiver {

	public BeadsBleService bluetoothLeService;
	public Handler handler;

	public BleReceiver(Handler h) {
		// Read once, at construction, so a service stored in Constant later is not picked up.
		bluetoothLeService = Constant.bleService;
		this.handler = h;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Any other action still sends this message, with arg1 left at 0.
		Message message = new Message();
		if ("com.heart.ble.ACTION_GATT_CONNECTED".equals(action)) {
			message.arg1 = Constant.BEADS_CONNECTED;
		} else if ("com.heart.ble.ACTION_GATT_SERVICES_DISCOVERED"
				.equals(action)) {
			message.arg1 = Constant.BEADS_DISCOVERED;
		} else if ("com.heart.ble.ACTION_DATA_AVAILABLE".equals(action)) {
			message.arg1 = Constant.BEADS_AVAILABLE;
			message.obj = intent.getStringExtra("com.heart.ble.ui.EXTRA_DATA");
			String uuid = intent.getStringExtra("uuid");
			// Runs before the generic message is sent, so a version message is queued ahead of its
			// BEADS_AVAILABLE message.
			checkVersion(uuid.toString(), intent);
		} else if ("com.heart.blei.ACTION_GATT_DISCONNECTED".equals(action)) {
			message.arg1 = Constant.BEADS_DISCONNECTED;
		}
		handler.sendMessage(message);
	}


	private void checkVersion(String uuid, Intent intent) {
		if (TextUtils.isEmpty(uuid)) {
			return;
		}
		if (uuid.equals(SampleGattAttributes.DEVICEINFO_VERSION_UUID)) { //version
			Message message = handler.obtainMessage();
			message.arg1 = Constant.BEADS_SOFTWARE_VERSION;
			message.obj = intent.getStringExtra("com.heart.ble.ui.EXTRA_DATA");
			String hex = message.obj.toString();
			// Spaces are removed and letters uppercased before parsing, so "0a 1b" becomes "0A1B";
			// the resulting bytes are then read as text in the platform default charset.
			hex = hex.replace(" ", "");
			hex = hex.toUpperCase();
			byte[] data = Util.hexStringToByte(hex);
			message.obj = new String(data);
			handler.sendMessage(message);
		}
		
		if (uuid.equals(SampleGattAttributes.DEVICEINFO_HARDWARE_VERSION_UUID)) { //version
			Message message = handler.obtainMessage();
			message.arg1 = Constant.BEADS_HARDWARE_VERSION;
			message.obj = intent.getStringExtra("com.heart.ble.ui.EXTRA_DATA");
			String hex = message.obj.toString();
			hex = hex.replace(" ", "");
			hex = hex.toUpperCase();
			byte[] data = Util.hexStringToByte(hex);
			message.obj = new String(data);
			handler.sendMessage(message);
		}
	}
}
