/*
 * Listens for connectivity-change broadcasts. On each one it asks ConnectivityManager for the
 * active network and reports to the listener given at construction whether that network is
 * connected; other actions are ignored.
 */
package com.norribex.buddhaheart.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络变化监听：收到 CONNECTIVITY_ACTION 时把当前是否联网告诉 OnRefreshListener。
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	private OnRefreshListener onRefreshListener;

	public ConnectionChangeReceiver(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
			// No active network counts as not connected.
			boolean connected = mNetworkInfo != null && mNetworkInfo.isConnected();
			// With a null listener the result is computed and dropped.
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh(connected);
			}
		}
	}

	public interface OnRefreshListener {
		/** isConnected：当前是否联网 */
		void onRefresh(boolean isConnected);
	}
}
