/*
 * Stands in for the smart prayer-beads device (智能佛珠, a Bluetooth LE bead counter): its advertising and its GATT
 * server as the app's BLE code (com.miravik.ble_library, BeadsBleService) meets them through Android's Bluetooth
 * classes.
 */
package beadsdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.miravik.ble_library.SampleGattAttributes;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * One bead counter. Switched on, it answers a Bluetooth scan with its address; connected, it offers the bracelet
 * service (commands written to BRACELETWRITE_UUID, frames notified on BRACELETREAD_UUID once the app enables them)
 * and the device information service (software and hardware versions). Frames are 0xFD, length, command, payload,
 * checksum (low byte of the sum of the bytes before it), the way DealtWithBleData reads them; the app's commands
 * (BleOperation) start with 0xFE. It answers the battery query (command 3) with its level (frame command 2), the
 * count query (6) and the counting mode (command 1, mode 1) with its running total (frame command 1, four bytes), and
 * acknowledges every command (frame command 0x64 with the command). In counting mode each bead turned on it is
 * notified as the new running total. Answers come a moment later on the main thread, as from the radio.
 */
public class SmartBeads {
	/** The device's address (the backend replacement's seed binds it to device number 8410001). */
	public static final String MAC = "00:11:22:33:44:01";
	public static final String SOFTWARE_VERSION = "1.0.4";
	public static final String HARDWARE_VERSION = "1.0";

	private static final long RADIO_DELAY = 50;
	private static final long ADVERTISING_INTERVAL = 1000;

	private final Handler radio = new Handler(Looper.getMainLooper());
	private final BluetoothGattService bracelet;
	private final BluetoothGattService deviceInfo;
	private final BluetoothGattCharacteristic notify;

	private boolean on;
	private boolean seenInThisScan;
	private Context context;
	/** The connection the app holds, and the app's side of it. */
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private boolean notifying;
	private int mode = 2;
	private long total;
	private final int battery = 80;

	public SmartBeads() {
		bracelet = new BluetoothGattService(UUID.fromString(SampleGattAttributes.BRACELETSERVER_UUID),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notify = new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.BRACELETREAD_UUID),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		bracelet.addCharacteristic(notify);
		bracelet.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.BRACELETWRITE_UUID),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		deviceInfo = new BluetoothGattService(UUID.fromString(SampleGattAttributes.DEVICEINFO_SERVER_UUID),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		deviceInfo.addCharacteristic(readable(SampleGattAttributes.DEVICEINFO_VERSION_UUID, SOFTWARE_VERSION));
		deviceInfo.addCharacteristic(readable(SampleGattAttributes.DEVICEINFO_HARDWARE_VERSION_UUID, HARDWARE_VERSION));
	}

	private static BluetoothGattCharacteristic readable(String uuid, String value) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		c.setValue(value.getBytes());
		return c;
	}

	/** The GATT services a connection discovers. */
	public List<BluetoothGattService> services() {
		return Arrays.asList(bracelet, deviceInfo);
	}

	/** Switches the device on: from now on it answers scans (ACTION_FOUND while the phone discovers) and connects. */
	public void switchOn(Context context) {
		this.context = context.getApplicationContext();
		if (!on) {
			on = true;
			radio.post(advertising);
		}
	}

	/** Switches the device off: it leaves the air, and a connection drops. */
	public void switchOff() {
		on = false;
		radio.removeCallbacks(advertising);
		if (gatt != null) {
			final BluetoothGatt lost = gatt;
			final BluetoothGattCallback to = app;
			unlink();
			radio.postDelayed(new Runnable() {
				@Override
				public void run() {
					to.onConnectionStateChange(lost, 8, BluetoothProfile.STATE_DISCONNECTED);
				}
			}, RADIO_DELAY);
		}
	}

	public boolean isOn() {
		return on;
	}

	private final Runnable advertising = new Runnable() {
		@Override
		public void run() {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null && adapter.isDiscovering()) {
				if (!seenInThisScan) {
					seenInThisScan = true;
					Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
					found.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(MAC));
					context.sendBroadcast(found);
				}
			} else {
				seenInThisScan = false;
			}
			if (on) {
				radio.postDelayed(this, ADVERTISING_INTERVAL);
			}
		}
	};

	/**
	 * Takes a new connection of the app (gatt, with the app's callback) and answers the callback that the connection
	 * reports to: the device's side, which passes every event on to the app.
	 */
	public BluetoothGattCallback attach(BluetoothGatt connection, BluetoothGattCallback appSide) {
		final BluetoothGatt link = connection;
		final BluetoothGattCallback to = appSide;
		return new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					gatt = link;
					app = to;
					notifying = false;
				} else if (gatt == link) {
					unlink();
				}
				to.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				to.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				if (gatt == link && descriptor.getCharacteristic() == notify) {
					notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				}
				to.onDescriptorWrite(g, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
				to.onCharacteristicWrite(g, characteristic, status);
				if (gatt == link) {
					command(characteristic.getValue());
				}
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
				to.onCharacteristicRead(g, characteristic, status);
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value,
					int status) {
				to.onCharacteristicRead(g, characteristic, value, status);
			}
		};
	}

	private void unlink() {
		gatt = null;
		app = null;
		notifying = false;
		mode = 2;
	}

	/** The user turns beads on the device. */
	public void count(int beads) {
		for (int i = 0; i < beads; i++) {
			total++;
			if (mode == 1) {
				send(totalFrame());
			}
		}
	}

	/** Answers one command frame written by the app. */
	private void command(byte[] v) {
		if (v == null || v.length < 4 || v[0] != (byte) 0xFE) {
			return;
		}
		int cmd = v[2] & 0xFF;
		if (cmd == 0x64) {
			// The app's acknowledgement of a frame of ours.
			return;
		}
		send(frame(0x64, cmd));
		if (cmd == 0x01) {
			mode = v[3];
			if (mode == 1) {
				send(totalFrame());
			}
		} else if (cmd == 0x03) {
			send(frame(0x02, battery));
		} else if (cmd == 0x06) {
			send(totalFrame());
		}
	}

	private byte[] totalFrame() {
		return frame(0x01, (int) (total >> 24) & 0xFF, (int) (total >> 16) & 0xFF, (int) (total >> 8) & 0xFF,
				(int) total & 0xFF);
	}

	/** FD, length, command, payload, checksum. */
	private static byte[] frame(int cmd, int... payload) {
		byte[] f = new byte[payload.length + 4];
		f[0] = (byte) 0xFD;
		f[1] = (byte) f.length;
		f[2] = (byte) cmd;
		for (int i = 0; i < payload.length; i++) {
			f[3 + i] = (byte) payload[i];
		}
		int sum = 0;
		for (int i = 0; i < f.length - 1; i++) {
			sum += f[i] & 0xFF;
		}
		f[f.length - 1] = (byte) sum;
		return f;
	}

	/** Notifies a frame on the bracelet read characteristic, if the app listens. */
	private void send(final byte[] frame) {
		final BluetoothGatt g = gatt;
		final BluetoothGattCallback to = app;
		if (g == null || !notifying) {
			return;
		}
		radio.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (gatt == g) {
					notify.setValue(frame);
					to.onCharacteristicChanged(g, notify, frame);
				}
			}
		}, RADIO_DELAY);
	}
}
