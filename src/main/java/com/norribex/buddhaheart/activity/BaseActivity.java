/*
 * Base for activities that need the signed-in user. onCreate keeps the screen on, sets the status
 * bar colour, then loads the user. On a fresh start the user comes from MyUtils.getUser; with a
 * saved-state bundle it comes from the bundle and is pushed back into the UserManager singleton.
 * onSaveInstanceState stores whatever UserManager holds under the key "user", which onCreate and
 * onRestoreInstanceState read back. Memory use is logged and garbage collection is requested on
 * create and on destroy.
 */
package com.norribex.buddhaheart.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.LogCat;
import com.norribex.buddhaheart.utils.MemoryUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.StatusBarCompat;

public class BaseActivity extends Activity {

    /**
     * Shared with subclasses, which read values such as the user ID from it.
     */
    protected User user;
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 开启屏幕常亮状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarCompat.setStatusBarMainColor(this);
        super.onCreate(savedInstanceState);

        context = this;
        if (savedInstanceState != null) {
            user = (User) savedInstanceState.getSerializable("user");
            UserManager.getUserManager().setUser(user);
        } else {
            user = MyUtils.getUser(context);
        }
        // 查看程序所占的内存
        LogCat.print("onCreate-->程序占用的内存:" + MemoryUtils.getTotalMemory());
        // 回收资源
        System.gc();
        System.runFinalization();// 强制调用已经失去引用的对象的finalize方法。

        // A non-empty global nick name overrides the one on the loaded user.
        if (!StringUtils.isNull(Constans.nickName)) {

            user.setNickName(Constans.nickName);

        }
    }

    // 保存用户信息
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the manager's current user rather than the field, so changes made through the
        // manager since onCreate are kept.
        user = UserManager.getUserManager().getUser();
        outState.putSerializable("user", user);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reads the same key onCreate already read and pushes the user into UserManager again.
        if (savedInstanceState != null) {
            user = (User) savedInstanceState.getSerializable("user");
            UserManager.getUserManager().setUser(user);
        }
    }

    @Override
    protected void onDestroy() {
        // 查看程序所占的内存
        LogCat.print("onDestroy-->程序占用的内存:" + MemoryUtils.getTotalMemory());
        // 回收资源
        System.gc();
        System.runFinalization();
        super.onDestroy();
    }

}
