package com.norribex.buddhaheart.widget;

import android.content.Context;

import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;

/**
 * Loading dialog shown while a request runs: the spinner box of {@link CustomProgressDialog} with "加载中...".
 * The back key closes it, a touch outside does not.
 */
public class LoadProgressDialog extends CustomProgressDialog {

	public LoadProgressDialog(Context context) {
		super(context, "加载中...");
		setCanceledOnTouchOutside(false);
	}
}
