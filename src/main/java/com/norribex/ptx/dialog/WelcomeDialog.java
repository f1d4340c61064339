/*
 * Shows a one-time welcome image in a wrap-content dialog. Tapping the image stores
 * "isShowWelcomeGuide" as false in the `SharedConfig` preferences, then dismisses the dialog.
 */
package com.norribex.ptx.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.foyue.R;

public class WelcomeDialog {
	private Dialog dialog;

	public WelcomeDialog(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.welcome_dialog, null);
		ImageView iv_welcome_know = (ImageView) view.findViewById(R.id.iv_welcome_know);
		// The listener refers to `dialog` before it is assigned, which works because no tap can
		// arrive until the dialog is created and shown below.
		iv_welcome_know.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences shared = new SharedConfig(context).GetConfig();
				Editor edit = shared.edit();
				edit.putBoolean("isShowWelcomeGuide", false);
				// `commit()` writes the flag synchronously, so the flag is saved before the dialog
				// closes.
				edit.commit();
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		dialog.show();
	}
}
