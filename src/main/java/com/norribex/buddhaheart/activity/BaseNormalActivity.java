/*
 * Plain Activity base that keeps the screen on and sets the main status bar colour; unlike
 * BaseActivity it does not load or save a user.
 */
package com.norribex.buddhaheart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.norribex.ptx.utils.StatusBarCompat;

public class BaseNormalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 开启屏幕常亮状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarCompat.setStatusBarMainColor(this);
        super.onCreate(savedInstanceState);
    }
}
