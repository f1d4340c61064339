/*
 * Loads a paged ranking into a RankView together with the user's own position. onCreate sets up
 * the view, then asks for the position. Once that reply arrives, or fails to parse, the first page
 * is requested; further pages come from the view's load-more callback. Each page is appended to
 * one shared list, which is handed whole to the view on the main thread through the handler. The
 * isLoading and isLoadMore flags, with pageIndex, keep requests one at a time and stop paging
 * after an empty page.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.ConnectionCreater;
import com.norribex.buddhaheart.entiy.Rank;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.buddhaheart.widget.RankView;
import com.norribex.foyue.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeadsRankActivity extends BaseActivity implements RankView.OnMyRefreshListener {

    private RankView rankView;
    /**
     * Hides the inherited context field; both point at this activity after onCreate.
     */
    private Context context;
    // 用于线程
    private Handler handler;
    // 接口中data的集合
    private ArrayList<Rank> al;
    // 加载对话框
    private LoadProgressDialog progressDialog;
    private boolean isLoading;//请求中，不重复请求同一页
    // 当前页码
    private int pageIndex = 1;
    /**
     * Stays 0 until the position request succeeds; while it is 0, tapping the position detail does
     * nothing.
     */
    private long userOrder;
    // 获得排行数据的代码
    private int taskCode = 800;
    /**
     * Only ever switched from true to false, so after one empty page no further page is requested
     * for the life of the activity.
     */
    private boolean isLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beads_rank);
        context = this;
        handler = new Handler();
        al = new ArrayList<Rank>();
        initView();
        // 获取个人排行的位置
        getRankPosition();
    }

    /**
     * 排行榜请求
     */
    private void getRankRequest() {
        // Skips the call while the activity is finishing (including after onDestroy) or while a
        // page request is still in flight.
        if (isFinishing() || isLoading) {
            return;
        }
        progressDialog = new LoadProgressDialog(context);
        if (isLoadMore == false) {
            ToastUtils.showShot(context, "没有更多啦");
            progressDialog.dismiss();
            return;
        }
        ConnectionSend conn = ConnectionCreater.createRank("800", pageIndex);
        // 进度条加载的开启
        isLoading = ConnUtils.isHasNet(context);
        ToastUtils.startThread(context, conn, progressDialog);
        conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

            @Override
            public void onReturnJson(JSONObject jsonObject) {
                // Cleared before parsing, so the next load-more can start even if parsing throws.
                isLoading = false;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    int result = jsonObject.getInt("result");
                    if (result == 0) {
                        /** 查看data的长度，如果是0则为没有更多数据 */
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Example: pages 1 and 2 return rows, leaving pageIndex at 3; an empty
                        // page 3 shows the toast and stops paging with pageIndex still 3. An empty
                        // first page stops paging without a toast.
                        if (data.length() == 0) {
                            if (pageIndex != 1) {
                                ToastUtils.handle(context, handler, "没有更多啦");
                            }
                            // 记录有没有更多数据
                            isLoadMore = false;
                        } else {
                            // 不为0，则pageIndex++
                            pageIndex++;
                        }
                        ArrayList<Rank> rankData = AnalysisUtils.getRankData(jsonObject, taskCode);
                        /** 集合添加每次下拉所来的数据 */
                        al.addAll(rankData);
                        // The full accumulated list, not just the new page, is posted to the main
                        // thread through the handler created in onCreate.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                rankView.setRankData(al);
                            }
                        });
                    }
                } catch (Exception e) {
                    System.out.println("" + e.getMessage());
                }
            }
        });
    }

    /**
     * 获取排行位置
     */
    private void getRankPosition() {
        ConnectionSend conn = ConnectionCreater.createRankPosition(800, user.getNorribexID());
        ToastUtils.startThread(context, conn);
        conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

            @Override
            public void onReturnJson(JSONObject jsonObject) {
                try {
                    int result = jsonObject.getInt("result");
                    if (result == 0) {
                        userOrder = jsonObject.getLong("userOrder");
                        // The first page load is chained after the position is shown, so the list
                        // starts only once this reply arrives; a non-zero result loads neither.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                rankView.setPosition(userOrder);
                                getRankRequest();
                            }
                        });
                    }
                } catch (Exception e) {
                    System.out.println("获取排行位置:" + e.getMessage());
                    // handler is null only after onDestroy; the load is called directly on the
                    // callback, not posted.
                    if (handler != null) {
                        getRankRequest();
                    }
                }
            }
        });
    }

    private void initView() {
        rankView = (RankView) findViewById(R.id.rankView_beads);
        rankView.setTopMiddleText("总念珠次数");
        // Falls back to the user ID when no nick name is set.
        if (StringUtils.isNull(user.getNickName())) {
            rankView.setNickName(user.getNorribexID());
        } else {
            rankView.setNickName(user.getNickName());
        }
        rankView.setOnRefreshListener(this);
        rankView.setOnPositionListener(new RankView.OnPositionListener() {

            @Override
            public void lookPositionDetail() {
                if (userOrder == 0) {
                    return;
                }
                GotoUtils.gotoRankPosition(context, userOrder, taskCode);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (al != null) {
            al.clear();
            al = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (context != null) {
            context = null;
        }
    }

    public void onBack(View v) {
        finish();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        getRankRequest();
    }


}
