/*
 * Stand-in for a com.facebook.R resource class: MusicService names com.facebook.R.drawable.ic_launcher for its
 * notification icon. No library provides that class, so it points at the app's own launcher icon.
 */
package com.facebook;

/**
 * The one resource id the app takes from com.facebook.R.
 */
public final class R {

	private R() {
	}

	public static final class drawable {
		public static final int ic_launcher = com.norribex.foyue.R.drawable.ic_launcher;

		private drawable() {
		}
	}
}
