/*
 * Shows a wish-making dialog, prefilled with the current user's name, and sends the name and wish
 * text to a server when the user confirms. The constructor builds, sizes, wires and shows the
 * dialog in one step, so the caller gets it already on screen. On confirm, both fields are
 * checked, `onVotiveRequest` posts them without waiting, and the dialog closes at once. The
 * server's numeric result then picks an animation, a toast, a recharge or re-login prompt, or a
 * call to the registered `OnCallBack`.
 */
package com.norribex.ptx.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.widget.AnimalDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class MeetingWishDialog {

    private Dialog dialog;
    private FrameLayout fl_cancel;
    private LinearLayout ll_make_wish;
    private EditText et_wish_name;
    private EditText et_wish_content;
    private Button bt_make_meeting_wish;
    private Context context;
    /**
     * Created on the thread that builds the dialog; the toast, popup and animation helpers receive
     * it when the response arrives.
     */
    private Handler handler = new Handler();
    /**
     * Read once at construction and reused for the request's identity fields, so a later change to
     * the logged-in user is not seen by this instance.
     */
    private User user;

    /**
     * 约佛会许愿
     */
    @SuppressLint("InflateParams")
    public MeetingWishDialog(Context context){
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay(); // 窗口的宽度
        View layout = LayoutInflater.from(context).inflate(R.layout.meeting_make_wish_dialog, null);
        ll_make_wish = (LinearLayout)layout.findViewById(R.id.ll_make_wish_meeting_dialog);
        et_wish_name = (EditText)layout.findViewById(R.id.et_wish_name_meeting_dialog);
        et_wish_content = (EditText)layout.findViewById(R.id.et_wish_content_meeting_dialog);
        fl_cancel = (FrameLayout)layout.findViewById(R.id.fl_close_make_wish_meeting_dialog);
        bt_make_meeting_wish = (Button)layout.findViewById(R.id.bt_make_meeting_wish);
        // `UserManager` must already hold a user, because the name is read below without a null
        // check.
        user = UserManager.getUserManager().getUser();

        String name = user.getUserName();
        if (!StringUtils.isNull(name)) {
            et_wish_name.setText(name);
        }else{
            et_wish_name.setText("");
        }

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(layout);
        // 设置控件宽度
        int width = (int)(display.getWidth() * 0.85);
        // The dialog content is 85% of the display width, so a 1080 px wide display gives 918 px;
        // the height follows the content.
        layout.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
        fl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bt_make_meeting_wish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name is checked before the content, so when both are empty only the name
                // message is shown.
                if(TextUtils.isEmpty(ToastUtils.getText(et_wish_name))){
                    ToastUtils.showShot(context, "姓名不能为空");
                }else if(TextUtils.isEmpty(ToastUtils.getText(et_wish_content))){
                    ToastUtils.showShot(context, "愿望内容不能为空");
                }else{
                    String name = ToastUtils.getText(et_wish_name);
                    String content = ToastUtils.getText(et_wish_content);
                    // The limit counts Java `String` characters, so exactly 100 is accepted and
                    // 101 is rejected with a toast, leaving the dialog open.
                    if(content.length() >100){
                        ToastUtils.showShot(context, "愿望内容字数最好在100个字以内");
                    }else{
                        // The request is asynchronous, so the dialog closes before any result
                        // arrives; feedback appears through new toasts, popups or an animation
                        // dialog.
                        onVotiveRequest(name,content);
                        dialog.dismiss();
                    }
                }
            }
        });
        // Gives the inner wish area a fixed size in dp-based pixels and centres it horizontally,
        // 110 dp below the top of its parent.
        int wishWidth = ScreenUtil.dip2px(context, 200);
        int wishHeight = ScreenUtil.dip2px(context, 230);
        int marginTop = ScreenUtil.dip2px(context,110);
        LinearLayout.LayoutParams wishParams = new LinearLayout.LayoutParams(wishWidth, wishHeight);
        wishParams.topMargin = marginTop;
        wishParams.gravity = Gravity.CENTER_HORIZONTAL;
        ll_make_wish.setLayoutParams(wishParams);
        // Showing happens inside the constructor, so callers must not call `show` themselves.
        dialog.show();
    }

    public boolean isShowing(){
        // Returns false when no dialog exists rather than throwing.
        return dialog != null ? dialog.isShowing() : false;
    }

    public void dissMiss(){
        dialog.dismiss();
    }
    // 接口
    public interface OnCallBack {
        /**
         * `onSure` runs after the success animation finishes, and `noShare` runs when the server
         * answers -5.
         */
        public void onSure();
        public void noShare();
    }
    /**
     * May still be null when a response arrives; each use is guarded, so a missing callback only
     * skips the notification.
     */
    private OnCallBack onCallBack;

    public void setOnCallBack(OnCallBack onCallBack) {
        this.onCallBack = onCallBack;
    }

    /**在弹出框中进行许愿请求*/
    private void onVotiveRequest(String name,String content) {
        // Read at request time from the context, unlike the identity fields taken from the cached
        // user.
        String userLoginID = MyUtils.getUserLoginID(context);
        HashMap<String, String> serverParams = new HashMap<String, String>();
        serverParams.put("norribexID", user.getNorribexID());
        serverParams.put("secretKey", user.getSecretKey());
        serverParams.put("userLoginID",userLoginID);//区分官方用户的标识
        // The fixed values below are sent exactly as written for every wish from this dialog.
        serverParams.put("taskCode", "402");
        serverParams.put("smallType", "D");
        serverParams.put("buddhistTempleID", "0");
        serverParams.put("forObject", name);//用户姓名
        serverParams.put("content", content);//用户愿望内容
        serverParams.put("templeCode", "402");//庙的code，约佛会里面传进来是402
        serverParams.put("isOpen", "1");//是否公开，0不公开，1公开
        String PTX_MAKE_WISH = "ptxAddUserMakeWishDivine.do";

        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.example:9001/" + PTX_MAKE_WISH;
        // The whole map becomes one JSON object and is posted as a single form field named
        // "params".
        JSONObject jsonObject = new JSONObject(serverParams);
        RequestParams requestParams = new RequestParams("params", jsonObject);
        client.post(url, requestParams, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int result = response.getInt("result");
                    // Any positive result counts as success. -1, -2 and -3 show messages, -4 opens
                    // a recharge prompt, -9 asks for a new login and -5 triggers `noShare`; any
                    // other value produces no feedback.
                    if (result > 0) {
                        // This local dialog hides the field of the same name; it plays the wish
                        // animation, and its end listener is what reports success to the callback.
                        AnimalDialog dialog = new AnimalDialog(context);
                        dialog.playAnimal(handler, R.drawable.make_wish_anima);
                        dialog.setAnimalListener(new AnimalDialog.AnimalListener() {
                            @Override
                            public void onAnimalEnd() {
                                if(onCallBack != null){
                                    onCallBack.onSure();
                                }
                            }
                        });
                    } else if (result == -1 ) {
                        ToastUtils.handle(context, handler, "许愿失败");
                    } else if(result == -2){
                    	ToastUtils.handle(context, handler, "一天最多许愿三次");
                    }else if(result == -4){
                         GotoUtils.popRecharge(context,handler);
                    }else if(result == -9){
                        GotoUtils.popReLogin(context,handler);
                    }else if(result == -3){
                        ToastUtils.handle(context, handler, "已经祈愿");
                    }else if(result==-5){
                        // A toast is shown before `noShare`, so the caller's handling appears
                        // after the message.
                        ToastUtils.showShot(context, "新的一天，重新分享领取红包再来许愿吧！");
                        if(onCallBack != null){
                            onCallBack.noShare();
                        }
                    }
                } catch (Exception e) {
                    // Reached when the response lacks a numeric "result" or a branch throws; the
                    // error is only printed and the user sees nothing.
                    System.out.println("许愿请求接口出错："+ e.getMessage());
                }
                // Called after the result handling, including when an exception was caught above.
                super.onSuccess(statusCode, headers, response);
            }
        });
    }
}
