/*
 * Finishes the activity it is registered on when a finish-activity broadcast arrives, unless that
 * activity is already finishing.
 */
package com.norribex.buddhaheart.broadcastreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FinishBroadcastReceiver extends BroadcastReceiver {
	
	public static final String FINISH_ACTIVITY = "intent.action.finishActivity";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(FINISH_ACTIVITY.equals(action)){
			// The receiver must be registered on an Activity context, or this cast throws
			// ClassCastException.
			Activity activity = (Activity)context;
			if(!activity.isFinishing()){
				activity.finish();
			}
		}
	}

}
