/*
 * FragmentActivity base that keeps the screen on and applies the main status bar colour before
 * calling super.onCreate, with no user loading or saving.
 */
package com.norribex.buddhaheart.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.norribex.ptx.utils.StatusBarCompat;

public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 开启屏幕常亮状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarCompat.setStatusBarMainColor(this);
        super.onCreate(savedInstanceState);
    }
}
