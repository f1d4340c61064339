/* Stand-in for Tencent XG push (com.tencent.android.tpush.service.XGPushService): the push connection service. */
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A plain service: there is no push cloud to keep a connection to.
 */
public class XGPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
