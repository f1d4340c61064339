/*
 * Image view that remembers its drawable level and steps it cyclically from 0 to maxLevel minus
 * one.
 */
package com.norribex.ptx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 动物图片的ImageView
 *
 */
public class AnimalImageView extends ImageView {

	private int imageLevel = 0;
	private int maxLevel = 10;

	public AnimalImageView(Context context) {
		super(context);
	}

	public AnimalImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimalImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageLevel(int level) {
		// Skips the superclass call when the level is unchanged, so the drawable is only updated
		// on a real change.
		if (imageLevel != level) {
			super.setImageLevel(level);
			this.imageLevel = level;
		}
	}

	public int getImageLevel() {
		return imageLevel;
	}

	public void nextLevel() {
		// With maxLevel 10, level 9 steps back to 0; a maxLevel of 0 makes the modulo throw
		// ArithmeticException.
		setImageLevel((imageLevel + 1) % maxLevel);
	}

	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}

}
