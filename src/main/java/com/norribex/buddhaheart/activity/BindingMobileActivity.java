/*
 * First step of changing the mobile number: it proves ownership of the current number before the
 * new one is bound. The current number arrives in the "mobile" extra and is shown masked. The code
 * button sends an SMS code to it, stores the verification ID and starts a 60-second countdown that
 * locks the button; the confirm button checks the entered code against that ID. On success
 * BindingActivity opens in CHANGE_MOBILE mode with the old number, and this screen closes. Two
 * more rows open a help chat and the phone dialer.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.connection.SMSConn;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.im.utils.RongIMUtils;

public class BindingMobileActivity extends BaseActivity {

    private TextView edit_mobile;
    private EditText mobile_code;
    private Button mobile_bt;
    private TextView mobile_code_bt;
    private Context context;
    private TimeCount timeCount;
    private String mVerificationID;
    private boolean isCanSend=true;
    private String mobile;
    private LinearLayout mobile_phone;
    private LinearLayout mobile_message;
    private boolean isFirstSendCode=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_mobile);
        context=this;
        mobile_code=(EditText)findViewById(R.id.binding_mobile_code);
        edit_mobile=(TextView)findViewById(R.id.edit_binding_mobile);
        mobile_code_bt=(TextView)findViewById(R.id.binding_mobile_code_bt);
        mobile_bt=(Button)findViewById(R.id.binding_mobile_bt);
        mobile_phone=(LinearLayout)findViewById(R.id.binding_mobile_phone);
        mobile_message=(LinearLayout)findViewById(R.id.binding_mobile_message);
        init();
    }

    private void init() {
        mobile=getIntent().getStringExtra("mobile");
        // Keeps the first 3 characters and everything from the 8th on, so 12345678901 shows as
        // 123****8901; the number needs at least 7 characters.
        if(!StringUtils.isNull(mobile)){
            //隐藏手机号中间四位
            String maskNumber =mobile.substring(0, 3)+
                    "****"+mobile.substring(7, mobile.length());
            edit_mobile.setText(maskNumber);
        }
        timeCount = new TimeCount(60000, 1000);//构造CountDownTimer对象
        mobile_code_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isCanSend turns false on the first tick and true again only when the countdown
                // finishes.
                if(isCanSend){
                    isFirstSendCode=false;
                    SMSConn.usrSendMobileVerCodeNew(context, mobile,3, new SMSConn.OnSendMobileVerCodeListener() {
                        @Override
                        public void mSendMobileVerCode(String verificationID) {

                            mVerificationID=verificationID;
                        }
                    });
                    // The countdown starts without waiting for the send callback.
                    timeCount.start();
                }

            }
        });

        mobile_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String moblieCode=mobile_code.getText().toString().trim();
                if(StringUtils.isNull(moblieCode)){
                    ToastUtils.showLong(context, "请输入验证码！");
                    return;
                }
                // Checks the code against the verification ID from the last send; mVerificationID
                // stays null until a send callback arrives.
                SMSConn.usrJudgeVerificationCode(context, mobile, mVerificationID,moblieCode, new SMSConn.OnVerificationCodeListener() {


                    @Override
                    public void onSuccess() {
                        Intent intent=new Intent(context, BindingActivity.class);
                        intent.putExtra("type",BindingActivity.BindType.CHANGE_MOBILE);
                        // BindingActivity reads this as the original number and rejects the same
                        // number as the new one.
                        intent.putExtra("mobile",mobile);
                        startActivity(intent);
                        // Finishing here means going back from BindingActivity skips this screen.
                        finish();
                    }
                });


            }
        });
        mobile_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a chat through RongIMUtils with a fixed target ID and display name.
                RongIMUtils.onStartConversation(context, "1001", "菩提心小助手");

            }
        });
        mobile_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")); // 跳转到拨号界面，同时传递电话号码
                startActivity(dialIntent);

            }
        });
    }

    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            mobile_code_bt.setText("重新发送");
            isCanSend=true;
        }

        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
            if( isFirstSendCode){
                mobile_code_bt.setText("剩下"+millisUntilFinished /1000+"秒");
            }else{
                // isFirstSendCode is set false before the only start call, so this branch is used:
                // 30500 ms left shows 29 seconds.
                mobile_code_bt.setText("剩下"+(millisUntilFinished /1000-1)+"秒");
            }
            isCanSend=false;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so it stops touching the button after destroy.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    public void OnBack(View v) {
        finish();
    }

}
