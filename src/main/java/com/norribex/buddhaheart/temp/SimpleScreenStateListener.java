/*
 * Implements every ScreenListener callback as a no-op, so a subclass can override just the ones it
 * needs.
 */
package com.norribex.buddhaheart.temp;

/** 
* @ClassName: SimpleScreenStateListener 
* @Description: 简化的默认的屏幕监听
 */
public class SimpleScreenStateListener implements ScreenListener.ScreenStateListener {

	@Override
	public void onScreenOn() {
		
	}

	@Override
	public void onScreenOff() {
		
	}

	@Override
	public void onUserPresent() {
		
	}
}
