package com.norribex.buddhaheart.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

/**
 * Keeps the cookies of loopj requests in the app's preferences (loopj PersistentCookieStore).
 */
public class CookieUtils {

	/**
	 * Lets the client store and send its cookies through the persistent store.
	 */
	public static void saveCookie(Context context, AsyncHttpClient client) {
		client.setCookieStore(new PersistentCookieStore(context));
	}

	public static void clearCookie(Context context) {
		new PersistentCookieStore(context).clear();
	}
}
