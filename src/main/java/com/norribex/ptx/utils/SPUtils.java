/*
 * Wraps the preferences store returned by SharedConfig. setKeyValue writes one value chosen by its
 * runtime class, and getShared exposes the store for reads. The config pairs add "_" and the
 * current user's ID from MyUtils.getUser to each key, so settings stay separate per account,
 * visitors included. Both save methods and both get methods build keys identically, so a key saved
 * by saveCommonConfig is also read back by getBeadsConfig.
 */
package com.norribex.ptx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.SharedConfig;

/** Shared 操作的工具类 */
public class SPUtils {

	/** 本地音乐播放时存储的上次播放lastProgress */
	public static final String MUSIC_LAST_PALY_PROGRESS = "ptx_music_last_paly_progress";

	/** 共用是否设置过佛光却波界面相关参数   . 共用部分的存储 */
	public static final String IS_LOOK_STYLE_SET = "is_look_style_set";
	/** 主页样式是否经过设置过   */
	public static final String MAIN_PAGE_STYLE = "main_page_style";
	/** 是否已经编辑过群组信息(群名、位置等等) */
	public static final String IS_HAS_EDIT_GROUP_INFO = "is_has_edit_group_info";
	
	public static void setKeyValue(Context mContext, String strKey, Object object) {
		SharedConfig sharedConfig = new SharedConfig(mContext);
		SharedPreferences sp = sharedConfig.GetConfig();
		SharedPreferences.Editor editor = sp.edit();

		// Only Integer, Boolean, Float, Long and String are written; any other type or null writes
		// nothing, yet commit still runs.
		if (object instanceof Integer) {
			editor.putInt(strKey, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(strKey, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(strKey, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(strKey, (Long) object);
		} else if (object instanceof String) {
			editor.putString(strKey, (String) object);
		}
		editor.commit();
	}
	/** 获取Shared */
	public static SharedPreferences getShared(Context context){
		return new SharedConfig(context).GetConfig();
	}
	
	/** 保存 拂眉禅 音量、震动等等  */
	public static void saveCommonConfig(Context context, String key, boolean value) {
		User user = MyUtils.getUser(context);
		// Keys are scoped per user as key_norribexID, so "isMusicVoice" becomes "isMusicVoice_" plus
		// the ID. This throws if MyUtils.getUser returns null.
		String keyUser = key+"_"+user.getNorribexID();
		setKeyValue(context, keyUser, value);
	}
	
	/** 获取 拂眉禅 音量、震动等等  */
	public static boolean getCommonConfig(Context context, String key, boolean defValue) {
		// Reads under the same key-plus-ID form that saveCommonConfig writes, returning defValue
		// when this user has never saved the key.
		User user = MyUtils.getUser(context);
		String keyUser = key+"_"+user.getNorribexID();
		
		SharedPreferences shared = SPUtils.getShared(context);
		boolean value = shared.getBoolean(keyUser, defValue);
		
		return value;
	}
	
	/** 拂眉禅  保存当前用户的配置  */
	public static void saveBeadsConfig(Context context, String key, boolean value) {
		User user = MyUtils.getUser(context);
		String keyUser = key+"_"+user.getNorribexID();
		setKeyValue(context, keyUser, value);
	}
	
	/** 拂眉禅  获取当前用户的配置   */
	public static boolean getBeadsConfig(Context context, String key, boolean defValue) {
		// Returns defValue until saveBeadsConfig or saveCommonConfig has stored this key for the
		// current user.
		User user = MyUtils.getUser(context);
		String keyUser = key+"_"+user.getNorribexID();
		
		SharedPreferences shared = SPUtils.getShared(context);
		boolean value = shared.getBoolean(keyUser, defValue);
		return value;
	}
	
	/** 拂眉禅 配置的key */
	public class BeadsConfig {
		/** Dialog第一次弹出时是否向左 */
		public static final String IS_LEFT = "beads_is_left";
		/** 是否播放佛音乐 */
		public static final String IS_MUSIC_VOICE = "isMusicVoice";
		/** 是否震动 */
		public static final String IS_PLAYBEADS_VIBRATE = "isPlayBeadsVibrate";
		/** 是否拂珠音 */
		public static final String IS_PLAYBEADS_VOICE = "isPlayBeadsVoice";
		
		
	}

	
}
