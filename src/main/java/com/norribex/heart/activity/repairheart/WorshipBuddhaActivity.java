/*
 * Runs a screen where the user pages through shrine slots, each shown by a BuddhaFragment, and
 * makes offerings, wishes, blessings and invitations for the slot on the current page. onCreate
 * resolves the user, loads the offering catalogue from shared preferences or the server, binds
 * views and then fetches the shrine list, whose response rebuilds buddhaAll and views in step so
 * that index currentPage addresses both. Each action sends a request and, on success, posts UI
 * work to handler, where an animation plays and its end updates the matching Buddha and fragment.
 * During an offering, paging stays locked so currentPage cannot move before the result is applied.
 * A successful offering is stored per user with a yyyyMMdd day, and that record decides whether
 * the share panel is visible.
 */
package com.norribex.heart.activity.repairheart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseFragmentActivity;
import com.norribex.buddhaheart.adapter.MyFragmentViewPagerAdapter;
import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.ConnectionCreater;
import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.entiy.Buddha;
import com.norribex.buddhaheart.entiy.Flower;
import com.norribex.buddhaheart.entiy.Fruit;
import com.norribex.buddhaheart.entiy.JossStick;
import com.norribex.buddhaheart.entiy.OfferEntity;
import com.norribex.buddhaheart.entiy.Offering;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.entiy.TaskRecord;
import com.norribex.buddhaheart.entiy.Tea;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.LogCat;
import com.norribex.buddhaheart.utils.MemoryUtils;
import com.norribex.buddhaheart.utils.NormalToast;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.buddhaheart.view.IndexViewPager;
import com.norribex.buddhaheart.view.ShareDialog;
import com.norribex.buddhaheart.widget.AnimalDialog;
import com.norribex.buddhaheart.widget.BlessingDialog;
import com.norribex.buddhaheart.widget.ChooseOfferDialog;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.buddhaheart.widget.MakeWishDialog;
import com.norribex.buddhaheart.widget.OfferDetailDialog;
import com.norribex.buddhaheart.widget.OfferDialog;
import com.norribex.buddhaheart.widget.OfferTimeDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to its own pager, so onPageSelected keeps currentPage in step with the fragment on
 * screen, and every action reads the slot from that index.
 */
public class WorshipBuddhaActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener{

	//菩萨殿单位数量
	public static final int MAX_BUDDHA_TEMPLE_COUNT = 3;
	//单菩萨愿望次数限制
	public static final int MAX_MAKE_WISH_COUNT = 2;
	
	/**
	 * Request codes matched in onActivityResult. PLEASE_BUDDHA leads to addBuddhaRequest,
	 * VOTIVE_WISH adds the returned temple integral to the current slot, and ESCORT_BUDDHA reloads
	 * the whole shrine list.
	 */
	public static final int PLEASE_BUDDHA = 1;
	public static final int VOTIVE_WISH = 2;
	public static final int ESCORT_BUDDHA = 3;
	
	/**
	 * Set to this in initBaseData, so it is null until that runs. The anonymous callbacks below
	 * use it for dialogs, toasts and preferences.
	 */
	private Context context;
	
	/**viewpage的适配器*/
	private MyFragmentViewPagerAdapter myAdapter;
	/**viewpage的适配器的数据集合*/
	private ArrayList<Fragment> views;
	
	/**展示菩萨的ViewPager*/
	private IndexViewPager vp_buddha;
	/**显示当前菩萨的姓名*/
	private TextView tv_title;
	/**分享礼佛的布局*/
	private FrameLayout fl_share_worship;
	/**供品动画图片*/
	public ImageView iv_offer_anim;
	/**供品动画*/
	private AnimationDrawable offer_anim;
	/**显示供品的展示帧动画布局*/
	private FrameLayout fl_offer_anim;
	
	/**当前停留在哪个菩萨上，默认为0*/
	private int currentPage = 0;
	
	/**当前用户对象*/
	private User user;
	
	/**进度对话框*/
	private LoadProgressDialog progressDialog;
	/**
	 * Used only by blessingRequest. The offer catalogue, wish and add-temple requests share
	 * progressDialog, which is also the one that onDestroy and the offering onFailure dismiss.
	 */
	private LoadProgressDialog loadProgressDialog;
	
	/**选择供品的对话框*/
	private ChooseOfferDialog chooseOfferDialog;
	
	/**所有供品的数据集合*/
	private ArrayList<Offering> offeringsAll;	
	/**香的数据集合*/
	private ArrayList<Offering> jossStickAll;
	/**茶的数据集合*/
	private ArrayList<Offering> teaAll;
	/**水果的数据集合*/
	private ArrayList<Offering> fruitAll;
	/**鲜花的数据集合*/
	private ArrayList<Offering> flowerAll;
	
	/**菩萨信息集合*/
	private ArrayList<Buddha> buddhaAll;
	
	/**默认未添加菩萨时的提示语**/
	private String hava_no_buddha;
	
	/**是否可见*/
	private boolean isOfferVisable = false;
	
	/**
	 * Created with the activity, so posted work runs on the thread that built it. Network
	 * callbacks post all view and list updates here. onDestroy removes the pending work and sets
	 * the field to null.
	 */
	private Handler handler = new Handler();

	/**
	 * Sent as the taskCode of addBuddhaRequest. onActivityResult replaces it with the chosen
	 * Buddha's id before each request is made.
	 */
	private String taskCode = "e01";
	
	/**
	 * Stays null if DbHelper.getInstance throws in initBaseData. initView checks for this, but
	 * saveOfferToDB and onShare use it without a check.
	 */
	private DbHelper dbHelper;
	
	//首页模拟点击的位置
	private int analogClickPosition = -1;
	
