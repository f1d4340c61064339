/*
 * Callback that receives a map from string keys to string arrays.
 */
package com.norribex.buddhaheart.interfaces;

import java.util.HashMap;

public interface MeritsMemberListenter {

	public void onMerits(HashMap<String, String[]> map);
	
}
