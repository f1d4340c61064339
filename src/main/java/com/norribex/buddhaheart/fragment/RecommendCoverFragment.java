/*
 * Lets the user pick a cover image from a server list while a large preview shows the current or
 * chosen one. initView reads the launching Intent: the "isEstablish" extra selects the mode, and
 * "backgroundImageUrl" sets the first preview. onCreateView then loads covers from one of two
 * endpoints, depending on that mode. Both replies are parsed into coverImagesAll, the list the
 * grid adapter shows. Tapping a grid cell marks that cover as chosen, loads it into the preview
 * and stores its URL, which the host reads through getImageUrl.
 */
package com.norribex.buddhaheart.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norribex.buddhaheart.adapter.CoverAdapter;
import com.norribex.buddhaheart.entiy.CoverImage;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.OptionsUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableGridView;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendCoverFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {
    private ArrayList<CoverImage> coverImagesAll;                                   // 推荐封面数据
    private Activity activity;
    private ImageView iv_recommend_cover;                                           // 当前选择显示
    private CoverAdapter coverAdapter;
    private PullToRefreshLayout refresh_view;

    /**
     * Local cover drawables. The seven entries cover positions 0 to 6.
     */
    private int[] images = new int[]{R.drawable.fozhu,R.drawable.indiafo, R.drawable.bluesky_fozu,R.drawable.fozhu,R.drawable.indiafo,
            R.drawable.bluesky_fozu, R.drawable.fozhu};
    private DisplayImageOptions options;
    private Handler handler = new Handler();
    private boolean isEstablish = true;                                             // 是否从建立社群进入
    private String imageUrl;                                                        // 选中的封面url

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recommend_cover, null);
        // Must exist before initView, which passes this list to the adapter; both loaders later
        // add to the same object.
        coverImagesAll=new ArrayList<>();
        initView(view);
        // Used only when a cover is tapped, which happens after this assignment.
        options= OptionsUtils.OPTIONS_COVER;
        // isEstablish has already been replaced by the Intent extra inside initView, so the
        // field's initial value never decides this branch.
        if(isEstablish){
            getBackGroundImgList();
        }else{
            getGroupBackgroundList();
        }
        return view;
    }

    /**
     * 绑定activity
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    /**
     * 获取建立社群中系统封面列表
     */
    private void getBackGroundImgList() {
        String methodName= "ptxGetUserBackGroundImgList.do";
        String targetUrl= "http://a.example:9001/" + methodName;
        // The request is started through ToastUtils.startThread, and the JSON listener is attached
        // on the next statement.
        ConnectionSend conn=new ConnectionSend(targetUrl);
        ToastUtils.startThread(activity,conn);
        conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
            @Override
            public void onReturnJson(JSONObject jsonObject) {
                try {
                    int result = jsonObject.getInt("result");
                    if(result==0){
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject json = data.getJSONObject(i);
                            String materialID = json.getString("materialID");
                            String materialUrl = json.getString("materialUrl");
                            // materialName is optional here, while a missing materialID or
                            // materialUrl throws and ends parsing of the rest of the list.
                            String materialName="";
                            if(json.has("materialName")){
                                materialName=json.getString("materialName");
                            }
                            // Every cover starts unchosen; only a tap sets a chosen flag.
                            CoverImage coverImage=new CoverImage(materialID, materialUrl, materialName, false);
                            coverImagesAll.add(coverImage);
                        }
                        // The adapter gets the full list and the mode together; nothing here
                        // clears coverImagesAll, so entries build up across calls.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                coverAdapter.setData(coverImagesAll);
                                coverAdapter.setEstablish(isEstablish);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any parse failure ends silently here, unlike the group loader, which also
                    // shows a toast.
                    System.out.println("获取推荐背景素材：" + e.getMessage());
                }
            }
        });
    }

    /**
     * 获取群组封面列表
     */
    private void getGroupBackgroundList() {
        String methodName= "ptxGetGroupBackgroundList.do";
        String targetUrl= "http://a.example:9001/" + methodName;
        ConnectionSend conn=new ConnectionSend(targetUrl);
        ToastUtils.startThread(activity,conn);
        conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
            @Override
            public void onReturnJson(JSONObject jsonObject) {
                System.out.println("jsonObject=" + jsonObject);
                try {
                    int result = jsonObject.getInt("result");
                    if(result==0){
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject json = data.getJSONObject(i);
                            // Group covers take the small picture as their URL; the tap handler
                            // derives the large one from it.
                            String materialUrl = json.getString("smallPic");
                            String materialName=json.getString("groupBackName");
                            // Group entries carry no material ID, only the picture URL and name.
                            CoverImage coverImage=new CoverImage("", materialUrl, materialName, false);
                            coverImagesAll.add(coverImage);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                coverAdapter.setData(coverImagesAll);
                                coverAdapter.setEstablish(isEstablish);
                            }
                        });
                    }
                } catch (Exception e) {
                    System.out.println("获取推荐背景素材：" + e.getMessage());
                    // The toast is shown through the handler rather than straight from this
                    // callback.
                    ToastUtils.handle(activity, handler, "获取群组封面失败");
                }
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initView(View view) {
        Intent intent = activity.getIntent();
        String backgroundImageUrl = intent.getStringExtra("backgroundImageUrl");
        // Defaults to true when the extra is absent, which selects the "establish" mode and its
        // endpoint.
        isEstablish = intent.getBooleanExtra("isEstablish", true);
        iv_recommend_cover = (ImageView) view.findViewById(R.id.iv_recommend_cover);
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions imageOption = Constans.IMAGE_OPTION;
        // In community mode the preview gets a fixed height before any image is shown.
        if(!isEstablish){
            setCommunity();
        }
        // With no URL from the Intent, the preview falls back to a mode-specific drawable and
        // makes no network request.
        if(Utils.isNullString(backgroundImageUrl)){
            // 如果是无背景显示默认图
            if(isEstablish){
                iv_recommend_cover.setImageResource(R.drawable.dragleft_defalut_bg);
            }else{
                iv_recommend_cover.setImageResource(R.drawable.community_cover_bg);
            }
        }else{
            // 显示背景
            imageLoader.displayImage(backgroundImageUrl, iv_recommend_cover, imageOption);
        }
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_recommend_cover);
        PullableGridView content_view = (PullableGridView) view.findViewById(R.id.content_view_recommend_cover);
        refresh_view.setOnRefreshListener(this);
        content_view.setNoItemsRefresh(false);
        content_view.setShowRefresh(false);
        // The adapter is set with the still-empty list; rows appear only after a loader calls
        // setData again.
        coverAdapter=new CoverAdapter(activity);
        coverAdapter.setData(coverImagesAll);
        content_view.setAdapter(coverAdapter);
        content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Exactly one cover ends up chosen: the tapped position is set true and every
                // other entry false, so an earlier choice is undone.
                for (int i = 0; i < coverImagesAll.size(); i++) {
                    CoverImage coverImage = coverImagesAll.get(i);
                    if(i==position){
                        coverImage.setChoosed(true);
                    }else{
                        coverImage.setChoosed(false);
                    }
                }
                // This URL becomes the value getImageUrl returns; in community mode it is first
                // rewritten to the large version.
                imageUrl = coverImagesAll.get(position).coverImageUrl;
                // Establish mode loads the URL exactly as received and does not check it for null
                // or empty.
                if(isEstablish){
                    ImageLoader.getInstance().displayImage(imageUrl, iv_recommend_cover, options);
                }else{
                    if(!Utils.isNullString(imageUrl)){
                        // Turns the small-picture name into the large one, for example
                        // ".../cover.jpg" becomes ".../cover_big.jpg"; every ".jpg" in the string
                        // is replaced, not only the last.
                        imageUrl = imageUrl.replace(".jpg", "_big.jpg");
                        ImageLoader.getInstance().displayImage(imageUrl, iv_recommend_cover, options);
                    }
                }
                // Redraws the grid so the chosen marks set in the loop above become visible.
                coverAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 动态设置社群封面高度
     */
    private void setCommunity() {
        // 动态控制ImageView高度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 190 dp converted to pixels for this screen; the LinearLayout params mean the preview's
        // parent must be a LinearLayout.
        int height = ScreenUtil.dip2px(activity, 190.0F);
        params.height = height;
        iv_recommend_cover.setLayoutParams(params);
    }

    /**
     * 下拉刷新
     */
    @Override
    @SuppressLint("HandlerLeak")
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Covers are not fetched again; the indicator just closes with SUCCEED after one second.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0,1000);
    }

    /**
     * 上拉加载
     */
    @Override
    @SuppressLint("HandlerLeak")
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Like refresh, this fetches nothing more and closes the loading indicator after one
        // second.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0,1000);
    }

    /**
     * 获取推荐封面地址
     */
    public String getImageUrl() {
        // Returns null until a cover is tapped or setImageUrl is called; after a tap in community
        // mode it holds the "_big" URL.
        return imageUrl;
    }

    /**
     * 设置推荐封面地址
     */
    public void setImageUrl(String imageUrl) {
        // Only updates the stored value; the preview and the chosen marks in the grid are left as
        // they are.
        this.imageUrl = imageUrl;
    }
}
