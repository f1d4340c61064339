/*
 * Lets the user choose a profile background from one of two pager pages: a recommended image, or a
 * file the user picked. It then either saves the image to the user's profile on the server or
 * hands its URL back to the calling screen, depending on the "isEstablish" extra. onChange keeps
 * currentPosition, the pager page and the tab highlight in step, and onSave uses currentPosition
 * to decide which fragment to ask for the image. A picked file is first uploaded on a background
 * thread, and the returned URL is posted through the handler to the main thread before the save or
 * return step. The User is stored in the instance state and put back into UserManager when the
 * activity is recreated.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.MyFragmentViewPagerAdapter;
import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.fragment.RecommendCoverFragment;
import com.norribex.buddhaheart.fragment.SelfSetCoverFragment;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.ConnectionUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.IndexViewPager;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.StatusBarCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PersonalityCoverActivity extends BaseFragmentActivity{
	
	private IndexViewPager vp_person_cover;
	private RecommendCoverFragment recommendFragment;
	private SelfSetCoverFragment selfSetFragment;
	private Context context;
	private LoadProgressDialog loadDialog;
	private User user;
	private RelativeLayout personalit_title_bg;
	
	private ArrayList<TextView> textViewsAll;
	private ArrayList<View> viewAll;
	/**
	 * Selected tab index: 0 is the recommended page and 1 is the self-set page. onSave and
	 * onActivityResult branch on it, and only onChange assigns it.
	 */
	private int currentPosition=0; //默认当前页为0
	private Handler handler=new Handler();
	
	/**
	 * URL from the last successful upload of file. It is cleared when the fragment hands back a
	 * different File, so pressing save again with the same file skips a second upload.
	 */
	private String backgroundImageUrl;
	private File file;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personality_cover);
		// The restored user is written back into UserManager, so code that reads the manager sees
		// the same object this activity uses.
		if (savedInstanceState!=null) {
			user=(User) savedInstanceState.getSerializable("user");
			UserManager.getUserManager().setUser(user);
		}else {
			user=UserManager.getUserManager().getUser();
		}
		context=this;
		initView();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Re-reads the manager before saving, so the bundle holds its current user rather than the
		// one read in onCreate.
		user=UserManager.getUserManager().getUser();
		outState.putSerializable("user", user);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState!=null) {
			user=(User) savedInstanceState.getSerializable("user");
			UserManager.getUserManager().setUser(user);
		}
	}

	/**
	 * Defaults to true when the launching intent has no "isEstablish" extra. A false value also
	 * turns the title bar and status bar purple in initView.
	 */
	private boolean isEstablish=true; //为true时直接保存背景，否则把图片地址返回给上一个界面
	private void initView() {
		
		personalit_title_bg=(RelativeLayout) findViewById(R.id.personalit_title_bg);
		TextView tv_recommend=(TextView) findViewById(R.id.tv_recommend);
		TextView tv_self_set=(TextView) findViewById(R.id.tv_self_set);
		View view_recommend=findViewById(R.id.view_recommend);
		View view_self_set=findViewById(R.id.view_self_set);
		textViewsAll = new ArrayList<TextView>();
		textViewsAll.add(tv_recommend);
		textViewsAll.add(tv_self_set);
		viewAll = new ArrayList<View>();
		viewAll.add(view_recommend);
		viewAll.add(view_self_set);
		vp_person_cover=(IndexViewPager) findViewById(R.id.vp_person_cover);
		recommendFragment=new RecommendCoverFragment();
		selfSetFragment=new SelfSetCoverFragment();
		ArrayList<Fragment> views=new ArrayList<Fragment>();
		views.add(recommendFragment);
		views.add(selfSetFragment);
		// Page order must match the tab lists: index 0 is recommend and index 1 is self-set, the
		// same order as textViewsAll and viewAll.
		MyFragmentViewPagerAdapter myAdapter=new MyFragmentViewPagerAdapter(getSupportFragmentManager(),views);
		vp_person_cover.setAdapter(myAdapter);
		vp_person_cover.setCurrentItem(0);
		
		isEstablish=getIntent().getBooleanExtra("isEstablish", true);
		if (!isEstablish) {
			personalit_title_bg.setBackgroundColor(Color.parseColor("#c595d3"));
			StatusBarCompat.setStatusBarPurpleColor(this);
		}
	}
	
	
	
	//保存图片信息
	public void onSave(View v){
		// A visitor only sees the registration dialog, and nothing is saved or returned.
		if (MyUtils.isVisitorLogin(this)) { //判断是否是游客登录，如果是游客则弹出提示框
			new VisitorRegistorDialog(context);
		}else {
			if (currentPosition==0) {
				String imageUrl=recommendFragment.getImageUrl();
				if (imageUrl!=null) {
					if (isEstablish) {
						saveBackGroundImage(imageUrl);
					}else {
						returnIntent(imageUrl);
					}
				}else {
					ToastUtils.showShot(context, "请选择一张背景图片");
				}
				
			}else if (currentPosition==1) {
				File newFile=selfSetFragment.getFile();
				// Compares by reference, so any new File object from the fragment clears the
				// cached URL and forces a fresh upload.
				if (newFile!=file) {
					backgroundImageUrl=null;
				}
				file=newFile;
				// With no cached URL and no chosen file, the tap does nothing and shows no
				// message.
				if (backgroundImageUrl==null) {
					if (file!=null) {
						uploadImage();
					}
				}else {
					if (isEstablish) {
						saveBackGroundImage(backgroundImageUrl);
					}else {
						returnIntent(backgroundImageUrl);
					}
				}
			}
		}
	}
	/** 上传图片并返回结果 */
	class UpLoadImageConnection implements Runnable{
		@Override
		public void run() {
			//表单参数
			HashMap<String, String> otherParams=new HashMap<String, String>();
			// These fields are serialized to JSON and sent as a single "params" form field next to
			// the file part named "uploadFile".
			otherParams.put("subSystemID", "15");
			otherParams.put("imageType", "1");
			String json=JsonUtils.getJson2(otherParams);
			String methodName="pubUploadImage.do";
			String targetUrl="http://upload.example:9001/"+methodName;
			HashMap<String, String> otherParams2=new HashMap<String, String>(); //随文件一起上传的表单参数
			otherParams2.put("params", json);
			ArrayList<File> fileAll=new ArrayList<File>();
			fileAll.add(file);
			String[] fileParamsName={"uploadFile"};
			JSONObject jsonObject=ConnectionUtils.upLoadMutliImage(fileParamsName, targetUrl, otherParams2, fileAll);
			try {
				// Only result 0 counts as success and carries "url". Any other result, or any
				// exception while reading the response, shows the failure toast through the
				// handler.
				int result = jsonObject.getInt("result");
				if (result==0) {
					// Stored before posting, so a later onSave with the same file reuses this URL
					// instead of uploading again.
					backgroundImageUrl = jsonObject.getString("url");
					// The upload runs off the main thread, so the save-or-return step is posted to
					// the handler, which was created on the main thread with the activity.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (isEstablish) {
								saveBackGroundImage(backgroundImageUrl);
							}else {
								returnIntent(backgroundImageUrl);
							}
						}
					});
				}else {
					ToastUtils.handle(context,handler,"图片上传失败");
				}
			} catch (Exception e) {
				System.out.println("上传图片出错："+e.getMessage());
				ToastUtils.handle(context,handler,"图片上传失败");
			}
		}
		
	}
	private void uploadImage() {
		ToastUtils.startThread(context, new UpLoadImageConnection());
	}
	//用于直接跳转回原来的界面
	private void returnIntent(String imageUrl) {
		Intent intent=new Intent();
		intent.putExtra("backgroundImg", imageUrl);
		setResult(RESULT_OK, intent);
		finish();
	}
	private void saveBackGroundImage(String imageUrl) {
		// Skips the request when the activity is already closing.
		if (!isFinishing()) {
			loadDialog=new LoadProgressDialog(context);
			final String backgroundImg=imageUrl;
			String userLoginID=MyUtils.getUserLoginID(context);
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("secretKey", user.getSecretKey());
			map.put("userLoginID", userLoginID);
			map.put("norribexID", user.getNorribexID());
			map.put("backgroundImg", backgroundImg);
			String json=JsonUtils.getJson(map);
			String methodName="ptxUptUser.do";
			String targetUrl=JsonUtils.getPtxUrl(methodName, json);
			ConnectionSend conn=new ConnectionSend(targetUrl);
			ToastUtils.startThread(context, conn, loadDialog);
			conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
				@Override
				public void onReturnJson(JSONObject jsonObject) {
					if (loadDialog!=null) {
						loadDialog.dismiss();
					}
					try {
						int result=jsonObject.getInt("result");
						// On result 0, the caller gets the URL, the in-memory User is updated and
						// the screen closes. Result -9 sends the user to log in again.
						if (result==0) {
							ToastUtils.handle(context, handler, "修改背景图片成功");
							Intent intent=new Intent();
							intent.putExtra("backgroundImg", backgroundImg);
							setResult(RESULT_OK, intent);
							// Updates the shared User object, so other screens holding it see the
							// new background without reloading.
							user.setBackgroundImageUrl(backgroundImg);
							finish();
						}else if (result==-1) {
						}else if (result==-9){
							GotoUtils.popReLogin(context, handler);
						}
					} catch (Exception e) {
						System.out.println("修改背景出错："+e.getMessage());
						ToastUtils.handle(context, handler, "修改背景图片失败");
					}
				}
			});
				
		}
	}
	
	
	//点击切换改变风格
	public void onChange(View v){
		
		// A click from any other view keeps the previous position but still re-syncs the pager and
		// the tabs.
		switch (v.getId()) {
		case R.id.rl_recommend:
			currentPosition=0;
			break;
		case R.id.rl_self_set:
			currentPosition=1;
			break;
		default:
			break;
		}
		vp_person_cover.setCurrentItem(currentPosition);
		
		setChangeBg(currentPosition);
	}
	
	//返回事件
	public void onBack(View v){
		finish();
	}
	
	//高亮当前选中的标签，其余恢复默认颜色
	private void setChangeBg(int currentPosition){
		
		// Relies on textViewsAll and viewAll having the same length and order. The matching index
		// is highlighted with its underline visible, and every other index is greyed out with its
		// underline gone.
		for (int i = 0; i < textViewsAll.size(); i++) {
			TextView textView=textViewsAll.get(i);
			View view=viewAll.get(i);
			if (currentPosition==i) {
				textView.setTextColor(Color.parseColor("#daa324"));
				view.setVisibility(View.VISIBLE);
			}else {
				textView.setTextColor(Color.parseColor("#666666"));
				view.setVisibility(View.GONE);
			}
		}

	}
	
	//销毁事件
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any open progress dialog and drops pending handler posts when the screen is
		// torn down.
		if (loadDialog!=null) {
			loadDialog.dismiss();
			loadDialog=null;
		}
		if (handler!=null) {
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}
	};
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the self-set fragment receives activity results, and only while its tab is
		// selected. On tab 0 the result is ignored.
		if (currentPosition==1) {
			selfSetFragment.onActivityResult(requestCode, resultCode, data);
		}
	
	};
}
