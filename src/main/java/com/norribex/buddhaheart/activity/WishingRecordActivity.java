/*
 * Shows the wish records of one temple in a pull-to-refresh list, switching between everyone's
 * public wishes and the signed-in user's own wishes. Each view has its own backing ArrayList and
 * page counter. A request builds a parameter map, sends it through ConnectionSend, and its
 * callback parses the page, appends the rows to the matching list and posts adapter.setList
 * through the handler. The text of allonw decides which list refresh and load-more fetch. The
 * wishing_allown click flips that text, resets the target list's page to 1 and reloads it, and
 * init starts with the public list.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.WishingRecordAdapter;
import com.norribex.buddhaheart.entiy.Buddha;
import com.norribex.buddhaheart.entiy.WishingRecordinfo;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.ConnectionSend.OnjsonListener;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullToRefreshLayout.OnRefreshListener;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.foyue.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WishingRecordActivity extends BaseActivity implements OnRefreshListener, OnClickListener {
   private PullableListView wishing_listview;// 滚动的那个list
	private Context context;
	 private TextView allonw;
	/**
	 * Rows from the public request, while onwlist holds the user's own rows; each is appended to
	 * only by its own callback and emptied by onClick or onRefresh, and the adapter is handed
	 * whichever one was filled last.
	 */
	private ArrayList<WishingRecordinfo> alllist=new ArrayList<WishingRecordinfo>();
	private ArrayList<WishingRecordinfo> onwlist=new ArrayList<WishingRecordinfo>();
	private PullToRefreshLayout refresh_view;
	private WishingRecordAdapter adapter;
	/**
	 * Next page to request for each list; starts at 1 and rises by one only when a response brings
	 * at least one row, so an empty page is asked for again on the next load-more.
	 */
	private int allpageIndex=1;
	private int onwpageIndex=1;
	 private LinearLayout wishing_allown;
	/**
	 * Created while the activity is constructed on the main thread, so the Runnables posted from
	 * the network callbacks update the adapter on the UI thread.
	 */
	private Handler handler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wishing_record);
		context=this;
		init();
	}
	private void init() {
		refresh_view = (PullToRefreshLayout)findViewById( R.id.refresh_view_mailmessage );		
		refresh_view.setOnRefreshListener( this );
		wishing_allown=(LinearLayout)findViewById(R.id.wishing_allown);//找到他
		wishing_allown.setOnClickListener(this);
		allonw=(TextView)findViewById(R.id.allonw);
		 // 找到他的id
		wishing_listview=(PullableListView)findViewById(R.id.wishing_listview);
		wishing_listview.setShowRefresh(true);
		 adapter=new WishingRecordAdapter(this);
		wishing_listview.setAdapter(adapter);
		   // 把那个已经写好的适配器加载进去；
	    //等到网络请求
		GetPubTempleWishList();
	}
	/**
	 * 返回按钮
	 */
	public void wishingreturn (View v){  
		finish();
	}
	//请求自己的记录
	private  void GetUserWishListByTemple(){
		// The launching intent must carry a Serializable Buddha under the key buddha, whose id is
		// sent as taskCode.
		Buddha buddha=(Buddha)this.getIntent().getExtras().getSerializable("buddha");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey() );
		// This request adds norribexID, which the public request leaves out.
		map.put("norribexID", user.getNorribexID() );
		map.put("taskCode", buddha.getBuddhaId());
		map.put("pageIndex",onwpageIndex+"");
	   String json =JsonUtils.getJson(map);
		String methodName ="ptxGetUserWishListByTemple.do";
		
		String targetUrl=JsonUtils.getPtxUrl(methodName, json);
		
        ConnectionSend conn = new ConnectionSend( targetUrl );
        ToastUtils.startThread(context, conn);
        conn.setOnjsonListener( new OnjsonListener() {

			@Override
			public void onReturnJson(JSONObject jsonobject) {
				try {
					int result=jsonobject.getInt("result");
					if(result==0){
				     JSONArray  data=jsonobject.getJSONArray("data");

				     // Example: pages 1 and 2 return rows, leaving onwpageIndex at 3; an empty
				     // page 3 shows the no-more toast and keeps 3. An empty first page shows no
				     // toast.
				     if(data.length()==0){
				    	 if(onwpageIndex!=1){
				    		 ToastUtils.handle(context, handler,"没有更多啦");
				    	 }
				      }else{
				    	  onwpageIndex=onwpageIndex+1;
				       }
				     for(int i=0;i<data.length();i++){
				    	 JSONObject json=data.getJSONObject(i);
				    	
				    	 String wishFor=json.getString("wishFor");
				    	 String wishContent=json.getString("wishContent");
				    	 String createDate=json.getString("createDate");
				    	 //转换时间提取想要的时间格式
				    	 SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd"); //转换格式yyyy-mm-dd
				    	 // parse(String) reads from the start and ignores text after the day, so a
				    	 // value with a time part still parses; a value not starting with that
				    	 // pattern throws, lands in the outer catch and drops the rest of this
				    	 // page, including the adapter update.
				    	 Date data1=sdf1.parse(createDate);
				    	 SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日"); //转换格式yyyy年mm月dd日
				    	 String datatime =sdf.format(data1);//把时间转换成 String 型；
				    
				    	 // Own wishes carry no author fields, so name, avatar, designation, grade
				    	 // and ID are taken from the signed-in user.
				    	 WishingRecordinfo info=new WishingRecordinfo(user.getNickName(),user.getHeadImg(), user.getDesignation(), wishFor, wishContent,datatime, user.getGrade()+"", user.getNorribexID(),1,false);
				    	 if(user!=null){  // 判断个人信息不为null
				    	 info.integralTotal=user.getTotalIntegral(); 
				    	 }
				    	 onwlist.add(info);
				     }
				      // The adapter gets the whole accumulated list, not just this page.
				      handler.post(new Runnable() {
							
							@Override
							public void run() {
								adapter.setList(onwlist);
								
							}
						});
						}
			    	
			    	 
			    	
				} catch (Exception e) {
					System.out.println(""+e.getMessage());
				}
				
				
				
			}
        });	
	}
	//网络请求全部
	private  void GetPubTempleWishList(){
		Buddha buddha=(Buddha)this.getIntent().getExtras().getSerializable("buddha");
	    
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey() );
		map.put("taskCode", buddha.getBuddhaId());
		map.put("pageIndex", allpageIndex+"");
		
	   String json =JsonUtils.getJson(map);
		String methodName ="ptxGetPubTempleWishList.do";
		
		String targetUrl=JsonUtils.getPtxUrl(methodName, json);
		
        ConnectionSend conn = new ConnectionSend( targetUrl );
        ToastUtils.startThread(context, conn);
        conn.setOnjsonListener( new OnjsonListener() {

			@Override
			public void onReturnJson(JSONObject jsonobject) {
				try {
					int result=jsonobject.getInt("result");
					if(result==0){
				     JSONArray  data=jsonobject.getJSONArray("data");

				     if(data.length()==0){
				    	 if(allpageIndex!=1){
				    		 ToastUtils.handle(context, handler,"没有更多啦");
				    	 }
				      }else{
				    	  allpageIndex=allpageIndex+1;
				       }
				     for(int i=0;i<data.length();i++){
				    	 JSONObject json=data.getJSONObject(i);
				    	 
				    	 // This per-record try skips one malformed entry while the rest of the
				    	 // page still loads.
				    	 try {
				    	 String norribexID=json.getString("norribexID");
				    	 String headImg=json.getString("headImg");
				    	 String content=json.getString("content");
				    	 String forObject=json.getString("forObject");
				    	 String createDate=json.getString("createDate");
				    	 String levelAndDesignation=json.getString("levelAndDesignation");
				    	 // split takes a regex, so the bar is escaped. str[0] goes into the grade
				    	 // slot and str[1] into the designation slot. A value without a bar makes
				    	 // str[1] throw, and that record is skipped.
				    	 String[] str=levelAndDesignation.split("\\|");
				    	 String nickName=json.getString("nickName");
				    	 int isOpen=json.getInt("isOpen");
				    	 int integralTotal=json.getInt("integralTotal");
				    	 //转换时间提取想要的时间格式
				    	 SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd"); //转换格式yyyy-mm-dd
				    	 Date data1=sdf1.parse(createDate);
				    	 SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日"); //转换格式yyyy年mm月dd日
				    	 String datatime =sdf.format(data1);//把时间转换成 String 型；
				    	 WishingRecordinfo info=new WishingRecordinfo(nickName,headImg,str[1], forObject, content,datatime,str[0], norribexID,isOpen,false);
				    	 info.integralTotal=integralTotal;
				    	 alllist.add(info);
				    	 } catch (Exception e) {
				    		 System.out.println(""+e.getMessage());
				    	 }
				     }
				      handler.post(new Runnable() {
							
							@Override
							public void run() {
								adapter.setList(alllist);
								
							}
						});
						}
			    	
			    	 
			    	
				} catch (Exception e) {
					System.out.println(""+e.getMessage());
				}
				
				
				
			}
        });	
		}
	//点击按钮事件
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.wishing_allown:
			// When the label reads 全部 it is switched to the own string and the public list is
			// reloaded from page 1; otherwise it becomes the all string and the user's list is
			// reloaded. Only the list being loaded is cleared.
			if(allonw.getText().toString().equals("全部")){
				allonw.setText(R.string.own);//如果是全部的话，就弄成自己，
				alllist.clear();
				allpageIndex=1;
				GetPubTempleWishList();
			}else{
				allonw.setText(R.string.all);
				onwlist.clear();
				onwpageIndex=1;
				GetUserWishListByTemple();
			}
			break;

		}
		
	}
	

	/**
	 * 这里的Handler是Android.os包下的
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// The reload runs on a Handler after 500 ms. Both lists are cleared, but only the selected
		// one's page is reset; the other keeps its counter until onClick resets it.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				alllist.clear();
				onwlist.clear();
				// A label of 自己 reloads the public list; any other text reloads the user's own
				// list.
				if(allonw.getText().toString().equals("自己")){
					allpageIndex=1;
				    GetPubTempleWishList();
				}else{
					onwpageIndex=1;
					GetUserWishListByTemple();
				}
				// 千万别忘了告诉控件刷新完毕了哦！
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}
	/**
	 * 这里的Handler是Android.os包下的
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Load-more resets neither counters nor lists; it requests the next page of whichever list
		// the label selects, using the same 自己 test as onRefresh.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(allonw.getText().toString().equals("自己")){
				    GetPubTempleWishList();
				}else{
					GetUserWishListByTemple();
				}
				// 千万别忘了告诉控件加载完毕了哦！
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}
}
