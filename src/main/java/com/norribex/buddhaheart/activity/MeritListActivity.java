/*
 * Shows a paged merit ranking with pull-up loading, a collapsible dedication panel toggled by an
 * arrow, and the signed-in user's own rank. onCreate builds the screen through initView, which
 * starts two independent asynchronous requests: ptxMeritOrder fetches page pageIndex and appends
 * its rows to list, and ptxGetMeritOrderByUserID stores the user's rank in userOrder. pageIndex
 * advances only when a page comes back non-empty, so each pull-up asks for the next unseen page.
 * Tapping the user's own row opens MeritsListLowerActivity at the page holding that rank, but only
 * after userOrder has been filled in.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.MeritsListAdapter;
import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.entiy.MeritsListInfo;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功德名录的主页面
 */
@SuppressLint("HandlerLeak")
public class MeritListActivity extends BaseNormalActivity implements PullToRefreshLayout.OnRefreshListener{
	/**
	 * Passed to ToastUtils.handle when a later page comes back empty.
	 */
	private Handler handler = new Handler();
	private LinearLayout linear_merits_arrow;//弹窗的箭头和滑动箭头
	private ImageView merits_list_arrow;//箭头
	/**
	 * Written only by showAnimation and hideAnimation after they change the panel's visibility, so
	 * the arrow click always picks the opposite action.
	 */
	private boolean isCollapsed = true;//弹窗是否处于收起状态
	private TextView merits_list_data,merits_list_my_hang,merits_list_my_dangqian,merits_list_my_userorder,merits_list_my_name;//弹窗上的内容以及用户信息
	private User user;//用户信息
	private PullableListView listView;//功德名录列表
	private Context context;
	private ArrayList<MeritsListInfo> list = new ArrayList<MeritsListInfo>();//功德名录列表集合
	private MeritsListAdapter adapter;//功德名录列表适配器
	/**
	 * Next page to request, starting at 1. After pages 1 and 2 have loaded with rows, it holds 3.
	 */
	private int pageIndex = 1;//页码数
	private PullToRefreshLayout refresh_view;//刷新控件
	/**
	 * Stays 0 until ptxGetMeritOrderByUserID gets result 0. While it is 0, tapping the user's own
	 * row does nothing, including for the -99 "not ranked" case.
	 */
	private int userOrder = 0;//用户在功德名录上的排名
	private LinearLayout merits_list_oneself;//用户自己的功德名录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merit_list);
		// Replaced later in ptxGetMeritOrderByUserID by the user that MyUtils.getUser returns.
		user = UserManager.getUserManager().getUser();
		context = this;
		initView();
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		merits_list_my_hang = (TextView) findViewById(R.id.merits_list_my_hang);
		merits_list_my_dangqian = (TextView) findViewById(R.id.merits_list_my_dangqian);
		merits_list_my_userorder = (TextView) findViewById(R.id.merits_list_my_userorder);
		merits_list_my_name = (TextView) findViewById(R.id.merits_list_my_name);
		merits_list_data = (TextView) findViewById(R.id.merits_list_data);
		linear_merits_arrow = (LinearLayout) findViewById(R.id.linear_merits_arrow);
		merits_list_arrow = (ImageView) findViewById(R.id.merits_list_arrow);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view_merits_list);
		merits_list_oneself = (LinearLayout) findViewById(R.id.merits_list_oneself);//用户自己的功德名录
		refresh_view.setOnRefreshListener(this);
		listView = (PullableListView) findViewById(R.id.listView_merits_list);
		listView.setShowRefresh(false);
		adapter= new MeritsListAdapter(context);
		listView.setAdapter(adapter);
		merits_list_data.setMovementMethod(new ScrollingMovementMethod());
		// The list request and the own-rank request run in parallel, and their callbacks may
		// arrive in either order. Neither reads the other's result.
		ptxMeritOrder();
		ptxGetMeritOrderByUserID();
		linear_merits_arrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isCollapsed is true while the panel is collapsed. Each tap flips the panel
				// between the two states.
				if(isCollapsed){
					showAnimation();
				}else{
					hideAnimation();
				}
			}
		});
		//点击进入用户自己的功德名录列表页面
		merits_list_oneself.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(userOrder != 0){
					Intent intent = new Intent(context, MeritsListLowerActivity.class);
					// Maps the rank to its page at 20 rows per page. Ranks 1 to 20 give page 1,
					// rank 21 gives page 2, and rank 45 gives 44/20+1 = 3.
					int pageIndex = (userOrder-1)/20+1;
					intent.putExtra("pageIndex", pageIndex);
					startActivity(intent);
				}
			}
		});
		// Html.fromHtml turns each <br> in text into a line break. The ScrollingMovementMethod set
		// above lets the panel scroll when the text is taller than the view.
		merits_list_data.setText(Html.fromHtml(text));
	}

	/**
	 * 弹窗出来的动画效果
	 */
	public void showAnimation() {
		// Pivot at the arrow's centre so it spins in place instead of around its top-left corner.
		float pivotX = merits_list_arrow.getWidth() / 2.0f;
		float pivotY = merits_list_arrow.getHeight() / 2.0f;
		// Turns the arrow from 0 to -180 degrees, and setFillAfter keeps it there. hideAnimation
		// runs the reverse, -180 back to 0, so the two stay in step.
		RotateAnimation rotateAnimation = new RotateAnimation(0f, -180f,pivotX, pivotY);
		rotateAnimation.setDuration(500);    //设置动画时长显示时间
		rotateAnimation.setFillAfter(true);//停止在结束位置
		merits_list_arrow.startAnimation(rotateAnimation);
		merits_list_data.setVisibility(View.VISIBLE);
		if(merits_list_data.getVisibility() == View.VISIBLE){
			isCollapsed = false;
		}
	}
	
	/**
	 * 弹窗隐藏的效果
	 */
	private void hideAnimation() {
		float pivotX = merits_list_arrow.getWidth() / 2.0f;
		float pivotY = merits_list_arrow.getHeight() / 2.0f;
		RotateAnimation rotateAnimation = new RotateAnimation(-180f, 0f,pivotX, pivotY);
		rotateAnimation.setDuration(500);    //设置动画时长显示时间
		rotateAnimation.setFillAfter(true);//停止在结束位置
		merits_list_arrow.startAnimation(rotateAnimation);
		// GONE rather than INVISIBLE, so the collapsed panel takes no layout space.
		merits_list_data.setVisibility(View.GONE);
		if(merits_list_data.getVisibility() == View.GONE){
			isCollapsed = true;
		}
	}
	
	/**
	 * 文档
	 */
	private String text = "愿将平台修行总功德<br>回向一切法界众生<br>祝愿<br>一切众生，业障消除，远离苦厄，常得安乐。<br>世界和平，兵戈永息，国泰民安，风调雨顺。  <br>平台会员，福慧增长，功德会员，吉祥安康。<br><br>慈光善心";
	public void onBack(View v){
		finish();
	}
	/**
	 *点击说明的跳转
	 * @param v
	 */
	public void onExplain(View v){
		GotoUtils.gotoRuleActivity(context, 1);
	}
	
	/**
	 * 分页获取功德名录并显示在主页面列表
	 */
	private void ptxMeritOrder() {
		// Without a network only a toast is shown, and pageIndex and list stay as they were.
		if (!ConnUtils.isHasNet(context)) {
			ToastUtils.showShotNoInet(context);
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			// The page number goes into a JSON map, which JsonUtils.getPtxUrl folds into the GET
			// URL for ptxMeritOrder.do.
			map.put("pageIndex",pageIndex+"");
			String json = JsonUtils.getJson(map);
			String methodName = "ptxMeritOrder.do";//查询网址
			String targetUrl=JsonUtils.getPtxUrl(methodName, json);
			AsyncHttpClient client=new AsyncHttpClient();
			client.get(targetUrl,new JsonHttpResponseHandler(){
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                	try {
    					int result=response.getInt("result");
    					if(result==0){
    						JSONArray data = response.getJSONArray("data");
    						// An empty first page shows nothing. An empty later page shows "no
    						// more" and leaves pageIndex unchanged, so the next pull-up asks for
    						// the same page again.
    						if(data.length()==0){//当请求条数为0条时要显示提示信息
    							if(pageIndex != 1){
        						  ToastUtils.handle(context, handler, "没有更多啦");
    							}
    						}else{
    							pageIndex = pageIndex+1;
    						}
    						// Rows are appended rather than replacing the old ones, so the adapter
    						// always gets every page loaded so far.
    						for(int i= 0;i<data.length();i++){
    							JSONObject jsonObject = data.getJSONObject(i);
    							int userOrder = jsonObject.getInt("userOrder");
    							String norribexID = jsonObject.getString("norribexID");
    							String nickName = jsonObject.getString("nickName");
    							String headImg = jsonObject.getString("headImg");
    							String meritFlag = jsonObject.getString("meritFlag");
    							String lampMeritFlag = jsonObject.getString("lampMeritFlag");
    							String goodWorkMeritFlag = jsonObject.getString("goodWorkMeritFlag");
    							String levelAndDesignation = jsonObject.getString("levelAndDesignation");
    							MeritsListInfo meritsListInfo = new MeritsListInfo(userOrder, norribexID, nickName, headImg, meritFlag, lampMeritFlag, goodWorkMeritFlag, levelAndDesignation);
    							list.add(meritsListInfo);
    						}
    						adapter.setList(list);
    					}else if(result==-1){
    						ToastUtils.showShot(context, "操作失败");
    					}
    				} catch (JSONException e) {
    					// A missing or mistyped field stops the loop at that row. Rows already
    					// added stay in list, but adapter.setList is skipped for this response.
    					System.out.println("功德名录（功德排行榜）出错："+e.getMessage());
    				}
                    super.onSuccess(statusCode, headers, response);
                }
			});
		}
	}
	
	/**
	 * 获取用户自己在功德录上的排行次位（排名）
	 */
	private void ptxGetMeritOrderByUserID() {
		// getNorribexID is called directly on this object, so MyUtils.getUser must return a user
		// here.
		user = MyUtils.getUser(context);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID",user.getNorribexID());
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetMeritOrderByUserID.do";//查询网址
		String targetUrl=JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client=new AsyncHttpClient();
		client.get(targetUrl,new JsonHttpResponseHandler(){
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            	try {
					int result=response.getInt("result");
					if(result==0){
						userOrder = response.getInt("userOrder");
						// The nickname is set only on success. In the -99 branch the name view is
						// hidden instead.
						merits_list_my_userorder.setText(userOrder+"");
						merits_list_my_name.setText(user.getNickName());//用户昵称
					}else if(result==-1){
						ToastUtils.showShot(context, "操作失败");
					}else if(result==-99){//用户没有进入过功德名录
						merits_list_my_userorder.setText("您还未进入功德名录");
						merits_list_my_dangqian.setVisibility(View.GONE);
						merits_list_my_hang.setVisibility(View.GONE);
						merits_list_my_name.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					System.out.println("获取用户自己在功德录上的排行名次："+e.getMessage());
				}
                super.onSuccess(statusCode, headers, response);
            }
		});
	}
	
	//上拉加载刷新
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 上拉加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				ptxMeritOrder();
				// Runs right after ptxMeritOrder has only started its request. The loading
				// indicator therefore closes 500 ms after the pull, whatever the response turns
				// out to be.
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}
	
	//下拉获取到最新数据
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// 千万别忘了告诉控件刷新完毕了哦！
						refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}.sendEmptyMessageDelayed(0, 500);
	}
	
}
