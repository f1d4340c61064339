/*
 * Shows centered custom toasts for reward and level events. Some inflate layouts from resources
 * and fill in the value; others use NormalToast to report gains in practice value. showLesson and
 * showLevel request a long toast, but cancelAfter closes it after 3 seconds. The Handler overloads
 * post their work to that Handler's thread, so callers on other threads can use them.
 */
package com.norribex.buddhaheart.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.foyue.R;

public class ToastTools {
	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one, usually the main thread.
	 */
	private static void cancelAfter(final Toast toast, long delayMillis) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, delayMillis);
	}

	/**
	 * 新用户的Toast
	 * 
	 * @param context
	 * @param addValue
	 */
	public static void showNewUser(Context context, String addValue) {
		View view = LayoutInflater.from(context).inflate(R.layout.new_user_toast, null);
		TextView tv_add_value = (TextView) view.findViewById(R.id.tv_add_new_user_add_toast);
		// The value is shown with a plus sign, so "20" becomes "+20".
		tv_add_value.setText("+" + addValue);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	/**
	 * 课的Toast
	 * 
	 * @param context
	 * @param addValue
	 */
	public static void showLesson(Context context, String addValue) {
		View view = LayoutInflater.from(context).inflate(R.layout.every_lesson_toast, null);
		TextView tv_add_value = (TextView) view.findViewById(R.id.tv_add_practice_value_toast);
		tv_add_value.setText("+" + addValue);
		final Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
		// 3000 ms is shorter than LENGTH_LONG, so this toast closes early.
		cancelAfter(toast, 3000);
	}

	/**
	 * 称号单独Toast
	 * 
	 * @param context
	 * @param level
	 */
	public static void showDesignation(Context context, int level) {
		try {
			View view = LayoutInflater.from(context).inflate(R.layout.designation_toast, null);
			ImageView iv_designation = (ImageView) view.findViewById(R.id.iv_designation_update_toast);
			// Each block of ten levels picks one of eleven images, so level 57 gives index 5. The
			// level must be between 0 and 109 to stay inside the array.
			int index = level / 10;
			int[] res = { R.drawable.designation_0, R.drawable.designation_1, R.drawable.designation_2, R.drawable.designation_3, 
					R.drawable.designation_4, R.drawable.designation_5, R.drawable.designation_6, R.drawable.designation_7,
					R.drawable.designation_8, R.drawable.designation_9, R.drawable.designation_10 };
			iv_designation.setImageResource(res[index]);
			Toast toast = new Toast(context);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(view);
			toast.show();
		} catch (OutOfMemoryError e) {
		}

	}

	/**
	 * 升级单独Toast
	 * 
	 * @param context
	 * @param level
	 */
	public static void showLevel(Context context, int level) {
		try {
			// Splits the level into decimal digits, so 123 gives 1, 2 and 3. The level must be
			// between 0 and 999 for every digit to index one of the ten images.
			int hundreds = level / 100;
			int decade = (level % 100) / 10;
			int lastPosition = level % 10;
			int[] desImage = { R.drawable.level_number_0, R.drawable.level_number_1, R.drawable.level_number_2, R.drawable.level_number_3,
					R.drawable.level_number_4, R.drawable.level_number_5, R.drawable.level_number_6, R.drawable.level_number_7,
					R.drawable.level_number_8, R.drawable.level_number_9 };
			View view = LayoutInflater.from(context).inflate(R.layout.level_toast, null);
			ImageView iv_level_1 = (ImageView) view.findViewById(R.id.iv_level_1_toast);
			ImageView iv_level_2 = (ImageView) view.findViewById(R.id.iv_level_2_toast);
			ImageView iv_level_3 = (ImageView) view.findViewById(R.id.iv_level_3_toast);
			// Leading zeros are hidden: 7 shows one digit and 57 shows two, while 105 keeps its
			// middle zero.
			if (hundreds == 0) {
				iv_level_1.setVisibility(View.GONE);
				if (decade == 0) {
					iv_level_2.setVisibility(View.GONE);
				} else {
					iv_level_2.setVisibility(View.VISIBLE);
					iv_level_2.setImageResource(desImage[decade]);
				}
			} else {
				iv_level_1.setVisibility(View.VISIBLE);
				iv_level_1.setImageResource(desImage[hundreds]);
				iv_level_2.setVisibility(View.VISIBLE);
				iv_level_2.setImageResource(desImage[decade]);
			}
			iv_level_3.setImageResource(desImage[lastPosition]);
			final Toast toast = new Toast(context);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(view);
			toast.show();
			cancelAfter(toast, 3000);
		} catch (OutOfMemoryError e) {
		}
	}
	
	public static void toast(final Context context,Handler handler, final int integral){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Zero or negative values show nothing.
				if (integral >0) {
					new NormalToast(context).setMessage("修行值")
					.setPrayMoney(integral + "")
					.setPrayMoneyIcon(false).setGravity(Gravity.CENTER, 0, 0).show();
				}
			}
		});
	}
		
	/**
	 * Same as the Handler overload, but it runs on the caller's thread, which must be able to show
	 * a toast.
	 */
	public static void toast(final Context context, final int integral){
		if (integral >0) {
			new NormalToast(context).setMessage("修行值")
			.setPrayMoney(integral + "")
			.setPrayMoneyIcon(false).setGravity(Gravity.CENTER, 0, 0).show();
		}
		
	}
	
	/**
	 * Differs from toast only in passing the value to setAdwardIntegral instead of setPrayMoney.
	 */
	public static void toastAdwardIntegral(final Context context, final int adwardIntegral) {
		if (adwardIntegral > 0) {
			new NormalToast(context).setMessage("修行值")
					.setAdwardIntegral(adwardIntegral + "").setPrayMoneyIcon(false)
					.setGravity(Gravity.CENTER, 0, 0).show();
		}

	}
	
	public static void toastAdwardIntegral(final Context context, Handler handler ,final int adwardIntegral) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (adwardIntegral > 0) {
					new NormalToast(context).setMessage("修行值")
							.setAdwardIntegral(adwardIntegral + "").setPrayMoneyIcon(false)
							.setGravity(Gravity.CENTER, 0, 0).show();
				}
			}
		});

	}
}
