/*
 * Builds a bottom-anchored, full-width dialog with five category tabs and a song list. Tabs are
 * indexed 0 to 4; the constructor's map turns a category code into a tab index and musicTypeAll
 * turns an index back into a code. A tab tap reports its code through onChange, and a list tap
 * reports the current code with the row position through onClick. builder must run before show,
 * the other setters, setSongCategory or setMusicData, since it creates the tabs, list view and
 * dialog they use.
 */
package com.norribex.buddhaheart.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.MusicListAdapter;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.foyue.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 播放选择对话框
 */
public class MusicDialog {
    private Context context;
    private Dialog dialog;
    private Display display;

    private TextView tv_chunyue, tv_shuqing, tv_fanyin, tv_fohao, tv_songjing;
    /**
     * Index of the highlighted tab, 0 to 4, kept so list taps report the category on show.
     */
    private int currentPosition=0;
    /**
     * Tab index to category code, the inverse of map: tab 2 gives 6, and map sends 6 back to 2.
     */
    private int[] musicTypeAll={10, 9, 6, 8, 7};
    private ArrayList<TextView> textViews;
    private MusicListAdapter musicListAdapter;
    private ArrayList<SongEntity> musicAll;
    private ListView lv_music_list;
    private OnMusicClickListener onMusicClickListener;
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> map=new HashMap<>();

    public MusicDialog(Context context, ArrayList<SongEntity> musicAll) {
        this.context = context;
        this.musicAll=musicAll;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        // 音乐类型 -> 标签下标
        map.put(6,2);
        map.put(7,4);
        map.put(8,3);
        map.put(9,1);
        map.put(10,0);
    }

    public void setSongCategory(int songCatagory){
        // Moves the highlight without calling the listener; the tab list exists only once builder
        // has run.
        this.currentPosition=map.get(songCatagory);
        setTextChoosed(currentPosition);
    }

    @SuppressLint("InflateParams")
    public MusicDialog builder(int songCatagory) {
        currentPosition=map.get(songCatagory);
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.music_dialog,
                null);

        tv_shuqing =(TextView) view.findViewById(R.id.tv_shuqing_main_player);
        tv_chunyue=(TextView) view.findViewById(R.id.tv_chunyue_main_player);
        tv_fanyin=(TextView)view.findViewById(R.id.tv_fanyin_main_player);
        tv_fohao =(TextView)view.findViewById(R.id.tv_fohao_main_player);
        tv_songjing=(TextView)view.findViewById(R.id.tv_songjing_main_player);

        // List order fixes the tab indexes used by setTextChoosed and the click handlers: shuqing
        // 0, chunyue 1, fanyin 2, fohao 3, songjing 4.
        textViews = new ArrayList<>();
        textViews.add(tv_shuqing);
        textViews.add(tv_chunyue);
        textViews.add(tv_fanyin);
        textViews.add(tv_fohao);
        textViews.add(tv_songjing);

        setTextChoosed(currentPosition);
        //取消按钮
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel_music);

        //change music type
        tv_shuqing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab handler sets its own index, recolours the tabs and reports the matching
                // code; this tab reports musicTypeAll[0], which is 10.
                currentPosition=0;
                setTextChoosed(currentPosition);

                if (onMusicClickListener != null) {
                    onMusicClickListener.onChange(musicTypeAll[currentPosition]);
                }
            }
        });

        tv_chunyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPosition=1;
                setTextChoosed(currentPosition);
                if (onMusicClickListener != null) {
                    onMusicClickListener.onChange(musicTypeAll[currentPosition]);
                }
              
            }
        });
        //tv_fanyin, tv_fohao, tv_songjing
        tv_fanyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPosition=2;
                setTextChoosed(currentPosition);
                if (onMusicClickListener != null) {
                    onMusicClickListener.onChange(musicTypeAll[currentPosition]);
                }

            }
        });

        tv_fohao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPosition=3;
                setTextChoosed(currentPosition);
                if (onMusicClickListener != null) {
                    onMusicClickListener.onChange(musicTypeAll[currentPosition]);
                }
            }
        });

        tv_songjing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentPosition=4;
                setTextChoosed(currentPosition);
                if (onMusicClickListener != null) {
                    onMusicClickListener.onChange(musicTypeAll[currentPosition]);
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; nothing is reported to the listener.
                dialog.dismiss();
            }
        });

        //根据type播放不同的
        lv_music_list=(ListView)view.findViewById(R.id.lv_music_list_main_player);
        lv_music_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onMusicClickListener != null) {
                    // Uses the tab index held at tap time, so the code follows the latest tab
                    // choice rather than the one at fill time.
                    onMusicClickListener.onClick(musicTypeAll[currentPosition],position);
                }
            }
        });
        // The cast needs the list to sit in a LinearLayout; its height is then fixed at half the
        // display height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lv_music_list.getLayoutParams();
        params.height = display.getHeight()/2;
        lv_music_list.setLayoutParams(params);

        // Fills the list from the songs given to the constructor; a null list leaves it empty.
        setMusicData(musicAll);

        // 定义Dialog布局和参数
        view.setMinimumWidth(display.getWidth());

        // Styled sheet at the bottom, stretched to the display width with no offset.
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = display.getWidth();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    public MusicDialog setCancelable(boolean cancel) {
        // dialog is created in builder, so this, setCanceledOnTouchOutside and show all need
        // builder first.
        dialog.setCancelable(cancel);
        return this;
    }

    public MusicDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public MusicDialog show() {
        dialog.show();
        return this;
    }

    /**
     * Creates a fresh adapter on every call; null input keeps whatever adapter the list already
     * has.
     */
    public void setMusicData(ArrayList<SongEntity> musicAll){
        if(musicAll!=null) {
            musicListAdapter = new MusicListAdapter(context);
            musicListAdapter.setData(musicAll);
            lv_music_list.setAdapter(musicListAdapter);
        }
    }

    /**
     * Does nothing until setMusicData has created an adapter.
     */
    public void notiDataChange() {
        if (musicListAdapter != null) {
            musicListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Highlights the matching tab with the accent colour and whitens the rest; an index outside 0
     * to 4 whitens them all.
     */
    private void setTextChoosed(int currentPosition){

        for(int i=0;i<textViews.size();i++){
            TextView textView=textViews.get(i);
            if(currentPosition==i){
                textView.setTextColor(Color.parseColor("#daa324"));
            }else{
                textView.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * onChange gets a category code on tab taps; onClick gets the current code and the tapped row
     * position.
     */
    public interface OnMusicClickListener {
        void onChange(int type);
        void onClick(int type, int position);
    }

    public void setOnMusicClickListener(OnMusicClickListener onMusicClickListener) {
        this.onMusicClickListener = onMusicClickListener;
    }

}
