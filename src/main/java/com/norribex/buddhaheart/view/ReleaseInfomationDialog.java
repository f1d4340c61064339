/*
 * Shows a progress dialog as soon as it is constructed: a percentage label that the caller
 * updates, and an interrupt button that forwards taps to an optional OnCallBack. Once progress
 * reaches exactly 100 the interrupt button is disabled and greyed out. The caller must close it
 * with dissMiss.
 */
package com.norribex.buddhaheart.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norribex.foyue.R;

public class ReleaseInfomationDialog {
	Context context;
	private Dialog dialog;
	/**
	 * Null until setOnCallBack is called, so interrupt taps made before that are ignored.
	 */
	private OnCallBack onCallBack;
	private TextView percentage;
	private TextView interrupt;

	@SuppressLint("InflateParams")
	public ReleaseInfomationDialog(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.release_dialog, null);
		percentage = (TextView) view
				.findViewById(R.id.release_dialog_percentage);
		interrupt = (TextView) view.findViewById(R.id.release_dialog_interrupt);
		interrupt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCallBack != null) {
					onCallBack.onCancel();
				}
			}
		});
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		// With both flags false, neither the back key nor an outside touch closes the dialog, so
		// only dissMiss removes it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Writes the number followed by a percent sign, so 57 shows as "57%"; no range check is
	 * applied.
	 */
	public void setPercentage(int number) {
		percentage.setText(new StringBuilder(String.valueOf(number))
				.append("%").toString());
		// Only the exact value 100 disables interrupt, and nothing here re-enables it if a lower
		// value arrives later.
		if (number == 100) {
			interrupt.setEnabled(false);
			interrupt.setBackgroundColor(Color.parseColor("#eeeeee"));
		}
	}

	public void dissMiss() {
		dialog.dismiss();
	}

	public void setOnCallBack(OnCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}

	public interface OnCallBack {
		void onCancel();
	}

}
