/*
 * Thin wrapper over the app's SharedPreferences that reads and writes the calendar reminder and
 * timed-stop settings by key name.
 */
package com.norribex.buddhaheart.calendar;

import android.content.Context;
import android.content.SharedPreferences;

import com.norribex.buddhaheart.entiy.User;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.SPUtils;

/**
 * Settings are stored per user: each key gets "_" plus the current user's NorribexID appended, so a
 * different user reads different values.
 */
public class CalendarConfig {
    private Context context;
    private SharedPreferences shared;
    private SharedPreferences.Editor edit;

    /**
     * The morning, evening, Buddha-day and fast-day defaults use the full-width colon '：', which
     * DateReceiver splits on; the stop time uses an ASCII ':' and is split on that.
     */
    public static final String DEFAULT_MORNING_TIME = "8：00";
    public static final String DEFAULT_EVEING_TIME = "19：00";
    public static final String DEFAULT_FODAY_TIME = "6：00";
    public static final String DEFAULT_ZHAIDAY_TIME = "6：00";
    public static final String DEFAULT_STOP_TIME = "23:30";

    public CalendarConfig(Context context) {
        this.context = context;
        shared = SPUtils.getShared(context);
        // One editor is created here and reused by every save.
        edit = shared.edit();
    }

    public void saveConfig(String name, String data) {
        User user = MyUtils.getUser(context);
        // The user is looked up on each call, so the key follows whichever user is current at call
        // time, not at construction.
        name = name + "_" + user.getNorribexID();
        edit.putString(name, data);
        // commit writes synchronously, and each save commits just this one value.
        edit.commit();
    }

    public void saveConfig(String name, boolean data) {
        User user = MyUtils.getUser(context);
        name = name + "_" + user.getNorribexID();
        edit.putBoolean(name, data);
        edit.commit();
    }

    public String getConfig(String name, String defalut) {
        User user = MyUtils.getUser(context);
        name = name + "_" + user.getNorribexID();
        return shared.getString(name, defalut);
    }

    public boolean getConfig(String name) {
        User user = MyUtils.getUser(context);
        name = name + "_" + user.getNorribexID();
        // An unset flag reads as false, so every reminder and the timed stop stay off until saved
        // as true.
        return shared.getBoolean(name, false);
    }
}