	/**
	 * A day-only format, so two times match exactly when they fall on the same calendar day in the
	 * device's default time zone. That comparison controls the share panel.
	 */
	private SimpleDateFormat sdf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worship_buddha_new);
		
		LogCat.print("内存："+MemoryUtils.getTotalMemory());
		// A saved bundle takes priority and is pushed back into UserManager, so other code reading
		// the shared user sees the restored one. Otherwise the current shared user is used.
		if(savedInstanceState!=null){
			user = (User) savedInstanceState.getSerializable("user");
			UserManager.getUserManager().setUser(user);
		}else{
			user = UserManager.getUserManager().getUser();
		}
		
		// Last fallback when neither the bundle nor UserManager has a user. Later requests call
		// user.getSecretKey() without a check, so they depend on one of these three sources
		// returning a user.
		if(user==null){
			user = MyUtils.getUser(this);
		}
		
		// Order matters: initBaseData sets context, the lists, dbHelper and sdf, which
		// getOfferData and initView read. initView must also create the adapter and pager before
		// getBuddhaList's callback fills them.
		initBaseData();
		
		getOfferData();
		
		initView();
		
		// Without a network the list is never fetched. buddhaAll stays empty, so autoPopMainOption
		// returns at once and the pager shows no slots.
		if (ConnUtils.isHasNet(context)) {
			getBuddhaList();
		}else{
			ToastUtils.showShot(context, "网络断开，连接网络后重新进入佛堂");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Reads UserManager again so the saved copy reflects any change made after onCreate, not
		// the field's older value.
		user = UserManager.getUserManager().getUser();
		outState.putSerializable("user", user);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState!=null){
			user = (User) savedInstanceState.getSerializable("user");
			UserManager.getUserManager().setUser(user);
		}
	}
	
	/**初始化基础数据配置*/
	@SuppressLint("SimpleDateFormat")
	private void initBaseData() {
		
		// Index of a main option to open automatically after the shrine list loads. The default -1
		// matches no case in autoPopMainOption's switch.
		analogClickPosition = getIntent().getIntExtra("analogClickPosition", -1);
		
		context = this;
		ToastUtils.setLevelInfo(context, null);
		
		offeringsAll = new ArrayList<Offering>();
		views = new ArrayList<Fragment>();
		buddhaAll = new ArrayList<Buddha>();
		
		hava_no_buddha = getResources().getString(R.string.have_no_buddha);
		
		// Any failure is swallowed here, leaving dbHelper null.
		try {
			dbHelper = DbHelper.getInstance(context);
		} catch (Exception e) {
		}
		
		// The pattern has no time part, so a stored offer time and today's value are equal only
		// within the same day.
		sdf = new SimpleDateFormat("yyyyMMdd");
	}
	
	/**获取供品数据*/
	private void getOfferData() {
		SharedConfig sharedConfig = new SharedConfig(this);
		SharedPreferences shared = sharedConfig.GetConfig();
		// Once the catalogue is cached under "offer_data", later visits parse it locally and do
		// not ask the server again.
		String offerData = shared.getString("offer_data", null);
		if(offerData!=null){
			// Category codes 1 to 4 give joss sticks, tea, fruit and flowers. These are the
			// offeringType values handled in updataBuddha and playOfferAnim, and are one more than
			// the position used by initData.
			jossStickAll = AnalysisUtils.getOfferData(offerData, 1);
			teaAll = AnalysisUtils.getOfferData(offerData, 2);
			fruitAll = AnalysisUtils.getOfferData(offerData, 3);
			flowerAll = AnalysisUtils.getOfferData(offerData, 4);
		}else{
			// With no cache and no network, the four category lists stay null. initData and
			// autoPopMainOption check for null, so the choose dialog simply opens empty.
			if(ConnUtils.isHasNet(context)&&!isFinishing()){
				progressDialog = new LoadProgressDialog(context);
				
				String methodName = "ptxGetMaterailList.do";
				// The catalogue endpoint is a fixed address with no parameters, unlike the other
				// requests, which are built from a JSON map by JsonUtils.getPtxUrl.
				String targetUrl = "http://a.ptx.example:9001/"+methodName;
				
				ConnectionSend conn = new ConnectionSend(targetUrl);
				ToastUtils.startThread(this, conn, progressDialog);
				
				conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
					@Override
					public void onReturnJson(JSONObject jsonObject) {
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						try {
							int result = jsonObject.getInt("result");
							// Result 0 means success. The raw array is cached first, so the next
							// launch takes the cache path, and then it is parsed exactly as on
							// that path.
							if(result==0){
								JSONArray data = jsonObject.getJSONArray("data");
								SharedPreferences shared = new SharedConfig(context).GetConfig();
								SharedPreferences.Editor editor = shared.edit();
								editor.putString("offer_data", data.toString());
								editor.commit();
								String offerData = data.toString();
								
								jossStickAll = AnalysisUtils.getOfferData(offerData, 1);
								teaAll = AnalysisUtils.getOfferData(offerData, 2);
								fruitAll = AnalysisUtils.getOfferData(offerData, 3);
								flowerAll = AnalysisUtils.getOfferData(offerData, 4);
							}						
						} catch (Exception e) {
							// A parse or key failure only logs, and the category lists keep their
							// previous values (null on a first launch).
							System.out.println("获取供品接口："+e.getMessage());
						}
					}
				});
			}
		}
		
	}
	
	//绑定布局
	private void initView() {
		
		fl_share_worship = (FrameLayout) findViewById(R.id.fl_share_worship);
		// The share panel is shown only when this user's stored offer is dated today. If user or
		// dbHelper is null, the panel keeps the visibility set in the layout.
		if(user!=null&&dbHelper!=null){
			OfferEntity offerEntity = (OfferEntity) dbHelper.searchOne(OfferEntity.class,"norribexID", user.getNorribexID());
			if(offerEntity!=null){
				String currentTime = sdf.format(System.currentTimeMillis());
				if(currentTime.equals(offerEntity.getOfferTime())){
					fl_share_worship.setVisibility(View.VISIBLE);
				}else{
					fl_share_worship.setVisibility(View.GONE);
				}
			}else{
				fl_share_worship.setVisibility(View.GONE);
			}
		}
		
		// A single dialog instance is reused. initData refills it with the chosen category each
		// time before showing it.
		chooseOfferDialog = new ChooseOfferDialog(context);
		
		iv_offer_anim = (ImageView) findViewById(R.id.iv_offer_anim);
		fl_offer_anim = (FrameLayout) findViewById(R.id.fl_offer_anim);
		
		tv_title = (TextView) findViewById(R.id.tv_title_top_worship_buddha);
		
		vp_buddha = (IndexViewPager) findViewById(R.id.vp_buddha);
		
		// Paging starts unlocked. Only the offering flow locks it, in popOfferDialog.
		vp_buddha.setCanScroll(true);
		myAdapter = new MyFragmentViewPagerAdapter(getSupportFragmentManager());
		vp_buddha.setAdapter(myAdapter);
		vp_buddha.setOnPageChangeListener(this);
		
		chooseOfferDialog.setOnChooseListener(new ChooseOfferDialog.OnChooseListener() {
			
			@Override
			public void lookDetail(int position) {
				// position indexes offeringsAll, which initData has just filled with the category
				// shown in the dialog, so both use the same list.
				String offeringMeaning = offeringsAll.get(position).getOfferingMeaning();
				OfferDetailDialog offerDialog = new OfferDetailDialog(context);
				offerDialog.setText(offeringMeaning);
			}
			
			@Override
			public void clickAllItems(int position) {
				popOfferDialog(position);
			}
		});
	}
	
	/**
	 * Dispatches a main option for the current slot: 0 to 3 open that offering category, 4 opens
	 * the wish dialog and 5 opens the blessing dialog. Other values, including -1, do nothing,
	 * except that any value still shows the empty-slot hint when the current slot holds no Buddha.
	 */
	public void autoPopMainOption(int position){
	
		// Guards the case where the list has not loaded yet, or failed to load, since currentPage
		// would index an empty list.
		if(buddhaAll==null||buddhaAll.size()==0){
			return;
		}
		
		Buddha buddha = buddhaAll.get(currentPage);
		if(!buddha.isHasBuddha()){
			ToastUtils.showShot(context,hava_no_buddha);
		}else{
			switch (position) {
			case 0://香
			{
				initData(position);
			}
				break;
			case 1://茶
			{
				initData(position);
			}
				break; 
			case 2://水果
			{
				initData(position);
			}
				break;
			case 3://花
			{
				initData(position);
			}
				break;
			case 4://祈愿
			{
				popMakeWishDialog();
			}
				break;
			case 5://加持
			{
				popBlessingDialog();
			}
				break;
			}
		}
	}

	//弹出加持对话框
	private void popBlessingDialog() {
		
		// Skips the dialog once the activity is finishing. Confirming passes the chosen amount on
		// to blessingRequest.
		if(!isFinishing()){
			BlessingDialog blessingDialog = new BlessingDialog(context);
			blessingDialog.setOnCallBack(new BlessingDialog.OnCallBack() {
				
				@Override
				public void onSure(int prayMoney) {
					blessingRequest(prayMoney);
				}
			});
		}
	}
	
	/**加持请求*/
	private void blessingRequest(int fulfiMoney) {
		// Sends the blessing for the slot on the current page, read when the request is built.
		// Unlike onOfferRequest, paging is not locked here, so the integral is later added to
		// whichever slot is current when the response arrives.
		if(!isFinishing()){
			loadProgressDialog = new LoadProgressDialog(context);
			
			Buddha buddha = buddhaAll.get(currentPage);
			
			String userLoginID = MyUtils.getUserLoginID(context);
			
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("secretKey", user.getSecretKey());
			map.put("userLoginID", userLoginID);
			map.put("norribexID", user.getNorribexID());
			map.put("buddhistTempleID",buddha.getBuddhistTempleID());
			map.put("fulfiMoney",fulfiMoney+"");
			String json = JsonUtils.getJson(map);
			
			String methodName = "ptxFulfilWish.do";
			String targetUrl = JsonUtils.getPtxUrl(methodName, json);
			
			ConnectionSend conn = new ConnectionSend(targetUrl);
			ToastUtils.startThread(context, conn, loadProgressDialog);
			
			conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
				
				@Override
				public void onReturnJson(JSONObject jsonObject) {
					if(loadProgressDialog!=null)
						loadProgressDialog.dismiss();
					
					try {
						int result = jsonObject.getInt("result");
						// For this endpoint, success is result 0. -1 shows a failure toast, -4
						// opens the recharge prompt and -9 asks the user to log in again. Any
						// other code is ignored.
						if(result==0){
							final int integral = jsonObject.getInt("integralFulfil");
							final int adwardIntegral = jsonObject.getInt("adwardIntegral");
							final int templeIntegral = jsonObject.getInt("templeIntegralFulfil");
							
							// Adds the temple integral before the animation starts.
							// playBlessingAnim then only shows the personal integral toasts when
							// it ends.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									addTempleIntegral(templeIntegral);
									playBlessingAnim(integral,adwardIntegral);
								}
							});
							ToastUtils.dealLevelInfo(context,handler);
						}else if(result==-1){
							ToastUtils.handle(context, handler, "加持失败");
						}
						else if(result==-4){
							//余额不足，弹出充值提示
							GotoUtils.popRecharge(context,handler);
						}else if(result==-9){
							GotoUtils.popReLogin(context,handler);
						}
					} catch (Exception e) {
						System.out.println("加持接口出错："+e.getMessage());
					}
				}
			});
		}
	}
	
	/**
	 * Variant used when a slot already holds an offering. If at least 2*60*60 seconds (two hours)
	 * of validity remain, for example 9000, the user confirms in OfferTimeDialog first; with less,
	 * for example 3600, the category opens at once. Either path ends in
	 * autoPopMainOption(position).
	 */
	public void autoPopMainOption(final Offering currentOffer,final int position){
		
		if(buddhaAll==null||buddhaAll.size()==0){
			return;
		}
		
		Buddha buddha = buddhaAll.get(currentPage);
		if(!buddha.isHasBuddha()){
			ToastUtils.showShot(context,hava_no_buddha);
		}else{

			long resultValidTime = currentOffer.getOfferingValidTime();
			if(resultValidTime>=2*60*60){
				//弹框提示是否进行供奉
				ArrayList<Offering> offerAll = new ArrayList<Offering>();
				
				// Picks the catalogue list matching the category, with positions 0 to 3 as in
				// initData. Other positions leave offerAll empty.
				switch (position) {
				case 0:
					if(jossStickAll!=null)
						offerAll.addAll(jossStickAll);
					break;
				case 1:
					if(teaAll!=null)
						offerAll.addAll(teaAll);
					break;
				case 2:
					if(fruitAll!=null)
						offerAll.addAll(fruitAll);
					break;
				case 3:
					if(flowerAll!=null)
						offerAll.addAll(flowerAll);
					break;
				}
				//组装Map数据
				HashMap<String,Offering> offerHashMap = getOfferHashMap(offerAll);
				
				// The current offering is found in the catalogue by id to get its name and full
				// validity. If the id is not found, for example when the catalogue is null or
				// empty, neither the dialog nor the category opens.
				String offeringId = currentOffer.getOfferingId();
				Offering originalOffer = offerHashMap.get(offeringId);
				if(originalOffer!=null){
					long totalValidTime = originalOffer.getOfferingValidTime();
					String offeringName = originalOffer.getOfferingName();
					
					OfferTimeDialog offerTimeDialog = new OfferTimeDialog(context);
					offerTimeDialog.setWhoOffer(true);
					offerTimeDialog.setData(offeringName, totalValidTime,resultValidTime);
					offerTimeDialog.setOnCallBack(new OfferTimeDialog.OnCallBack() {
						
						@Override
						public void onSure() {
							// Confirming the time dialog goes on to the plain dispatch, which
							// opens the chosen category.
							autoPopMainOption(position);
						}
					});
				}
			}else{
				autoPopMainOption(position);
			}	
		}
	}
	
	/**
	 * Maps offering id to offering so the lookup above takes one step. Duplicate ids keep the
	 * later entry, and an empty list gives an empty map.
	 */
	private HashMap<String, Offering> getOfferHashMap(ArrayList<Offering> offerAll) {
		HashMap<String, Offering> map = new HashMap<String, Offering>();
		for (int i = 0; i < offerAll.size(); i++) {
			Offering offering = offerAll.get(i);
			String offeringId = offering.getOfferingId();
			map.put(offeringId, offering);
		}
		return map;
	}

	//获取私人佛堂的菩萨列表
	private void getBuddhaList() {
		// Rebuilds the whole slot list. It runs on create, after a successful addBuddhaRequest,
		// and on an ESCORT_BUDDHA result.
		if(!isFinishing()){
			// A local dialog, separate from the progressDialog field, so every exit path below has
			// to dismiss it itself.
			final CustomProgressDialog progressDialog = new CustomProgressDialog(context);
			progressDialog.show();
			
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("norribexID", user.getNorribexID());
			map.put("secretKey", user.getSecretKey());
			String json = JsonUtils.getJson(map);
			
			String methodName = "ptxGetPrivateTempleList.do";
			String targetUrl = JsonUtils.getPtxUrl(methodName, json); 
			
			
			ConnectionSend connectionSend = new ConnectionSend(targetUrl);
			ToastUtils.startThread(context, connectionSend, progressDialog);
			connectionSend.setOnjsonListener(new ConnectionSend.OnjsonListener() {
				
				@Override
				public void onReturnJson(JSONObject jsonObject) {
					try {
						int result = jsonObject.getInt("result");
						if(result==0){
							// Both lists are cleared so a reload replaces the slots instead of
							// adding to them. This keeps buddhaAll and views the same length and
							// order.
							buddhaAll.clear();
							views.clear();
							JSONArray data = jsonObject.getJSONArray("data");
							ArrayList<Buddha> buddhaData = AnalysisUtils.getBuddhaData(data); 
							buddhaAll.addAll(buddhaData);
							
							//菩萨不足3个时，添加一个空的菩萨占位
							if(data.length()<MAX_BUDDHA_TEMPLE_COUNT){
								Buddha buddha = new Buddha();
								buddha.setHasBuddha(false);
								buddhaAll.add(buddha);
							}
							
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									// One fragment per entry, in the same order, so views.get(i)
									// always shows buddhaAll.get(i).
									for (int i = 0; i < buddhaAll.size(); i++) {
										BuddhaFragment buddhaFragment = new BuddhaFragment();
										buddhaFragment.initBuddha(buddhaAll.get(i));
										views.add(buddhaFragment);
									}
									if(progressDialog!=null){
										progressDialog.dismiss();
									}
									myAdapter.setViews(views);
									// Keeps the page index held before the reload, so adding a
									// temple or returning from ESCORT_BUDDHA stays on the same
									// slot and updates its title.
									vp_buddha.setCurrentItem(currentPage);
									setCurrentBuddhaItem(currentPage);
									
									// Consumes the requested click once. Resetting it to -1 stops
									// later reloads from reopening the same option.
									autoPopMainOption(analogClickPosition);
									analogClickPosition = -1;
								}
							});
						}else{
							progressDialog.dismiss();
						}
					} catch (Exception e) {
						progressDialog.dismiss();
						System.out.println("获取请佛列表和进供信息:" + e.getMessage());
					}
				}
			});	
		}
	}
	
	/**
	 * Confirms the price of the catalogue item at position and then sends the offering. position
	 * indexes offeringsAll as filled by initData.
	 */
	private void popOfferDialog(final int position){
		final Offering offering = this.offeringsAll.get(position);
		OfferDialog offerDialog = new OfferDialog(context);
		offerDialog.setNameAndPrice(offering.getOfferingName(), offering.getOfferingPrice());
		offerDialog.setOnCallBack(new OfferDialog.OnCallBack() {
			@Override
			public void onSure() {
				//发送供奉请求
				isOfferVisable = false;
				// Paging is locked so that currentPage cannot change while the request and
				// animation are pending. Every later step writes to buddhaAll and views at
				// currentPage. It is unlocked once the offer animation has ended, or at once if the
				// request fails.
				vp_buddha.setCanScroll(false);
				onOfferRequest(offering);
			}
		});
	}

	/**请供请求接口
	 * @param offering*/
	private void onOfferRequest(final Offering offering) {
		// Sends the offering as a task record for the current slot: the offering id is the task
		// code, with scene type 1, small type "D" and zero book and position fields. Unlike the
		// other requests, it goes through AsyncHttpClient directly.
		if(ConnUtils.isHasNet(context)){
			Buddha buddha = buddhaAll.get(currentPage);
			TaskRecord taskRecord = new TaskRecord();
			taskRecord.norribexID = user.getNorribexID();
			taskRecord.userTaskID = "0";
			taskRecord.taskCode = offering.getOfferingId();
			taskRecord.sceneType = 1;
			taskRecord.buddhistTempleID = buddha.getBuddhistTempleID();
			taskRecord.bookID = "0";
			taskRecord.smallType = "D";
			taskRecord.beginPostion = 0L;
			taskRecord.endPostion = 0L;
			String targetUrl = ConnectionCreater.getTaskRecordUrl(context, taskRecord);
				
			AsyncHttpClient client  = new AsyncHttpClient();
			client.get(targetUrl, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject jsonObject) {
					try {
						int result = jsonObject.getInt("result");
						// Any non-positive result unlocks paging at once, since no animation will
						// follow. On success, paging stays locked until updataBuddha runs after
						// the animation.
						if(result<=0){
							vp_buddha.setCanScroll(true);
						}
						if(result>0){
							final int integral = jsonObject.getInt("integral");
							final int templeIntegral = jsonObject.getInt("templeIntegral");
							final int adwardIntegral = jsonObject.getInt("adwardIntegral");
							// The toasts and animation run in order on the handler. The temple
							// integral is added right after the animation starts, while the
							// offering itself is written into the slot only when the animation
							// ends.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									if(integral>0){
										new NormalToast(context)
										.setMessage("修行值")
										.setPrayMoney(integral+"")
										.setPrayMoneyIcon(false)
										.show();
									}else{
										new NormalToast(context)
										.setMessage("获取修行值已经达到上限")
										.setPrayMoneyIcon(false)
										.show();
									}
									if(adwardIntegral>0){
										new NormalToast(context)
										.setMessage("修行值")
										.setAdwardIntegral(adwardIntegral+"")
										.setPrayMoneyIcon(false)
										.show();
									}
									
									playOfferAnim(offering);
									addTempleIntegral(templeIntegral);
								}
							});
							//保存供奉到本地数据库
							saveOfferToDB(offering);
						}else if(result==-1){
							ToastUtils.handle(context, handler, "供奉失败");
						}else if(result==-4){
							//余额不足，弹出充值提示
							GotoUtils.popRecharge(context,handler);
						}else if(result==-9){
							GotoUtils.popReLogin(context,handler);
						}
					} catch (Exception e) {
						// A missing key or parse failure also unlocks paging, so the pager never
						// stays stuck after an error response.
						vp_buddha.setCanScroll(true);
						System.out.println("进供请求接口:" + e.getMessage());
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// On a transport failure paging is unlocked and progressDialog, if present, is
					// dismissed. No message is shown.
					vp_buddha.setCanScroll(true);
					if(progressDialog!=null)
						progressDialog.dismiss();
				}
			});
		}else{
			// Offline: nothing is sent, paging is unlocked and the no-network toast is shown.
			vp_buddha.setCanScroll(true);
			ToastUtils.showShotNoInet(context);
		}
	}
	
	//进供后，累加相应的佛堂修行值
	private void addTempleIntegral(int templeIntegral) {
		// Adds to the slot's running total; for example 120 plus 30 gives 150. The object is
		// changed in place and also pushed to the fragment so the shown value updates. An index
		// error or a cast failure is swallowed and nothing changes.
		try {
			Buddha buddha = buddhaAll.get(currentPage);
			int currentIntegral = buddha.getTempleIntegral();
			buddha.setTempleIntegral(currentIntegral+templeIntegral);
			buddhaAll.set(currentPage, buddha);
			BuddhaFragment fragment = (BuddhaFragment) views.get(currentPage);
			fragment.setBuddha(buddha);
		} catch (Exception e) {}
		
	}

	//许愿成功后，更新当前菩萨实例信息
	private void makeWishSucceed(int userTaskID,int templeIntegral){
		// Records the task id returned by the wish request (its positive result) and adds the
		// temple integral, then refreshes the fragment in the same way as addTempleIntegral.
		try {
			Buddha buddha = buddhaAll.get(currentPage);
			int currentIntegral = buddha.getTempleIntegral();
			buddha.setUserTaskID(userTaskID);
			buddha.setTempleIntegral(currentIntegral+templeIntegral);
			buddhaAll.set(currentPage, buddha);
			BuddhaFragment fragment = (BuddhaFragment) views.get(currentPage);
			fragment.setBuddha(buddha);
		} catch (Exception e) {
			
		}
	}
	
	//把供品保存到数据库
	private void saveOfferToDB(Offering offering) {
		// Keeps one offer record per user. An existing record is deleted first, and if that delete
		// fails the new record is not saved and the panel is left as it is.
		OfferEntity offer = new OfferEntity();
		offer.setNorribexID(user.getNorribexID());
		offer.setOfferId(offering.getOfferingId());
		offer.setOfferName(offering.getOfferingName());
		offer.setOfferType(offering.getOfferingType());
		offer.setOfferBigUrl(offering.getOfferingBigUrl());
		offer.setOfferSmallUrl(offering.getOfferingSmallUrl());
		offer.setOfferMeaning(offering.getOfferingMeaning());
		// Dated by day only, matching the check in initView, so the share panel appears only on
		// the day of the offering.
		String currenTime = sdf.format(System.currentTimeMillis());
		offer.setOfferTime(currenTime);
		
		OfferEntity offerEntity = (OfferEntity) dbHelper.searchOne(OfferEntity.class,"norribexID", user.getNorribexID());
		if(offerEntity!=null){
			//删除
			boolean deleteOffer = dbHelper.deleteOffer(offerEntity);
			//保存
			if(deleteOffer){
				boolean save = dbHelper.save(offer);
				if(save){
					handler.post(new Runnable() {
						@Override
						public void run() {
							fl_share_worship.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}else{
			boolean save = dbHelper.save(offer);
			if(save){
				handler.post(new Runnable() {
					@Override
					public void run() {
						fl_share_worship.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}
	
	/**
	 * Applied when the offer animation ends. It writes the offering into the slot's matching
	 * category and refreshes the fragment, then unlocks paging at the end of this path.
	 */
	private void updataBuddha(Offering offering) {
		
		try {
			BuddhaFragment fragment = (BuddhaFragment) views.get(currentPage);
			Buddha buddha = buddhaAll.get(currentPage);
			if(buddha!=null){
				String offeringId = offering.getOfferingId();
				String offeringBigUrl = offering.getOfferingBigUrl();
				
				//有效时间按分钟换算成秒
				long offeringValidTime = offering.getOfferingValidTime()*60L;
				int offeringType = offering.getOfferingType();
				
				if(offeringType==1){
					JossStick jossStick = buddha.getJossStick();
					jossStick.setOfferingId(offeringId);
					jossStick.setOfferingBigUrl(offeringBigUrl);
					jossStick.setOfferingValidTime(offeringValidTime);
					fragment.setJossStick(offeringBigUrl);
					
					}else if(offeringType==2){
					fragment.setTea();
					
					Tea tea = buddha.getTea();
					tea.setOfferingId(offeringId);
					tea.setOfferingValidTime(offeringValidTime);
					
					buddha.setHasTea(true);
				}else if(offeringType==3){
					Fruit fruit = buddha.getFruit();
					fruit.setOfferingId(offeringId);
					fruit.setOfferingBigUrl(offeringBigUrl);
					fruit.setOfferingValidTime(offeringValidTime);
					fragment.setFruit(offeringBigUrl);
				}else if(offeringType==4){
					Flower flower = buddha.getFlower();
					flower.setOfferingId(offeringId);
					flower.setOfferingBigUrl(offeringBigUrl);
					flower.setOfferingValidTime(offeringValidTime);
					fragment.setFlower(offeringBigUrl);
				}
				ToastUtils.dealLevelInfo(context,handler);
				
				buddhaAll.set(currentPage, buddha);
				//viewpage 可以滑动
				vp_buddha.setCanScroll(true);
			}
		} catch (Exception e) {
		}
	
	}
	
	//清除当前菩萨的许愿任务
	public void updateBuddha() {
		// Clears the wish task on the current slot, with bounds checked so an empty or unloaded
		// list does nothing. The fragment is not refreshed here.
		if(buddhaAll!=null&&currentPage>=0&&currentPage<buddhaAll.size()){
			Buddha buddha = buddhaAll.get(currentPage);
			buddha.setUserTaskID(0);
			buddhaAll.set(currentPage, buddha);
		}
	}
	
	/**
	 * Opens the wish dialog addressed to the current slot's Buddha. Confirming sends the wish for
	 * whichever slot is current at that moment.
	 */
	private void popMakeWishDialog() {
		Buddha buddha = buddhaAll.get(currentPage);
		MakeWishDialog makeWishDialog = new MakeWishDialog(context);
		makeWishDialog.setToWhoText(buddha.getBuddhaName());
		makeWishDialog.setOnCallBack(new MakeWishDialog.OnCallBack(){

			@Override
			public void onSure(String name, String content,int isOpen) {
				onVotiveRequest(name,content,isOpen);
			}
		});
	}

	/**请愿请求*/
	private void onVotiveRequest(String name, String content,final int isOpen) {
		// A positive result is the new wish task id. -2 is the daily limit, -1 a failure, -4 opens
		// the recharge prompt and -9 asks the user to log in again.
		if(!isFinishing()){
			progressDialog = new LoadProgressDialog(context);
			
			Buddha buddha = buddhaAll.get(currentPage);
	
			String userLoginID = MyUtils.getUserLoginID(context);
			
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("norribexID", user.getNorribexID());
			map.put("secretKey", user.getSecretKey());
			map.put("userLoginID", userLoginID);
			map.put("taskCode","400");
			map.put("smallType", "D");
			map.put("buddhistTempleID", buddha.getBuddhistTempleID());
			map.put("forObject", name);
			map.put("content", content);
			map.put("templeCode", buddha.getBuddhaId());
			map.put("isOpen", isOpen+"");
			
			String json = JsonUtils.getJson(map);
			String methodName = "ptxAddUserMakeWishDivine.do";
			String targetUrl = JsonUtils.getPtxUrl(methodName, json);
				
			ConnectionSend conn = new ConnectionSend(targetUrl);
			ToastUtils.startThread(context, conn, progressDialog);
			
			conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
				// Kept as a field of the listener so the posted runnable can read the value set
				// inside onReturnJson.
				int userTaskID = 0;
				
				@Override
				public void onReturnJson(JSONObject jsonObject) {
					if(progressDialog!=null)
						progressDialog.dismiss();
					
					try {
						int result = jsonObject.getInt("result");
						if(result>0){
							userTaskID = result;
							String prayMoney = jsonObject.getString("prayMoney");
							final int integral = jsonObject.getInt("integral");
							final int adwardIntegral = jsonObject.getInt("adwardIntegral");
							final int templeIntegral = jsonObject.getInt("templeIntegral");
							
							//播放请愿动画之后，才更新相应的数据
							handler.post(new Runnable() {
								@Override
								public void run() {
									playWishAnim(userTaskID,templeIntegral,integral,adwardIntegral);
								}
							});
							ToastUtils.handle(context, handler, "许愿成功，消耗"+prayMoney+"祈福币");
							ToastUtils.dealLevelInfo(context, handler);
						}else if(result==-1){
							ToastUtils.handle(context, handler, "许愿失败");
						}
						else if(result==-2){
							ToastUtils.handle(context, handler, "一天最多许愿三次");
						}
						else if(result==-4){
							//余额不足，弹出充值提示
							GotoUtils.popRecharge(context,handler);
						}else if(result==-9){
							GotoUtils.popReLogin(context,handler);
						}
					} catch (Exception e) {
						System.out.println("许愿请求接口出错："+e.getMessage());
					}
				}
	
			});
		}
	}

	/**
	 * 根据位置加载对应的供品数据并弹出选择供品对话框
	 * @param position
	 */
	private void initData(int position) {
		// Refills the shared list from the category at position, where 0 to 3 are joss sticks,
		// tea, fruit and flowers. A null category or any other position leaves the dialog empty.
		offeringsAll.clear();
		// Marks the choose dialog as open. onPageSelected and the offer confirmation reset the
		// flag to false.
		if(!isOfferVisable){
			isOfferVisable = true;
		}
		
		chooseOfferDialog.setOfferType(position);
		
		switch (position) {
		case 0:
			if(jossStickAll!=null)
				offeringsAll.addAll(jossStickAll);
			break;
		case 1:
			if(teaAll!=null)
				offeringsAll.addAll(teaAll);
			break;
		case 2:
			if(fruitAll!=null)
				offeringsAll.addAll(fruitAll);
				break;
		case 3:
			if(flowerAll!=null)
				offeringsAll.addAll(flowerAll);
			break;
		}
		
		chooseOfferDialog.setData(offeringsAll);
		if(!isFinishing()){
			chooseOfferDialog.show();
		}
	}
	
	public void onBack(View v)
	{
		onExit();
	}
	
	//下面是对vp_buddha的监听
	@Override
	public void onPageScrollStateChanged(int scrollState) {
	}
	
	
	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
	}
	
	@Override
	public void onPageSelected(int position) {
		// Swiping moves currentPage, which every action reads, and closes the offer-visible flag
		// before the title is updated.
		currentPage = position;
		isOfferVisable = false;
		setCurrentBuddhaItem(currentPage);
	}
	
	public boolean isOfferVisable() {
		return isOfferVisable;
	}
	public void setOfferVisable(boolean isOfferVisable) {
		this.isOfferVisable = isOfferVisable;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. super is still called for every result.
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case PLEASE_BUDDHA:
			{
				// The chosen Buddha's id becomes the taskCode that addBuddhaRequest sends. data
				// must carry a "buddha" extra, or the cast result is dereferenced as null.
				Buddha buddha = (Buddha) data.getSerializableExtra("buddha");
				taskCode = buddha.getBuddhaId();
				addBuddhaRequest();
			}
				break;
			case VOTIVE_WISH:
			{
				// Adds the returned temple integral to the current slot, defaulting to 0 when the
				// extra is absent.
				int addTempleIntegral = data.getIntExtra("addTempleIntegral",0);
				addTempleIntegral(addTempleIntegral);
			}
				break;
			case ESCORT_BUDDHA:
			{
				getBuddhaList();
			}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**恭请神佛接口*/
	private void addBuddhaRequest() {
		// Invites the Buddha whose id is in taskCode. A positive result counts as success and
		// reloads the slot list; -2 shows the server's own "desc" text.
		if(!isFinishing()){
			progressDialog = new LoadProgressDialog(context);
			
			String userLoginID = MyUtils.getUserLoginID(context);
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("secretKey", user.getSecretKey());
			map.put("userLoginID", userLoginID);
			map.put("norribexID", user.getNorribexID());
			map.put("taskCode", taskCode);
			String json = JsonUtils.getJson(map);
			String methodName = "ptxAddTemple.do";
			String targetUrl = JsonUtils.getPtxUrl(methodName,json);
				
			ConnectionSend conn = new ConnectionSend(targetUrl);
			ToastUtils.startThread(context, conn, progressDialog);
			
			conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
				
				@Override
				public void onReturnJson(JSONObject jsonObject) {
					if(progressDialog!=null)
						progressDialog.dismiss();
					
					try {
						int result = jsonObject.getInt("result");
						if(result>0){
							// Reloads through getBuddhaList on the handler. The next post shows
							// the integral toasts separately.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									addBuddha();
								}
							});
							
							final int integral = jsonObject.getInt("integral");
							final int adwardIntegral = jsonObject.getInt("adwardIntegral");
							
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									if(integral>0){
										new NormalToast(context)
										.setMessage("修行值")
										.setPrayMoney(integral+"")
										.setPrayMoneyIcon(false)
										.show();
									}else{
										new NormalToast(context)
										.setMessage("获取修行值已经达到上限")
										.setPrayMoneyIcon(false)
										.show();
									}
									
									if(adwardIntegral>0){
										new NormalToast(context)
										.setMessage("修行值")
										.setAdwardIntegral(adwardIntegral+"")
										.setPrayMoneyIcon(false)
										.show();
									}
								}
							});
							
							
							ToastUtils.dealLevelInfo(context,handler);
						}else if(result==-1){
							ToastUtils.handle(context, handler, "请佛失败");
						}else if(result==-2){
							String desc = jsonObject.getString("desc");
							ToastUtils.handle(context, handler, desc);
						}
						else if(result==-4){
							//余额不足，弹出充值提示
							GotoUtils.popRecharge(context,handler);
						}else if(result==-9){
							GotoUtils.popReLogin(context,handler);
						}
					} catch (Exception e) {
						System.out.println("恭请神佛接口出错："+e.getMessage());
					}
				}
			});
		}
	}


	//请佛成功后，重新获取菩萨列表
	private void addBuddha(){
		getBuddhaList();
	}

	
	private void onExit(){
		finish();
	}
	
	//显示当前菩萨的姓名
	private void setCurrentBuddhaItem(int currentItem) {
		// Bounds-checked so an empty list, for example before the first load, leaves the title
		// alone. An empty placeholder slot gets the generic title.
		if(currentItem>=0&&currentItem<buddhaAll.size()){
			Buddha buddha = buddhaAll.get(currentItem);
			if(buddha.isHasBuddha()){
				tv_title.setText(buddha.getBuddhaName());
			}else{
				tv_title.setText("恭敬礼佛");
			}
		}
	}
	
	/**供奉播放动画
	 * @param offering 当前供奉物品*/
	private void playOfferAnim(final Offering offering) {
		
		// Shows a frame animation chosen by offering type over the shrine, then applies the
		// offering once it ends. Types 1 and 2 use only a background animation, while fruit and
		// flowers also load the offering image with a 16 dp margin below for fruit and above for
		// flowers.
		try {
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = Constans.IMAGE_OPTION;
			
			// Clears any image left from a previous offering so joss sticks and tea do not show
			// the last fruit or flower.
			iv_offer_anim.setImageDrawable(null);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			int dip16 = ScreenUtil.dip2px(context, 16.0F);
			lp.gravity = Gravity.CENTER;
			
			int offeringType = offering.getOfferingType();
			
			if(offeringType==1){
				fl_offer_anim.setBackgroundResource(R.drawable.jossstick_anima);
			}else if(offeringType==2){
				fl_offer_anim.setBackgroundResource(R.drawable.tea_anima);
			}else if(offeringType==3){
				
				//水果的判断
				lp.topMargin = 0;
				lp.bottomMargin = dip16;
				iv_offer_anim.setLayoutParams(lp);
				
				fl_offer_anim.setBackgroundResource(R.drawable.flower_light_anima);
				imageLoader.displayImage(offering.getOfferingBigUrl(),iv_offer_anim,options);
			}else if(offeringType==4){
				
				//花的判断
				lp.topMargin = dip16;
				lp.bottomMargin = 0;
				iv_offer_anim.setLayoutParams(lp);
				
				fl_offer_anim.setBackgroundResource(R.drawable.flower_light_anima);
				imageLoader.displayImage(offering.getOfferingBigUrl(),iv_offer_anim,options);
			}
			
			fl_offer_anim.setVisibility(View.VISIBLE);
			// The background set above must be an AnimationDrawable for this cast and start to
			// work.
			offer_anim = (AnimationDrawable) fl_offer_anim.getBackground();
			offer_anim.start();
			
			int numberOfFrames = offer_anim.getNumberOfFrames();//动画帧数
			int duration = offer_anim.getDuration(0);//每一帧持续的时间
			// The delay is the frame count times the first frame's duration, so 12 frames at 100
			// ms give 1200 ms. This assumes every frame lasts as long as the first.
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					fl_offer_anim.setVisibility(View.INVISIBLE);
					updataBuddha(offering);
				}
			}, numberOfFrames*duration);
		} catch (OutOfMemoryError e) {
			fl_offer_anim.setVisibility(View.INVISIBLE);
			updataBuddha(offering);
		}
	}
	
	/**播放祈愿动画*/
	private void playWishAnim(final int userTaskID,final int templeIntegral,final int integral,final int adwardIntegral) {
		// The wish result is applied only in onAnimalEnd, so slot data and toasts follow the
		// animation.
		AnimalDialog animalDialog = new AnimalDialog(context);
		animalDialog.playAnimal(handler, R.drawable.make_wish_anima);
		animalDialog.setAnimalListener(new AnimalDialog.AnimalListener() {
			@Override
			public void onAnimalEnd() {
				makeWishSucceed(userTaskID,templeIntegral);
				if(integral>0){
					new NormalToast(context)
					.setMessage("修行值")
					.setPrayMoney(integral+"")
					.setPrayMoneyIcon(false)
					.show();
				}
				if(adwardIntegral>0){
					new NormalToast(context)
					.setMessage("修行值")
					.setAdwardIntegral(adwardIntegral+"")
					.setPrayMoneyIcon(false)
					.show();
				}
			}
		});
	}
	
	/**播放加持动画*/
	private void playBlessingAnim(final int integral,final int adwardIntegral) {
		// Only shows the personal integral toasts. The temple integral was already added in
		// blessingRequest before this ran.
		AnimalDialog animalDialog = new AnimalDialog(context);
		animalDialog.playAnimal(handler, R.drawable.blessing_anima);
		animalDialog.setAnimalListener(new AnimalDialog.AnimalListener() {
			@Override
			public void onAnimalEnd() {
				if(integral>0){
					new NormalToast(context)
					.setMessage("修行值")
					.setPrayMoney(integral+"")
					.setPrayMoneyIcon(false)
					.show();
				}
				if(adwardIntegral>0){
					new NormalToast(context)
					.setMessage("修行值")
					.setAdwardIntegral(adwardIntegral+"")
					.setPrayMoneyIcon(false)
					.show();
				}
			}
		});
	}
	
	/**分享当天的供奉*/
	public void onShare(View v){
		// Shares the user's stored offer, whose type 1 to 4 becomes index 0 to 3 for the title and
		// text. Confirming the share deletes the record and hides the panel, so each offering can
		// be shared once.
		final OfferEntity offerEntity = (OfferEntity) dbHelper.searchOne(OfferEntity.class,"norribexID", user.getNorribexID());
		
		int offeringType = offerEntity.getOfferType()-1;
		String title = Utils.getShareTitle(offeringType);
		String titleContent = Utils.getShareContent(offeringType);
		String imageUrl = offerEntity.getOfferBigUrl();
		ShareParam sp = new ShareParam(title,titleContent,imageUrl);
		sp.setTaskCode(offerEntity.getOfferId());
		
		ShareDialog shareDialog = new ShareDialog(context);
		shareDialog.setShareType("诚心礼佛");
		shareDialog.setShareParam(sp);
		shareDialog.setOnCallBack(new ShareDialog.OnCallBack() {
			@Override
			public void onSure() {
				if(offerEntity!=null){
					//删除
					boolean deleteOffer = dbHelper.deleteOffer(offerEntity);
					if(deleteOffer){
						fl_share_worship.post(new Runnable() {
							@Override
							public void run() {
								fl_share_worship.setVisibility(View.GONE);
							}
						});
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Clears the lists and removes every pending post, including the delayed animation end, so
		// no queued UI work runs after destruction. The handler is then set to null.
		super.onDestroy();
		LogCat.print("内存："+MemoryUtils.getTotalMemory());
		if(buddhaAll!=null){
			buddhaAll.clear();
			buddhaAll = null;
		}
		
		if(offeringsAll!=null){
			offeringsAll.clear();
			offeringsAll = null;
		}
		
		if(views!=null){
			views.clear();
			views = null;
		}
		
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(offer_anim!=null){
			offer_anim = null;
		}
		System.gc();
	}
}
