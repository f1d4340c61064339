/*
 * Category header plus its app list, flattened into one indexed sequence where position 0 is the
 * category type and later positions are the apps.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 推荐应用分类
 */
public class RecomAppCategory implements Serializable {

	/**
	 * 精品应用
	 */
	public static final int TYPE_GOOD_APP = 1;
	/**
	 * 第三方应用
	 */
	public static final int TYPE_THIRD_APP = 2;
	/**
	 * 类型
	 */
	public int mCategoryType;

	public RecomAppCategory() {
		super();
	}

	public RecomAppCategory(int pCategoryType) {
		super();
		mCategoryType = pCategoryType;
	}

	private ArrayList<RecomApp> al;

	public ArrayList<RecomApp> getAppAl() {
		return al;
	}

	public void setAl(ArrayList<RecomApp> pAppAl) {
		al = pAppAl;
	}

	/**
	 * 获取对应的item，位置0为分类类型
	 */
	public Object getItem(int pPosition) {
		// With 3 apps, getItemCount returns 4, getItem(0) returns mCategoryType boxed as an
		// Integer and getItem(2) returns al.get(1); a position past the list throws from
		// ArrayList.
		if (0 == pPosition) {
			return mCategoryType;
		} else {
			return al != null ? al.get(pPosition - 1) : null;
		}
	}

	/**
	 * item的个数
	 */
	public int getItemCount() {
		return al == null ? 1 : al.size() + 1;
	}

}
