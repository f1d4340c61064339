/*
 * Shows the user's meditation record: two counters at the top and a paged list of per-day entries
 * inside a pull-to-refresh layout. onCreate wires the views, then sends one request for the totals
 * and one for the first page of daily rows. Each reply arrives through a ConnectionSend listener
 * and is passed to the handler, so the views change on the thread that created the activity.
 * Pulling up to load more repeats the daily request for the next page; pageIndex tracks the page
 * and isLoadMore stops further requests.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.MeditationNoteAdapter;
import com.norribex.buddhaheart.entiy.MeditationNote;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.foyue.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Title:MeditationNoteActivity.java
 * Description:禅修记录
 * */
public class MeditationNoteActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{
	private Context context;
	private PullToRefreshLayout refresh_view;
	private PullableListView content_view;
	private MeditationNoteAdapter noteAdapter;
	private TextView tv_meditationDateQty/*禅修次数*/,tv_meditationTimeLen/*禅修总时长*/;
	private ArrayList<MeditationNote> noteAll;
	/**
	 * Created with the activity on the main thread, so runnables posted here from reply listeners
	 * update the views on that thread.
	 */
	private Handler handler=new Handler();
	/**
	 * Cleared when a page comes back empty; after that, getEveryDayMeditation only shows a toast
	 * and sends nothing.
	 */
	private boolean isLoadMore=true;
	/**
	 * Next page to request, starting at 1; raised only when a reply for exactly this page brings
	 * rows.
	 */
	private int pageIndex=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meditation_note);
		context=this;
		noteAll=new ArrayList<>();
		initView();
		// The two requests run independently, and neither waits for the other's reply.
		getTotalMeditation();
		getEveryDayMeditation();
	}
	public void onBack(View v) {
		finish();
	}
	private void initView() {
		tv_meditationDateQty=(TextView)findViewById(R.id.tv_meditationDateQty);
		tv_meditationTimeLen=(TextView)findViewById(R.id.tv_meditationTimeLen);
		refresh_view=(PullToRefreshLayout) findViewById(R.id.refresh_view_medition_note);
		refresh_view.setOnRefreshListener(this);
		content_view=(PullableListView) findViewById(R.id.content_view_medition_note);
		content_view.setShowRefresh(false);
		content_view.setNoItemsRefresh(false);
		noteAdapter=new MeditationNoteAdapter(context);
		content_view.setAdapter(noteAdapter);
	}
	/**
	 * 禅修记录
	 * */
	private void getTotalMeditation() {
		HashMap<String, String> map=new HashMap<String,String>();
		map.put("norribexID", user.getNorribexID());
		map.put("secretKey", user.getSecretKey());
		String json=JsonUtils.getJson(map);
		String methodName="ptxGetTotalMeditationByID.do";
		String targetUrl=JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn=new ConnectionSend(targetUrl);
		//开启线程
		ToastUtils.startThread(context, conn);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			private String meditationDateQty,meditationTimeLen;
			@Override
			public void onReturnJson(JSONObject jsonObject) {
				try {
					int result=jsonObject.getInt("result");
					// Only result 0 fills the counters, and -99 resets both to "0"; any other code
					// leaves the views as they were.
					if(result==0){
						meditationDateQty=jsonObject.getString("meditationDateQty");
						meditationTimeLen=jsonObject.getString("meditationTimeLen");
						handler.post(new Runnable() {
							@Override
							public void run() {
								tv_meditationDateQty.setText(meditationDateQty);
								tv_meditationTimeLen.setText(meditationTimeLen);
							}
						});
					}else if(result==-99){
						handler.post(new Runnable() {
							@Override
							public void run() {
								tv_meditationDateQty.setText("0");
								tv_meditationTimeLen.setText("0");
							}
						});
					}
				} catch (Exception e) {
					System.out.println(""+e.getMessage());
				}
			}
		});
	}
	/**
	 * 每天的坐禅记录
	 * */
	private void getEveryDayMeditation() {
		// Once set false, this flag is never set true again in this activity, so paging cannot
		// restart without reopening the screen.
		if(!isLoadMore){//如果不更多直接返回
			ToastUtils.showShot(context, "没有更多啦");
			return;
		}
		HashMap<String, String> map=new HashMap<String,String>();
		map.put("secretKey", user.getSecretKey());
		map.put("norribexID", user.getNorribexID());
		map.put("pageIndex", pageIndex+"");
		// Captured so the reply can tell whether pageIndex moved on while it was in flight; for
		// example, two load-more gestures that both send page 2 leave only the first reply to add
		// rows.
		final int requestedPage=pageIndex;
		String json=JsonUtils.getJson(map);
		String methodName="ptxGetEveryDayMeditationByID.do";
		String targetUrl=JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn=new ConnectionSend(targetUrl);
		//开启线程
		ToastUtils.startThread(context, conn);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			@Override
			public void onReturnJson(JSONObject jsonObject) {
				try {
					int result=jsonObject.getInt("result");
					if(result==0){
						JSONArray data=jsonObject.getJSONArray("data");
						if(data.length()!=0){
							// The page counts as consumed before its rows are parsed. If a row
							// fails, rows added before it stay in noteAll, but the adapter is not
							// updated. A reply for a page already consumed is ignored.
							synchronized (MeditationNoteActivity.this) {
								if(requestedPage!=pageIndex){
									return;
								}
								pageIndex++;
							}
							for (int i = 0; i < data.length(); i++) {
								JSONObject json=data.getJSONObject(i);
								String meditationDate=json.getString("meditationDate");
								String meditationDateQty=json.getString("meditationDateQty");
								long meditationTimeLen=json.getLong("meditationTimeLen");
								String meditationTime;
								// A length of 0 gets fixed text instead of a minute count;
								// otherwise a value such as 25 becomes "25分钟".
								if(meditationTimeLen==0){
									meditationTime="不足30秒";
								}else{
									meditationTime=meditationTimeLen+"分钟";
								}
								MeditationNote meditationNote=new MeditationNote(meditationDate, meditationDateQty, meditationTime);
								noteAll.add(meditationNote);
							}
							// The adapter gets the whole accumulated list, not just this page.
							handler.post(new Runnable() {
								@Override
								public void run() {
									noteAdapter.setData(noteAll);
								}
							});
						}else{//没有数据，不再加载更多
							// An empty first page ends loading silently; an empty later page also
							// tells the user there is nothing more.
							if(pageIndex!=1){
								ToastUtils.handle(context, handler, "没有更多啦");
							}
							isLoadMore=false;
						}
					}
				} catch (Exception e) {
					System.out.println("获取坐禅记录列表出错："+e.getMessage());
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作	
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}
	@SuppressLint("HandlerLeak")
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The request is sent and the load-more indicator is closed at once, so the
				// indicator does not wait for the reply.
				getEveryDayMeditation();
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);

	}
}
