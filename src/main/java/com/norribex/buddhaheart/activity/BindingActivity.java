/*
 * Binds or changes the account's mobile number by SMS code, with the mode taken from the "type"
 * extra (see BindType). Tapping the code button checks the number, sends a code, keeps the
 * returned verification ID and starts a 60-second countdown that locks the button. onDetermine
 * checks the entered code against that ID; on success, usrUptUserMobile sends the new number with
 * the user ID to the member server. A successful update stores the number on the user and opens
 * SMS verification for the group-transfer and group-dismiss modes. It also refreshes app info when
 * the caller was LoginActivity, then closes the screen.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.connection.PtxConn;
import com.norribex.buddhaheart.connection.SMSConn;
import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.VerifyUtils;
import com.norribex.foyue.R;
import com.norribex.heart.activity.havelucky.SMSVerificationActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class BindingActivity extends BaseActivity implements View.OnClickListener {

    private TextView binding_name;
    private EditText edit_binding;
    private TextView binding_code_bt;
    private TextView text_binding;
    private Context context;
    private TimeCount timeCount;
    private EditText binding_code;
    /**
     * mNorribexID and groupID are only passed on to SMSVerificationActivity in the group modes.
     */
    private String mNorribexID;
    private String gotoType;
    private CustomProgressDialog loadProgressDialog;
    /**
     * One of the BindType values; it picks the labels in initView and the follow-up screen after a
     * successful update.
     */
    private int type;

    /**
     * Set false on every countdown tick and true when the countdown ends, so a new code can only
     * be sent 60 seconds after the previous one.
     */
    private boolean isCanSend = true;
    /**
     * Set false just before the only call that starts the countdown, so onTick never sees it true.
     */
    private boolean isFirstSendCode = true;
    private String mVerificationID;
    // 新手机号
    private String mobile;
    // 原手机号
    private String primaryMobile;
    private String groupID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding);
        context = this;
        Intent intent = getIntent();
        // 取值见BindType
        type = intent.getIntExtra("type", BindType.BIND_MOBILE);
        // 来源页面
        gotoType = intent.getStringExtra("gotoType");
        // 转让组长时传递的用户ID
        mNorribexID = intent.getStringExtra("mNorribexID");
        groupID = intent.getStringExtra("groupID");
        primaryMobile = intent.getStringExtra("mobile");
        initView();
    }

    private void initView() {
        binding_name = (TextView) findViewById(R.id.binding_name);
        edit_binding = (EditText) findViewById(R.id.edit_binding);
        binding_code_bt = (TextView) findViewById(R.id.binding_code_bt);
        text_binding = (TextView) findViewById(R.id.text_binding);
        TextView tv_sure = (TextView) findViewById(R.id.tv_sure_bind);
        binding_code = (EditText) findViewById(R.id.binding_code);
        LinearLayout ll_norribex_register_rule = (LinearLayout) findViewById(R.id.ll_norribex_register_rule);

        loadProgressDialog = new CustomProgressDialog(context);
        timeCount = new TimeCount(60000, 1000);// 构造CountDownTimer对象
        binding_code_bt.setOnClickListener(this);
        if (type == BindType.CHANGE_MOBILE) {
            text_binding.setVisibility(View.VISIBLE);
            binding_name.setText("绑定新手机");
        }
        // Only BIND_MOBILE shows the register label and the rule link; every other type, including
        // the group modes, shows the confirm label.
        if (type == BindType.BIND_MOBILE) {
            tv_sure.setText("注册");
            ll_norribex_register_rule.setVisibility(View.VISIBLE);
            ll_norribex_register_rule.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RegisterRuleActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            tv_sure.setText("确定");
            ll_norribex_register_rule.setVisibility(View.GONE);
        }
    }

    public void OnBack(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (timeCount != null) {
            // Stops the countdown so its callbacks do not update the button after the activity is
            // gone.
            timeCount.cancel();
        }
        super.onDestroy();
    }

    public void onDetermine(View v) {
        // The number checked here is re-read from the input, while usrUptUserMobile sends the
        // mobile field captured when the code was last sent.
        String moile = edit_binding.getText().toString().trim();
        String verCode = binding_code.getText().toString().trim();

        if (StringUtils.isNull(moile)) {
            ToastUtils.showLong(context, "请输入手机号！");
        } else if (!VerifyUtils.phoneIsOk(moile)) {
            ToastUtils.showLong(context, "你输入的手机号格式有误，请检查后重新输入！");
        } else if (StringUtils.isNull(verCode)) {
            ToastUtils.showLong(context, "请输入验证码！");
        } else {
            // mVerificationID comes from the last send callback; the update only runs from this
            // success callback.
            SMSConn.usrJudgeVerificationCode(context, moile, mVerificationID, verCode,
                    new SMSConn.OnVerificationCodeListener() {

                        @Override
                        public void onSuccess() {
                            usrUptUserMobile();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.binding_code_bt:
                mobile = edit_binding.getText().toString().trim();

                // Runs before the empty and format checks; it is skipped when no original number
                // was passed.
                if (!StringUtils.isNull(primaryMobile) && primaryMobile.equals(mobile)) {
                    ToastUtils.showLong(context, "新手机号不能与原手机号相同！");
                    return;
                }
                if (StringUtils.isNull(mobile)) {
                    ToastUtils.showLong(context, "请输入手机号！");
                } else if (!VerifyUtils.phoneIsOk(mobile)) {
                    ToastUtils.showLong(context, "你输入的手机号格式有误，请检查后重新输入！");
                } else if (isCanSend) {
                    isFirstSendCode = false;
                    // 发送验证码
                    SMSConn.usrSendMobileVerCodeNew(context, mobile, 3,
                            new SMSConn.OnSendMobileVerCodeListener() {

                                @Override
                                public void mSendMobileVerCode(String verificationID) {
                                    mVerificationID = verificationID;
                                }
                            });

                    // The countdown starts straight away, without waiting for the send callback.
                    timeCount.start();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 修改并绑定用户手机接口
     */
    private void usrUptUserMobile() {
        loadProgressDialog.show();

        HashMap<String, String> map = new HashMap<String, String>();
        // Uses the number captured at send time and the user ID from BaseActivity's user.
        map.put("mobile", mobile);
        map.put("norribexID", user.getNorribexID());

        String json = JsonUtils.getJson(map);
        String methodName = "usrUptUserMobile.do";
        // The JSON-encoded parameters are built into the member URL and sent as a GET request.
        String targetUrl = JsonUtils.getMemberUrl(methodName, json);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(targetUrl, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (loadProgressDialog != null) {
                    loadProgressDialog.dismiss();
                }
                try {
                    int result = response.getInt("result");
                    // Result 0 means success, -1 and -2 show specific failure messages, and any
                    // other value closes the dialog with no message.
                    if (result == 0) {
                        ToastUtils.showShot(context, "绑定成功！");
                        // Updates the in-memory user object that BaseActivity holds.
                        user.setMobileTel(mobile);

                        if (type == BindType.TURN_GROUP) {
                            // 转让组长：跳转短信验证
                            Intent intent = new Intent(context, SMSVerificationActivity.class);
                            // Transfer mode passes type 0 plus mNorribexID; dismiss mode below
                            // passes type 1 without it.
                            intent.putExtra("type", 0);
                            intent.putExtra("groupID", groupID);
                            intent.putExtra("mNorribexID", mNorribexID);
                            intent.putExtra("mobile", mobile);
                            startActivity(intent);
                        } else if (type == BindType.DISMISS_GROUP) {
                            // 解散军团：跳转短信验证
                            Intent intent = new Intent(context, SMSVerificationActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("groupID", groupID);
                            intent.putExtra("mobile", mobile);
                            startActivity(intent);
                        }
                        // gotoType holds the caller's class name; only a match with LoginActivity
                        // triggers the refresh.
                        if (LoginActivity.class.getName().equals(gotoType)) {
                            // 刷新应用信息
                            PtxConn.getPutiHeartInfo(context, true);
                        }
                        // Every successful result closes this screen, after any follow-up activity
                        // has been started.
                        finish();
                    } else if (result == -1) {
                        ToastUtils.showShot(context, "操作失败！");
                    } else if (result == -2) {
                        ToastUtils.showShot(context, "该手机号已经绑定其他账号！");
                    }

                } catch (Exception e) {
                    System.out.println("修改并绑定用户手机接口出错：" + e.getMessage());
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (loadProgressDialog != null) {
                    loadProgressDialog.dismiss();
                }
                ToastUtils.showShot(context, "操作失败！");
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });

    }

    /**
     * Drives the resend button: each tick shows the seconds left and blocks sending, and finishing
     * re-enables it.
     */
    public class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            binding_code_bt.setText("重新发送");
            isCanSend = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            if (isFirstSendCode) {
                binding_code_bt.setText("剩下" + millisUntilFinished / 1000 + "秒");
            } else {
                // Since isFirstSendCode is already false, this branch is the one used: with 30500
                // ms left it shows 30500/1000 - 1 = 29 seconds.
                binding_code_bt.setText("剩下" + (millisUntilFinished / 1000 - 1) + "秒");
            }
            isCanSend = false;
        }
    }

    /**
     * Mode codes for the "type" extra; 2 is not used, and BIND_MOBILE is the default when the
     * extra is missing.
     */
    public class BindType {
        /** 绑定手机号 */
        public static final int BIND_MOBILE = 0;
        /** 修改手机号 */
        public static final int CHANGE_MOBILE = 1;
        /** 转让组长 */
        public static final int TURN_GROUP = 3;
        /** 解散军团 */
        public static final int DISMISS_GROUP = 4;
    }

}
