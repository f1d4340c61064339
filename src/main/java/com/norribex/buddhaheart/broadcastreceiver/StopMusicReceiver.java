/*
 * Forwards a timer-stop broadcast to a TimeStopListener. The receiver registers and unregisters
 * itself on the context it was given at construction.
 */
package com.norribex.buddhaheart.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 时间到，停止音乐播放
 */
public class StopMusicReceiver extends BroadcastReceiver {
	
	public static final String TIME_STOP_MUSIC = "ptx.time.stop.music";
	
	private Context context;
	private TimeStopListener timeStopListener;
	
	public StopMusicReceiver(Context context, TimeStopListener timeStopListener) {
		this.context = context;
		this.timeStopListener = timeStopListener;
	}
	
	/*
	 * 注册动态广播
	 */
	public StopMusicReceiver register(){
		// Registration matches only the TIME_STOP_MUSIC action. register returns this, so
		// construction and registration can be chained.
		IntentFilter filter = new IntentFilter(TIME_STOP_MUSIC);
		context.registerReceiver(this, filter);
		return this;
	}
	
	/**
	 * Must follow register on the same context, because unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	public void unRegister(){
		context.unregisterReceiver(this);
	}
	
	public interface TimeStopListener{
		public abstract void timeStop();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(TIME_STOP_MUSIC.equals(action)){
			if(timeStopListener != null){
				timeStopListener.timeStop();
			}
		}
	}

}
