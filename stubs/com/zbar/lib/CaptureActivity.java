/* Stand-in for the ZBar QR scanner (com.zbar.lib.CaptureActivity): the camera screen that reads a bead device's code. */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * No camera here: a plain screen, built in code, with a field for the code the camera would read. OK returns
 * RESULT_OK with the extra "deviceNO" = the text; back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {
	private static final String EXTRA_DEVICE_NO = "deviceNO";

	private EditText codeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);

		TextView hint = new TextView(this);
		hint.setText("请输入二维码上的佛珠编号");
		layout.addView(hint);

		codeEdit = new EditText(this);
		codeEdit.setId(View.generateViewId());
		codeEdit.setSingleLine(true);
		codeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		layout.addView(codeEdit);

		Button ok = new Button(this);
		ok.setId(View.generateViewId());
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra(EXTRA_DEVICE_NO, codeEdit.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(ok);

		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
