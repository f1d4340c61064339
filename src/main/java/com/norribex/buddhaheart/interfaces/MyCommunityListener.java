/*
 * Callback that receives lists of groups as GroupInfo, keyed by string.
 */
package com.norribex.buddhaheart.interfaces;

import com.norribex.ptx.entiy.GroupInfo;

import java.util.ArrayList;
import java.util.HashMap;

public interface MyCommunityListener {
	
	public void onMyCommunit(HashMap<String, ArrayList<GroupInfo>> map);
	
}
