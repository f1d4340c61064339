/*
 * Starts an endless linear animation that steps an AnimalImageView's image level from 1 up to
 * maxLevel over each duration, then restarts from 1.
 */
package com.norribex.ptx.utils;

import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;

import com.norribex.ptx.view.AnimalImageView;

/**
 * 使动画的加载，种类更多，更炫
 */
public class AnimalUtils {
	
	public static ObjectAnimator playAnima(AnimalImageView iv,int maxLevel,long duration) {
		iv.setMaxLevel(maxLevel);
		ObjectAnimator anim = ObjectAnimator.ofInt(iv, "imageLevel",1,maxLevel);
		anim.setRepeatCount(ObjectAnimator.INFINITE);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatMode(ObjectAnimator.RESTART);
		anim.setDuration(duration);
		anim.start();
		// The running animator is returned because it never ends on its own, and the caller has to
		// cancel it.
		return anim;
	}
}
