/*
 * Shows the downloaded songs of one category (musicType) in a swipe list, lets the user play,
 * pause and delete them, and keeps the marked row in step with the shared player. onCreateView
 * runs initBaseData, which sets up the database, player and receivers, and then initView, which
 * binds the adapter to songAll. onResume calls initData, which reads preferences and reloads
 * songAll from DbHelper. songAll is a single list shared by the adapter and, when this list is the
 * active one, by the player, so every change edits it in place and pushes it again. Two receivers
 * refresh the list on downloads and deletions and are unregistered in onDestroy.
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
 *
 * 本地音乐
 */
public class LocaFohaoMusicFragment extends Fragment {

    /**
     * Set in onAttach and used for the database, receivers and preferences, so onAttach must run
     * before onCreateView.
     */
    private Activity activity;
    private TextView tv_empty_message;
    private LinearLayout ll_empty_message_music;
    private SwipeMenuListView lv_music;
    private DownloadMusicAdapter loadAdapter;
    private ArrayList<SongEntity> songAll;
    private DbHelper dbHelper;
    /**
     * Index in songAll of the row shown as playing; -1 means no row is marked.
     */
    private int playingPosition = -1;
    private ServiceManage serviceManage;
    private MyMedioPlayer myMedioPlayer;
    private LocalMusicBroadcastReceiver localMusicBr;
    /**
     * Song category this fragment queries and matches broadcasts against.
     */
    private int musicType = 8;
    private SharedPreferences shared;
    /**
     * Last value read from the "musicListType" preference; when it equals musicType, the player's
     * song list belongs to this fragment.
     */
    private int musicListType;
    private DeleteMusicBR deleteMusicBR;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, hence the lint suppression.
        View view = inflater.inflate(R.layout.classical_music_fragment, null);
        // Must come before initView, which uses myMedioPlayer and songAll.
        initBaseData();
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so downloads or deletions made while hidden show up; this is
        // also where shared is assigned, which the item click listener depends on.
        initData();
    }

    private void initBaseData() {
        dbHelper = DbHelper.getInstance(activity);
        songAll = new ArrayList<>();
        // If onCreateView runs again for a recreated view, the old receiver is dropped first so it
        // is not registered twice.
        if (localMusicBr != null) {
            activity.unregisterReceiver(localMusicBr);
        }
        localMusicBr = new LocalMusicBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(MusicLocalFragment.MUSIC_LOCAL_GET);
        activity.registerReceiver(localMusicBr, intentFilter);
        serviceManage = new ServiceManage(activity);
        myMedioPlayer = MyMedioPlayer.getMusicPlayer().createMusicPlayer(activity);
        if (deleteMusicBR != null) {
            activity.unregisterReceiver(deleteMusicBR);
        }
        // The callback reloads only when the deleted song's category equals musicType.
        deleteMusicBR = new DeleteMusicBR(2, new DeleteMusicBR.UpdateMusicListListener() {
            @Override
            public void updateMusicList(int songCategory) {
                if (songCategory==musicType){
                    getMusicList(true);
                }
            }
        });
        // The action string must match what the deleting side broadcasts.
        IntentFilter deleteMusicFilter = new IntentFilter("intent.action.delete_music_to_update_musiclist");
        activity.registerReceiver(deleteMusicBR, deleteMusicFilter);
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    private void initView(View view) {
        ll_empty_message_music = (LinearLayout) view.findViewById(R.id.ll_empty_message_music);
        tv_empty_message = (TextView) view.findViewById(R.id.tv_empty_message_classical_music);
        tv_empty_message.setText("您还没有下载圣号妙音，请点击下载");
        ImageView iv_empty_message_music = (ImageView) view.findViewById(R.id.iv_empty_message_music);
        iv_empty_message_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BroadcastReceiverUtils.sendChangeToBroadCast(activity);
            }
        });
        lv_music = (SwipeMenuListView) view.findViewById(R.id.lv_classical_music);
        loadAdapter = new DownloadMusicAdapter(activity);
        // The adapter holds the same list object as songAll, so later clear/add calls change what
        // it shows.
        loadAdapter.setData(songAll);
        // On first creation musicListType is still 0, so the player's list is replaced here only
        // when the view is recreated after this list became active.
        if (musicListType == musicType){
            myMedioPlayer.setSongInfoAll(songAll);
        }
        lv_music.setAdapter(loadAdapter);
        loadAdapter.setOnItemClickListener(new DownloadMusicAdapter.OnItemClickListener() {
            @Override
            public void onPlayOrStopMusic(int position) {
                // Tapping the marked row toggles pause; any other row starts playback from that
                // index.
                if (position == playingPosition) {
                    updatePlayStateTo();
                } else {
                    playMusic(position);
                }
                // Reads the previous list type (default 100) before saving musicType, so
                // updateMusicList receives the type that was active before this tap.
                musicListType = shared.getInt("musicListType", 100);
                SharedPreferences.Editor editor=shared.edit();
                editor.putInt("musicListType",musicType);
                editor.commit();
                SongEntity song = songAll.get(position);
                if (song != null) {
                    ServiceManage.updateMusicList(activity, musicListType);
                }
                // Keeps the field in line with the value just written to preferences.
                musicListType = musicType;
            }

            @Override
            public void onDelete(int position) {
                popDeleteMusic(position);
            }
        });
    }

    /**
     * 暂停音乐
     */
    private void updatePlayStateTo() {
        // Pauses the service and flips isPlaying on the marked row only; playingPosition is kept,
        // so the row stays the "same row" for the next tap. With -1 the guard passes but no index
        // matches.
        serviceManage.pause();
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

    /**
     * 播放音乐
     *
     * @param position
     */
    private void playMusic(int position) {
        // The player receives the current list first so that position indexes into it.
        myMedioPlayer.setSongInfoAll(songAll);
        if (songAll.size() != 0) {
            serviceManage.playMusic(position);
            playingPosition = position;
            myMedioPlayer.setCurrentPosition(playingPosition);
            updatePlayState();
        } else {
            // With an empty list there is nothing to start, so playback is paused instead.
            serviceManage.pause();
        }
    }

    private void popDeleteMusic(final int position) {
        // The song object is captured now, and onSure removes it by reference, so the dialog
        // deletes exactly the row that was tapped.
        final SongEntity song = songAll.get(position);
        String message = "确定删除“" + song.getSongName() + "”这首歌吗？";
        NormalDialog normalDialog = new NormalDialog(activity);
        normalDialog.setSureText("删除");
        normalDialog.setTitleText(message);
        normalDialog.setOnCallBack(new OnNormalCallBack() {
            @Override
            public void onSure() {
                // The list, service and file are changed only if the database delete succeeds.
                boolean isDeleteSucceed = dbHelper.deleteMusic(song);
                if (isDeleteSucceed) {
                    songAll.remove(song);
                    loadAdapter.setData(songAll);
                    if (myMedioPlayer.isPlay()) {
                        // Last song gone: clear the marker and show the empty view; the player is
                        // touched only if this list is active.
                        if (songAll.size() == 0) {
                            if (musicListType==musicType){
                                myMedioPlayer.setSongInfoAll(songAll);
                            }
                            playingPosition = -1;
                            lv_music.setVisibility(View.GONE);
                            ll_empty_message_music.setVisibility(View.VISIBLE);
                            if (musicListType==musicType){
                                serviceManage.pause();
                            }
                        } else {
                            // The deleted row was the playing one in the active list, so playback
                            // stops and the marker is cleared.
                            if (playingPosition==position&&musicListType==musicType){
                                serviceManage.pause();
                                playingPosition=-1;
                                myMedioPlayer.setCurrentPosition(playingPosition);
                                myMedioPlayer.setSongInfoAll(songAll);
                                loadAdapter.setData(songAll);
                            }else {
                                // The indexes after the deleted row shift down, so the marked row
                                // is found again by its flag; e.g. playing at 3, delete 1, the
                                // flagged row is now 2.
                                deleteUpdateData();
                            }
                        }
                    } else {
                        // Nothing is playing, so a plain reload from the database is enough.
                        initData();
                    }
                    // Tells the service which category lost a song, then removes the file.
                    ServiceManage.deleteMusic(activity, song.getSongCategory());
                    MyFileUtils.deleteSong(song);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void deleteUpdateData() {
        // Takes the first row flagged as playing; if none is flagged, playingPosition keeps its
        // old value.
        for (int i = 0; i < songAll.size(); i++) {
            SongEntity songEntity = songAll.get(i);
            boolean playing = songEntity.isPlaying();
            if (playing) {
                playingPosition = i;
                break;
            }
        }
        if (musicListType == musicType) {
            myMedioPlayer.setSongInfoAll(songAll);
        }
        loadAdapter.setData(songAll);
    }

    /**
     * 请求数据
     */
    private void initData() {
        // Preferences are fetched again on each call; the default here is 10, while other reads
        // use 100.
        shared = new SharedConfig(activity).GetConfig();
        musicListType = shared.getInt("musicListType", 10);
        getMusicList(true);
    }

    private void getMusicList(boolean isIgoreMusicList) {
        // songAll is cleared in place rather than replaced, so the adapter and player keep the
        // same list object.
        List<SongEntity> songEntities = dbHelper.searchAllMusic(musicType);
        songAll.clear();
        if (songEntities != null) {
            songAll.addAll(songEntities);
            if (myMedioPlayer.isPlay()) {
                // When true, the position is looked up by MusicUtils from songAll; otherwise the
                // player's own index is used, but only if this list is the active one.
                if (isIgoreMusicList){
                    playingPosition = MusicUtils.getPlayingPosition(activity, songAll);
                }else {
                    if (musicListType==musicType){
                        playingPosition = myMedioPlayer.getCurrentPosition();
                    } else {
                        playingPosition = MusicUtils.getPlayingPosition(activity, songAll);
                    }
                }
            } else {
                // Player idle: no row is marked.
                playingPosition = -1;
            }
            updatePlayState();
            // Switches between the list and the empty message according to the reloaded size.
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
     * 更新播放状态
     */
    private void updatePlayState() {
        // Marks only the playingPosition row and clears every other row; with -1 all flags become
        // false.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in initBaseData and are released here.
        activity.unregisterReceiver(localMusicBr);
        if (deleteMusicBR!=null&&activity!=null){
            activity.unregisterReceiver(deleteMusicBR);
        }
    }

    class LocalMusicBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Default -100 when the extra is absent; when a song is attached, its category
            // replaces the extra.
            int musicListType = intent.getIntExtra("musicListType", -100);
            SongEntity song = (SongEntity) intent.getSerializableExtra("song");
            if (song != null) {
                musicListType = song.getSongCategory();
            }
            if (MusicLocalFragment.MUSIC_LOCAL_GET.equals(action)) {
                // Clears the service's static loading flag on every such broadcast.
                DownloadFileService.isLoading = false;
                // Accepts this category, or the values -1 and 100 sent by the broadcaster.
                if (musicListType == musicType || musicListType == -1 || musicListType == 100) {
                    if (song == null) {
                        // Without a song, the whole list is reloaded from the database.
                        initData();
                    } else {
                        // The new song goes to the top, so a marked row moves down one; e.g.
                        // playing at 2 becomes 3, and if this list is active that index is saved
                        // as lastPlayPosition.
                        songAll.add(0, song);
                        if (myMedioPlayer.isPlay()) {
                            int songCategory = shared.getInt("songCategory", 10);
                            if (musicType == songCategory) {
                                playingPosition++;
                                int myMusicListType = shared.getInt("musicListType", 100);
                                if (musicType==myMusicListType){
                                    SharedPreferences.Editor edit = shared.edit();
                                    edit.putInt("lastPlayPosition",playingPosition);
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
                        // Re-marks the rows after the insertion so the flags follow the shifted
                        // position.
                        updatePlayState();
                    }
                }
            }
        }
    }
}
