/*
 * Exposes a constant flag and returns TempMainActivity as the class to open as the main screen.
 */
package com.norribex.foyue.application;

import com.norribex.buddhaheart.temp.TempMainActivity;

public class AppConfig {

    public static final boolean IS_NEW = false;

    public static Class<?> getMainActivityClass() {
        return TempMainActivity.class;
    }

}
