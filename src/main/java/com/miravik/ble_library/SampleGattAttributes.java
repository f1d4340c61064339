package com.miravik.ble_library;

/**
 * GATT UUIDs of the prayer beads, in lower case as UUID.toString() gives them (BleReceiver
 * compares the "uuid" extra with these strings). Device information, heart rate and the
 * descriptor are the standard Bluetooth ones; the bracelet service (notify + write) and the
 * second notify service use this app's own base UUID.
 */
public class SampleGattAttributes {
    /** Bracelet service: the app writes command frames to BRACELETWRITE_UUID, the beads notify on BRACELETREAD_UUID. */
    public static final String BRACELETSERVER_UUID = "4e5a0001-b5a3-4f6e-9c21-7d3e8f0a1b2c";
    public static final String BRACELETREAD_UUID = "4e5a0002-b5a3-4f6e-9c21-7d3e8f0a1b2c";
    public static final String BRACELETWRITE_UUID = "4e5a0003-b5a3-4f6e-9c21-7d3e8f0a1b2c";
    /** Second notify channel (GattServices.SetnotifyGattServices). */
    public static final String SERVER_UUID = "4e5a0010-b5a3-4f6e-9c21-7d3e8f0a1b2c";
    public static final String NOTIFY_UUID = "4e5a0011-b5a3-4f6e-9c21-7d3e8f0a1b2c";
    /** Heart rate service and measurement. */
    public static final String HEARTSERVER_UUID = "0000180d-0000-1000-8000-00805f9b34fb";
    public static final String HEARTREAD_UUID = "00002a37-0000-1000-8000-00805f9b34fb";
    /** Device information service, software and hardware revision strings. */
    public static final String DEVICEINFO_SERVER_UUID = "0000180a-0000-1000-8000-00805f9b34fb";
    public static final String DEVICEINFO_VERSION_UUID = "00002a28-0000-1000-8000-00805f9b34fb";
    public static final String DEVICEINFO_HARDWARE_VERSION_UUID = "00002a27-0000-1000-8000-00805f9b34fb";
    /** Client characteristic configuration descriptor, written to switch notifications. */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
