/*
 * Holds app-wide static state, such as the shared BeadsBleService that BleReceiver reads, along
 * with integer codes used between classes. BEADS_* values are placed in Message.arg1 by
 * BleReceiver, and ACKCode values equal the command bytes that BleOperation writes.
 */
package com.miravik.ble_library;

import android.content.Context;

public class Constant {
	public static int RtNotify=1;
	public static final boolean LOG_IS_DISPLAY = true;
	public static Context appcontext;
	public static int index = 1;
	public final static String SHARED_PREF_FILE_NAME = "jumpadd";
	public static boolean isqiehuan = false;
	public static boolean isopen = false;
	// 连接服务
	public static BeadsBleService bleService = null;
	public static GattServices mgattServices;
	public static String[] type;

	/**
	 * blecallback
	 */
	public static final int BEADS_CONNECTED = 1; //连接状态
	public static final int BEADS_DISCOVERED = 2;
	public static final int BEADS_AVAILABLE = 3;
	public static final int BEADS_DISCONNECTED = 4;

	/**
	 * BleReceiver itself sets only codes 1 to 4, 14 and 16; the codes from here up are not set by
	 * it.
	 */
	public static final int BEADS_ELECTRICITY = 5; //电量
	public static final int BEADS_CALL = 6;
	public static final int BEADS_NUMBER = 7;
	public static final int BEADS_ERRCODE = 8;
	public static final int BEADS_COUNT = 9;
	public static final int BEADS_RTSTEP = 10;
	public static final int BEADS_PAIR = 11;
	public static final int BEADS_HISTORY_END = 12;
	public static final int BEADS_MODE = 13;
	public static final int BEADS_SOFTWARE_VERSION = 14;
	public static final int BEADS_ACK = 15;//ack -> get err code
	public static final int BEADS_HARDWARE_VERSION = 16;

	public static String version = "1.0.4";

	/**
	 * Command 0x03, which Query_Electricity sends, has no entry here, and GET_NUMBERS_ABNORMAL
	 * (0x07) is not a command that BleOperation sends.
	 */
	public static class ACKCode {
		public static final int SWICTH_MODE = 0x01;  //mode -> int
		public static final int CALL_REMIND = 0x02;
		public static final int A_CIRCLE_NUMBER = 0x04;
		public static final int RT_STEPS = 0x05;
		public static final int Set_UTC = 0x08;
		public static final int SET_FLASH_LIGHT = 0x09;
		public static final int SET_BOOK_ID = 0x0A;
		public static final int BLE_PAIR = 0x0B;
		public static final int GET_RECITE_MODE = 0x0D;
		public static final int BEADS_NUMBERS = 0x06;
		public static final int GET_NUMBERS_ABNORMAL = 0x07;//Get number exception
		public static final int GET_RECITE_RECORD = 0x0C; //Obtain reciting records
	}

}
