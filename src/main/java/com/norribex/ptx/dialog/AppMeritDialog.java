/*
 * Shows the platform's practice figures (beads, written characters, reading time and meditation
 * time) in a dialog that switches between today's values and cumulative ones.
 * setChangeTodayOrTotal sets the labels and units for the current mode, then either shows the
 * cached MeritValue or fetches it through getPlatMonastic with dataType 1 or 2. Each reply is
 * scaled and grouped by formatData, cached in the slot of the mode that was requested, and drawn
 * only if that mode is still selected. The dialog opens in cumulative mode, and its share button
 * runs the callback from setOnCallBack before dismissing.
 */
package com.norribex.ptx.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.MeritValue;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class AppMeritDialog {

	private Dialog dialog;
	private Button bt_cancel;
	private TextView tv_bozhu,tv_bozhu_unit,tv_write_num,tv_write_unit,tv_read_book,
			tv_read_book_unit,tv_meditation_time,tv_meditation_unit,tv_complete_type;
	private ImageView iv_merit_list_type;
	/**
	 * False selects cumulative figures, which is the mode the dialog opens in.
	 */
	private boolean isToday = false;
	private OnNormalCallBack onCallBack;
	/**
	 * Per-mode caches of formatted strings, null until their first successful reply and reused on
	 * every later toggle.
	 */
	private MeritValue todayMeritValue,totalMeritValue;
	/**
	 * 1 asks for today's figures, 2 for cumulative; it is set just before each request and read
	 * when building it.
	 */
	private int dataType = 1;
	private Context context;

	@SuppressLint("InflateParams")
	public AppMeritDialog(Context context) {
		this.context = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();

		View v = LayoutInflater.from(context).inflate(R.layout.app_merit_dialog, null);
		iv_merit_list_type = (ImageView) v.findViewById(R.id.iv_app_merit_type);
		tv_complete_type = (TextView) v.findViewById(R.id.tv_complete_type);
		tv_bozhu = (TextView) v.findViewById(R.id.tv_bozhu_app_merit_dialog);
		tv_bozhu_unit = (TextView) v.findViewById(R.id.tv_bozhu_unit_app_merit_dialog);
		tv_write_num = (TextView) v.findViewById(R.id.tv_write_num_app_merit_dialog);
		tv_write_unit = (TextView) v.findViewById(R.id.tv_write_unit_app_merit_dialog);
		tv_read_book = (TextView) v.findViewById(R.id.tv_read_book_app_merit_dialog);
		tv_read_book_unit = (TextView) v.findViewById(R.id.tv_read_book_unit_app_merit_dialog);
		tv_meditation_time = (TextView) v.findViewById(R.id.tv_meditation_app_merit_dialog);
		tv_meditation_unit = (TextView) v.findViewById(R.id.tv_meditation_unit_app_merit_dialog);
		ImageView iv_share = (ImageView) v.findViewById(R.id.iv_share_app_merit_dialog);
		bt_cancel = (Button) v.findViewById(R.id.bt_cancel_app_merit_dialog);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(v);
		// The dialog takes 85% of the screen width and 83% of its height.
		v.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (d.getWidth() * 0.85), (int) (d.getHeight() * 0.83)));
		
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		iv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCallBack != null) {
					onCallBack.onSure();
				}
				dialog.dismiss();
			}
		});
		
		//切换今日或者累计
		iv_merit_list_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isToday = ! isToday;
				setChangeTodayOrTotal();
			}
		});
		// With isToday still false, this first call shows cumulative units and starts the
		// cumulative request.
		setChangeTodayOrTotal();
		dialog.show();
	}
	
	private void setChangeTodayOrTotal(){
		if (isToday) {
			iv_merit_list_type.setImageResource(R.drawable.today_merit_value);
			tv_complete_type.setText("今日已完成：");
			tv_bozhu_unit.setText("次");
			tv_write_unit.setText("字");
			tv_read_book_unit.setText("分钟");
			tv_meditation_unit.setText("分钟");
			if (todayMeritValue != null) {
				initData(todayMeritValue);
			}else{
				dataType = 1;
				getPlatMonastic();
			}
		}else{
			iv_merit_list_type.setImageResource(R.drawable.total_merit_value);
			tv_complete_type.setText("目前已完成：");
			tv_bozhu_unit.setText("万次");
			tv_write_unit.setText("万字");
			tv_read_book_unit.setText("小时");
			tv_meditation_unit.setText("小时");
			if (totalMeritValue != null) {
				initData(totalMeritValue);
			}else{
				dataType = 2;
				getPlatMonastic();
			}
		}
	}
	/**
	 * Takes strings already formatted by getPlatMonastic; a null argument leaves the views
	 * unchanged.
	 */
	private void initData(MeritValue meritValue) {
		if (meritValue != null) {
			tv_bozhu.setText(meritValue.beadsBookQty);
			tv_write_num.setText(meritValue.writeBookQty);
			tv_read_book.setText(meritValue.readBookQty);
			tv_meditation_time.setText(meritValue.meditationQty);
		}
	}
	
	/**
	 * 除数大于0时先相除，再按千分位格式化数据
	 * @param num 需要格式化的数据
	 * @param divisor 除数
	 * @return 格式化后的字符串
	 */
	private String formatData(long num,int divisor){
		// divisor 0 or below skips division. Division truncates, e.g. 5999 / 3600 = 1.
		long value = num;
		if (divisor > 0) {
			value = num / divisor;
		}
		DecimalFormat df = new DecimalFormat();
		df.setGroupingSize(3);//每隔3位一组,例如: 123,456,789
		df.setGroupingUsed(true);
		// Grouping uses the default locale's separator, e.g. 1234567 becomes "1,234,567" in an
		// English locale.
		return df.format(value);
	}

	/**
	 * 获取平台修行数据
	 */
	private void getPlatMonastic()  {
		// Without a network only a toast appears and the cache stays empty, so the next switch
		// into this mode tries again.
		if(!ConnUtils.isHasNet(context)){
			ToastUtils.showShotNoInet(context);
		}else{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("dataType", dataType +"");//1、今日 2、累计
			// Captured when the request is built, because another toggle can change dataType
			// before this reply arrives.
			final boolean requestToday = dataType == 1;
			String json = JsonUtils.getJson(map);
			String methodName = "ptxGetPlatMonasticRlt.do";
			String targetUrl = JsonUtils.getPtxUrl(methodName, json);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(targetUrl, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						int result = response.getInt("result");
						// Only result 0 fills a cache slot; any other result, or a missing field
						// caught below, leaves it null so the mode is requested again later.
						if (result == 0) {
							//读取数据成功
							long beadsBookQty = response.getLong("beadsBookQty");//拨珠数量
							long meditationQty = response.getLong("meditationQty");//修行数量
							long writeBookQty = response.getLong("writeBookQty");//写经数量
							long readBookQty = response.getLong("readBookQty");//念经数量
							MeritValue meritValue = new MeritValue();
							// The cache slot and divisors follow the type that was requested.
							if (requestToday) {
								todayMeritValue = meritValue;
								// Today's meditation and reading are divided by 60 to match the
								// minute labels, e.g. 125 gives "2"; writes and beads use 1, so
								// 12345 only gains grouping as "12,345".
								meritValue.meditationQty = formatData(meditationQty,60);
								meritValue.writeBookQty = formatData(writeBookQty,1);
								meritValue.readBookQty = formatData(readBookQty,60);
								meritValue.beadsBookQty = formatData(beadsBookQty,1);
							}else{
								totalMeritValue = meritValue;
								// Cumulative meditation and reading are divided by 3600 for the
								// hour labels, e.g. 7200 gives "2"; writes and beads are divided
								// by 10000 for the 万 units, e.g. 25000 gives "2".
								meritValue.meditationQty = formatData(meditationQty,3600);
								meritValue.writeBookQty = formatData(writeBookQty,10000);
								meritValue.readBookQty = formatData(readBookQty,3600);
								meritValue.beadsBookQty = formatData(beadsBookQty,10000);
							}
							// A reply for the mode no longer on screen is cached but not drawn, so
							// it cannot overwrite the figures being shown.
							if (requestToday == isToday) {
								initData(meritValue);
							}
						}
					} catch (Exception e) {}
					super.onSuccess(statusCode, headers, response);
				}
			});
		}
	}
	/**
	 * 分享回调
	 * @param onCallBack
	 */
	public void setOnCallBack(OnNormalCallBack onCallBack) {
		this.onCallBack = onCallBack;
	}
}
