/*
 * Lets a logged-in user change their password. Each of the two input fields has a show/hide
 * toggle, and onSure validates both fields before updatePasswordRequest sends them. Both passwords
 * are hashed with MD5Utils.addCode and packed with the user's norribexID into JSON. That JSON goes
 * to the usrUptUserPwd.do member endpoint through ConnectionSend while a loading dialog is shown.
 * The reply's result code picks the message. On success the saved password is cleared, and after a
 * short delay a broadcast is sent and the user is taken to the login screen.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.utils.BroadcastReceiverUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.MD5Utils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改用户密码
 */
public class UpdatePasswordActivity extends BaseActivity {

    private EditText et_old_password, et_new_password;
    private Context context;
    /**
     * Created along with the activity, so posted work runs on the thread that built it. It carries
     * the result messages and the delayed move to login.
     */
    private Handler handler = new Handler();
    /**
     * Each value is filled by onSure only after its field passes the empty check, and is then read
     * by updatePasswordRequest.
     */
    private String old_password, new_password;
    private ImageView iv_old_password, iv_new_password;
    /**
     * Each flag tracks whether its field currently shows plain text; both fields start masked.
     */
    private boolean oldPasswordShow = false, newPasswordShow = false;
    private LoadProgressDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_password);
        context = this;
        TextView tv_norribexID = (TextView) findViewById(R.id.tv_norribexID_update_password);
        et_old_password = (EditText) findViewById(R.id.et_old_password_update);
        et_new_password = (EditText) findViewById(R.id.et_new_password_update);
        iv_old_password = (ImageView) findViewById(R.id.iv_old_password);
        iv_new_password = (ImageView) findViewById(R.id.iv_new_password);

        tv_norribexID.setText(user.getNorribexID());
    }

    public void onBack(View v) {
        this.finish();
    }

    public void onOldPassword(View v) {
        // Flips the state, then sets the icon and transformation to match.
        // HideReturnsTransformationMethod shows the characters, and PasswordTransformationMethod
        // masks them.
        oldPasswordShow = !oldPasswordShow;
        if (oldPasswordShow) {
            iv_old_password.setImageResource(R.drawable.password_visable);
            et_old_password.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            iv_old_password.setImageResource(R.drawable.password_gone);
            et_old_password.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
        ToastUtils.setSelectEnd(et_old_password);
    }

    public void onNewPassword(View v) {
        // Same toggle as onOldPassword, applied to the new-password field.
        newPasswordShow = !newPasswordShow;
        if (newPasswordShow) {
            iv_new_password.setImageResource(R.drawable.password_visable);
            et_new_password.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            iv_new_password.setImageResource(R.drawable.password_gone);
            et_new_password.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
        ToastUtils.setSelectEnd(et_new_password);
    }

    public void onSure(View v) {
        // Each check returns early with a message. The request is sent only when both fields are
        // filled and the new password passes the length rule.
        if (TextUtils.isEmpty(et_old_password.getText())) {
            ToastUtils.showShot(context, "原密码输入不能为空");
            return;
        } else {
            old_password = ToastUtils.getText(et_old_password);
        }
        if (TextUtils.isEmpty(et_new_password.getText())) {
            ToastUtils.showShot(context, "新密码输入不能为空");
            return;
        } else {
            new_password = ToastUtils.getText(et_new_password);
        }
        // Only the new password is length-checked, at 6 to 16 characters inclusive. A 5-character
        // entry is rejected, while 6 and 16 characters are accepted.
        if (new_password.length() < 6 || new_password.length() > 16) {
            ToastUtils.showShot(context, "密码在6-16位之间");
            return;
        }
        updatePasswordRequest();
    }

    private void updatePasswordRequest() {
        loadDialog = new LoadProgressDialog(context);
        // Both passwords go through the same MD5Utils.addCode before sending, so only the hashed
        // forms are placed in the request map.
        String oldPassword = MD5Utils.addCode(old_password);
        String newPassword = MD5Utils.addCode(new_password);
        HashMap<String, String> map = new HashMap<>();
        map.put("norribexID", user.getNorribexID());
        map.put("oldPwd", oldPassword);
        map.put("newPwd", newPassword);
        String json = JsonUtils.getJson(map);
        String methodName = "usrUptUserPwd.do";
        String targetUrl = JsonUtils.getMemberUrl(methodName, json);
        ConnectionSend conn = new ConnectionSend(targetUrl);
        // The dialog is passed along with the connection. It is dismissed first thing in the reply
        // callback, whatever the result.
        ToastUtils.startThread(context, conn, loadDialog);
        conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

            @Override
            public void onReturnJson(JSONObject jsonObject) {
                loadDialog.dismiss();
                try {
                    int result = jsonObject.getInt("result");
                    // 0 means success, and -1, -2 and -3 each map to their own message. Any other
                    // code shows nothing beyond closing the dialog.
                    if (result == 0) {
                        ToastUtils.handle(context, handler, "修改成功");
                        // The broadcast and the move to login run 500 ms later, after the success
                        // message has been posted.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BroadcastReceiverUtils.sendBroadCast(context);
                                GotoUtils.goToLogin(context, handler);
                            }
                        }, 500);
                        // 清除已保存的密码
                        SharedPreferences shared = new SharedConfig(context).GetConfig();
                        // Replaces the stored password value under "password", so the old one is
                        // no longer kept after a successful change.
                        SharedPreferences.Editor editor = shared.edit();
                        editor.putString("password", "");
                        editor.commit();
                    } else if (result == -1) {
                        ToastUtils.handle(context, handler, "修改失败");
                    } else if (result == -2) {
                        ToastUtils.handle(context, handler, "用户不存在");
                    } else if (result == -3) {
                        ToastUtils.handle(context, handler, "原密码错误");
                    }
                } catch (Exception e) {
                    // Reached when the reply has no integer "result" field or when handling it
                    // throws; the user then sees the generic failure message.
                    ToastUtils.handle(context, handler, "修改失败");
                    System.out.println("修改密码失败：" + e.getMessage());
                }
            }
        });
    }
}
