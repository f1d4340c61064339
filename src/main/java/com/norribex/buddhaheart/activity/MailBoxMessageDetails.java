/*
 * Shows a single mailbox message and lets the user delete it. The message either arrives as the
 * serialized "message" extra or, when that extra is missing, as a "messageID" extra whose details
 * are then fetched and rendered asynchronously. A confirmed deletion returns RESULT_OK with
 * isDelete true, which the mailbox list uses to remove the tapped row. Messages fetched here are
 * marked read here when unread; messages passed in are marked read by the list screen.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.MsgConn;
import com.norribex.buddhaheart.customclass.LocalLinkMovementMethod;
import com.norribex.buddhaheart.entiy.MailMessage;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @Description: 邮箱消息详情
 */
public class MailBoxMessageDetails extends BaseActivity {
    private Context context;
    private TextView tv_message_type;
    private TextView tv_send_time;
    private TextView tv_message_content;
    private LoadProgressDialog progressDialog;
    /**
     * Null until loaded when only an id was passed; onDelete and setMessageData do nothing while
     * it is null.
     */
    private MailMessage message;
    private String messageID;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mailbox_message_detail);

        context = this;

        initView();
    }

    private void initView() {
        //获取传值
        Intent intent = getIntent();
        message = (MailMessage) intent.getSerializableExtra("message");
        // In this case the setMessageData call below finds message still null and does nothing;
        // the fetch callback calls it again once the reply has been parsed.
        if (message == null) {
            messageID = intent.getStringExtra("messageID");
            System.out.println("messageID=" + messageID);
            //根据消息ID获取消息详情
            getSystemMessgeByID(messageID);
        }

        tv_message_type = (TextView) findViewById(R.id.tv_message_type_detail);
        tv_send_time = (TextView) findViewById(R.id.tv_send_time_detail);
        tv_message_content = (TextView) findViewById(R.id.tv_message_content_detail);

        setMessageData();
    }

    /**
     * 设置消息
     */
    private void setMessageData() {
        // Fills the type label as "[type]title", then the send time and the content.
        if (message != null) {
            tv_message_type.setText("[" + message.messageType + "]" + message.messageTitle);
            tv_send_time.setText(message.messageSendTime);
            tv_message_content.setText(message.messageContent);
            new LocalLinkMovementMethod(context, tv_message_content, message);
        }
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * 删除消息
     *
     * @param view
     */
    public void onDelete(View view) {
        // No confirmation dialog is created until a message is available.
        if (message != null) {
            NormalDialog normalDialog = new NormalDialog(context);
            normalDialog.setTitleText("确定删除这条邮件吗？");
            normalDialog.setOnCallBack(new OnNormalCallBack() {
                @Override
                public void onSure() {
                    deleteMessage();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * 删除消息
     */
    private void deleteMessage() {
        if (!ConnUtils.isHasNet(context)) {
            ToastUtils.showShotNoInet(context);
            return;
        }
        progressDialog = new LoadProgressDialog(context);
        // message is non-null here because onDelete only offers the confirmation when it is set.
        String messageId = message.messageId;
        MsgConn.setMessageState(context, messageId, "D", new GetResultListener() {
            @Override
            public void onSuccess(int state) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                ToastUtils.showShot(context, "删除邮件成功");
                //返回数据
                Intent intent = new Intent();
                intent.putExtra("isDelete", true);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onGetResult(JSONObject mReturnStrDic) {
            }

            @Override
            public void onFails(int state) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                ToastUtils.showShot(context, "删除邮件失败");
            }
        });
    }

    /**
     * 根据消息ID获得消息详情
     *
     * @param messageID
     */
    private void getSystemMessgeByID(final String messageID) {
        // Without a network connection a toast is shown and the screen stays empty because message
        // remains null.
        if (!ConnUtils.isHasNet(this)) {
            ToastUtils.showShotNoInet(this);
            return;
        }
        User user = MyUtils.getUser(context);
        HashMap<String, String> map = new HashMap<>();
        map.put("messageID", messageID);
        map.put("norribexID", user.getNorribexID());
        String json = JsonUtils.getJson(map);
        String methodName = "msgGetSystemMessgeByID.do";
        String targetUrl = JsonUtils.getMsgUrl(methodName, json);

        AsyncHttpClient client = new AsyncHttpClient();
        // JsonHttpResponseHandler hands back the reply already parsed into a JSONObject.
        client.get(targetUrl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                try {
                    int result = json.getInt("result");
                    // The fields are read from the top level of the reply, not from a "data" array
                    // as in the list request.
                    if (result == 0) {
                        String title = json.getString("title");
                        String content = json.getString("content");
                        String messageType = json.getString("messageType");
                        String createDate = json.getString("createDate");
                        String readStatus = json.getString("readStatus");

                        message = new MailMessage();
                        message.messageId = messageID;
                        message.messageTitle = title;
                        message.messageContent = content;
                        message.messageSendTime = createDate;
                        message.readStatus = readStatus;

                        // Same type-code mapping as the mailbox list: "1" is system, "2" is
                        // activity, anything else is the generic message label.
                        if ("1".equals(messageType))
                            message.messageType = "系统";
                        else if ("2".equals(messageType))
                            message.messageType = "活动";
                        else
                            message.messageType = "消息";
                        //显示数据
                        setMessageData();
                        //如果是未读状态，修改成已读
                        boolean isNoRead = "N".equals(readStatus);
                        // Marked read with a null listener, so the displayed message is not
                        // updated afterwards.
                        if (isNoRead)
                            MsgConn.setMessageState(context, messageID, "R", null);

                    }
                } catch (Exception e) {
                }

                // Reached whether or not parsing succeeded, because parse errors are swallowed by
                // the empty catch above.
                super.onSuccess(statusCode, headers, json);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog from a delete still in progress when the screen is closed.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
