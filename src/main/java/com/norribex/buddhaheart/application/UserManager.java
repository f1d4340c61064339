/*
 * Holds the logged-in User in one lazily created shared instance; the user lives only in memory
 * and stays null until setUser is called.
 */
package com.norribex.buddhaheart.application;

import com.norribex.buddhaheart.entiy.User;

/**
 * 保存当前登录用户的单例；未登录或进程重建后 getUser() 为 null。
 */
public class UserManager {

	private static UserManager userManager;

	private User user;

	private UserManager() {
	}

	public static synchronized UserManager getUserManager() {
		if (userManager == null) {
			userManager = new UserManager();
		}
		return userManager;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
