/*
 * Opens a private SharedPreferences file, "ptx_config" by default or any name given, and hands it
 * out through GetConfig. PTX_IM_CONFIG is a second file name that can be passed to the
 * two-argument constructor.
 */
package com.norribex.buddhaheart.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedConfig {

	public static final String PTX_CONFIG = "ptx_config";
	public static final String PTX_IM_CONFIG = "ptx_im_config";
	 
	private SharedPreferences shared;

	public SharedConfig(Context context) {
		shared = context.getSharedPreferences(PTX_CONFIG, Context.MODE_PRIVATE);
	}
	
	public SharedConfig(Context context, String configName) {
		shared = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
	}

	public SharedPreferences GetConfig() {
		return shared;
	}
}
