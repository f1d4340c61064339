/*
 * Silences the shared player when a call is placed or the phone rings during playback, and sets
 * the volume back when the call state returns to idle.
 */
package com.norribex.buddhaheart.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.norribex.buddhaheart.mediaplayer.MyMedioPlayer;

/**
 * 监听音乐播放者播放过程中的电话打入，当电话拨出时，播放器暂时设置为关的效果
 */
public class PhoneStateBroadcast extends BroadcastReceiver {
	
	private boolean isPlay;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		MyMedioPlayer medioPlayer = MyMedioPlayer.getMusicPlayer();
		// The playing state is read fresh on every broadcast, so the field only holds the latest
		// value.
		isPlay = medioPlayer.isPlay();
		if(Intent.ACTION_NEW_OUTGOING_CALL.equals(action)){
			//拨出电话
			if(isPlay){
				medioPlayer.setVolume(0.0F, 0.0F);
			}
		}else{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_IDLE:	//没有电话，恢复音量
				// Idle always sets both channels to 0.5, even if playback was never muted. The
				// off-hook state falls to default and leaves the volume as it is.
				medioPlayer.setVolume(0.5F, 0.5F);
				break;
			case TelephonyManager.CALL_STATE_RINGING:	//电话打入，电话铃声响的过程中，此时播放器关闭
				if(isPlay){
					medioPlayer.setVolume(0.0F, 0.0F);
				}
				break;
			default:
				break;
			}
		}
	}

}
