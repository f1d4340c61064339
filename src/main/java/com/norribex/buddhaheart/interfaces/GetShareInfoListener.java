/*
 * Callback that receives the title, icon and URL used for sharing.
 */
package com.norribex.buddhaheart.interfaces;

public interface GetShareInfoListener {
	
	public void getShareInfo(String title, String icon, String url);

}
