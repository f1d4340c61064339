/*
 * Static helpers around the RongIM kit. They open private, group and chat-room conversations. They
 * turn the app's user, member and group objects into kit UserInfo and Group values, store them in
 * DemoContext or GroupDB and refresh the kit's caches. They also manage the kit blacklist, remove
 * or clear conversations, and send private texts and group notices. Kit operations finish
 * asynchronously through callbacks; several helpers return early when RongIM.getInstance() is
 * null, but removeConversation, sendGroupNotice and the current-user helpers do not check it.
 */
package com.norribex.ptx.im.utils;

import android.content.Context;
import android.net.Uri;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.HeShanYouLuInfo;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.ptx.entiy.CommunityMessage;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.entiy.MemberEntiy;
import com.norribex.ptx.entiy.MemberInfo;
import com.norribex.ptx.im.activity.DemoContext;
import com.norribex.ptx.im.db.BlackUserDB;
import com.norribex.ptx.im.db.GroupDB;
import com.norribex.ptx.im.inteface.ClearMessageListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;

public class RongIMUtils {

    /**
     * Has an empty body, so the call from RongCloudEvent.initDefaultListener changes nothing.
     */
    public static void resetInputExtensionProvider() {
    }

    /**
     * 开始单聊
     *
     * @param context     应用上下文。
     * @param targetId 要与之聊天的用户 Id。
     * @param nickName 要与之聊天的用户 title。
     */
    public static void onStartConversation(Context context, String targetId, String nickName) {
        // Does nothing when the kit has not been initialised; the same guard appears in
        // startGroupChat and startChatRoomChat.
        RongIM rongIM = RongIM.getInstance();
        if (rongIM != null) {
            rongIM.startPrivateChat(context, targetId, nickName);
        }
    }

    /**
     * 开始群聊
     *
     * @param context   应用上下文。
     * @param groupID 要聊天的群组 ID
     * @param groupName 要聊天的群组名称
     */
    public static void startGroupChat(Context context, String groupID, String groupName) {
        //群ID就是群组ID
        RongIM rongIM = RongIM.getInstance();
        if (rongIM != null) {
            rongIM.startGroupChat(context, groupID, groupName);
        }
    }

