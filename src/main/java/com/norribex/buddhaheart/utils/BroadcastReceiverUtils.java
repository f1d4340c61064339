/*
 * Registers and sends the app's broadcasts. register and unRegister pair a FinishBroadcastReceiver
 * with the "intent.action.finishActivity" action, which sendBroadCast sends to every receiver
 * registered for it. The other methods send intents that carry data under named extra keys.
 */
package com.norribex.buddhaheart.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norribex.buddhaheart.broadcastreceiver.FinishBroadcastReceiver;
import com.norribex.buddhaheart.entiy.Book;
import com.norribex.buddhaheart.fragment.OnLineBookFragment;
import com.norribex.ptx.entiy.GroupFile;

public class BroadcastReceiverUtils {

    /**
     * 帖子分享次数 更新
     */
    public static final String ACTION_UPDATE_SHARE_NUM = "action.update_article_share_num";

    /**
     * 此方法可以 动态的注册 FinishBroadcastReceiver 广播
     *
     * @param context
     * @return 返回 广播
     */
    public static FinishBroadcastReceiver register(Context context) {
        FinishBroadcastReceiver br = new FinishBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("intent.action.finishActivity");
        // The caller must keep the returned receiver and pass it to unRegister with the same
        // context.
        context.registerReceiver(br, intentFilter);
        return br;
    }

    /**
     * 此方法可以 动态的注销 FinishBroadcastReceiver 广播
     *
     * @param context
     * @param br
     */
    public static void unRegister(Context context, FinishBroadcastReceiver br) {
        // The null check lets unRegister run even when register never did.
        if (br != null) {
            context.unregisterReceiver(br);
        }
    }

    /**
     * 发送广播
     *
     * @param context
     */
    public static void sendBroadCast(Context context) {
        // Same action string that register listens for; changing one without the other stops the
        // receivers firing.
        Intent intent = new Intent().setAction("intent.action.finishActivity");
        context.sendBroadcast(intent);
    }

    public static void updateBookListState(Context context, Book book, int loadState) {
        Intent intent = new Intent();
        intent.setAction(OnLineBookFragment.BOOK_ONLINE);
        // Receivers read the book and the load state under the keys "book" and "loadState".
        intent.putExtra("book", book);
        intent.putExtra("loadState", loadState);
        context.sendBroadcast(intent);
    }

    /**
     * 跳转到 音乐库
     *
     * @param context
     */
    public static void sendChangeToBroadCast(Context context) {
        // Uses the ActionUtils constant, so senders and receivers share one string.
        Intent intent = new Intent().setAction(ActionUtils.ACTION_CHANGE_TO_MUSIC_LIBRARY);
        context.sendBroadcast(intent);
    }

    //更新圈组文件列表
    public static void updateGroupFileData(Context context, GroupFile groupFile) {
        // Receivers read the file under the key "groupFile".
        Intent intent = new Intent().setAction("intent.action.update_group_file_data");
        intent.putExtra("groupFile", groupFile);
        context.sendBroadcast(intent);

    }

}
