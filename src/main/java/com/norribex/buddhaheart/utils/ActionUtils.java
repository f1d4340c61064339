/*
 * Holds the broadcast action string that BroadcastReceiverUtils sends to switch to the music
 * library.
 */
package com.norribex.buddhaheart.utils;

public class ActionUtils {
    //跳转到音乐库
    public static final String ACTION_CHANGE_TO_MUSIC_LIBRARY = "intent.action.change.music.interface";
}
