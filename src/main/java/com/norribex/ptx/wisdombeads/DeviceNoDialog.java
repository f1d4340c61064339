/*
 * Dialog that asks for the bead device number and hands it to a listener. The constructor builds
 * and shows the dialog at once, at 70% of the screen width, so setOnGetResultListener runs after
 * it is already visible and must be set before the user taps confirm. Confirm rejects blank input
 * with a toast and keeps the dialog open; otherwise it trims the text, prefixes "841", calls the
 * listener if one is set, and dismisses.
 */
package com.norribex.ptx.wisdombeads;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.norribex.buddhaheart.interfaces.OnGetResultListener;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;

public class DeviceNoDialog {
    private Button bt_cancel;
    private Button bt_sure;
    private Dialog dialog;
    private EditText et_wb_device_no;
    private OnGetResultListener<String> onGetResultListener;

    public DeviceNoDialog(final Context context) {
        int screenW = ScreenUtil.getScreenWidthPix(context);
        View root = LayoutInflater.from(context).inflate(R.layout.wb_device_no_dialog, null);
        bt_cancel = (Button) root.findViewById(R.id.bt_cancel_wb_device_no);
        bt_sure = (Button) root.findViewById(R.id.bt_sure_wb_device_no);
        et_wb_device_no = (EditText) root.findViewById(R.id.et_wb_device_no);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(root);
        // Set after setContentView: 70% of the screen width, e.g. a 1080px screen gives 756px,
        // with height wrapping the content.
        root.setLayoutParams(new FrameLayout.LayoutParams((int) (screenW * 0.7f), ViewGroup.LayoutParams.WRAP_CONTENT));

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of spaces counts as empty.
                if (TextUtils.isEmpty(et_wb_device_no.getText().toString().trim())) {
                    ToastUtils.showShot(context, "智能佛珠编号输入不能为空！");
                } else {
                    String device_no = et_wb_device_no.getText().toString().trim();
                    if (onGetResultListener != null) {
                        // The result is the trimmed text with "841" in front: input " 1234 " gives
                        // "8411234".
                        onGetResultListener.onSuccess("841" + device_no);
                    }
                    // Dismissed even when no listener is set, in which case the entered number is
                    // not passed on.
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    public void setOnGetResultListener(OnGetResultListener<String> onGetResultListener) {
        this.onGetResultListener = onGetResultListener;
    }


}