    /**
     * 开始聊天室会话
     *
     * @param context   应用上下文。
     * @param groupID 要聊天的群组 ID
     * @param groupName 要聊天的群组名称
     */
    public static void startChatRoomChat(Context context, String groupID, String groupName) {
        //群ID就是群组ID
        RongIM rongIM = RongIM.getInstance();
        if (rongIM != null) {

            // Chat rooms have no dedicated start call here; the generic startConversation is used
            // with the CHATROOM type.
            rongIM.startConversation(context,Conversation.ConversationType.CHATROOM,groupID,groupName);
        }
    }
    /**
     * 加入聊天室
     *
     * @param context   应用上下文。
     * @param groupID 要加入的群组 ID
     * @param groupName 要加入的群组名称
     */
    public static void joinChatRoom(final Context context, final String groupID, final String groupName ) {

        // The value 200 is passed to the kit's joinChatRoom as its default message count.
        int defMessageCount = 200;
        //群ID就是群组ID
        RongIM rongIM = RongIM.getInstance();
        if (rongIM != null) {
            rongIM.joinChatRoom(groupID, defMessageCount, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    System.out.println("加入聊天室成功！");
                    // The chat-room screen opens only after the join succeeds. If the join fails,
                    // a toast is shown instead.
                    startChatRoomChat(context,groupID,groupName);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    ToastUtils.showShot(context,"加入聊天室失败！");
                }
            });
        }
    }

    /**
     * 退出聊天室
     *
     * @param context   应用上下文。
     * @param groupID 要退出的群组 ID
     */
    public static void quitChatRoom(final Context context, final String groupID) {

        //群ID就是群组ID
        RongIM rongIM = RongIM.getInstance();
        if (rongIM != null) {
            rongIM.quitChatRoom(groupID, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    // A toast appears only on success; a failed quit is silent.
                    ToastUtils.showShot(context,"退出成功！");
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }


    /**
     * 设置当前用户信息。
     *
     */
    public static void setCurrentUserInfo() {
        //把当前的用户信息，设置为自己的显示信息
        User user = UserManager.getUserManager().getUser();
        // Assumes UserManager holds a logged-in user with a non-null head-image URL, because the
        // URL is parsed without a check. An empty nickname falls back to the user ID.
        String ptxUserID = user.getNorribexID();
        String userName = user.getNickName();
        String headImgUrl = user.getHeadImg();
        if (StringUtils.isNull(userName)) {
            userName = ptxUserID;
        }
        Uri userImgUri = Uri.parse(headImgUrl);
        UserInfo myInfo = new UserInfo(ptxUserID, userName, userImgUri);
        RongIM.getInstance().setCurrentUserInfo(myInfo);
    }

    /**
     * 获取当前用户信息。
     *
     */
    public static UserInfo getMineUserInfo() {
        // Builds the same UserInfo as setCurrentUserInfo, with the same preconditions and
        // fallback, but returns it instead of registering it with the kit.
        User user = UserManager.getUserManager().getUser();
        String ptxUserID = user.getNorribexID();
        String userName = user.getNickName();
        String headImgUrl = user.getHeadImg();
        if (StringUtils.isNull(userName)) {
            userName = ptxUserID;
        }
        Uri userImgUri = Uri.parse(headImgUrl);
        UserInfo myInfo = new UserInfo(ptxUserID, userName, userImgUri);
        return myInfo;
    }

    /**
     * 添加会话列表里的用户信息用户缓存
     *
     * @param userInfo
     */
    public static void addUserInfo(HeShanYouLuInfo userInfo) {
        // Skips the work when either DemoContext or the info is null. An empty name becomes the ID
        // and an empty image URL leaves the portrait null; the entry is stored with the normal
        // relation code.
        DemoContext demoContext = DemoContext.getInstance(); //获取到DemoContext
        if (demoContext != null && userInfo != null) {
            String ptxUserID = userInfo.getNorribexID();
            String userName = userInfo.getName();
            String headImgUrl = userInfo.getImage();
            if (StringUtils.isNull(userName)) {
                userName = ptxUserID;
            }
            Uri userImgUri = null;

            if (!StringUtils.isNull(headImgUrl)) {
                userImgUri = Uri.parse(headImgUrl);
            }
            UserInfo userInfo2 = new UserInfo(ptxUserID, userName, userImgUri);
            demoContext.insertOrReplaceUserInfo(userInfo2, RongCons.RELATION_TYPE_NORMAL);
        }
    }

    public static void addUserInfo(UserInfo userInfo) {
        DemoContext demoContext = DemoContext.getInstance(); //获取到DemoContext
        // Passes the UserInfo through as given, with no empty-field fallbacks; only a missing
        // DemoContext skips the write.
        if (demoContext != null) {
            demoContext.insertOrReplaceUserInfo(userInfo, RongCons.RELATION_TYPE_NORMAL);
        }
    }

    /**
     * 添加会话列表里的所有用户信息
     *
     * @param memberInfo
     */
    public static void addMemberInfoCache(final ArrayList<HeShanYouLuInfo> memberInfo) {

        // Each call starts a new thread, so the caller is not blocked by the cache writes. The
        // list is read on that thread, so it should not be changed until the loop finishes; a null
        // list makes the thread do nothing.
        Runnable cacheRunnable = new Runnable() {
            @Override
            public void run() {
                if (memberInfo != null) {
                    for (int i = 0; i < memberInfo.size(); i++) {
                        HeShanYouLuInfo info = memberInfo.get(i);
                        addUserInfo(info);
                    }
                }
            }
        };
        // 在子线程中写入缓存
        Thread cacheThread = new Thread(cacheRunnable);
        cacheThread.start();

    }

    /**
     * 添加群成员信息
     *
     * @param memberInfo
     */
    public static void addGroupMemberInfo(MemberInfo memberInfo) {
        // Uses DemoContext and memberInfo without null checks, so both must exist. The member is
        // stored with the group relation code and then pushed into the kit's user cache so
        // displayed names and portraits update.
        DemoContext demoContext = DemoContext.getInstance(); //获取到DemoContext
        String ptxUserID = memberInfo.getNorribexID();
        String headImgUrl = memberInfo.getHeadImg();
        String userName = memberInfo.getNickName();
        if (StringUtils.isNull(userName)) {
            userName = ptxUserID;
        }
        Uri userImgUri = null;

        if (!StringUtils.isNull(headImgUrl)) {
            userImgUri = Uri.parse(headImgUrl);
        }
        UserInfo userInfo = new UserInfo(ptxUserID, userName, userImgUri);
        demoContext.insertOrReplaceUserInfo(userInfo, RongCons.RELATION_TYPE_GROUP);
        RongIM rongIM = RongIM.getInstance();
        if (rongIM != null) {
            rongIM.refreshUserInfoCache(userInfo);
        }

    }

    /**
     * 添加群组信息
     *
     * @param groupInfo
     */
    public static void addGroupInfo(Context context, GroupInfo groupInfo) {
        // Saves the row first and then refreshes the kit's group cache. getCacheGroupInfo depends
        // on this so that later getGroupInfo calls hit GroupDB. groupInfo must not be null.
        GroupDB groupDB = GroupDB.getInstance_2(context);
        if (groupDB != null) {
            groupDB.saveGroup(groupInfo);
            String groupID = groupInfo.getGroupID();
            String groupName = groupInfo.getGroupName();
            String groupImgUrl = groupInfo.getGroupImgUrl();
            Uri groupImgUri = null;
            if (groupImgUrl != null) {
                groupImgUri = Uri.parse(groupImgUrl);
            }
            Group group = new Group(groupID, groupName, groupImgUri);
            RongIM rongIM = RongIM.getInstance();
            if (rongIM != null) {
                rongIM.refreshGroupInfoCache(group);
            }
        }

    }
    /**
     * 删除群组信息
     *
     * @param groupID
     */
    public static void deleteGroupInfo(Context context, String groupID) {
        GroupDB groupDB = GroupDB.getInstance_2(context);
        if (groupDB != null) {
            // Deletes only the GroupDB row; the kit's group cache is not refreshed here.
            groupDB.deleteGroupEntiy(groupID);
        }
    }

    /**
     * 删除会话
     *
     * @param type           会话类型。
     * @param targetId       目标 Id。根据不同的 conversationType，可能是用户 Id、讨论组 Id、群组 Id 或聊天室 Id。
     */
    public static void removeConversation(Conversation.ConversationType type, String targetId) {
        // Calls the kit without a null check. The result is only printed to standard output.
        RongIM rongIM = RongIM.getInstance();
        rongIM.removeConversation(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean arg0) {
                System.out.println("arg0=" + arg0);
            }

            @Override
            public void onError(RongIMClient.ErrorCode arg0) {
                System.out.println("arg0=" + arg0.getMessage());

            }
        });
    }

    /**
     * 删除会话
     *
     * @param type           会话类型。
     * @param targetId       目标 Id。根据不同的 conversationType，可能是用户 Id、讨论组 Id、群组 Id 或聊天室 Id。
     */
    public static void removeConversation(Conversation.ConversationType type, String targetId,final ClearMessageListener listener) {
        // The listener receives the kit's Boolean on success and false on any error; a null
        // listener is allowed.
        RongIM rongIM = RongIM.getInstance();
        rongIM.removeConversation(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean arg0) {
                if(listener!=null){
                    listener.resultCallback(arg0);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode arg0) {
                if(listener!=null){
                    listener.resultCallback(false);
                }
            }
        });
    }

    /**
     * 操作黑名单
     *
     * @param context
     * @param relationNorribexID
     * @param optType
     */
    public static void optionBlackList(final Context context, final String relationNorribexID, final String optType) {
        RongIM rongIM = RongIM.getInstance();
        if (rongIM != null) {
            // "A" adds the user to the blacklist and, on success, removes the private
            // conversation. "M" with the ID "0" removes every user returned by getBlacklist, while
            // "M" with any other ID removes just that one. Any other optType does nothing.
            if ("A".equals(optType)) {
                rongIM.addToBlacklist(relationNorribexID, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        System.out.println(relationNorribexID+"加入黑名单成功！");
                        removeConversation(Conversation.ConversationType.PRIVATE,relationNorribexID);

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        ToastUtils.showShot(context,"加入黑名单失败！");
                    }
                });
            } else if ("M".equals(optType)) {
                if ("0".equals(relationNorribexID)) {

                    // Each returned ID gets its own removeFromBlacklist call. For example, a
                    // blacklist of two IDs leads to two independent removals, and one failing does
                    // not stop the other.
                    rongIM.getBlacklist(new RongIMClient.GetBlacklistCallback() {
                        @Override
                        public void onSuccess(String[] norribexIDAll) {
                            if (norribexIDAll != null) {
                                for(int i =0;i<norribexIDAll.length;i++){
                                    System.out.println("用户ID="+norribexIDAll[i]);
                                    removeBlackList(norribexIDAll[i]);
                                }
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });

                } else {
                    removeBlackList(relationNorribexID);
                }
            }
        }
    }

    /**
     * 移除黑名单
     *
     * @param norribexID
     */
    public static void removeBlackList(String norribexID) {
        RongIM rongIM = RongIM.getInstance();
        // Both the success and the error callbacks ignore the result, so callers never learn
        // whether the removal worked.
        if (rongIM != null) {
            rongIM.removeFromBlacklist(norribexID, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }

    /**
     * 欢迎新用户加入社区
     *
     * @param message
     */
    public static void welcomeJoinGroup(CommunityMessage message) {
        String ptxUserID = message.getNorribexID();
        String groupName = message.getGroupName();
        // For a message whose group name is G, the text becomes "欢迎您加入G社区！" and is sent as a
        // private message to that message's user ID.
        String content = "欢迎您加入" + groupName + "社区！";
        sendPrivateTextMessage(ptxUserID, content);
    }

    /**
     * 发送私信 文本
     *
     * @param content
     */
    public static void sendPrivateTextMessage(String targetID, String content) {
        RongIM rongIM = RongIM.getInstance();
        if (RongIM.getInstance() != null) {
            // The text is wrapped in a PRIVATE Message and sent with empty push content and push
            // data; both send callbacks are empty.
            TextMessage myTextMessage = TextMessage.obtain(content);
            Message myMessage = Message.obtain(targetID, Conversation.ConversationType.PRIVATE, myTextMessage);
            //发送消息
            rongIM.sendMessage(myMessage, "", "", new RongIMClient.SendMessageCallback() {
                @Override
                public void onSuccess(Integer integer) {

                }

                @Override
                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                }
            });
        }

    }

    /**
     * @param groupID 群组ID
     * @param content 消息通知
     */
    public static void sendGroupNotice(final String groupID, String content) {
        //群ID就是群组ID
        RongIM rongIM = RongIM.getInstance();
        // The content is sent as an InformationNotificationMessage in the GROUP conversation.
        // RongIM.getInstance() is used without a null check, and all four callbacks are empty.
        InformationNotificationMessage notificationMessage = new InformationNotificationMessage(content);
        rongIM.sendMessage(Conversation.ConversationType.GROUP, groupID, notificationMessage, "", "", new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer integer) {

            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

            }
        }, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * 判断是否是黑名单用户
     *
     * @param senderUserId 消息发送者ID
     * @return
     */
    public static boolean isBlackList(Context context, String senderUserId) {
        //从数据库获取黑名单，在这里判断是否是当前用户的黑名单用户
        BlackUserDB blackUserDB = BlackUserDB.getInstance_2(context);
        // Returns true only when the database, a logged-in user and a row for the pair (own ID,
        // sender ID) all exist; any missing piece gives false.
        if (blackUserDB != null) {
            User user = UserManager.getUserManager().getUser();
            if (user != null) {
                String ownUserId = user.getNorribexID();
                MemberEntiy memberEntiy = blackUserDB.searchByUserID(ownUserId, senderUserId);
                if (memberEntiy != null) {
                    return true;
                }
            }
        }
        return false;

    }
    /**
     * 清除群组消息
     *
     * @param groupID 群组ID
     */
    public static void clearGroupMessage(final Context context,String groupID) {
        RongIM rongIM = RongIM.getInstance();
        if(rongIM!=null){
            // The success toast appears only when the kit reports true; an error shows the failure
            // toast.
            rongIM.clearMessages(Conversation.ConversationType.GROUP, groupID, new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    if(aBoolean){
                        ToastUtils.showShot(context,"清除成功！");
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    ToastUtils.showShot(context,"清除失败！");
                }
            });
        }

    }
}
