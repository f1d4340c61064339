/*
 * Connects the RongIM kit to the app's own data. A single instance, created once by init,
 * registers itself as the kit's user, group and group-member info provider and sets a
 * conversation-list click listener. setOtherListener, called separately, adds the receive, send
 * and connection-status listeners. Each incoming message is routed through setPushMessage, whose
 * boolean decision is based on the saved push settings, the clock and per-group control records.
 * Info lookups read local caches (DemoContext, GroupDB) first; on a miss they return null and
 * start a network request, and that request is what fills GroupDB for later lookups.
 */
package com.norribex.ptx.im.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.norribex.buddhaheart.connection.CommunityConn;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.UserConn;
import com.norribex.buddhaheart.entiy.PushNotice;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.GetGroupInfoListener;
import com.norribex.buddhaheart.interfaces.GetUserInfoListener;
import com.norribex.buddhaheart.utils.PushUtils;
import com.norribex.ptx.entiy.GroupCtrlCode;
import com.norribex.ptx.entiy.GroupEntiy;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.im.activity.DemoContext;
import com.norribex.ptx.im.db.GroupCtrlCodeDB;
import com.norribex.ptx.im.db.GroupDB;
import com.norribex.ptx.utils.GroupUtils;
import com.norribex.ptx.utils.MyUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 融云SDK事件监听处理。
 * 该类包含的监听事件有：
 * 1、消息接收监听器 {@link RongIMClient.OnReceiveMessageListener}。
 * 2、发送消息监听器 {@link RongIM.OnSendMessageListener}。
 * 3、用户信息提供者 {@link RongIM.UserInfoProvider}。
 * 4、群组信息提供者 {@link RongIM.GroupInfoProvider}。
 * 5、群成员信息提供者 {@link RongIM.GroupUserInfoProvider}。
 * 6、连接状态监听器，以获得连接相关状态 {@link RongIMClient.ConnectionStatusListener}。
 * 7、会话列表界面操作的监听器 {@link RongIM.ConversationListBehaviorListener}。
 */
public class RongCloudEvent implements Handler.Callback,RongIM.UserInfoProvider,RongIM.GroupInfoProvider,RongIM.GroupUserInfoProvider {

    /**
     * Holds the one instance built by init; it stays null until init has run.
     */
    private static RongCloudEvent mRongCloudInstance;
    Context mContext;
    Handler mHandler;

    /**
     * Uses double-checked locking so that only the first call builds the instance. Later calls do
     * nothing, even when they pass a different Context.
     */
    public static void init(Context context) {
        if (mRongCloudInstance == null) {
            synchronized (RongCloudEvent.class) {
                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    /**
     * 构造方法。
     *
     * @param context
     */
    private RongCloudEvent(Context context) {
        // The context is kept for the push-config, database and network calls made later. Provider
        // and listener registration happens here, so the first init call is what hooks this object
        // into the kit.
        mContext = context;
        initDefaultListener();
        // Handler(Callback) binds to the Looper of the thread running init, so init must be called
        // on a thread that has a Looper; messages posted to it reach handleMessage.
        mHandler = new Handler(this);
    }

    /**
     * Returns null if init has not been called yet, so callers must run init first.
     */
    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }

    /**
     * 初始化 RongIM 事件监听。
     */
    private void initDefaultListener() {
        //用户信息的提供者
        RongIM.setUserInfoProvider(this, true);
        // The same instance is registered as user, group and group-member provider, so the kit
        // calls back into this object for all three lookups.
        //群信息的提供者
        RongIM.setGroupInfoProvider(this, true);
        //群成员信息
        RongIM.setGroupUserInfoProvider(this, true);
        //会话列表界面操作的监听
        RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
            // Returning false here leaves a long press to the kit's own handling.
            @Override
            public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
                return false;
            }

            @Override
            public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
                // Returns true only when the conversation's latest content is a
                // ContactNotificationMessage; every other content type gives false to the kit.
                MessageContent messageContent = uiConversation.getMessageContent();

                if (messageContent instanceof ContactNotificationMessage) {//好友添加
                    return true;
                }
                return false;
            }

            @Override
            public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
                return false;
            }

