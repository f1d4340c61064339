/*
 * Shows the signed-in user's practice statistics for the day: their points, the users ranked just
 * above and below them, and a per-category breakdown, with an option to share a snapshot as an
 * image. onCreate binds the views, then inti reads the points and rank from the launching Intent,
 * fills in the user's header and starts up to two async GET requests. The neighbour request runs
 * only when a rank is present and fills hInfo and qInfo, which set turns into the upper and lower
 * rows. The category request appends to list, and setData filters and orders that into the
 * adapter, then stretches the non-scrolling ListView to its full content height. The share button
 * renders ll_share_body into a framed JPEG once and reuses the saved path on later taps.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.PersonalDetailsAdapter;
import com.norribex.buddhaheart.entiy.PersonalDetailsInfo;
import com.norribex.buddhaheart.entiy.ShareParam;
import com.norribex.buddhaheart.utils.BitmapUtils;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.ShareUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.foyue.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDetailsActivity extends BaseActivity {
	private CircleImageView personal_iv, personal_lower_iv, personal_upper_iv;
	private TextView personal_value, personal_lower_value,personal_upper_value, personal_zhi, personal_name,
			personal_level_name, personal_lower_ranking, personal_upper_ranking, personal_details_value;
	private LevelTextAndImageView personal_level;
	private RelativeLayout personal_lower_relative, personal_upper_relative;
	private ListView listview;
	/**
	 * Category entries collected from the server response in response order; setData picks and
	 * orders them for display.
	 */
	private ArrayList<PersonalDetailsInfo> list;
	private PersonalDetailsAdapter adapter;
	private DisplayImageOptions options;
	/**
	 * Today's points passed in by the caller through the "myIntegral" extra; defaults to 0 when
	 * absent.
	 */
	private int myIntegral;
	/**
	 * The user's position in the daily ranking from the "userOrder" extra; 0 means the user has no
	 * rank, and the neighbour rows are then hidden.
	 */
	private long userOrder;
	/**
	 * hInfo holds the neighbour whose order number is greater than the user's and is shown in the
	 * upper row; qInfo holds the one with a smaller order number and is shown in the lower row.
	 */
	private PersonalDetailsInfo hInfo, qInfo;
	private Context context;
	private LinearLayout ll_share_body;
	/**
	 * Absolute path of the saved share image; null until the first successful save, after which
	 * every tap shares this file without rendering again.
	 */
	private String path;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_details);
		list = new ArrayList<PersonalDetailsInfo>();
		context = this;
		initView();
		inti();
	}

	private void initView() {
		ll_share_body = (LinearLayout) findViewById(R.id.ll_share_body);
		FrameLayout fl_share = (FrameLayout) findViewById(R.id.fl_share_pratice_details);
		personal_iv = (CircleImageView) findViewById(R.id.personal_iv);
		personal_lower_iv = (CircleImageView) findViewById(R.id.personal_lower_iv);
		personal_upper_iv = (CircleImageView) findViewById(R.id.personal_upper_iv);
		personal_value = (TextView) findViewById(R.id.personal_value);
		personal_lower_value = (TextView) findViewById(R.id.personal_lower_value);
		personal_upper_value = (TextView) findViewById(R.id.personal_upper_value);
		personal_zhi = (TextView) findViewById(R.id.personal_zhi);
		personal_name = (TextView) findViewById(R.id.personal_name);
		personal_level_name = (TextView) findViewById(R.id.personal_level_name);
		personal_level = (LevelTextAndImageView) findViewById(R.id.personal_level);
		personal_lower_ranking = (TextView) findViewById(R.id.personal_lower_ranking);
		personal_upper_ranking = (TextView) findViewById(R.id.personal_upper_ranking);
		personal_details_value = (TextView) findViewById(R.id.personal_details_value);
		personal_lower_relative = (RelativeLayout) findViewById(R.id.personal_lower_relative);
		personal_upper_relative = (RelativeLayout) findViewById(R.id.personal_upper_relative);
		// The list is later resized to the full height of all its rows, so together with the touch
		// listener below it behaves as a static block inside the page.
		listview = (ListView) findViewById(R.id.personal_list);
		listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 消费所有触摸事件，列表本身不滚动
				return true;
			}
		});
		fl_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createShareImage(ll_share_body);
			}
		});
	}

	private void inti() {
		options = Constans.HEAD_IMAGE_OPTION;
		Intent intent = getIntent();
		myIntegral = intent.getIntExtra("myIntegral", 0);
		userOrder = intent.getLongExtra("userOrder", 0);
		// Both personal_details_value here and personal_value below show the same myIntegral
		// number.
		personal_details_value.setText(myIntegral + "");
		// With no rank there is nobody to compare against, so the neighbour rows are hidden
		// without a request; otherwise the server response decides which rows appear.
		if (userOrder == 0) {
			setGone();
		} else {
			ptxGetOrderCloseSelf();
		}
		if (user != null) {
			ImageLoader.getInstance().displayImage(user.getHeadImg(), personal_iv,
					options);
			personal_iv.setLevel(user.getGrade());
			String nickName = user.getNickName();
			String norribexID = user.getNorribexID();
			// An empty nickname falls back to the norribexID.
			if ("".equals(nickName)) {
				personal_name.setText(norribexID);
			} else {
				personal_name.setText(nickName);
			}
			personal_level_name.setText(user.getDesignation());
			personal_level.setGradeText(user.getGrade(),
					user.getTotalIntegral());
			personal_value.setText(myIntegral + "");
		}
		adapter = new PersonalDetailsAdapter(this);
		listview.setAdapter(adapter);
		// The category breakdown is requested whether or not the user has a rank.
		ptxGetUserTodayIntegral();
	}

	private void setGone() {
		personal_lower_relative.setVisibility(View.GONE);
		personal_upper_relative.setVisibility(View.GONE);
		// This branch is reached only from the neighbour response (empty data or result -99) while
		// a rank exists, so the user's own value stays visible; with no rank, the heading text is
		// replaced instead.
		if (userOrder != 0) {
			personal_value.setVisibility(View.VISIBLE);
			personal_details_value.setText(myIntegral + "");
		} else {
			personal_value.setVisibility(View.GONE);
			personal_zhi.setText("您暂时还未进入排行");
		}
	}

	/**
	 * 修行统计 获取用户今天（分类）积分情况
	 */
	private void ptxGetUserTodayIntegral() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetUserTodayIntegral.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result = response.getInt("result");
					// "data" is read before result is checked, so a response without it throws
					// JSONException and is only logged, whatever the result code.
					JSONArray data = response.getJSONArray("data");
					// Result 0 is success and -1 shows a failure toast; any other code is ignored,
					// leaving the list empty.
					if (result == 0) {
						for (int i = 0; i < data.length(); i++) {
							JSONObject json = data.getJSONObject(i);
							String dataType = json.getString("dataType");
							int qty = json.getInt("qty");
							int integral = json.getInt("integral");
							int adwardIntegral = json.getInt("adwardIntegral");
							// Categories that earned zero points are skipped even if their
							// quantity is nonzero, so they never reach the list.
							if (integral != 0) {
								PersonalDetailsInfo info = new PersonalDetailsInfo(
										dataType, qty, integral + "",
										adwardIntegral);
								list.add(info);
							}
						}
						setData();
					} else if (result == -1) {
						ToastUtils.showShot(context, "操作失败");
					}
				} catch (JSONException e) {
					System.out.println("获取用户今天（分类）积分情况出错:"+e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	private void setData() {
		ArrayList<PersonalDetailsInfo> listInfo =  new ArrayList<PersonalDetailsInfo>();
		// Fixed display order. Entries whose dataType is not one of these eight are dropped, and
		// several entries of the same type keep their response order. For example, types "600",
		// "100", "x" give a display list of "100" then "600".
		String[] dataTypes = {"100","501","800","700","600","500","d00","z00"};
		for(int i=0;i<dataTypes.length;i++){
			for(PersonalDetailsInfo info:list){
				if(dataTypes[i].equals(info.getDataType())){
					listInfo.add(info);
				}
				
			}
			
		}
		adapter.setData(listInfo);
		// Must run after the adapter has its data, because the height is measured from the
		// adapter's current rows.
		setListViewHeightBasedOnChildren(listview);
	}

	/**
	 * 修行统计 查看日排行榜中（前一名、本人、后一名）的信息
	 */
	private void ptxGetOrderCloseSelf() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userOrder", userOrder + "");
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetOrderCloseSelf.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result = response.getInt("result");
					JSONArray data = response.getJSONArray("data");// 用户信息
					if (result == 0) {
						// A successful response with no neighbours is treated like having no rank:
						// both rows are hidden.
						if (data == null || data.length() == 0) {
							setGone();
						} else {
							for (int i = 0; i < data.length(); i++) {
								JSONObject json = data.getJSONObject(i);
								String norribexID = json.getString("norribexID");
								String userLevel = json.getString("userLevel");
								String headImg = json.getString("headImg");
								int Order = json.getInt("userOrder");
								int integral = json.getInt("integral");
								// For example, with userOrder 5 and entries of order 4 and 6,
								// order 6 becomes hInfo (upper row) and order 4 becomes qInfo
								// (lower row); an entry with order 5 matches neither branch and is
								// skipped. If several entries fall on one side, the last one wins.
								if (userOrder < Order) {
									hInfo = new PersonalDetailsInfo(norribexID,
											integral + "", Order, headImg,
											userLevel);
								} else if (userOrder > Order) {
									qInfo = new PersonalDetailsInfo(norribexID,
											integral + "", Order, headImg,
											userLevel);
								}
							}
							set();
						}
					} else if (result == -1) {
						ToastUtils.showShot(context, "操作失败");
					}else if (result == -99){
						setGone();
					}
				} catch (JSONException e) {
					System.out.println("获取日排行榜中（前一名、本人、后一名）的信息出错:"+e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}

		});
	}

	private void set() {
		// Both rows start hidden, so only a neighbour that is present and has a non-empty
		// norribexID is shown.
		personal_lower_relative.setVisibility(View.GONE);
		personal_upper_relative.setVisibility(View.GONE);
		if (hInfo != null && !"".equals(hInfo.getNorribexID())) {
			personal_upper_relative.setVisibility(View.VISIBLE);
			// userLevel is pipe-separated with the numeric grade first, so "3|…" gives level 3; a
			// non-numeric first part throws NumberFormatException, which is not caught in this
			// method.
			String[] mLevel = hInfo.getUserLevel().split("\\|");
			int level = Integer.parseInt(mLevel[0]);
			ImageLoader.getInstance().displayImage(hInfo.getHeadImg(),
					personal_upper_iv, options);
			personal_upper_iv.setLevel(level);
			personal_upper_value.setText(hInfo.getIntegral() + "");
			personal_upper_ranking.setText(hInfo.getUserOrder() + "");
		}
		if (qInfo != null && !"".equals(qInfo.getNorribexID())) {
			personal_lower_relative.setVisibility(View.VISIBLE);
			String[] mLevel = qInfo.getUserLevel().split("\\|");
			int level = Integer.parseInt(mLevel[0]);
			ImageLoader.getInstance().displayImage(qInfo.getHeadImg(),
					personal_lower_iv, options);
			personal_lower_iv.setLevel(level);
			personal_lower_value.setText(qInfo.getIntegral() + "");
			personal_lower_ranking.setText(qInfo.getUserOrder() + "");
		}
	}

	/**
	 * Each row is measured with spec 0, which is MeasureSpec.UNSPECIFIED, so rows report their
	 * natural height. For example, three 60px rows with a 2px divider give 180 + 2×2 = 184. An
	 * empty adapter gives a negative divider term, which Math.max clamps to 0.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = Math.max(0, totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1)));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * 点击返回按钮
	 * 
	 * @param v
	 */
	public void onBack(View v) {
		finish();
	}

	/**
	 * 生成分享图片
	 * 
	 * @param v
	 */
	private void createShareImage(View v) {
		// Once a file has been saved it is shared as-is, so later changes on screen are not
		// reflected in the image.
		if(path != null){
			ShareUtils shareUtils = new ShareUtils(PersonalDetailsActivity.this);
			ShareParam sp = new ShareParam("", "", "", path);
			sp.setTaskCode("z06");
			shareUtils.shareImage(sp);
		}else{
			Bitmap mainBitmap = null;
			Bitmap topBitmap = null;
			Bitmap mergeBitmap1 = null;
			Bitmap bottomBitmap = null;
			Bitmap mergeBitmap2 = null;
			try {
				// Uses the view's measured size, so it relies on layout having already run for
				// ll_share_body.
				int width = v.getMeasuredWidth();
				int height = v.getMeasuredHeight();
				// ARGB_4444 uses half the memory per pixel of ARGB_8888, at the cost of colour
				// depth.
				mainBitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(mainBitmap);
				v.draw(canvas);//绘制界面内容
				int screenWidth = ScreenUtil.getScreenWidthPix(PersonalDetailsActivity.this);
				topBitmap = BitmapUtils.decodeBitmap(context, R.drawable.share_icon_top);
				topBitmap = BitmapUtils.resizeImage(topBitmap, screenWidth);//调整图片的宽度
				bottomBitmap = BitmapUtils.decodeBitmap(context, R.drawable.share_icon_bottom);
				bottomBitmap = BitmapUtils.resizeImage(bottomBitmap, screenWidth);//调整图片的宽度
				// The merge order sets the final layout: the top image is joined with the captured
				// view first, then that result is joined with the bottom image.
				mergeBitmap1 = BitmapUtils.mergeBitmap(topBitmap, mainBitmap);//合并所有图片
				mergeBitmap2 = BitmapUtils.mergeBitmap(mergeBitmap1, bottomBitmap);//合并所有图片
				
				// The file name is fixed, so each save overwrites the same file in this folder.
				String mainPath = Environment.getExternalStorageDirectory()+File.separator+"Putiheart"+File.separator+"imageCache"+File.separator;
				File file = MyFileUtils.createFile(mainPath, "share_today_pratice.jpg");
				FileOutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(file);
					if(mergeBitmap2 != null){
						// JPEG quality 90. path is set only when compress reports success, so a
						// failed write leaves path null and nothing is shared.
						if(mergeBitmap2.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)){
							fileOutputStream.flush();
							path = file.getAbsolutePath();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						// If opening the stream failed, fileOutputStream is null here; the
						// resulting exception is caught and printed just below.
						fileOutputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ShareUtils shareUtils = new ShareUtils(PersonalDetailsActivity.this);
				if(path != null){
					ShareParam sp = new ShareParam("", "", "", path);
					sp.setTaskCode("z06");
					shareUtils.shareImage(sp);
				}
				/**
				 * 释放资源
				 */
				if (mainBitmap != null && mainBitmap.isRecycled() == false) {
					mainBitmap.recycle();
				}
				if (topBitmap != null && topBitmap.isRecycled() == false) {
					topBitmap.recycle();
				}
				if (bottomBitmap != null && bottomBitmap.isRecycled() == false) {
					bottomBitmap.recycle();
				}
				if (mergeBitmap1 != null && mergeBitmap1.isRecycled() == false) {
					mergeBitmap1.recycle();
				}
				if (mergeBitmap2 != null && mergeBitmap2.isRecycled() == false) {
					mergeBitmap2.recycle();
				}
				
			} catch (OutOfMemoryError e) {
			}
		}
	}

}
