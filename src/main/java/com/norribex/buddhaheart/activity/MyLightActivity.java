/*
 * A screen that pages sideways through the user's lamps, one LightFragment per lamp, and can share
 * the lamp on the visible page. The lamp list comes from the "lightAll" intent extra when present.
 * Otherwise it is fetched through LightConn, and the "light_lampCode" extra picks the starting
 * page. initLightFragment builds the fragments off the main thread, then posts the adapter update
 * back to the main handler. onPageSelected keeps currentPage current, and onShare and
 * onActivityResult use it to reach the visible lamp or fragment.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norribex.buddhaheart.adapter.MyFragmentViewPagerAdapter;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.LightConn;
import com.norribex.buddhaheart.entiy.Light;
import com.norribex.buddhaheart.interfaces.GetLampListListener;
import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;
import com.norribex.buddhaheart.utils.LogCat;
import com.norribex.buddhaheart.utils.MemoryUtils;
import com.norribex.buddhaheart.utils.ShareUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.IndexViewPager;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.ContinueLightDialog;
import com.norribex.ptx.fragment.LightFragment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的灯 灯的查看界面 1.左右滑动
 * 
 */
public class MyLightActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
	private IndexViewPager vp;
	/**
	 * Index of the page to open after the fragments are built. It is reset to 0 and set from
	 * current_lampCode.
	 */
	private int currentPosition;
	private MyFragmentViewPagerAdapter myAdapter;
	private ArrayList<Fragment> framentAll;
	/**
	 * Updated only by onPageSelected. Share and result forwarding check it against list bounds
	 * before use.
	 */
	private int currentPage = 0;// 当前用户所看的页码--主要用于分享
	private Context context;
	private Handler handler=new Handler();
	/**
	 * Target lamp for the next rebuild. It stays null when the list came from the intent, so that
	 * case opens page 0.
	 */
	private String current_lampCode;//当前灯的编码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_light);

		initBaseData();
		initView();
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void onBack(View view) {
		finish();
	}

	/**
	 * 分享灯
	 * 
	 * @param view
	 */
	public void onShare(View view) {
		// Both the null list and the index check cover the fetch-path case, where lightAl is still
		// null until the fetch succeeds.
		if (lightAl != null) {
			if (currentPage < lightAl.size() && currentPage >= 0) {
				Light light = lightAl.get(currentPage);
				ShareUtils su = new ShareUtils(context);
				su.shareLight(light);
			}
		}
	}

	private Intent intent;
	private ArrayList<Light> lightAl;

	private void initBaseData() {
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		framentAll=new ArrayList<Fragment>();
		// Kept so initView can read "light_lampCode" when no list was passed.
		intent = getIntent();
		//不走网络的方式
		lightAl = (ArrayList<Light>) intent.getSerializableExtra("lightAll");
		// Logs memory use, then asks for a collection and finalization; the VM treats both only as
		// hints.
		LogCat.print("onCreate-->程序占用的内存:"+MemoryUtils.getTotalMemory());
		System.gc();
		System.runFinalization();
	}

	/**
	 * 初始化view更显分享状态显示
	 */
	private void initView() {
		FrameLayout share = (FrameLayout) findViewById(R.id.fl_share_my_light);
		share.setVisibility(View.VISIBLE);
		vp = (IndexViewPager) findViewById(R.id.vp_my_light);
		vp.setOnPageChangeListener(this);
		myAdapter = new MyFragmentViewPagerAdapter(getSupportFragmentManager());
		vp.setAdapter(myAdapter);
		vp.setCanScroll(true);
		// With no passed list, the pager stays empty until the network list arrives.
		if (lightAl == null) {//如果为空，从网络获取灯列表
			current_lampCode= intent.getStringExtra("light_lampCode");
			getLightList();
		} else {//否则直接创建fragment
			initLightFragment();
		}
	}

	/**
	 * 获取当前用户的灯列表
	 */
	private void getLightList() {

		// Without a network only a toast appears and the pager stays empty.
		if (ConnUtils.isHasNet(context)) {
			if (!isFinishing()) {
				final CustomProgressDialog progressDialog =new CustomProgressDialog(context);
				progressDialog.show();
				
				// The dialog is dismissed in onGetResult, not in onSuccess or onFails.
				LightConn.ptxGetLampListByUserID(this, new GetLampListListener() {
					@Override
					public void onSuccess(ArrayList<Light> al) {
						// A null list keeps the previous lamps and fragments.
						if (al != null) {
							lightAl = al;
							initLightFragment();
						}
					}

					@Override
					public void onFails(int result) {
					}

					@Override
					public void onGetResult(JSONObject response) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
			}
		} else {
			ToastUtils.showShotNoInet(context);// 本地网络未连接提示语
		}
	}

	// 初始化灯列表
	private void initLightFragment() {
		// Clearing first means a refetch replaces the old pages rather than appending to them.
		framentAll.clear();
		currentPosition = 0;
		
		// Fragments are created on a worker thread and added to framentAll there. The pager is
		// touched only in the runnable posted to the main handler below.
		Thread thread=new Thread(new Runnable(){

			@Override
			public void run() {
				
				if (lightAl != null) {
					for (int i = 0; i < lightAl.size(); i++) {
						Light light = lightAl.get(i);
						
						String lampCode = light.getLampCode();
						// Example: lamps A, B, C with current_lampCode "B" give currentPosition 1,
						// so B opens first. If there is no match, currentPosition stays 0.
						if(lampCode.equals(current_lampCode)){
							currentPosition=i;
						}
						
						LightFragment lightFragment = new LightFragment();
						lightFragment.initLight(light);
						/** 添加到ViewPager切换fragment数据集合中 **/
						framentAll.add(lightFragment);
					}
					
					// The adapter and ViewPager must be updated on the main thread, hence the
					// post.
					handler.post(new Runnable(){

						@Override
						public void run() {
							myAdapter.setViews(framentAll);
							vp.setCurrentItem(currentPosition, false);
						}
						
					});
					
				}
			}});
		thread.start();
	}

	/**
	 * 重新刷新fragment数据显示
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			// CHOOSE_MORE_LIGHT is forwarded to the fragment on the visible page. Code 2 refetches the
			// list to open the lamp code returned, and also forwards the result.
			case ContinueLightDialog.CHOOSE_MORE_LIGHT:
				// 结束从属灯
				if(framentAll!=null){
					// Guards against currentPage pointing past a rebuilt, shorter fragment list.
					if(currentPage<framentAll.size()){
						LightFragment fragment = (LightFragment) framentAll.get(currentPage);
						fragment.onActivityResult(requestCode, resultCode, data);
					}
					
				}
				break;
				
			case 2://切换灯
				// Without data, nothing is refetched, but the result is still forwarded below.
				if(data!=null){
					current_lampCode = data.getStringExtra("light_lampCode");
					getLightList();
				}
				
				// 如果创建了新的灯，需补充
				if(framentAll!=null){
					if(currentPage<framentAll.size()){
						LightFragment fragment = (LightFragment) framentAll.get(currentPage);
						fragment.onActivityResult(requestCode, resultCode, data);
					}
				}
				
				
				break;

			default:
				break;
			}
		}
		
		// Called for every result, including ones that are not RESULT_OK.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int page) {
		// The only place currentPage changes.
		currentPage = page;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogCat.print("onCreate-->程序占用的内存:"+MemoryUtils.getTotalMemory());
		System.gc();
		System.runFinalization();
	}

	/**
	 * Returns the current list, which a successful refetch replaces; it is null until a list is
	 * passed or fetched.
	 */
	public ArrayList<Light> getLightAl() {
		return lightAl;
	}
}
