package com.miravik.ble_library;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Bound service that talks GATT to the prayer beads. Connection changes, discovered services and
 * every value read or notified are sent as broadcasts (see BleReceiver): a value goes out as
 * ACTION_DATA_AVAILABLE with EXTRA_DATA = the bytes as space-separated upper-case hex ("FD 05 02
 * 6C ...") and "uuid" = the characteristic's UUID string. Commands are written to the bracelet
 * write characteristic.
 */
public class BeadsBleService extends Service {
    private final static String TAG = "BeadsBleService";

    private final static String ACTION_GATT_CONNECTED = "com.heart.ble.ACTION_GATT_CONNECTED";
    private final static String ACTION_GATT_DISCONNECTED = "com.heart.blei.ACTION_GATT_DISCONNECTED";
    private final static String ACTION_GATT_SERVICES_DISCOVERED = "com.heart.ble.ACTION_GATT_SERVICES_DISCOVERED";
    private final static String ACTION_DATA_AVAILABLE = "com.heart.ble.ACTION_DATA_AVAILABLE";
    private final static String EXTRA_DATA = "com.heart.ble.ui.EXTRA_DATA";
    private final static String EXTRA_UUID = "uuid";

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BeadsBleService getService() {
            return BeadsBleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The GATT connection is released when the last client unbinds.
        close();
        return super.onUnbind(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT server.");
                broadcastUpdate(ACTION_GATT_CONNECTED);
                // Services are looked for right after connecting; the result comes to onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from GATT server.");
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(characteristic, characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(characteristic, value);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            broadcastUpdate(characteristic, value);
        }
    };

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Sends a value as ACTION_DATA_AVAILABLE. An empty value is not sent, since the receivers
     * parse the text at once.
     */
    private void broadcastUpdate(BluetoothGattCharacteristic characteristic, byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        final StringBuilder stringBuilder = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                stringBuilder.append(' ');
            }
            stringBuilder.append(String.format("%02X", data[i]));
        }
        final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());
        intent.putExtra(EXTRA_DATA, stringBuilder.toString());
        sendBroadcast(intent);
    }

    /**
     * Gets the Bluetooth adapter. Returns false when the device has none.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Starts connecting to the device with this MAC address; the outcome is broadcast. Returns
     * false without an adapter, for a null or malformed address, or when the attempt can't start.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Reconnects a GATT object that is still open for the same device.
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            return mBluetoothGatt.connect();
        }
        final BluetoothDevice device;
        try {
            device = mBluetoothAdapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Invalid address: " + address);
            return false;
        }
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return mBluetoothGatt != null;
    }

    /**
     * Drops the connection; the disconnect is broadcast when it happens.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * Releases the GATT object; the next connect starts afresh.
     */
    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * Asks for a value; it arrives as an ACTION_DATA_AVAILABLE broadcast.
     */
    public boolean read(UUID serviceUuid, UUID characteristicUuid) {
        if (mBluetoothGatt == null) {
            return false;
        }
        BluetoothGattService service = mBluetoothGatt.getService(serviceUuid);
        if (service == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            return false;
        }
        return mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Writes one command frame to the bracelet write characteristic.
     */
    public boolean write(byte[] value) {
        if (mBluetoothGatt == null) {
            return false;
        }
        BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.BRACELETSERVER_UUID));
        if (service == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(SampleGattAttributes.BRACELETWRITE_UUID));
        if (characteristic == null) {
            return false;
        }
        characteristic.setValue(value);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /** Notifications of the bracelet read characteristic. */
    public boolean setCharacteristicNotification1(BluetoothGattCharacteristic characteristic, boolean enabled) {
        return setNotification(characteristic, enabled);
    }

    /** Notifications of the heart rate characteristic. */
    public boolean setCharacteristicNotification2(BluetoothGattCharacteristic characteristic, boolean enabled) {
        return setNotification(characteristic, enabled);
    }

    /** Notifications of the NOTIFY_UUID characteristic. */
    public boolean setCharacteristicNotification_now(BluetoothGattCharacteristic characteristic, boolean enabled) {
        return setNotification(characteristic, enabled);
    }

    /** Notifications of a characteristic the caller looked up by its service and notify UUID. */
    public boolean setAppointCharacteristicNotification(BluetoothGattCharacteristic characteristic, String servicesUuid, String notifyUuid, boolean enabled) {
        Log.i(TAG, "notification " + enabled + " for " + servicesUuid + " / " + notifyUuid);
        return setNotification(characteristic, enabled);
    }

    /**
     * Switches notifications locally and, where the characteristic has a client configuration
     * descriptor, on the device.
     */
    private boolean setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        boolean success = mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        if (success && descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            success = mBluetoothGatt.writeDescriptor(descriptor);
        }
        return success;
    }

    /**
     * Services found on the connected device, or null before connecting.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) {
            return null;
        }
        return mBluetoothGatt.getServices();
    }
}
