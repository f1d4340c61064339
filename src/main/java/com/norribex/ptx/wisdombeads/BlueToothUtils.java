/*
 * Checks whether the phone can use BLE and starts a Bluetooth scan, asking the user to turn
 * Bluetooth on when it is off. startDiscovery runs the support check first, so an unsupported
 * phone gets a toast and false instead of a scan. When the enable prompt is shown it also returns
 * false, and the caller restarts the scan from onActivityResult on REQUEST_ENABLE_BT.
 */
package com.norribex.ptx.wisdombeads;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.norribex.buddhaheart.utils.ToastUtils;

public class BlueToothUtils {
    /**
     * Request code for the enable-Bluetooth prompt; ConnectStateActivity.onActivityResult matches
     * on it to restart the scan.
     */
    public static final int REQUEST_ENABLE_BT = 9;

    /**
     * ble蓝牙是否支持
     */
    public static boolean isSupportBle(Context context) {
        boolean isSupport = true;
        // Checks run in order and stop at the first failure, so at most one toast is shown: API
        // level below 18, then no BLE feature, then no default adapter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ToastUtils.showShot(context, "当前手机系统版本不支持使用智能佛珠，请升级系统到安卓4.3以上！");
            isSupport = false;
        } else {
            PackageManager pm = context.getPackageManager();
            boolean hasBle = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
            if (!hasBle) {
                ToastUtils.showShot(context, "当前手机设备不支持ble蓝牙");
                isSupport = false;
            } else {
                BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
                if (ba == null) {
                    ToastUtils.showShot(context, "当前手机不支持蓝牙适配");
                    isSupport = false;
                }
            }
        }
        return isSupport;
    }

    /**
     * 直接开始搜索蓝牙设备。蓝牙未开启时通过startActivityForResult请求开启。
     */
    public static boolean startDiscovery(Activity activity) {
        boolean startSuccess = false;
        if (isSupportBle(activity)) {
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            // The adapter is non-null here because isSupportBle just checked it.
            if (!ba.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                if (!ba.isDiscovering()) {//当蓝牙状态为非搜索状态时才启动搜索。
                    ba.startDiscovery();
                }
                // Counts as started even when a scan was already running.
                startSuccess = true;
            }
        }
        return startSuccess;
    }
}
