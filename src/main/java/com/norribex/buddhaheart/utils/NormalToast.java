/*
 * Shows a short toast from a custom layout with a message line, a second "+amount" line and an
 * optional icon. The constructor inflates the layout, keeps the three text views and places the
 * toast near the top of the screen. Callers chain the setters, each of which returns this, and
 * then call show().
 */
package com.norribex.buddhaheart.utils;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.foyue.R;

public class NormalToast {
    private Toast toast;
    private TextView tv_my_toast;
    private TextView tv_my_toast2;
    private TextView tv_praymoney_icon;

    public NormalToast(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_nornal_toast, null); //inflate the view
        toast = new Toast(context);
        tv_my_toast = (TextView) view.findViewById(R.id.tv_my_toast);
        tv_my_toast2 = (TextView) view.findViewById(R.id.tv_my_toast2);
        tv_praymoney_icon = (TextView) view.findViewById(R.id.tv_praymoney_icon);

        // The top offset is 80dp from KitKat onward and 75dp below it, converted to pixels by
        // ScreenUtil.dip2px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toast.setGravity(Gravity.TOP, 0, ScreenUtil.dip2px(context, 80.0F)); // set gravity and offset
        } else {
            toast.setGravity(Gravity.TOP, 0, ScreenUtil.dip2px(context, 75.0F));
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);  // set the view
    }

    public NormalToast setMessage(String message) {
        tv_my_toast.setText(message);
        return this;
    }

    /**
     * Both amount setters write to the same second line, so the later call replaces the earlier
     * text.
     */
    public NormalToast setPrayMoney(String prayMoney) {
        tv_my_toast2.setText("+" + prayMoney);
        return this;
    }

    /**
     * Same "+" prefix as setPrayMoney, with the "（佛缘）" label appended.
     */
    public NormalToast setAdwardIntegral(String prayMoney) {
        tv_my_toast2.setText("+" + prayMoney + "（佛缘）");
        return this;
    }

    public NormalToast setPrayMoneyColor(int color) {
        tv_my_toast2.setTextColor(color);
        return this;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden icon takes no layout space.
     */
    public NormalToast setPrayMoneyIcon(boolean isHasIcon) {
        if (isHasIcon) {
            tv_praymoney_icon.setVisibility(View.VISIBLE);
        } else {
            tv_praymoney_icon.setVisibility(View.GONE);
        }
        return this;
    }

    public NormalToast setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    public NormalToast setDuration(int duration) {
        toast.setDuration(duration);
        return this;
    }

    public NormalToast show() {
        toast.show();
        return this;
    }
}
