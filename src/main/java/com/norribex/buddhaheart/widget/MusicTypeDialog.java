/*
 * Shows a bottom-anchored, full-width sheet with three play-mode choices and a cancel button. Each
 * choice dismisses the dialog and then reports 0, 1 or 2 to the listener, while cancel only
 * dismisses. builder creates the dialog, so it must run before setCancelable,
 * setCanceledOnTouchOutside or show, which all use it and return this for chaining.
 */
package com.norribex.buddhaheart.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norribex.foyue.R;

public class MusicTypeDialog {

    private Context context;
    private Dialog dialog;
    private Display display;

    public MusicTypeDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The default display is kept so builder can size the sheet to its width.
        display = windowManager.getDefaultDisplay();

    }

    @SuppressLint("InflateParams")
    public MusicTypeDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.music_type_dialog,
                null);

        TextView tv_order_play = (TextView) view.findViewById(R.id.tv_order_play);
        TextView tv_single_one_play = (TextView) view.findViewById(R.id.tv_single_one_play);
        TextView tv_random_play=(TextView)view.findViewById(R.id.tv_random_play);
        //取消按钮
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel_music_type);

        //根据type 播放不同的
        tv_order_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, so the listener runs with the sheet already closing; with no
                // listener set the tap only closes it.
                dialog.dismiss();

                if (onChoosePlayTypeListener != null) {
                    onChoosePlayTypeListener.onClick(0);
                }
            }
        });

        tv_single_one_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                if (onChoosePlayTypeListener != null) {
                    // The second view reports 1, in the same dismiss-then-report order.
                    onChoosePlayTypeListener.onClick(1);
                }
            }
        });

        //tv_random_play
        tv_random_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                if (onChoosePlayTypeListener != null) {
                    // tv_random_play reports 2.
                    onChoosePlayTypeListener.onClick(2);
                }
            }
        });


        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 定义Dialog布局和参数
        view.setMinimumWidth(display.getWidth());

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = display.getWidth();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    public MusicTypeDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public MusicTypeDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public MusicTypeDialog show() {
        dialog.show();
        return this;
    }

    public interface OnChoosePlayTypeListener {
        /**
         * type is 0, 1 or 2 by the view tapped, in the order the three views are wired in builder.
         */
        void onClick(int type);
    }
    private OnChoosePlayTypeListener onChoosePlayTypeListener;

    public void setOnChoosePlayTypeListener(
            OnChoosePlayTypeListener onChoosePlayTypeListener) {
        this.onChoosePlayTypeListener = onChoosePlayTypeListener;
    }
}
