/*
 * Shows and controls music playback: it loads songs from the database into one list per category
 * (6 to 10) plus a combined list, picks the current play list from saved preferences, and drives
 * playback through MyMedioPlayer and ServiceManage. A Handler loop refreshes the seek bar, the
 * time labels and, through the seek bar, the lyric view every 100 ms. Two broadcast receivers keep
 * the title, lyrics and play button in step with the service when it changes songs or stops. A
 * song-list dialog and the five category lists share the same SongEntity objects, and their
 * playing flags are cleared and set as songs change.
 */
package com.norribex.buddhaheart.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norribex.buddhaheart.calendar.CalendarConfig;
import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.lrcview.LrcRow;
import com.norribex.buddhaheart.lrcview.LrcView;
import com.norribex.buddhaheart.lrcview.LrcViewUtils;
import com.norribex.buddhaheart.mediaplayer.MusicUtils;
import com.norribex.buddhaheart.mediaplayer.MyMedioPlayer;
import com.norribex.buddhaheart.mediaplayer.ServiceManage;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.ShareUtils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ShareDialog;
import com.norribex.buddhaheart.widget.MusicDialog;
import com.norribex.buddhaheart.widget.MusicTypeDialog;
import com.norribex.foyue.R;
import com.norribex.heart.activity.repairheart.TimeStopActivity;
import com.norribex.ptx.utils.GuideUtils;
import com.norribex.ptx.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayActivity extends BaseActivity {
    private MyMedioPlayer myMedioPlayer;
    private ImageView iv_music_play_type, iv_playing_music, iv_timing_state;
    /**
     * Mirrors whether the service is playing. True shows the stopping_music drawable on the play
     * button; false shows playing_music.
     */
    private boolean isPlaying = false;
    private TextView tv_total_time, tv_title, tv_current_play_time;
    /**
     * Every song from DbHelper.getAllMusic(). It becomes the play list when the saved
     * musicListType is still its default of 100.
     */
    private ArrayList<SongEntity> musicAll = new ArrayList<>();
    /**
     * Songs of the category shown in the music dialog. It holds the same SongEntity references as
     * one of the category lists, so setPlaying on an entry here also changes that entry in the
     * category list.
     */
    private ArrayList<SongEntity> musicDialogSongAll = new ArrayList<>();
    private ChangeBroadcast mConrolBroadcast;
    private MusicStopBroadcast musicStopBroadcast;
    public static final String CHANGE_MUSIC_TITLE = "com.norribex.music.changetitle.broadcast";
    private SeekBar seekbar;
    private ShareUtils shareUtils;
    private LrcView lrcView;
    private int currentPlay = 0;
    /**
     * One list per category number: fanyinSongAll holds 6, songjingSongAll 7, fohaoAll 8,
     * chunyueAll 9 and shuqingAll 10. currentSongAll is the list the player is working on, and
     * broadcast positions index into it.
     */
    private ArrayList<SongEntity> fanyinSongAll, songjingSongAll, fohaoAll, chunyueAll, shuqingAll, currentSongAll;
    private SharedPreferences shared;
    /**
     * Index into currentSongAll where playback resumes. onGetLocalMusic sets it to 0 when the
     * stored song is missing or out of range.
     */
    private int lastPlayPosition = 0;
    private Context context;
    private boolean isExit = false;   // 是否退出
    private MusicDialog musicDialog;
    private CalendarConfig config;
    /**
     * Category of the song named by the last song-change broadcast. It starts at 10, so the first
     * change to another category clears the playing flags in shuqingAll.
     */
    private int lastPlaySongCategory = 10;
    public static final int SET_TIMING_STOP = 100;  //设置定时关闭请求码
    private ServiceManage serviceManage;

    /**
     * Dragging the lyric view seeks the player to that position, in the same units as the seek
     * bar.
     */
    LrcView.OnSeekToListener onSeekToListener = new LrcView.OnSeekToListener() {
        @Override
        public void onSeekTo(int progress) {
            myMedioPlayer.movePlay(progress);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_play_main);
        context = this;
        shareUtils = new ShareUtils(context);
        config = new CalendarConfig(this);
        shared = new SharedConfig(this).GetConfig();
        // Receivers and the player come first, then the views, then the music load, because
        // onGetLocalMusic writes into the views and the player. Receivers run on the main thread,
        // so they cannot fire before onCreate returns.
        initMusicTool();
        initView();
        onGetLocalMusic();
    }

    private void initMusicTool() {
        mConrolBroadcast = new ChangeBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CHANGE_MUSIC_TITLE);
        // Both receivers are unregistered in onDestroy. Each one updates views, so each relies on
        // initView having run.
        registerReceiver(mConrolBroadcast, filter);
        musicStopBroadcast = new MusicStopBroadcast();
        IntentFilter musicStopfilter = new IntentFilter(MusicStopBroadcast.MUSIC_STOP);
        registerReceiver(musicStopBroadcast, musicStopfilter);
        // The player comes from a shared instance, so it can already be playing when this screen
        // opens. initMusic checks for that.
        myMedioPlayer = MyMedioPlayer.getMusicPlayer().createMusicPlayer(this);
        serviceManage=new ServiceManage(this);
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title_music_player);
        tv_title.setText("播放音乐");
        iv_music_play_type = (ImageView) findViewById(R.id.iv_music_play_type);
        iv_playing_music = (ImageView) findViewById(R.id.iv_playing_music);
        View view_left = findViewById(R.id.view_music_playing_left);
        View view_right = findViewById(R.id.view_music_playing_right);
        // Both spacer views become 50 dp wide and 30 px high.
        int dip50 = ScreenUtil.dip2px(this, 50);
        view_left.setLayoutParams(new LinearLayout.LayoutParams(dip50, 30));
        view_right.setLayoutParams(new LinearLayout.LayoutParams(dip50, 30));
        initMusicProgress();
        ImageView iv_hint = (ImageView) findViewById(R.id.iv_hint_music_timing);
        iv_timing_state= (ImageView) findViewById(R.id.iv_timing_state);
        View view = findViewById(R.id.fl_hint_music_timing);
        GuideUtils.optionView(context,iv_hint,view,"hint_guide_music_timing");
        iv_timing_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, TimeStopActivity.class);
                // The timer screen's answer comes back in onActivityResult under SET_TIMING_STOP.
                startActivityForResult(intent,SET_TIMING_STOP);
            }
        });
        // The timer icon starts from the saved config flag. onActivityResult and the stop
        // broadcast refresh it later.
        boolean isOpenTimeStop=config.getConfig("isOpenTimingStop");
        if (isOpenTimeStop){
            iv_timing_state.setImageResource(R.drawable.music_time_stop_open_state);
        }else {
            iv_timing_state.setImageResource(R.drawable.music_time_stop_close_state);
        }
        ImageView iv_share_music= (ImageView) findViewById(R.id.iv_share_music);
        iv_share_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Sharing happens only when a current song exists. With nothing loaded the tap does
              // nothing.
              if (shareUtils!=null){
                  if (myMedioPlayer!=null){
                      SongEntity song=myMedioPlayer.getCurrentSongInfo();
                      if (song!=null){
                          shareUtils.shareMusic(song);
                      }
                  }
              }
            }
        });
    }

    // 初始音乐进度
    private void initMusicProgress() {
        seekbar = (SeekBar) findViewById(R.id.seekbar_music_play);
        lrcView = (LrcView) findViewById(R.id.lrcView);
        lrcView.setOnSeekToListener(onSeekToListener);

        tv_current_play_time = (TextView) findViewById(R.id.tv_current_play_time);
        tv_total_time = (TextView) findViewById(R.id.tv_music_total_time);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The lyric view follows every progress change, including the 100 ms updates from
                // updateThread.
                lrcView.seekTo(progress, true, fromUser);
                // Only user drags seek the player. Otherwise each setProgress from updateThread
                // would seek the player back to where it already is.
                if (fromUser) {
                    myMedioPlayer.movePlay(progress);
                }
            }
        });
    }

    public void onBack(View v){
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops updateThread from drawing or rescheduling itself if it is already queued.
        isExit = true;
        if (handler!=null){
            // Removes any queued updateThread run before the Handler is dropped. After that the
            // loop has no further run.
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
        if (mConrolBroadcast != null) {
            unregisterReceiver(mConrolBroadcast);
        }
        if (musicStopBroadcast != null) {
            unregisterReceiver(musicStopBroadcast);
        }
        if (context!=null){
            context=null;
        }
    }
    private Handler handler = new Handler();
    /**
     * Runs on the main thread through handler. It reads the duration and position from the player,
     * sets the seek bar max and progress and both time labels, then posts itself again after 100
     * ms until isExit is set.
     */
    private Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            if (!isExit) {
                seekbar.setMax(myMedioPlayer.getDuration());
                int current = myMedioPlayer.getCurrent();
                seekbar.setProgress(current);
                tv_current_play_time.setText(formatTime(current));
                tv_total_time.setText(formatTime(myMedioPlayer.getDuration()));
                handler.postDelayed(updateThread, 100);
            }
        }
    };

    /**
     * 设置分享参数
     */
    public void onShare(View v) {
        String title = "妙音洗尘心，功德唯心造！";
        String titleContent = "我愿将聆听佛乐的功德回向给...";
        String imageUrl = "http://img.example/share/music.jpg";
        // Builds share parameters from fixed texts and attaches them to a new ShareDialog with the
        // type label.
        ShareParam sp = new ShareParam(title, titleContent, imageUrl);
        sp.setTaskCode("600");
        ShareDialog shareDialog = new ShareDialog(context);
        shareDialog.setShareType("聆听佛乐");
        shareDialog.setShareParam(sp);
    }

    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.iv_music_list_click:
                // musicDialog is built at the end of onGetLocalMusic, which runs in onCreate, so
                // it exists by the time a click arrives.
                musicDialog.show();
                musicDialog.setOnMusicClickListener(new MusicDialog.OnMusicClickListener() {
                    @Override
                    public void onClick(int musicType, int position) {
                        SharedPreferences.Editor editor = shared.edit();
                        editor.putInt("musicListType", musicType);
                        editor.commit();
                        // Clears the playing flag in the four category lists other than the chosen
                        // musicType. The chosen type's entries are then flagged by
                        // updateMusicList(songId) below. An unknown type clears nothing.
                        switch (musicType) {
                            case 6:
                                updateMusicList(songjingSongAll);
                                updateMusicList(fohaoAll);
                                updateMusicList(chunyueAll);
                                updateMusicList(shuqingAll);
                                break;
                            case 7:
                                updateMusicList(fanyinSongAll);
                                updateMusicList(fohaoAll);
                                updateMusicList(chunyueAll);
                                updateMusicList(shuqingAll);
                                break;
                            case 8:
                                updateMusicList(fanyinSongAll);
                                updateMusicList(songjingSongAll);
                                updateMusicList(chunyueAll);
                                updateMusicList(shuqingAll);
                                break;
                            case 9:
                                updateMusicList(fanyinSongAll);
                                updateMusicList(songjingSongAll);
                                updateMusicList(fohaoAll);
                                updateMusicList(shuqingAll);
                                break;
                            case 10:
                                updateMusicList(fanyinSongAll);
                                updateMusicList(songjingSongAll);
                                updateMusicList(fohaoAll);
                                updateMusicList(chunyueAll);
                                break;
                            default:
                                break;
                        }
                        // The play list becomes a copy of the dialog's current category, and
                        // position indexes that list. For example, tapping the third song of
                        // category 7 plays songjingSongAll entry 2.
                        currentSongAll.clear();
                        currentSongAll.addAll(musicDialogSongAll);
                        myMedioPlayer.setSongInfoAll(currentSongAll);
                        currentPlay = position;
                        // The service starts the song first, then the player is told the new index
                        // so later next and previous steps begin there.
                        serviceManage.playMusic(currentPlay);
                        myMedioPlayer.setCurrentPosition(currentPlay);
                        SongEntity songEntity = currentSongAll.get(position);
                        tv_title.setText(songEntity.getSongName());
                        if (!isPlaying) {
                            isPlaying = true;
                            iv_playing_music.setImageResource(R.drawable.stopping_music);
                        }
                        // Marks the chosen song as playing in the dialog list by id and refreshes
                        // the dialog.
                        updateMusicList(songEntity.getSongId());
                    }

                    @Override
                    public void onChange(int musicType) {
                        // Switching tabs in the dialog only replaces its data. The play list stays
                        // as it is until a song is tapped.
                        musicDialogSetData(musicType);
                    }
                });
                break;
            case R.id.iv_playing_music:
                // The play/pause, previous and next buttons all refuse to act on an empty play
                // list and show a toast.
                if (currentSongAll==null||currentSongAll.size()==0){
                    ToastUtils.showShot(context,"当前播放列表没有歌曲");
                    return;
                }
                // Pauses or starts through the service based on the local flag, then flips the
                // flag.
                if (isPlaying) {
                    iv_playing_music.setImageResource(R.drawable.playing_music);
                    serviceManage.pause();
                } else {
                    iv_playing_music.setImageResource(R.drawable.stopping_music);
                    serviceManage.start();
                }
                isPlaying = !isPlaying;
                break;

            case R.id.iv_preious_music:
                if (currentSongAll==null||currentSongAll.size()==0){
                    ToastUtils.showShot(context,"当前播放列表没有歌曲");
                    return;
                }
                onPreious();
                break;
            case R.id.iv_next_music:
                if (currentSongAll==null||currentSongAll.size()==0){
                    ToastUtils.showShot(context,"当前播放列表没有歌曲");
                    return;
                }
                onNext();
                break;
            case R.id.iv_music_play_type:
                // The play-type choices are 0, 1 and 2. Any other value changes neither the icon
                // nor the mode.
                MusicTypeDialog musicTypeDialog = new MusicTypeDialog(this).builder().show();
                musicTypeDialog.setOnChoosePlayTypeListener(new MusicTypeDialog.OnChoosePlayTypeListener() {
                    @Override
                    public void onClick(int playType) {
                        //顺序播放:0
                        if (playType == 0) {
                            iv_music_play_type.setImageResource(R.drawable.list_play_all);
                            myMedioPlayer.setPlayModel(MyMedioPlayer.PLAY_MODEL_ALL_ORDER);
                        //单曲循环:1
                        } else if (playType == 1) {
                            iv_music_play_type.setImageResource(R.drawable.single_play_one);
                            myMedioPlayer.setPlayModel(MyMedioPlayer.PLAY_MODEL_SINGLE_ONE);
                        //随机播放:2
                        } else if (playType == 2) {
                            iv_music_play_type.setImageResource(R.drawable.random_play_all);
                            myMedioPlayer.setPlayModel(MyMedioPlayer.PLAY_MODEL_ALL_RANDOM);
                        }
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * 更新列表状态
     */
    private void updateMusicList(String currentSongID) {
        // Sets the playing flag to true on the entry whose id matches and false on all others.
        // Entries with a null id, or a null argument, are left as they are.
        for (int i = 0; i < musicDialogSongAll.size(); i++) {
            SongEntity songEntity = musicDialogSongAll.get(i);
            String songId = songEntity.getSongId();
            if (songId != null && currentSongID != null) {
                if (songId.equals(currentSongID)) {
                    songEntity.setPlaying(true);
                } else {
                    songEntity.setPlaying(false);
                }
                musicDialogSongAll.set(i, songEntity);
            }
        }
        if (musicDialog != null) {
            musicDialog.notiDataChange();
        }
    }

    // 获取本地音乐
    private void onGetLocalMusic() {
        // Defaults: musicListType 100 means the combined list, songCategory 10 means shuqingAll
        // for the dialog, and the saved song id is empty.
        SharedPreferences shared = new SharedConfig(this).GetConfig();
        int musicListType = shared.getInt("musicListType", 100);
        int songCategory = shared.getInt("songCategory", 10);
        String currentSongID = shared.getString("songID","");
        fanyinSongAll = new ArrayList<>();
        songjingSongAll = new ArrayList<>();
        fohaoAll = new ArrayList<>();
        chunyueAll = new ArrayList<>();
        shuqingAll = new ArrayList<>();
        currentSongAll = new ArrayList<>();

        DbHelper dbHelper = DbHelper.getInstance(context);
        // A null result from any query leaves its list empty rather than failing.
        List<SongEntity> songAll = dbHelper.getAllMusic();
        List<SongEntity> songEntities1 = dbHelper.searchAllMusic(6);
        List<SongEntity> songEntities2 = dbHelper.searchAllMusic(7);
        List<SongEntity> songEntities3 = dbHelper.searchAllMusic(8);
        List<SongEntity> songEntities4 = dbHelper.searchAllMusic(9);
        List<SongEntity> songEntities5 = dbHelper.searchAllMusic(10);

        if (songAll != null) {
            musicAll.addAll(songAll);
        }
        if (songEntities1 != null) {
            fanyinSongAll.addAll(songEntities1);
        }
        if (songEntities2 != null) {
            songjingSongAll.addAll(songEntities2);
        }
        if (songEntities3 != null) {
            fohaoAll.addAll(songEntities3);
        }
        if (songEntities4 != null) {
            chunyueAll.addAll(songEntities4);
        }
        if (songEntities5 != null) {
            shuqingAll.addAll(songEntities5);
        }
        // Picks the play list. A musicListType other than 100 or 6 to 10 leaves currentSongAll
        // empty, and initMusic then shows 00:00.
        if (musicListType == 100) {
            currentSongAll.addAll(musicAll);
        } else if (musicListType == 6) {
            currentSongAll.addAll(fanyinSongAll);
        } else if (musicListType == 7) {
            currentSongAll.addAll(songjingSongAll);
        } else if (musicListType == 8) {
            currentSongAll.addAll(fohaoAll);
        } else if (musicListType == 9) {
            currentSongAll.addAll(chunyueAll);
        } else if (musicListType == 10) {
            currentSongAll.addAll(shuqingAll);
        }
        // Picks the dialog's list. It can be a different category from the play list.
        if (songCategory == 6) {
            musicDialogSongAll.addAll(fanyinSongAll);
        } else if (songCategory == 7) {
            musicDialogSongAll.addAll(songjingSongAll);
        } else if (songCategory == 8) {
            musicDialogSongAll.addAll(fohaoAll);
        } else if (songCategory == 9) {
            musicDialogSongAll.addAll(chunyueAll);
        } else if (songCategory == 10) {
            musicDialogSongAll.addAll(shuqingAll);
        }
        //根据上次播放的歌曲，更新音乐列表
        for (int i=0;i<musicDialogSongAll.size();i++){
            SongEntity songEntity=musicDialogSongAll.get(i);
            String songId=songEntity.getSongId();
            // Flags only the first entry whose id matches the last played song id and stops there.
            // Other entries keep whatever flag they already had.
            if (songId != null && currentSongID != null){
                if (songId.equals(currentSongID)){
                    songEntity.setPlaying(true);
                    musicDialogSongAll.set(i,songEntity);
                    break;
                }
            }
        }
        // A result of -1, or an index past the list's end, falls back to the first song. For
        // example, 5 in a 3-song list becomes 0.
        lastPlayPosition = MusicUtils.getPlayingPosition(context, currentSongAll);
        if (lastPlayPosition >= currentSongAll.size() || lastPlayPosition == -1) {
            lastPlayPosition = 0;
        }
        initMusic();
        // The dialog is built after initMusic, so code reached from initMusic must allow for
        // musicDialog being null.
        musicDialog = new MusicDialog(this, musicDialogSongAll).builder(songCategory);
    }

    /*** 初始化音乐列表 */
    private void initMusic() {
        // With no songs, the labels show zeros and updateThread is never started.
        if (currentSongAll==null||currentSongAll.size()==0){
            tv_current_play_time.setText("00:00");
            tv_total_time.setText("00:00");
            return;
        }
        int currentPosition = lastPlayPosition;
        SongEntity songEntity = currentSongAll.get(currentPosition);
        currentSongAll.set(currentPosition, songEntity);
        myMedioPlayer.setSongInfoAll(currentSongAll);
        setLryc(currentPosition);
        // If the service is already playing, only the index and title are synced. Otherwise the
        // song is loaded paused at its saved progress.
        if (myMedioPlayer.isPlay()) {//判断服务当前的音乐有没有播放
            isPlaying = true;
            songEntity.setPlaying(true);
            myMedioPlayer.setCurrentPosition(currentPosition);
            tv_title.setText(currentSongAll.get(currentPosition).getSongName());
        } else {
            isPlaying = false;
            // Loads the song without starting it. The play button shows playing_music so the next
            // tap starts it.
            myMedioPlayer.initMusic(currentPosition);
            iv_playing_music.setImageResource(R.drawable.playing_music);
            tv_title.setText(currentSongAll.get(currentPosition).getSongName());
            //拿取上次播放的进度
            int lastPlayTime= SPUtils.getShared(MusicPlayActivity.this).getInt("ptx_music_last_paly_progress",0);
            int duration = myMedioPlayer.getDuration();
            // Saved progress is used only if it lies within 0..duration. For example, 30000 with a
            // duration of 20000 seeks to 0.
            if (lastPlayTime>=0&&lastPlayTime<=duration){
                myMedioPlayer.movePlay(lastPlayTime);
            }else {
                myMedioPlayer.movePlay(0);
            }
            int current = myMedioPlayer.getCurrent();
            tv_current_play_time.setText(formatTime(myMedioPlayer.getCurrent()));
            tv_total_time.setText(formatTime(duration));
            seekbar.setMax(duration);
            seekbar.setProgress(current);
            lrcView.seekTo(current,true,true);
        }
        // Starts the 100 ms refresh loop in both branches.
        handler.post(updateThread);
    }

    /**
     * 上一曲
     */
    public void onPreious() {
        serviceManage.previousMusic();
    }

    /**
     * 下一曲
     */
    public void onNext() {
        serviceManage.nextMusic();
    }

    /**
     * 更新列表状态
     */
    private void updateMusicList(ArrayList<SongEntity> SongEntityArray) {
        // Clears the playing flag on every entry of the given list. Dialog entries sharing these
        // objects change too.
        for (int i = 0; i < SongEntityArray.size(); i++) {
            SongEntity songDomain = SongEntityArray.get(i);
            songDomain.setPlaying(false);
            SongEntityArray.set(i, songDomain);
        }
    }

    // 切换歌曲更新界面
    private class ChangeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing extra means position 0. Only positions below the play list size are
            // handled.
            int currentPosition = intent.getIntExtra("currentPosition", 0);
            if ((CHANGE_MUSIC_TITLE).equals(action) && currentPosition < currentSongAll.size()) {
                SongEntity song = currentSongAll.get(currentPosition);
                String songId=song.getSongId();
                tv_title.setText(song.getSongName());
                setLryc(currentPosition);
                int songCategory = song.getSongCategory();
                if (musicDialog != null) {
                    musicDialog.setSongCategory(songCategory);
                }
                //上次播放不等于下次播放
                if (songCategory != lastPlaySongCategory) {
                    // When the category changes, the old category's flags are cleared so the
                    // dialog never shows two playing songs across categories.
                    switch (lastPlaySongCategory) {
                        case 6:
                            updateMusicList(fanyinSongAll);
                            break;
                        case 7:
                            updateMusicList(songjingSongAll);
                            break;
                        case 8:
                            updateMusicList(fohaoAll);
                            break;
                        case 9:
                            updateMusicList(chunyueAll);
                            break;
                        case 10:
                            updateMusicList(shuqingAll);
                            break;
                        default:
                            break;
                    }
                }
                // The dialog switches to the new song's category, and then the new song is
                // flagged. The order matters because updateMusicList(songId) scans
                // musicDialogSongAll.
                musicDialogSetData(songCategory);
                updateMusicList(songId);
                lastPlaySongCategory = songCategory;
                // A song change means the service is playing, so the button is switched to
                // stopping_music if it was not already.
                if (!isPlaying){
                    isPlaying=true;
                    iv_playing_music.setImageResource(R.drawable.stopping_music);
                }
            }
        }

    }
    /**
     * 设置dialog的数据
     */
    private void musicDialogSetData(int songCategory) {
        // Empties the dialog list before refilling it. An unknown category leaves both the list
        // and the dialog's data unchanged, so the list stays empty.
        musicDialogSongAll.clear();
        switch (songCategory) {
            case 6:
                musicDialog.setMusicData(fanyinSongAll);
                musicDialogSongAll.addAll(fanyinSongAll);
                break;
            case 7:
                musicDialog.setMusicData(songjingSongAll);
                musicDialogSongAll.addAll(songjingSongAll);
                break;
            case 8:
                musicDialog.setMusicData(fohaoAll);
                musicDialogSongAll.addAll(fohaoAll);
                break;
            case 9:
                musicDialog.setMusicData(chunyueAll);
                musicDialogSongAll.addAll(chunyueAll);
                break;
            case 10:
                musicDialog.setMusicData(shuqingAll);
                musicDialogSongAll.addAll(shuqingAll);
                break;
            default:
                break;
        }

    }
    /**
     * 时间转化为固定格式
     */
    public String formatTime(int time) {
        // Turns milliseconds into mm:ss with whole seconds. For example, 65000 becomes 01:05 and
        // 600000 becomes 10:00. Minutes are not capped, so 6000000 becomes 100:00.
        int secondSum = time / 1000;
        int minute = secondSum / 60;
        int second = secondSum % 60;
        String result = "";
        if (minute < 10) {
            result = "0";
        }
        result += minute + ":";
        if (second < 10) {
            result += "0";
        }
        result += second;
        return result;
    }

    private void setLryc(int currentPosition) {
        // Clears the old lyrics before loading the rows for the song at this index from its lyric
        // path.
        lrcView.reset();
        SongEntity song = currentSongAll.get(currentPosition);
        List<LrcRow> lrcRows = LrcViewUtils.getLrcRows(song.getLyricPath());
        lrcView.setLrcRows(lrcRows);
    }

    //音频停止广播
    public class MusicStopBroadcast extends BroadcastReceiver {
        public static final String MUSIC_STOP = "intent.action_Music_Stop";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On a stop, the timer icon is re-read from config, since the timer flag may have
            // changed, and the button returns to its paused state.
            if (MUSIC_STOP.equals(action)) {
                boolean isOpenTimeStop=config.getConfig("isOpenTimingStop");
                if (isOpenTimeStop){
                    iv_timing_state.setImageResource(R.drawable.music_time_stop_open_state);
                }else {
                    iv_timing_state.setImageResource(R.drawable.music_time_stop_close_state);
                }
                iv_playing_music.setImageResource(R.drawable.playing_music);
                isPlaying = false;
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result carrying data changes the timer icon. A cancel or missing data leaves
        // it as it was.
        if (resultCode==Activity.RESULT_OK){
            switch (requestCode) {
                case SET_TIMING_STOP:
                    if (data!=null){
                        boolean isOpenTimeStop=data.getBooleanExtra("isOpenTimingStop",false);
                        if (isOpenTimeStop){
                            iv_timing_state.setImageResource(R.drawable.music_time_stop_open_state);
                        }else {
                            iv_timing_state.setImageResource(R.drawable.music_time_stop_close_state);
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
