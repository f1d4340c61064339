/*
 * Keeps an in-memory map from user ID to RongCloud UserInfo behind a lazily created singleton.
 * init must run before getInstance, which otherwise returns null. Lookups and writes synchronize
 * on the instance, and init synchronizes on the class.
 */
package com.norribex.ptx.im.activity;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.UserInfo;

/**
 * 融云用户信息缓存（单例，内存中按用户ID保存 UserInfo）。先 init(Context)，之后 getInstance()；未 init 时为 null。
 */
public class DemoContext {

	private static DemoContext mDemoContext;

	/** 用户ID → 用户信息 */
	private Map<String, UserInfo> userInfos = new HashMap<String, UserInfo>();

	private DemoContext() {
	}

	/**
	 * 第一次调用时建立缓存；再次调用保留已缓存的用户信息。
	 */
	public static synchronized void init(Context context) {
		// Creates the instance only once, so later calls keep the cached entries.
		if (mDemoContext == null) {
			mDemoContext = new DemoContext();
		}
	}

	public static DemoContext getInstance() {
		return mDemoContext;
	}

	/** 没有缓存时返回 null */
	public synchronized UserInfo getUserInfoById(String userId) {
		return userInfos.get(userId);
	}

	/**
	 * 按用户ID写入或替换用户信息；relationType（RongCons.RELATION_TYPE_*）只表示来源，不影响查询。
	 */
	public synchronized void insertOrReplaceUserInfo(UserInfo userInfo, String relationType) {
		// Skips entries without a user ID. A second insert with the same ID replaces the first, so
		// the latest info wins.
		if (userInfo != null && userInfo.getUserId() != null) {
			userInfos.put(userInfo.getUserId(), userInfo);
		}
	}
}
