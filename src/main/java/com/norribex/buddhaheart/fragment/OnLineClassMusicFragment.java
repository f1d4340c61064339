/*
 * Shows one category of online audio items as a paged, pull-to-refresh list and keeps each item's
 * download state current. onCreateView runs three steps in order: it creates the list and
 * registers a broadcast receiver, then wires the adapter, then requests the first page. Each
 * server reply adds entries to songAll, the one list that the adapter, the download-tap listener
 * and the receiver all read and replace entries in. pageIndex and isLoadMore carry paging state
 * between calls. A full refresh resets both and clears the list; load-more just requests the next
 * page.
 */
package com.norribex.buddhaheart.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norribex.buddhaheart.adapter.OnLineMusicAdapter;
import com.norribex.buddhaheart.connection.BookConn;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.ConnectionCreater;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.mediaplayer.MusicUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.DownLoadUtils;
import com.norribex.buddhaheart.utils.MyViewUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineClassMusicFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {

    /**
     * Shared backing list, handed whole to the adapter after every change; positions here match
     * adapter positions.
     */
    private ArrayList<SongEntity> songAll;
    private LoadProgressDialog progressDialog;
    /**
     * Next page to request, starting at 1; it advances only when a reply returns a non-empty page.
     */
    private int pageIndex=1;
    /**
     * Set to false once a page comes back empty, so later load-more calls only show a toast; only
     * getFirstData sets it back to true.
     */
    private boolean isLoadMore=true;
    private Activity activity;
    private PullToRefreshLayout refresh_view;
    /**
     * Server replies arrive through a listener, and adapter updates are posted through this
     * handler rather than made directly in that callback.
     */
    private Handler handler=new Handler();
    private OnLineMusicAdapter musicAdapter;
    /**
     * Sent as-is in the list request and also parsed into type, which the receiver compares with a
     * broadcast song's category.
     */
    private String musicType="6";
    private OnlineMusicBroadcastReceiver br;
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.online_music_child_fragment, null);
        // The order matters: initView passes songAll to the adapter, so the list must exist first,
        // and getSongData's callback needs musicAdapter from initView.
        initBaseData();
        initView(view);
        getSongData();
        return view;
    }

    private void initBaseData() {
        songAll = new ArrayList<>();
        // If the view is created again, the old receiver is unregistered before a new one is
        // registered, so there is only one at a time.
        if(br!=null){
            activity.unregisterReceiver(br);
        }
        br=new OnlineMusicBroadcastReceiver();
        IntentFilter filter=new IntentFilter(MusicOnLineFragment.MUSIC_ONLINE);
        activity.registerReceiver(br, filter);
        // Parses the string as base 16, so "6" gives 6; this must equal the category stored on
        // each SongEntity built below.
        type=Integer.parseInt(musicType,16);
    }

    @Override
    public void onAttach(Activity activity) {
        // The Activity is kept for registering receivers, dialogs, toasts and adapters, all of
        // which run after attach.
        this.activity=activity;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(br!=null){
            activity.unregisterReceiver(br);
        }
    }

    /**
     * 从网络获取数据
     */
    private void getSongData() {
        // With no network, only the first page is skipped silently; later pages still go through
        // and fail in the connection layer.
        if(!ConnUtils.isHasNet(activity) && pageIndex==1) {
            return;
        }
        // A new dialog is made on every call, including the "no more" branch, where it is
        // dismissed at once.
        progressDialog=new LoadProgressDialog(activity);
        if(!isLoadMore){
            ToastUtils.showShot(activity,"没有更多啦");
            progressDialog.dismiss();
        }else{
            ConnectionSend conn= ConnectionCreater.createBookList(musicType, 2, pageIndex);
            ToastUtils.startThread(activity,conn,progressDialog);
            conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
                @Override
                public void onReturnJson(JSONObject jsonObject) {
                    progressDialog.dismiss();
                    try {
                        int result = jsonObject.getInt("result");
                        if(result==0){
                            JSONArray data = jsonObject.getJSONArray("data");
                            if(data.length()==0){
                                // An empty first page ends paging without a toast; an empty later
                                // page also tells the user there is nothing more.
                                if(pageIndex!=1){
                                    ToastUtils.handle(activity, handler, "没有更多啦");
                                }
                                isLoadMore=false;
                            }else {
                                pageIndex++;
                            }
                            // A missing key throws, so the rest of the page is dropped. Items
                            // added before the failure stay in songAll, but pageIndex has already
                            // advanced and the adapter is not refreshed by this call.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject json = data.getJSONObject(i);
                                String title = json.getString("title");
                                String downloadUrl_r = json.getString("downloadUrl_r");
                                String downloadUrl_w = json.getString("downloadUrl_w");
                                String Clicks = json.getString("clicks");
                                long WordTotal = json.getLong("wordTotal");
                                String bookId = json.getString("bookId");
                                SongEntity song=new SongEntity();
                                song.setSongId(bookId);
                                song.setSongCategory(type);
                                song.setSongLoadCount(Clicks);
                                song.setSongSize(WordTotal);
                                song.setSongName(title);
                                song.setSongLoadUrl(downloadUrl_r);
                                song.setLyricLoadUrl(downloadUrl_w);
                                // The built entry is replaced by what MusicUtils.musicExit
                                // returns, and that is what gets stored.
                                song=MusicUtils.musicExit(activity, song);
                                songAll.add(song);
                            }
                            // Rows are only redrawn when setData is called; adding to songAll
                            // alone changes nothing on screen.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    musicAdapter.setData(songAll);
                                }
                            });
                        }
                    }  catch (Exception e) {
                        System.out.println(""+e.getMessage());
                    }
                }
            });
        }
    }

    private void initView(View view) {
        musicAdapter = new OnLineMusicAdapter(activity);
        musicAdapter.setData(songAll);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_music_online);
        refresh_view.setOnRefreshListener(this);
        PullableListView content_view = (PullableListView) view.findViewById(R.id.content_view_music_online);
        MyViewUtils.addHeadView(activity,content_view, R.drawable.music_top_bg);
        content_view.setShowRefresh(false);
        content_view.setNoItemsRefresh(false);
        content_view.setAdapter(musicAdapter);
        // Called with the adapter position of the tapped row, which indexes straight into songAll.
        musicAdapter.setOnLoadMusicListener(new OnLineMusicAdapter.OnLoadMusicListener() {
            @Override
            public void onLoadMusic(int position) {
                SongEntity song = songAll.get(position);
                if (song!=null) {
                    BookConn.addDowloadRecord(activity, song.getSongId());
                    // The row is marked as loading before the download starts; the receiver later
                    // replaces it with a HAS_LOAD copy.
                    song.setLoadState(SongEntity.LOADING);
                    songAll.set(position,song);
                    musicAdapter.setData(songAll);
                    //加入下载列表中
                    DownLoadUtils.downLoadMusic(activity, song);
                }
            }
        });
    }

    /**
     * 刷新第一次恢复数据
     */
    private void getFirstData() {
        // Clearing and pushing the empty list first removes old rows before the first page is
        // requested again.
        songAll.clear();
        musicAdapter.setData(songAll);
        pageIndex=1;
        isLoadMore=true;
        getSongData();
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Runs after 500 ms. The indicator is closed with SUCCEED right after the request starts,
        // whatever the reply turns out to be.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                getFirstData();
                refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Requests pageIndex as it stands; with isLoadMore false this only shows the "no
                // more" toast.
                getSongData();
                refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * 广播接收者
     */
    class OnlineMusicBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            SongEntity song = (SongEntity) intent.getSerializableExtra("song");
            // A value no category should use. With no song extra it matches neither type nor -1,
            // so the loop below never runs with a null song.
            int updateType=-100;
            if(song!=null){
                updateType=song.getSongCategory();
            }
            // A category of -1 matches every fragment of this kind; any other value must equal
            // this fragment's type.
            if(MusicOnLineFragment.MUSIC_ONLINE.equals(action) && (updateType==type || updateType == -1)){
                for (int i = 0; i < songAll.size(); i++) {
                    SongEntity songEntity=songAll.get(i);
                    // Every entry with the same song ID is replaced by the broadcast object marked
                    // HAS_LOAD, so a duplicated ID updates all of its rows.
                    if(songEntity.getSongId().equals(song.getSongId())){
                        song.setLoadState(SongEntity.HAS_LOAD);
                        songAll.set(i, song);
                    }
                }
                musicAdapter.setData(songAll);
            }
        }
    }
}
