/*
 * Shows recommended apps grouped into categories. onCreate adds spacer header and footer views,
 * attaches a RecomAppCategoryAdapter and requests the list once from the app-center service. The
 * response callback sorts entries by appType into two lists, wraps each non-empty list in a
 * RecomAppCategory and passes the category list to the adapter.
 */
package com.norribex.buddhaheart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.norribex.buddhaheart.adapter.RecomAppCategoryAdapter;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.entiy.RecomApp;
import com.norribex.buddhaheart.entiy.RecomAppCategory;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecomAppActivity extends BaseActivity {

	/**
	 * Holds only non-empty categories, in display order: type 1 apps first, then type 2.
	 */
	private ArrayList<RecomAppCategory> categoryAl = new ArrayList<RecomAppCategory>();
	/**
	 * Filled with entries whose appType is 2.
	 */
	private ArrayList<RecomApp> thirdAppAl;
	/**
	 * Filled with entries whose appType is 1.
	 */
	private ArrayList<RecomApp> goodAppAl;
	private RecomAppCategoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_app);
		goodAppAl = new ArrayList<RecomApp>();
		thirdAppAl = new ArrayList<RecomApp>();
		ListView lv = (ListView) findViewById(R.id.lv_app_recommend);

		// The header is 7 raw pixels tall and the footer is 3 × dip2px(5); if dip2px turns 5 dp
		// into 10 px on a density-2 screen, the footer is 30 px.
		View headView = new View(this);
		View bottomView = new View(this);
		int screenWidth = ScreenUtil.getScreenWidthPix(this);
		int dip5 = ScreenUtil.dip2px(this, 5);
		AbsListView.LayoutParams headViewLp = new AbsListView.LayoutParams(
				screenWidth, 7);
		headView.setLayoutParams(headViewLp);
		AbsListView.LayoutParams bottomViewLp = new AbsListView.LayoutParams(
				screenWidth, 3 * dip5);
		bottomView.setLayoutParams(bottomViewLp);
		// Added before setAdapter, which older Android versions require for header and footer
		// views.
		lv.addHeaderView(headView);
		lv.addFooterView(bottomView);

		adapter = new RecomAppCategoryAdapter(this);
		lv.setAdapter(adapter);
		getAppRecommendList();

	}

	private void getAppRecommendList() {
		// Without a network connection it shows a toast and sends no request, so the list stays
		// empty.
		if (!ConnUtils.isHasNet(this)) {
			ToastUtils.showShotNoInet(this);
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("projectID", "15");
		map.put("OSType", "1");
		String json = JsonUtils.getJson(map);
		String methodName = "appRecommendList.do";
		String targetUrl = JsonUtils.getAppCenterURL(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result = response.getInt("result");
					// Any other result leaves the adapter untouched.
					if (result == 0) {
						JSONArray data = response.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject jsonObject = data.getJSONObject(i);
							String appLogo = jsonObject.getString("appLogo");
							String appName = jsonObject.getString("appName");
							String appDesc = jsonObject.getString("appDesc");
							String downloadUrl = jsonObject
									.getString("downloadUrl");
							// Types other than 1 and 2 are dropped. A missing field throws
							// JSONException, which skips the adapter update even for entries
							// already added.
							int appType = jsonObject.getInt("appType");
							RecomApp app = new RecomApp(appType, appLogo,
									appName, appDesc, downloadUrl);
							if (appType == 1) {
								goodAppAl.add(app);
							} else if (appType == 2) {
								thirdAppAl.add(app);
							}
						}
						if (goodAppAl != null && goodAppAl.size() > 0) {
							RecomAppCategory recomAppCategory = new RecomAppCategory(
									RecomAppCategory.TYPE_GOOD_APP);
							recomAppCategory.setAl(goodAppAl);
							categoryAl.add(recomAppCategory);
						}
						if (thirdAppAl != null && thirdAppAl.size() > 0) {
							RecomAppCategory thirdAppCategory = new RecomAppCategory(
									RecomAppCategory.TYPE_THIRD_APP);
							thirdAppCategory.setAl(thirdAppAl);
							categoryAl.add(thirdAppCategory);
						}
						// Called once after all entries are sorted, so the adapter gets both
						// categories together.
						adapter.setData(categoryAl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Called after the response is handled.
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	public void onBack(View v) {
		finish();
	}

}