            @Override
            public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
                return false;
            }
        });

        //(扩展功能自定义)
        RongIMUtils.resetInputExtensionProvider();

        //消息中携带用户信息
        if (RongIM.getInstance() != null)
            RongIM.getInstance().setMessageAttachedUserInfo(true);

        // Turns on read receipts for private, group and discussion conversations; see
        // setReadReceiptConversationType.
        setReadReceiptConversationType();
    }

    /**
     * 根据推送配置，推送消息
     *
     * @param message
     */
    private boolean setPushMessage(Message message) {
        // Walks a decision tree over the saved push config, conversation type and hour. Its result
        // is what the receive listener hands back to the kit. A missing config gives false.
        PushNotice pushNotice = PushUtils.getPushConfig(mContext);
        if (pushNotice != null) {
            boolean isPush = pushNotice.isPushNew();
            boolean isNightDisturb = pushNotice.isNightDisturb();
            // When new-message push is off, every message gives true; see the final else branch
            // below.
            if (isPush) {
                Conversation.ConversationType conversationType = message.getConversationType();
                // Private chats: push-conversation off gives true; on with night-disturb on gives
                // false; on with night-disturb off gives true only from 23:00 to 06:59. For
                // example, hour 6 gives true and hour 22 gives false.
                if (conversationType == Conversation.ConversationType.PRIVATE) {
                    boolean isPushPrivate = pushNotice.isPushConversation();
                    if (isPushPrivate) {
                        if (isNightDisturb) {
                            return false;
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            return hour >= 23 || hour < 7;
                        }
                    } else {
                        return true;
                    }

                } else if (conversationType == Conversation.ConversationType.GROUP) {
                    // Only notice code 3 goes on to the group checks; any other code returns true.
                    int noticeCode = GroupUtils.getNoticeType(mContext);
                    if(noticeCode==3){
                        boolean isPushGroup = pushNotice.isPushGroupDialog();
                        if (isPushGroup) {
                            // With night-disturb on, the result is the negation of the accept flag
                            // in this group's control record for the current user. No logged-in
                            // user or no record gives false.
                            if (isNightDisturb) {
                                GroupCtrlCodeDB groupCtrlCodeDB = GroupCtrlCodeDB.getInstance_2(mContext);
                                String groupID = message.getTargetId();
                                User user = MyUtils.getUser(mContext);
                                if (user != null) {
                                    String ptxUserID = user.getNorribexID();
                                    GroupCtrlCode groupCtrlCode = groupCtrlCodeDB.getGroupCtrlCode(groupID, ptxUserID);
                                    if (groupCtrlCode != null) {
                                        boolean isAcceptMsg = groupCtrlCode.isAcceptMessage();
                                        return !isAcceptMsg;
                                    }
                                }
                                return false;
                            } else {
                                Calendar calendar = Calendar.getInstance();
                                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                // Hours 23 through 6 return true at once. Other hours consult the
                                // control record; if the user or the record is missing, control
                                // drops out of the group branch to the final false. For example,
                                // at hour 14 with no record the result is false.
                                boolean isTimeOK = hour >= 23 || hour < 7;
                                if(isTimeOK){
                                    return true;
                                }else{
                                    GroupCtrlCodeDB groupCtrlCodeDB = GroupCtrlCodeDB.getInstance_2(mContext);
                                    String groupID = message.getTargetId();
                                    User user = MyUtils.getUser(mContext);
                                    if (user != null) {
                                        String ptxUserID = user.getNorribexID();
                                        GroupCtrlCode groupCtrlCode = groupCtrlCodeDB.getGroupCtrlCode(groupID, ptxUserID);
                                        if (groupCtrlCode != null) {
                                            boolean isAcceptMsg = groupCtrlCode.isAcceptMessage();
                                            return !isAcceptMsg;
                                        }
                                    }
                                }
                            }
                        } else {
                            return true;
                        }
                    }else{
                        return true;
                    }
                }
            } else {
                return true;
            }
        }
        // Reached when the push config is null. It is also reached from the group path when no
        // control record decides the result.
        return false;
    }


    /**
     * 设置接收消息、发送消息的监听器。
     * 设置连接状态变化的监听器。
     */
    public void setOtherListener() {
        //设置接收消息的监听器。
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                // Hands the setPushMessage decision back to the kit for each received message.
                // setOtherListener also calls RongIM.getInstance() without a null check, so call
                // it only after the kit is initialised.
                return setPushMessage(message);
            }
        });
        //设置发送消息的监听器。
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(io.rong.imlib.model.Message message) {
                // Passes every outgoing message to the kit unchanged.
                return message;
            }

            @Override
            public boolean onSent(io.rong.imlib.model.Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {

                //开发者根据自己需求自行处理逻辑
                if (message.getSentStatus() == Message.SentStatus.FAILED) {
                    if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM) {
                        //不在聊天室。
                    } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION) {
                        //不在讨论组
                    } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP) {
                        //不在群组
                    } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {
                        //你在他的黑名单中
                    } else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.FORBIDDEN_IN_GROUP) {
                        //在群组中被禁言（红名单之外的人发言）
                    }
                }

                // The content-type checks take no action, so onSent returns false whatever the
                // send status or error code.
                MessageContent messageContent = message.getContent();

                if (messageContent instanceof TextMessage) {//文本消息
                } else if (messageContent instanceof ImageMessage) {//图片消息
                } else if (messageContent instanceof VoiceMessage) {//语音消息
                } else if (messageContent instanceof RichContentMessage) {//图文消息
                }
                return false;
            }
        });

        //设置连接状态监听器
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {

            @Override
            public void onChanged(ConnectionStatus connectionStatus) {

                // Every connection state listed here only breaks; no state changes anything.
                switch (connectionStatus) {

                    case CONNECTED://连接成功。

                        break;
                    case DISCONNECTED://断开连接。

                        break;
                    case CONNECTING://连接中。

                        break;
                    case NETWORK_UNAVAILABLE://网络不可用。
                        break;
                    case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线
                        break;
                }

            }
        });

    }

    @Override
    public boolean handleMessage(android.os.Message message) {
        // Returning false lets Handler fall through to its own handleMessage; this callback does
        // no work.
        return false;
    }


    /**
     * 获取用户信息
     *
     * @param userId 用户 Id。
     * @return 用户信息。
     */
    @Override
    public UserInfo getUserInfo(String userId) {
        //根据 userId 去你的用户系统里查询对应的用户信息返回给融云 SDK。
        UserInfo userInfo = null;

        // Answers only from the DemoContext user cache. A null id or a missing DemoContext gives
        // null without any network request.
        if (userId != null) {
            DemoContext demoContext = DemoContext.getInstance();
            if (demoContext != null) {
                userInfo = demoContext.getUserInfoById(userId);
                if (userInfo == null) {
                    // On a cache miss, this call still returns null; the background fetch is
                    // started only for later lookups.
                    getPtxUserInfo(userId);
                }
            }
        }
        return userInfo;
    }

    private void getPtxUserInfo(String userId) {
        // Without a network connection nothing is requested. Of the listener's methods, only
        // onSuccess does anything: it returns the user it receives to its caller, and no method
        // here writes that user to the cache.
        boolean isHasNet = ConnUtils.isHasNet(mContext);
        if (isHasNet) {
            UserConn.getUserInfo(mContext, userId, new GetUserInfoListener() {
                @Override
                public void onGetResult(JSONObject jsonObject) {

                }

                @Override
                public UserInfo onSuccess(UserInfo userInfo) {
                    return userInfo;
                }

                @Override
                public void onFails(int code) {

                }
            });
        }
    }

    /**
     * 获取群组信息
     *
     * @param groupID 群组 Id。
     * @return 群组信息。
     */
    @Override
    public Group getGroupInfo(String groupID) {
        //根据 groupId 去你的用户系统里查询对应的群组信息返回给融云 SDK。
        GroupDB groupDB = GroupDB.getInstance_2(mContext);
        // Builds the Group from the GroupDB row when one exists. Otherwise it returns null and
        // starts a network query for the group.
        if (groupDB != null) {
            GroupEntiy groupEntiy = groupDB.getGroupByGroupID(groupID);
            if (groupEntiy != null) {
                String groupName = groupEntiy.getGroupName();
                String groupImgUrl = groupEntiy.getGroupImgUrl();
                Group group = getGroup(groupID, groupName, groupImgUrl);
                return group;
            } else {
                getCacheGroupInfo(groupID);
            }
        } else {
            getCacheGroupInfo(groupID);
        }
        return null;
    }

    /**
     * Only runs when the network is available. The reply goes through RongIMUtils.addGroupInfo,
     * which saves it to GroupDB, so a later getGroupInfo call finds the row.
     */
    private void getCacheGroupInfo(String groupID) {
        boolean isNet = ConnUtils.isHasNet(mContext);
        if (isNet) {
            CommunityConn.queryGroupInfo(mContext, groupID, new GetGroupInfoListener() {
                @Override
                public void getGroupInfo(GroupInfo groupInfo) {
                    RongIMUtils.addGroupInfo(mContext, groupInfo);
                }
            });
        }
    }

    private Group getGroup(String groupID, String groupName, String groupImgUrl) {
        Uri groupImgUri;
        // A null URL leaves the portrait Uri null instead of being parsed.
        if (groupImgUrl != null) {
            groupImgUri = Uri.parse(groupImgUrl);
        } else {
            groupImgUri = null;
        }
        Group group = new Group(groupID, groupName, groupImgUri);
        return group;
    }

    @Override
    public GroupUserInfo getGroupUserInfo(String groupID, String userId) {
        // Returns null for every group and user pair, so no group-specific member info is ever
        // supplied.
        return null;
    }

    private void setReadReceiptConversationType() {
        // The kit receives these three conversation types as its read-receipt list.
        // RongIM.getInstance() is used here without a null check, so the kit must already exist
        // when init runs.
        Conversation.ConversationType[] types = new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP, Conversation.ConversationType.DISCUSSION};
        RongIM.getInstance().setReadReceiptConversationTypeList(types);
    }
}
