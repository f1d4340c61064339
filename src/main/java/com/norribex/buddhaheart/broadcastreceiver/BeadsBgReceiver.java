/*
 * Changes a view's background drawable when a background-change broadcast arrives. The receiver
 * keeps the context it registers on and the view it repaints. register() must come before
 * unRegister(), and both run on that same context.
 */
package com.norribex.buddhaheart.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.norribex.foyue.R;
import com.norribex.ptx.utils.BeadsBgUtils;

public class BeadsBgReceiver extends BroadcastReceiver {
	public static final String BEADS_BG_CHANGE = "ptx.beads.bg.change";
	public static final String BEADS_BG_CODE = "beadsBgCode";
	
	private Context context;
	private View contentView;
	
	public BeadsBgReceiver(Context context, View contentView) {
		this.context = context;
		this.contentView = contentView;
	}
	
	/*
	 * 注册动态广播
	 */
	public BeadsBgReceiver register(){
		IntentFilter filter = new IntentFilter(BEADS_BG_CHANGE);
		context.registerReceiver(this, filter);
		return this;
	}
	
	public void unRegister(){
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int beadsBgCode = intent.getIntExtra(BEADS_BG_CODE, 1);
		if(action.equals(BEADS_BG_CHANGE)){
			if(contentView != null){
				int imageID = R.drawable.beads_bg_1;
				// Codes are 1-based. A missing extra defaults to 1 and picks imageIDs[0], while a
				// code of 0, a negative code or one above imageIDs.length keeps the beads_bg_1
				// fallback.
				if( (beadsBgCode - 1 >= 0) && (beadsBgCode - 1 < BeadsBgUtils.imageIDs.length) ){
					imageID = BeadsBgUtils.imageIDs[beadsBgCode - 1];
				}
				contentView.setBackgroundResource(imageID);
			}
		}
	}

}
