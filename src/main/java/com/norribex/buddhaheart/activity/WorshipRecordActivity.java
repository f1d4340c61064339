/*
 * Shows one temple's offering records as a paged list with pull-to-refresh and load-more. Each
 * request builds a parameter map and sends it to ptxGetPubTempleOblationList.do. The map holds the
 * user's secret key and ID, the current page, the ownership flag and the temple ID from the
 * "buddha" intent extra. The reply callback parses the rows into WorshipRecordInfo objects,
 * appends them to the shared list and posts the list to the adapter on the main thread. The filter
 * toggle, refresh and load-more all end in that one request method; toggle and refresh first clear
 * the list and reset pageIndex to 1.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.WorshipRecordAdapter;
import com.norribex.buddhaheart.entiy.Buddha;
import com.norribex.buddhaheart.entiy.WorshipRecordInfo;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.foyue.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorshipRecordActivity extends BaseActivity implements View.OnClickListener ,PullToRefreshLayout.OnRefreshListener
{
	private Context context;
	private PullToRefreshLayout refresh_view;
	private PullableListView listview;
	private WorshipRecordAdapter adapter;
	TextView worship_message;
	private LinearLayout layout_allown;
	private TextView own_all;  //全部或自己
	/**
	 * Holds every row loaded since the last reset, and the whole list is passed to the adapter
	 * after each reply, so it must be cleared before page 1 is fetched again or rows would repeat.
	 */
	private ArrayList<WorshipRecordInfo> list = new ArrayList<WorshipRecordInfo>();
	private String blongFlag= "A";
	/**
	 * Created with the activity on the main thread, so anything posted through it runs there even
	 * when a reply callback arrives on another thread.
	 */
	private Handler handler = new Handler(); 
	/**
	 * Next page to request; it starts at 1 and advances only when a reply carries at least one
	 * row, so an empty page is asked for again on the next load-more.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_worship_record);
		init();
	}

	private void init() 
	{
		refresh_view = (PullToRefreshLayout)findViewById(R.id.refresh_view_mailmessage);
		refresh_view.setOnRefreshListener(this);
		listview = (PullableListView)findViewById(R.id.worship_listview);
		worship_message = (TextView)findViewById(R.id.worship_message);
		own_all = (TextView)findViewById(R.id.own_all);
		layout_allown = (LinearLayout)findViewById(R.id.layout_allown);
		listview.setShowRefresh(true);  //加载更多
		
		layout_allown.setOnClickListener(this);
		adapter = new WorshipRecordAdapter(this);
		listview.setAdapter(adapter);
		GetPubTempleOblationList();
	}
	
	public void worshipreturn(View v){
		finish();
	}

	// blongFlag: A 查询自己, M 查看全部
	private void GetPubTempleOblationList() 
	{
		// Assumes the starting intent carries a serializable "buddha" extra; without extras
		// getExtras() returns null and this line throws before any request is sent.
		Buddha buddha = (Buddha) getIntent().getExtras().getSerializable("buddha");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey());
		map.put("blongFlag",blongFlag);
		map.put("norribexID", user.getNorribexID());
		map.put("pageIndex", pageIndex+"");
		map.put("buddhistTempleID", buddha.getBuddhistTempleID());
		String json = JsonUtils.getJson(map);
		
		String methodName = "ptxGetPubTempleOblationList.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn);
		
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onReturnJson(JSONObject jsonObject) {
				try {
					// A nonzero result leaves the list and adapter untouched, and malformed JSON
					// is caught by the outer handler and only printed.
					int result = jsonObject.getInt("result");
					if (result == 0) 
					{
						JSONArray data = jsonObject.getJSONArray("data");
						
						// An empty page is silent for page 1 and toasts "no more" for later pages;
						// for example, after pages 1 and 2 return rows pageIndex is 3, and an
						// empty reply keeps it at 3.
						if (data.length() == 0) {
							if (pageIndex != 1)
								ToastUtils.handle(context, handler, "没有更多啦");
						} else {
							pageIndex++;
						}
						
						for (int i = 0; i < data.length(); i++) {
							JSONObject json = data.getJSONObject(i);
							try {
							String norribexID = json.getString("norribexID");  
							String headImg = json.getString("headImg");
							int integralTotal = json.getInt("integralTotal");
							String levelAndDesignation = json.getString("levelAndDesignation");
							// split takes a regex, so the bar is escaped. A value without a '|'
							// makes split[1] throw, and that row is skipped.
							String[] split = levelAndDesignation.split("\\|");
							String createDate = json.getString("createDate");
							String taskName = json.getString("taskName");
							String nickName = json.getString("nickName");
					        // Reformats the server date from yyyy-MM-dd to the yyyy年MM月dd日 style;
					        // an unparsable value throws ParseException and the inner catch skips
					        // only that row.
					        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
					        Date date = sdf1.parse(createDate);
					        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
					        String datatime = sdf.format(date);
					        
							WorshipRecordInfo info = new WorshipRecordInfo(nickName, headImg, split[1], datatime, split[0], taskName, norribexID);
							info.integralTotal = integralTotal;
							list.add(info);
							} catch (Exception e) {
								System.out.println("公共佛堂供奉记录列表出错="+e.getMessage());
							}
						}
						// setList receives the full accumulated list, not just this page, and runs
						// on the main thread.
						handler.post(new Runnable() {
							
							@Override
							public void run() 
							{
								adapter.setList(list);
							}
						});
					}
				} catch (Exception e) {
					System.out.println("公共佛堂供奉记录列表出错="+e.getMessage());
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.layout_allown:
			// Switching the filter starts over at page 1 with an empty list so rows of the
			// previous filter do not mix with the new ones.
			list.clear();
			pageIndex =1;
			// The label text picks the new flag: "全部" switches to A, any other text switches to M.
			if(own_all.getText().toString().equals("全部"))
			{
				own_all.setText(R.string.own);
				blongFlag="A";
			}else{
				own_all.setText(R.string.all);
				blongFlag="M";
			}
			
			GetPubTempleOblationList();
			break;

		default:
			break;
		}
		
	}

	@Override
    @SuppressLint("HandlerLeak")
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
    {
        // The reload runs 1000 ms later through a Handler made on the main thread; refreshFinish
        // is reported right after the request is sent, before its reply arrives.
        new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
            	pageIndex = 1;
            	list.clear();
            	// Re-derives blongFlag from the label: only the text "自己" gives A, anything else
            	// gives M.
            	if (own_all.getText().toString().equals("自己")) 
            	{
            		blongFlag = "A";
				}else
				{
					blongFlag="M";
				}
            	
            	GetPubTempleOblationList();
                refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

	@Override
    @SuppressLint("HandlerLeak")
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
    {
        // Unlike onRefresh, this keeps pageIndex and the list, so the request fetches the next
        // page and appends it; loadmoreFinish is reported as soon as the request is sent.
        new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
            	if (own_all.getText().toString().equals("自己")) 
            	{
            		blongFlag = "A";
				}else
				{
					blongFlag="M";
				}
            	
            	GetPubTempleOblationList();
                refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }
}
