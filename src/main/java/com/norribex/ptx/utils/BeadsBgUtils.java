/*
 * Stores and applies a per-user background choice for the beads screen. The choice is a 1-based
 * code kept in shared preferences, and reading it gives code 1 when nothing was saved. Saving also
 * broadcasts action ptx.beads.bg.change with the code in extra beadsBgCode.
 */
package com.norribex.ptx.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.foyue.R;

public class BeadsBgUtils {
	
	/**
	 * The key gets the user's norribexID appended, so each account keeps its own background choice.
	 */
	private static final String BEADS_BG = "ptx_putibeads_bg";
	/**
	 * Four backgrounds, parallel to xImageIDs; stored code n selects index n - 1.
	 */
	public static int[] imageIDs = {R.drawable.beads_bg_1,R.drawable.beads_bg_2,R.drawable.beads_bg_3,R.drawable.beads_bg_4};
	public static int[] xImageIDs = {R.drawable.beads_bg_x1,R.drawable.beads_bg_x2,R.drawable.beads_bg_x3,R.drawable.beads_bg_x4};
	
	public static void saveBeadsBg(Context context,int imageCode) {
		User user = MyUtils.getUser(context);
		String norribexID = user.getNorribexID();
		String key = BEADS_BG + norribexID;
		SharedPreferences sp = new SharedConfig(context).GetConfig();
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key, imageCode);
		// commit writes synchronously before the broadcast goes out, so a receiver that reads the
		// preference sees the new code.
		edit.commit();
		Intent intent = new Intent("ptx.beads.bg.change");
		intent.putExtra("beadsBgCode", imageCode);
		context.sendBroadcast(intent);
	}
	
	public static void setBeadsBg(Context context,View view) {
		int value = getBeadsBgCode(context);
		// Codes are 1-based: code 1 selects imageIDs[0], and a code outside 1..4 leaves the view's
		// background unchanged.
		int code = value - 1;
		if(code >= 0 && code < imageIDs.length) {
			view.setBackgroundResource(imageIDs[code]);
		}
	}
	
	public static int getBeadsBgCode(Context context) {
		User user = MyUtils.getUser(context);
		String norribexID = user.getNorribexID();
		String key = BEADS_BG + norribexID;
		return new SharedConfig(context).GetConfig().getInt(key, 1);
	}
}
