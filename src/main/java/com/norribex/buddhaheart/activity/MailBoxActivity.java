/*
 * Shows the signed-in user's mailbox as a paged, pull-to-refresh list. getMessageRequest fetches
 * one page, appends the parsed items to messageAll (the list handed to the adapter) and advances
 * pageIndex. An empty page clears isLoadMore, so later load-more calls stop until a refresh or
 * clear-all resets both pageIndex and isLoadMore. Tapping a row opens the detail screen for a
 * result and remembers the row in currentClickPosition, so the read-mark callback and a returned
 * deletion both act on that entry.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.MailMessageAdapter;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.MsgConn;
import com.norribex.buddhaheart.entiy.MailMessage;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.foyue.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 邮箱列表
 */
public class MailBoxActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    private Context context;
    private CustomProgressDialog progressDialog;
    /**
     * Index into messageAll of the last tapped row; read later by the read-mark success callback
     * and by onActivityResult, both of which address the entry by position rather than by message
     * id.
     */
    private int currentClickPosition = 0;
    private TextView tv_empty_message;
    private PullToRefreshLayout refresh_view;
    private MailMessageAdapter messageAdapter;
    /**
     * 1-based number of the next page to request; it only advances when a page comes back with at
     * least one item.
     */
    private int pageIndex = 1;
    /**
     * Set false when the server returns an empty page; while false, getMessageRequest only shows a
     * toast and sends nothing.
     */
    private boolean isLoadMore = true;
    /**
     * Request code passed to startActivityForResult for the detail screen and matched again in
     * onActivityResult.
     */
    private static final int DELETE_MESSAGE = 10000;
    /**
     * Created during construction on the activity's thread; network callbacks post list updates
     * through it, and onDestroy removes anything still queued.
     */
    private Handler handler = new Handler();
    /**
     * Same list instance that is given to the adapter; it is cleared in place rather than
     * replaced, and setData is called again after each change.
     */
    private ArrayList<MailMessage> messageAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_mailbox);

        context = this;
        messageAll = new ArrayList<>();

        initView();
    }

    private void initView() {
        tv_empty_message = (TextView) findViewById(R.id.tv_empty_message);

        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view_mailmessage);
        refresh_view.setOnRefreshListener(this);
        PullableListView content_view = (PullableListView) findViewById(R.id.content_view_mailmessage);
        content_view.setShowRefresh(true);
        content_view.setNoItemsRefresh(true);
        // 设置消息列表适配器
        messageAdapter = new MailMessageAdapter(MailBoxActivity.this);
        messageAdapter.setData(messageAll);
        content_view.setAdapter(messageAdapter);
        // 设置消息列表点击监听
        content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores any position that does not map to an entry in messageAll.
                if (position >= 0 && position < messageAll.size()) {
                    currentClickPosition = position;
                    MailMessage mailMessage = messageAll.get(position);
                    Intent intent = new Intent(context, MailBoxMessageDetails.class);
                    intent.putExtra("message", mailMessage);
                    // Started for a result so that a deletion made on the detail screen comes back
                    // through onActivityResult.
                    startActivityForResult(intent, DELETE_MESSAGE);
                    //如果是未读状态，修改成已读
                    boolean isNoRead = "N".equals(mailMessage.readStatus);
                    if (isNoRead)
                        updateMessage(mailMessage.messageId);
                }
            }
        });

        // The first page is requested on creation with pageIndex 1.
        getMessageRequest();
    }

    /**
     * 设置空视图
     */
    private void setEmptyView() {
        if (messageAll == null || messageAll.size() == 0)
            tv_empty_message.setVisibility(View.VISIBLE);
        else
            tv_empty_message.setVisibility(View.GONE);
    }

    /**
     * 标记为已读
     *
     * @param messageID
     */
    private void updateMessage(String messageID) {
        // Without a network connection the read mark is skipped and the local entry keeps "N".
        if (ConnUtils.isHasNet(context)) {
            MsgConn.setMessageState(context, messageID, "R",
                    new GetResultListener() {
                        @Override
                        public void onSuccess(int state) {
                            // The bounds check keeps a late callback from indexing past the end,
                            // for example after the list was cleared while the request was
                            // pending.
                            if (messageAll != null && currentClickPosition < messageAll.size()) {
                                MailMessage message = messageAll.get(currentClickPosition);
                                message.readStatus = "R";
                                messageAll.set(currentClickPosition, message);
                                messageAdapter.setData(messageAll);
                            }
                        }

                        @Override
                        public void onGetResult(JSONObject mReturnStrDic) {
                        }

                        @Override
                        public void onFails(int state) {
                        }
                    });
        }
    }

    /**
     * 获取邮箱消息请求
     */
    private void getMessageRequest() {
        // No request is made once the activity is finishing.
        if (!isFinishing()) {
            progressDialog = new CustomProgressDialog(context);
            progressDialog.show();
            // The dialog is shown and dismissed straight away when earlier paging found no more
            // items.
            if (!isLoadMore) {
                ToastUtils.showShot(context, "没有更多啦");
                progressDialog.dismiss();
                return;
            }
            //获取邮箱消息
            String projectID = "15";
            String norribexID = user.getNorribexID();
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("projectID", projectID);
            map.put("norribexID", norribexID);
            map.put("pageIndex", pageIndex + "");
            String json = JsonUtils.getJson(map);
            String methodName = "msgGetSystemMessgeByUserID.do";
            String targetUrl = JsonUtils.getMsgUrl(methodName, json);
            ConnectionSend conn = new ConnectionSend(targetUrl);
            ToastUtils.startThread(context, conn, progressDialog);
            //获取返回
            conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
                @Override
                public void onReturnJson(JSONObject json) {
                    // The dialog is dismissed for every reply, including replies whose result is
                    // not 0.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    try {
                        int result = json.getInt("result");
                        if (result == 0) {
                            JSONArray data = json.getJSONArray("data");
                            // A toast appears only beyond page 1. Example: after pages 1 and 2
                            // return items, pageIndex is 3; if page 3 is empty, the toast shows,
                            // isLoadMore becomes false and pageIndex stays 3.
                            if (data.length() == 0) {
                                // 非第一页时提示没有更多
                                if (pageIndex != 1)
                                    ToastUtils.handle(context, handler, "没有更多啦");
                                isLoadMore = false;
                            } else {
                                pageIndex += 1;
                            }
                            // For an empty page the loop does nothing, but the update below is
                            // still posted, so an empty first page shows the empty view.
                            int len = data.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject json2 = data.getJSONObject(i);
                                String messageID = json2.getString("messageID");
                                String title = json2.getString("title");
                                String content = json2.getString("content");
                                String messageType = json2.getString("messageType");
                                String createDate = json2.getString("createDate");
                                String readStatus = json2.getString("readStatus");
                                MailMessage mailMessage_item = new MailMessage();
                                mailMessage_item.messageId = messageID;
                                mailMessage_item.messageTitle = title;
                                mailMessage_item.messageContent = content;
                                mailMessage_item.messageSendTime = createDate;
                                mailMessage_item.readStatus = readStatus;
                                // Type code "1" maps to the system label, "2" to the activity
                                // label and any other value to the generic message label.
                                if ("1".equals(messageType))
                                    mailMessage_item.messageType = "系统";
                                else if ("2".equals(messageType))
                                    mailMessage_item.messageType = "活动";
                                else
                                    mailMessage_item.messageType = "消息";

                                // Items are appended, so pages accumulate in the order they were
                                // requested.
                                messageAll.add(mailMessage_item);
                            }
                            //更新列表
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    messageAdapter.setData(messageAll);
                                    setEmptyView();
                                }
                            });
                        }
                    } catch (Exception e) {
                        System.out.println("" + e.getMessage());
                    }
                }
            });

        }
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * Opens an action sheet with a single clear-all item, which asks for confirmation before
     * deleteAllMessage runs.
     */
    public void onChoose(View v) {
        new ActionSheetDialog(context).builder().setCancelable(false)
                .setCanceledOnTouchOutside(true).addSheetItem("清空邮件", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // With nothing to clear, only a toast is shown.
                        if (messageAll == null || messageAll.size() == 0)
                            ToastUtils.showShot(context, "您还没有任何邮件");
                        else {
                            NormalDialog normalDialog = new NormalDialog(context);
                            normalDialog.setTitleText("确定清空邮件吗？");
                            normalDialog.setOnCallBack(new OnNormalCallBack() {
                                @Override
                                public void onSure() {
                                    deleteAllMessage();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                }).show();
    }

    /**
     * 删除所有消息
     */
    private void deleteAllMessage() {
        // Without a network connection nothing is sent and the list is left unchanged.
        if (!ConnUtils.isHasNet(context)) {
            ToastUtils.showShotNoInet(context);
            return;
        }
        progressDialog = new CustomProgressDialog(context);
        progressDialog.show();
        //删除所有消息
        MsgConn.setMessageState(context, "0", "A", new GetResultListener() {
            @Override
            public void onSuccess(int state) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (messageAll != null)
                    messageAll.clear();
                else
                    messageAll = new ArrayList<>();
                messageAdapter.setData(messageAll);
                // Paging is reset so that the next refresh or load-more starts again from page 1.
                pageIndex = 1;
                isLoadMore = true;
                setEmptyView();
                // 弹出提示
                ToastUtils.showShot(context, "清除所有邮件成功");
            }

            @Override
            public void onGetResult(JSONObject mReturnStrDic) {
            }

            @Override
            public void onFails(int state) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                ToastUtils.showShot(context, "清除所有邮件失败");
            }
        });
    }

    /**
     * 刷新
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                isLoadMore = true;
                pageIndex = 1;
                // Clearing in place keeps the adapter and messageAll pointing at the same list.
                if (messageAll != null)
                    messageAll.clear();
                else
                    messageAll = new ArrayList<>();
                //获取数据
                getMessageRequest();
                // 千万别忘了告诉控件刷新完毕了哦！
                refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 加载更多
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 加载更多
        new Handler() {
            // After one second it requests the page in pageIndex; if isLoadMore is false, this
            // only shows the "no more" toast.
            @Override
            public void handleMessage(Message msg) {
                getMessageRequest();
                // 千万别忘了告诉控件加载完毕了哦！
                refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with DELETE_MESSAGE is handled; the detail screen sets isDelete true
        // after a successful delete.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case DELETE_MESSAGE:
                        if (data != null) {
                            boolean isDelete = data.getBooleanExtra("isDelete", false);
                            if (isDelete) {
                                // Removes the entry by the stored position, using the int index
                                // overload of remove.
                                messageAll.remove(currentClickPosition);
                                messageAdapter.setData(messageAll);
                                setEmptyView();
                            }
                        }
                        break;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (messageAll != null) {
            messageAll.clear();
            messageAll = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (handler != null) {
            // Queued runnables are dropped before the handler reference is cleared.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (context != null)
            context = null;
    }

}
