/*
 * Static helpers around the song list: setting a song's load state from its local copy, finding
 * the index of the last saved song, and stopping playback together with the listening-time loop.
 */
package com.norribex.buddhaheart.mediaplayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.buddhaheart.utils.SharedConfig;

import java.util.ArrayList;

/**
 * 此类须要功能：判断歌曲是否存在，并返回歌曲的加载状态
 */
public class MusicUtils {

    /**
     * 如果本地存在该文件，则该属性将替换
     * @param context
     * @param song //需要判断的歌曲
     * @return
     */
    public static  SongEntity musicExit(Context context,    SongEntity   song ){

        //该文件本地存在，则采用本地的加载状态
        SongEntity local  = MyFileUtils.musicExist(context, song);
        // Mutates and returns the same song object: a local copy supplies the load state,
        // otherwise it is marked NO_LOAD.
        if(local !=null){
            song.setLoadState(local.getLoadState());
        }else{
            song.setLoadState(SongEntity.NO_LOAD);
        }

        return song;
    }

    public static int getPlayingPosition( Context context, ArrayList<SongEntity> songAll ){
        SharedConfig sc = new SharedConfig(context);
        SharedPreferences preferences = sc.GetConfig();

        // Reads the song id that the MusicService receivers save.
        String currentSongID = preferences.getString("songID","");
        int  playPosition = -1;
        if (null == currentSongID ){
            return  playPosition;
        }
        
        // Linear scan that returns the first match. With ids [a, b, c] and saved id b it returns
        // 1; when nothing matches it returns -1.
        for (int i = 0; i < songAll.size(); i++) {
            SongEntity song = songAll.get( i );
            if (currentSongID.equals( song.getSongId() )){
                playPosition = i;
                return  playPosition;
            }
        }
        return playPosition;
    }

    public static void stopPlayMusic( Context context ) {
        MyMedioPlayer player =  MyMedioPlayer.getMusicPlayer();
        if (player != null){
          // Does nothing unless the player exists and is playing.
          if (player.isPlay()){
              //那么就得停止，启动服务
              ServiceManage sm = new ServiceManage( context );
              //停止计时广播
              MusicService.isStopCommit = true;
              // isStopCommit is set just before, so the next pending tick in MusicService finds it
              // true and ends the loop instead of posting again.
              sm.pause();
          }

        }
    }
}
