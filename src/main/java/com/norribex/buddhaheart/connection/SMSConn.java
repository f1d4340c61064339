/*
 * Wraps the member-service calls for SMS: sending a verification code, checking a code, and
 * looking up the user's mobile number. Each request puts its parameters in a map, turns it into
 * JSON with JsonUtils, builds the URL with JsonUtils.getMemberUrl, and issues an async GET whose
 * reply carries an integer "result". Sending first looks up the client IP through IPConn, so the
 * SMS request only goes out once that lookup succeeds. Most failures surface as toasts instead of
 * listener calls, and listeners fire only on success. The int constants are the values passed as
 * smsUsage.
 */
package com.norribex.buddhaheart.connection;

import android.content.Context;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信相关接口
 */
public class SMSConn {
    /**
     * 注册
     */
    public final static int REGISTER = 1;
    /**
     * 找回密码
     */
    public final static int FIND_PASSWORD = 2;
    /**
     * 绑定手机
     */
    public final static int BIND_PHONE = 3;
    /**
     * 依止助愿
     */
    public final static int TURN_GROUP = 4;
    /**
     * 解散群
     */
    public final static int DISMISS_GROUP = 5;

    /**
     * 发送短息
     *
     * @param context
     */
    public static void usrSendMobileVerCodeNew(
            final Context context,
            final String mobile,
            final int smsUsage,
            final OnSendMobileVerCodeListener sendMobileVerCodeListener) {
        // The MAC is read once on the calling thread and captured by the IP callback below.
        final String mMAC = MyUtils.getMacAddress(context);
        IPConn.getIP(context, new IPConn.OnGetIPListener() {

            @Override
            public void onSuccess(String IP) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("mobile", mobile);

                // The usage code is sent as a decimal string; for example, FIND_PASSWORD becomes
                // "2".
                map.put("smsUsage", smsUsage + "");
                map.put("IP", IP);
                map.put("MAC", mMAC);
                String json = JsonUtils.getJson(map);
                String methodName = "usrSendMobileVerCodeNew.do";
                String targetUrl = JsonUtils.getMemberUrl(methodName, json);
                AsyncHttpClient client = new AsyncHttpClient();
                client.get(targetUrl, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            int result = response.getInt("result");
                            // Any positive result counts as success and reaches the listener as a
                            // string; for example, 57 becomes "57". Zero and negative values other
                            // than -1 and -2 give no feedback at all.
                            if (result > 0) {
                                if (sendMobileVerCodeListener != null) {
                                    sendMobileVerCodeListener.mSendMobileVerCode(String
                                            .valueOf(result));
                                }
                            } else if (result == -1) {
                                ToastUtils.showShot(context, "发送失败，稍候点击重新发送！");
                            } else if (result == -2) {
                                ToastUtils.showShot(context, "超过当天允许的最大条数！");
                            }
                        } catch (Exception e) {
                            // A missing "result" key shows the same toast as result -1.
                            ToastUtils.showShot(context, "发送失败，稍候点击重新发送！");
                        }
                        // The superclass handler runs after the result has been handled, whatever
                        // the outcome.
                        super.onSuccess(statusCode, headers, response);
                    }

                });
            }

            @Override
            public void onFail() {
                // If the IP lookup fails, the SMS request is never sent and the listener is not
                // called.
                ToastUtils.showShot(context, "发送失败，稍候点击重新发送！");
            }
        });
    }

    /**
     * Reads the mobile number from the user cached in UserManager, returning null when no user is
     * held there.
     */
    private static String getMobile() {
        User user = UserManager.getUserManager().getUser();
        if (user == null) {
            return null;
        } else {
            return user.getMobileTel();
        }
    }

    public static void getUserDetail(Context context,
                                     final OnSMSQueryListener listener) {

        // If a cached mobile number exists, it is returned synchronously; the network is only used
        // when StringUtils.isNull reports the cached value empty.
        String mobile = getMobile();
        if (StringUtils.isNull(mobile)) {
            // The fallback asks the server for the user's core info, keyed by the NorribexID from
            // the user that MyUtils returns.
            User user = MyUtils.getUser(context);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("norribexID", user.getNorribexID());
            String json = JsonUtils.getJson(map);
            String methodName = "usrGetUserCoreInfo.do";
            String targetUrl = JsonUtils.getMemberUrl(methodName, json);
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(targetUrl, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    if (response != null) {
                        try {
                            int result = response.getInt("result");
                            // Only result 0 reaches the listener. The mobile value defaults to ""
                            // when the reply has no "mobile" key, so the listener may receive an
                            // empty string.
                            if (result == 0) {
                                String mobile = "";
                                if (response.has("mobile")) {
                                    mobile = response.getString("mobile");
                                }
                                if (listener != null) {
                                    listener.queryListener(mobile);
                                }
                            }
                        } catch (Exception e) {
                            // Exceptions are only logged, and the listener is not called in that
                            // case.
                            System.out.println("个人会员详情出错：" + e.getMessage());
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                // This call happens before getUserDetail returns, unlike the asynchronous server
                // path.
                listener.queryListener(mobile);
            }
        }
    }

    public interface OnSMSQueryListener {
        void queryListener(String mobile);
    }

    /**
     * onSuccess fires only when the server answers result 0.
     */
    public interface OnVerificationCodeListener {
        void onSuccess();
    }

    public interface OnSendMobileVerCodeListener {
        void mSendMobileVerCode(String verCode);
    }

    /**
     * 判断验证码是否正确
     *
     * @param context
     * @param mobile         手机号
     * @param verificationID 短息类型（短息接口返回）
     * @param verCode        验证码
     * @param onVerCode
     */
    public static void usrJudgeVerificationCode(final Context context,
                                                String mobile, String verificationID, String verCode,
                                                final OnVerificationCodeListener onVerCode) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("verificationID", verificationID);
        map.put("verCode", verCode);
        String json = JsonUtils.getJson(map);
        String methodName = "usrJudgeVerificationCode.do";
        String targetUrl = JsonUtils.getMemberUrl(methodName, json);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(targetUrl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                System.out.println("判断验证码是否正确 =" + response);
                try {
                    int result = response.getInt("result");
                    // 0 means the code matched; -1, -2 and -3 each show their own toast, and any
                    // other value does nothing.
                    if (result == 0) {
                        if (onVerCode != null) {
                            onVerCode.onSuccess();
                        }
                    } else if (result == -1) {
                        ToastUtils.showShot(context, "操作失败！");
                    } else if (result == -2) {
                        ToastUtils.showShot(context, "验证码失效，请重新获取验证码！");
                    } else if (result == -3) {
                        ToastUtils.showShot(context, "验证码错误！");
                    }
                } catch (JSONException e) {
                    System.out.println("判断验证码是否正确出错：" + e.getMessage());
                    e.printStackTrace();
                }
            }

        });
    }
}
