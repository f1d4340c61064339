/*
 * Adds nothing of its own; it passes the level to MyImageLoadListener and keeps all of its
 * behavior.
 */
package com.norribex.buddhaheart.interfaces;

/**
 * 排行榜头像加载监听：与 MyImageLoadListener 相同，圆形头像，等级为排行用户的等级。
 */
public class MyImageLoadListener2 extends MyImageLoadListener {

	public MyImageLoadListener2(int level) {
		super(level);
	}
}
