/* Stand-in for Tencent XG push (com.tencent.android.tpush.rpc.RemoteService): the push SDK's remote service. */
package com.tencent.android.tpush.rpc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A plain service: there is no push cloud to talk to.
 */
public class RemoteService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
