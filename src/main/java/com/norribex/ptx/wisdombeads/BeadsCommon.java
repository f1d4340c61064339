/*
 * Shared constants and one helper for the wisdom-beads feature: open and close command codes, the
 * connection-state codes that BeadsServiceManager writes into its connectState field, preference
 * key names, and a fifty-second timeout. setDevice stores a device number and MAC address under
 * the DEVICE_NO and DEVICE_MAC keys.
 */
package com.norribex.ptx.wisdombeads;

import android.content.Context;
import android.content.SharedPreferences;

import com.norribex.buddhaheart.utils.SharedConfig;

public class BeadsCommon {
	public static final int BIND_WISDOM_BEADS = 10;
	// 开启智慧珠
	public final static int OPEN_BEADS = 1;
	// 关闭智慧珠
	public final static int CLOSE_BEADS = 2;

	public final static String INTELLIGENCE_BEADS = "a0";

	/** 未连接 */
	public static final int STATE_NO_BIND = 1;
	/** 连接中 */
	public final static int STATE_CONNECTING = 2;
	/** 断开 */
	public final static int STATE_DISCONNECT = 3;
	/** 连接成功 */
	public final static int STATE_CONNECT_SUCCESS = 4;
	/** 连接失败 */
	public static final int STATE_CONNECT_FAIL = 5;

	public final static String DEVICE_MAC = "deviceMac";
	public static final String DEVICE_NO = "deviceNO";
	public static final String isOpenWisdomBeads = "isOpenWisdomBeads";

	/** 五十秒钟没有收到数据则认为连接失败 */
	public static final int AUTO_CHANGE_TO_CONNECT_FAIL_TIME = 50000;

	public static void setDevice(Context context, String deviceNO, String deviceMAC) {
		SharedPreferences preferences = new SharedConfig(context).GetConfig();
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(DEVICE_NO, deviceNO);
		edit.putString(DEVICE_MAC, deviceMAC);

		// commit writes both values in one synchronous batch, so they are stored together before
		// the method returns.
		edit.commit();
	}
}
