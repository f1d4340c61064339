/*
 * Tracks one-time guide hints as boolean flags in shared preferences, keyed by the constant names
 * below. A hint stays pending until its flag is stored as false. optionView shows the guide view
 * while the hint is pending and hides it for good once its close image is tapped.
 */
package com.norribex.ptx.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.norribex.buddhaheart.utils.SharedConfig;

/**
 * 引导提示工具类
 */
public class GuideUtils {
	/**
	 * 引导搜索书籍
	 */
	public static final String SEARCH_BOOK = "hint_guide_search_book";
	/**
	 * 引导读书的操作
	 */
	public static final String READ_BOOK_OPTION = "hint_guide_read_book_option";
	/**
	 * 引导删除音乐的操作
	 */
	public static final String DELETE_MUSIC_OPTION = "hint_guide_delete_music_option";
	/**
	 * 引导使用语音播放计时
	 */
	public static final String MUSIC_TIMING = "hint_guide_music_timing";
	/**
	 * 引导进行精进修持
	 */
	public static final String JINGXINXIUCHAN = "hint_guide_jingxinchanxiu";
	/**
	 * 引导进行菩提佛珠美化
	 */
	public static final String PUTIFOZHU = "hint_guide_putifozhu";
	
	//获取值
	public static boolean getBoolean(Context context,String key) {
		// A key that was never set reads as true, so each guide shows until it is dismissed.
		boolean flag = true;
		SharedConfig consfig = new SharedConfig(context);
		SharedPreferences shared = consfig.GetConfig();
		flag = shared.getBoolean(key, true);
		return flag;
	}
	
	//设置值
	public static void setBooleanValue(Context context,String key,boolean flag) {
		SharedPreferences shared = new SharedConfig(context).GetConfig();
		SharedPreferences.Editor edit = shared.edit();
		edit.putBoolean(key, flag);
		edit.commit();
	}
	
	public static void optionView(final Context context,ImageView iv,final View view,final String key) {
		boolean isHint = getBoolean(context,key);
		// With a null image nothing happens, and the view's visibility is left as it was.
		if(iv != null) {
			if(isHint) {
				view.setVisibility(View.VISIBLE);
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						view.setVisibility(View.GONE);
						// Storing false keeps this guide hidden on every later optionView call
						// with the same key.
						setBooleanValue(context,key,false);
					}
				});
				// Removes any earlier click listener from the guide view, so tapping its body does
				// nothing and only the image closes it.
				view.setOnClickListener(null);
			}else {
				view.setVisibility(View.GONE);
			}
		}
	}
}
