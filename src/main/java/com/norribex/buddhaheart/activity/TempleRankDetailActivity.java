/*
 * Shows one page of a temple ranking and scrolls to the current user's row. initView reads
 * pageIndex, taskCode and title from the starting intent and attaches the adapter and the
 * row-click handler. getRankRequest then sends them with the user's secret key through
 * ConnectionSend. On result 0 the parsed Rank items are appended to rankAl, which both the adapter
 * and the click handler read, so list positions match rankAl entries.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.TempleRankAdapter;
import com.norribex.buddhaheart.entiy.Rank;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Description: 供堂排行明细
 */
public class TempleRankDetailActivity extends BaseActivity {

    private Context context;
    private LoadProgressDialog progressDialog;
    private ArrayList<Rank> rankAl;
    /**
     * Defaults to 1 and is replaced by the intent extra before the request is sent.
     */
    private int pageIndex = 1;
    private TempleRankAdapter templeRankAdapter;
    private ListView lv_buddha_rank;
    private Handler handler = new Handler();
    private String taskCode;
    /**
     * Stays -1 until a row marked isMe is found; it then holds that row's position within the page
     * just parsed, and the last match wins if several rows are marked.
     */
    private int myIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buddha_rank_detail);
        context = TempleRankDetailActivity.this;
        rankAl = new ArrayList<Rank>();
        initView();
        getRankRequest();
    }

    //返回
    public void onBack(View view) {
        finish();
    }

    private void initView() {
        Intent intent = getIntent();
        // A missing pageIndex extra falls back to page 1; getStringExtra returns null for a
        // missing taskCode or title.
        pageIndex = intent.getIntExtra("pageIndex", 1);
        taskCode = intent.getStringExtra("taskCode");
        String title = intent.getStringExtra("title");
        TextView tv_title = (TextView) findViewById(R.id
                .tv_title_buddha_rank_detail);
        tv_title.setText(title);

        lv_buddha_rank = (ListView) findViewById(R.id.lv_buddha_rank);
        lv_buddha_rank.setOnItemClickListener(new AdapterView
                .OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int
                    position, long id) {
                // position indexes rankAl directly, because the adapter is given that same list.
                Rank info = rankAl.get(position);
                GotoUtils.gotoPersonMainPage(TempleRankDetailActivity.this, info
                        .getNorribexID());
            }
        });

        templeRankAdapter = new TempleRankAdapter(context);
        lv_buddha_rank.setAdapter(templeRankAdapter);
    }

    private void getRankRequest() {
        // The dialog is handed to startThread so it shows during the request, and it is dismissed
        // first thing in the callback.
        progressDialog = new LoadProgressDialog(context);
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("secretKey", user.getSecretKey());
        maps.put("pageIndex", pageIndex + "");
        maps.put("taskCode", taskCode);
        String json = JsonUtils.getJson(maps);
        String methodName = "ptxGetTempleOrder.do";
        String targetUrl = JsonUtils.getPtxUrl(methodName, json);
        ConnectionSend conn = new ConnectionSend(targetUrl);
        ToastUtils.startThread(context, conn, progressDialog);
        conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

            @Override
            public void onReturnJson(JSONObject jsonObject) {
                progressDialog.dismiss();
                try {
                    int result = jsonObject.getInt("result");
                    if (result == 0) {
                        ArrayList<Rank> rankData = AnalysisUtils
                                .getBuddhaRankData(context, jsonObject);
                        // Items are appended, not replacing earlier ones, so rankAl grows if the
                        // request runs again.
                        rankAl.addAll(rankData);
                        //获取自己所在的位置
                        for (int i = 0; i < rankData.size(); i++) {
                            boolean isMe = rankData.get(i).isMe();
                            if (isMe) {
                                myIndex = i;
                            }
                        }
                        // The adapter update and scroll are posted through handler so they run on
                        // the main thread. Example: if the third parsed row is the user's, myIndex
                        // is 2 and the list selects that row.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                templeRankAdapter.setData(rankAl);
                                //定位自己的位置
                                lv_buddha_rank.setSelection(myIndex);
                            }
                        });
                    }
                } catch (Exception e) {
                    // A parse error is only logged, so the list keeps whatever it showed before.
                    System.out.println("获取供堂排行列表出错：" + e.getMessage());
                }
            }

        });
    }
}
