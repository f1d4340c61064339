/*
 * Runs a runnable on the view's next animation frame through View.postOnAnimation.
 */
package com.norribex.buddhaheart.photozoom;

import android.annotation.SuppressLint;
import android.view.View;

public class SDK16
{
	@SuppressLint("NewApi")
	public static void postOnAnimation(View view, Runnable r)
	{
		view.postOnAnimation(r);
	}
}
