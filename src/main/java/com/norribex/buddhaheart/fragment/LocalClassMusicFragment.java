/*
 * Lists the downloaded songs of category musicType from the database and lets the user play, pause
 * and delete them. One list object, songAll, is shared with the adapter and handed to the media
 * player; playingPosition and each song's playing flag keep the highlighted row in step with
 * playback. onCreateView needs the activity stored by onAttach and registers two broadcast
 * receivers, which reload or extend the list after delete and download events. onResume reloads
 * from the database and reads the shared preferences that the click handler and receiver later
 * use. The preference key musicListType records which list last started playback.
 */
package com.norribex.buddhaheart.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.DownloadMusicAdapter;
import com.norribex.buddhaheart.broadcastreceiver.DeleteMusicBR;
import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.mediaplayer.MusicUtils;
import com.norribex.buddhaheart.mediaplayer.MyMedioPlayer;
import com.norribex.buddhaheart.mediaplayer.ServiceManage;
import com.norribex.buddhaheart.service.DownloadFileService;
import com.norribex.buddhaheart.swipemenu.SwipeMenuListView;
import com.norribex.buddhaheart.utils.BroadcastReceiverUtils;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.foyue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地古典音乐
 */
public class LocalClassMusicFragment extends Fragment {


    /**
     * Swipe list whose rows show songAll through loadAdapter.
     */
    private SwipeMenuListView lv_music;
    private DownloadMusicAdapter loadAdapter;
    /**
     * Backing list for both the adapter and the player; it is mutated in place and then pushed
     * again with setData so rows refresh.
     */
    private ArrayList<SongEntity> songAll;
    private Activity activity;
    private MyMedioPlayer myMedioPlayer;
    private DbHelper dbHelper;
    private TextView tv_empty_message;
    private LinearLayout ll_empty_message_music;
    /**
     * -1 means no row of this list is playing; updatePlayState then clears every row's flag.
     */
    private int playingPosition = -1;    //正在播放的歌曲下标
    private ServiceManage serviceManage;
    private LocalMusicBroadcastReceiver localMusicBr;
    /**
     * Last list type read from the musicListType preference; it is compared with musicType to tell
     * whether the player's current list is this one.
     */
    private int musicListType;
    private DeleteMusicBR deleteMusicBR;
    /**
     * Assigned only in initData, so it is available only after the first onResume.
     */
    private SharedPreferences shared;
    /**
     * Song category that this fragment loads from the database and matches against in broadcasts.
     */
    private int musicType = 6;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // With a null root the layout's root layout params are not applied, which the
        // InflateParams lint suppression acknowledges.
        View view = inflater.inflate(R.layout.classical_music_fragment, null);
        // Must run before initView, which uses songAll and myMedioPlayer created here.
        initBaseData();
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads preferences and the list on every resume so downloads or deletions made
        // elsewhere show up.
        initData();
    }

    private void initBaseData() {
        // activity comes from onAttach, which the fragment lifecycle runs before onCreateView.
        dbHelper = DbHelper.getInstance(activity);
        songAll = new ArrayList<SongEntity>();

        localMusicBr = new LocalMusicBroadcastReceiver();
        IntentFilter filter = new IntentFilter(MusicLocalFragment.MUSIC_LOCAL_GET);
        activity.registerReceiver(localMusicBr, filter);

        serviceManage = new ServiceManage(activity);
        myMedioPlayer = MyMedioPlayer.getMusicPlayer().createMusicPlayer(activity);

        //注册删除音乐广播
        deleteMusicBR = new DeleteMusicBR(2, new DeleteMusicBR.UpdateMusicListListener() {
            @Override
            public void updateMusicList(int songCategory) {
                if(songCategory == musicType){
                    getMusicList(true);
                }
            }
        });
        IntentFilter filter2 = new IntentFilter("intent.action.delete_music_to_update_musiclist");
        activity.registerReceiver(deleteMusicBR, filter2);
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    private void initView(View view) {
        ll_empty_message_music = (LinearLayout) view.findViewById(R.id.ll_empty_message_music);
        tv_empty_message = (TextView) view.findViewById(R.id.tv_empty_message_classical_music);
        tv_empty_message.setText("您还没有下载梵音妙音，请点击下载");

        ImageView iv_empty_message_music = (ImageView) view.findViewById(R.id.iv_empty_message_music);
        iv_empty_message_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BroadcastReceiverUtils.sendChangeToBroadCast(activity);
            }
        });

        lv_music = (SwipeMenuListView) view.findViewById(R.id.lv_classical_music);
        loadAdapter = new DownloadMusicAdapter(activity);
        // The adapter keeps the same list object, so later changes to songAll reach it through
        // setData.
        loadAdapter.setData(songAll);
        // musicListType is set only in initData and the click handler, so on a first creation it
        // is still 0 and the player's list is not replaced here; on a recreated view it holds the
        // value last read.
        if (musicListType == musicType) {
            myMedioPlayer.setSongInfoAll(songAll);
        }
        lv_music.setAdapter(loadAdapter);

        loadAdapter.setOnItemClickListener(new DownloadMusicAdapter.OnItemClickListener() {
            @Override
            public void onPlayOrStopMusic(int position) {
                // Tapping the row already playing toggles it through updatePlayStateTo; any other
                // row starts playback of that row.
                if (position == playingPosition) {
                    updatePlayStateTo();
                } else {
                    playMusic(position);
                }
                // Reads the list type active before this tap (default 100), stores musicType as
                // the new one, and passes the previous value to ServiceManage.updateMusicList; if
                // the earlier list type was 3, the service receives 3 while the preference becomes
                // musicType.
                musicListType = shared.getInt("musicListType", 100);
                SharedPreferences.Editor editor = shared.edit();
                editor.putInt("musicListType", musicType);
                editor.commit();
                SongEntity songEntity = songAll.get(position);
                if (songEntity != null) {
                    ServiceManage.updateMusicList(activity, musicListType);
                }
                // Updates the field only after the service call so the call above sees the earlier
                // list type.
                musicListType = musicType;
            }

            @Override
            public void onDelete(int position) {
                popDeleteMusic(position);
            }
        });
    }

    /**
     * Calls pause and flips the playing flag of the current row only, so repeated taps on one row
     * alternate its flag.
     */
    private void updatePlayStateTo() {
        serviceManage.pause();
        // With playingPosition -1 the loop runs but no index matches, so no flag changes.
        if (playingPosition < songAll.size()) {
            for (int i = 0; i < songAll.size(); i++) {
                SongEntity song = songAll.get(i);
                if (playingPosition == i) {
                    boolean playing = song.isPlaying();
                    song.setPlaying(!playing);
                }
                songAll.set(i, song);
            }
        }
        loadAdapter.setData(songAll);
    }

    private void playMusic(int position) {
        // The full list goes to the player first so that position indexes the same list the
        // service will play.
        myMedioPlayer.setSongInfoAll(songAll);
        // An empty list has nothing to play, so playback is paused instead.
        if (songAll.size() != 0) {
            serviceManage.playMusic(position);
            playingPosition = position;
            myMedioPlayer.setCurrentPosition(playingPosition);
            updatePlayState();
        } else {
            serviceManage.pause();
        }
    }

    /**
     * 弹出删除音乐对话框
     */
    private void popDeleteMusic(int position) {
        // The song is captured when the dialog is built, and removal later goes by object rather
        // than index.
        final SongEntity song = songAll.get(position);
        String message = "确定删除“" + song.getSongName() + "”这首歌吗？";
        NormalDialog normalDialog = new NormalDialog(activity);
        normalDialog.setSureText("删除");
        normalDialog.setTitleText(message);
        normalDialog.setOnCallBack(new OnNormalCallBack() {
            @Override
            public void onSure() {
                // The list, player and file are touched only if the database delete reports
                // success.
                boolean isDeleteSucceed = dbHelper.deleteMusic(song);
                if (isDeleteSucceed) {
                    songAll.remove(song);
                    loadAdapter.setData(songAll);
                    // While playing, the row index must be kept valid: an emptied list resets
                    // everything, deleting the playing row of the active list pauses and clears
                    // the position, and any other deletion recomputes the index from the playing
                    // flags.
                    if (myMedioPlayer.isPlay()) {
                        if (songAll.size() == 0) {
                            myMedioPlayer.setSongInfoAll(songAll);
                            playingPosition = -1;
                            lv_music.setVisibility(View.GONE);
                            tv_empty_message.setVisibility(View.VISIBLE);
                            if (musicListType == musicType) {
                                serviceManage.pause();
                            }
                        } else {
                            if (playingPosition == position && musicListType == musicType) {
                                serviceManage.pause();
                                playingPosition = -1;
                                myMedioPlayer.setCurrentPosition(playingPosition);
                                myMedioPlayer.setSongInfoAll(songAll);
                                loadAdapter.setData(songAll);
                            } else {
                                deleteUpdateData();
                            }
                        }
                    } else {
                        // When nothing is playing, a plain reload from the database and
                        // preferences is enough.
                        initData();
                    }
                    // Informs the service of the category, then removes the song's file.
                    ServiceManage.deleteMusic(activity, song.getSongCategory());
                    MyFileUtils.deleteSong(song);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Takes the index of the first row still flagged playing; if playing row 3 precedes a deleted
     * row 1, it now sits at index 2. With no flagged row playingPosition is left as it was.
     */
    private void deleteUpdateData() {
        for (int i = 0; i < songAll.size(); ++i) {
            SongEntity songEntity = songAll.get(i);
            boolean playing = songEntity.isPlaying();
            if (playing) {
                playingPosition = i;
                break;
            }
        }
        myMedioPlayer.setSongInfoAll(songAll);
        loadAdapter.setData(songAll);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        shared = new SharedConfig(activity).GetConfig();
        // Default 10 applies when no list has ever been stored.
        musicListType = shared.getInt("musicListType", 10);
        getMusicList(true);

    }

    /**
     * 从数据库获取歌曲
     */
    private void getMusicList(boolean isIgoreMusicList) {
        // A null result from the database shows the empty state; songAll has already been cleared
        // in that case.
        List<SongEntity> songEntities = dbHelper.searchAllMusic(musicType);
        songAll.clear();
        if (songEntities != null) {
            songAll.addAll(songEntities);
            if (myMedioPlayer.isPlay()) {
                // With the flag set, the playing index is derived from the loaded songs by
                // MusicUtils; otherwise the player's own index is used only when this list is the
                // active one. All callers here pass true.
                if (isIgoreMusicList) {
                    playingPosition = MusicUtils.getPlayingPosition(activity, songAll);
                } else if (musicListType == musicType) {
                    playingPosition = myMedioPlayer.getCurrentPosition();
                } else {
                    playingPosition = MusicUtils.getPlayingPosition(activity, songAll);
                }
            } else {
                // The player is idle, so no row is marked.
                playingPosition = -1;
            }
            updatePlayState();
            if (songAll.size() == 0) {
                lv_music.setVisibility(View.GONE);
                ll_empty_message_music.setVisibility(View.VISIBLE);
            } else {
                lv_music.setVisibility(View.VISIBLE);
                ll_empty_message_music.setVisibility(View.GONE);
            }
        } else {
            lv_music.setVisibility(View.GONE);
            ll_empty_message_music.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks only the row at playingPosition; for position 2 of five rows, row 2 becomes true and
     * the rest false. An index at or beyond the size leaves flags untouched, but the adapter is
     * still refreshed.
     */
    private void updatePlayState() {
        if (playingPosition < songAll.size()) {
            for (int i = 0; i < songAll.size(); i++) {
                SongEntity song = songAll.get(i);
                if (playingPosition == i) {
                    song.setPlaying(true);
                } else {
                    song.setPlaying(false);
                }
                songAll.set(i, song);
            }
        }
        loadAdapter.setData(songAll);
    }

    class LocalMusicBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This local shadows the field of the same name; the field is not changed here. A song
            // extra overrides the value with the song's category.
            int musicListType = intent.getIntExtra("musicListType", -100);
            SongEntity song = (SongEntity) intent.getSerializableExtra("song");

            if (song != null) {
                musicListType = song.getSongCategory();
            }
            if (MusicLocalFragment.MUSIC_LOCAL_GET.equals(action)) {
                // Any matching broadcast clears the download service's static loading flag,
                // whatever its list type.
                DownloadFileService.isLoading = false;
                // Values -1 and 100 are accepted alongside musicType, so such broadcasts also
                // refresh this list.
                if (musicListType == musicType
                        || musicListType == -1
                        || musicListType == 100) {
                    if (song == null) {
                        // Without a song extra the whole list is reloaded; with one the song is
                        // inserted at the top without a database query.
                        initData();
                    } else {
                        // Inserting at index 0 moves every existing row down by one, so a playing
                        // index in this category is shifted too: playing index 2 becomes 3, and it
                        // is saved as lastPlayPosition when this list is the active one.
                        songAll.add(0, song);
                        if (myMedioPlayer.isPlay()) {
                            int songCategory = shared.getInt("songCategory", 10);
                            if (musicType == (songCategory)) {
                                playingPosition += 1;
                                int myMusicListType = shared.getInt("musicListType", 100);
                                if (musicType == myMusicListType) {
                                    SharedPreferences.Editor edit = shared.edit();
                                    edit.putInt("lastPlayPosition", playingPosition);
                                    edit.commit();
                                }
                            }
                        }

                        if (songAll.size() == 0) {
                            lv_music.setVisibility(View.GONE);
                            ll_empty_message_music.setVisibility(View.VISIBLE);
                        } else {
                            lv_music.setVisibility(View.VISIBLE);
                            ll_empty_message_music.setVisibility(View.GONE);
                        }
                        // Re-flags rows so the shifted playingPosition is highlighted.
                        updatePlayState();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both receivers are registered in onCreateView, so each view lifetime unregisters its own
        // pair; nulling them keeps onDestroy from unregistering them a second time.
        if (localMusicBr != null) {
            activity.unregisterReceiver(localMusicBr);
            localMusicBr = null;
        }
        if (deleteMusicBR != null) {
            activity.unregisterReceiver(deleteMusicBR);
            deleteMusicBR = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers are registered in initBaseData and unregistered in onDestroyView; any
        // still held are unregistered here to avoid leaking the activity.
        if (localMusicBr != null && activity != null)
            activity.unregisterReceiver(localMusicBr);
        if(deleteMusicBR!=null && activity!=null )
            activity.unregisterReceiver(deleteMusicBR);
    }
}
