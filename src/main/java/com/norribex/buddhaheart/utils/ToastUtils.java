/*
 * Shows short or long toasts only when the Context is non-null, posts toasts through a Handler so
 * worker threads can trigger them, and starts network Runnables on new threads only after
 * ConnUtils reports a connection. The level helpers fetch the user's level through
 * UserConn.getUserLevel and copy the result into the User from MyUtils.getUser. dealLevelInfo also
 * compares that result with the cached values to decide whether ToastTools announces a level rise
 * and a new designation. The two dialog helpers expect an Activity as Context and finish it when
 * the cancel button is picked; noNetRemind first saves the task record locally.
 */
package com.norribex.buddhaheart.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.UserConn;
import com.norribex.buddhaheart.db.TaskRecordDBHelper;
import com.norribex.buddhaheart.entiy.TaskRecord;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.GetUserLevelListener;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;
import com.norribex.buddhaheart.view.LevelView;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.ptx.utils.MyUtils;

public class ToastUtils {

	public static void showShot(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showShot(Context context, int msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

		}
	}

	public static void showLong(Context context, String msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Passes i straight to Toast as the duration, so the caller chooses LENGTH_SHORT or
	 * LENGTH_LONG despite the method name.
	 */
	public static void showLong(Context context, String msg, int i) {
		if (context != null) {
			Toast.makeText(context, msg, i).show();
		}
	}

	public static void showShotNoInet(Context context) {
		if (context != null) {
			Toast.makeText(context, "网络断开，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	public static void showShotNoLogin(Context context) {
		if (context != null) {
			Toast.makeText(context, "您还未登录，请先登录", Toast.LENGTH_SHORT).show();
		}
	}

	public static void showOtherLogin(Context context) {
		if (context != null) {
			Toast.makeText(context, "异地登陆，请重新登录", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts the re-login toast onto the handler's thread so a network thread can raise it; with a
	 * null handler nothing is shown.
	 */
	public static void handleShowOtherLogin(final Context context,
			Handler handler) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					showOtherLogin(context);
				}
			});
		}
	}

	public static void handle(final Context context, Handler handler,
			final String msg) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					showShot(context, msg);
				}
			});
		}
	}

	/**
	 * Works like handle, but the toast runs delayMillis after posting; for example, 2000 shows it
	 * two seconds later on the handler's thread.
	 */
	public static void handleDelayed(final Context context, Handler handler,
			final String msg, long delayMillis) {
		if (handler != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showShot(context, msg);
				}
			}, delayMillis);
		}
	}

	/**
	 * Returns the trimmed text, so input of only spaces yields an empty string; et must not be
	 * null.
	 */
	public static String getText(EditText et) {
		return et.getText().toString().trim();
	}

	/**
	 * The cursor goes to the length of the trimmed text, so for "ab " it lands at 2, before the
	 * trailing space.
	 */
	public static void setSelectEnd(EditText et) {
		String spStr = getText(et);
		if (spStr != null) {
			et.setSelection(spStr.length());
		}
	}

	public static String getText(TextView tv) {
		return tv.getText().toString().trim();
	}

	/**
	 * Runs conn on a new background thread only when ConnUtils reports a network; otherwise it
	 * only shows the offline toast and conn never runs.
	 */
	public static void startThread(Context context, Runnable conn) {
		if (ConnUtils.isHasNet(context)) {
			new Thread(conn).start();
		} else {
			showShotNoInet(context);
		}
	}

	/**
	 * Without a network the given dialog is dismissed so it does not stay on screen with no work
	 * behind it; with a network it is left open for the caller or conn to close.
	 */
	public static void startThread(Context context, Runnable conn,
			ProgressDialog progressDialog) {
		if (ConnUtils.isHasNet(context)) {
			new Thread(conn).start();
		} else {
			showShotNoInet(context);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Uses the same network check and dismissal as the ProgressDialog overload, for
	 * LoadProgressDialog.
	 */
	public static void startThread(Context context, Runnable conn,
			LoadProgressDialog progressDialog) {
		if (ConnUtils.isHasNet(context)) {
			new Thread(conn).start();
		} else {
			showShotNoInet(context);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Uses the same pattern for CustomProgressDialog; a null dialog is simply skipped.
	 */
	public static void startThread(Context context, Runnable conn,
			CustomProgressDialog progressDialog) {
		if (ConnUtils.isHasNet(context)) {
			new Thread(conn).start();
		} else {
			showShotNoInet(context);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * 等级
	 * 
	 * @param context
	 */
	public static void setLevelInfo(final Context context,
			final LevelView levelView) {

		UserConn.getUserLevel(context, new GetUserLevelListener() {

			@Override
			public void getUserLevel(int prayMoney, int totalIntegral,
					int level, String designation) {
				// The view is optional: with a null LevelView only the cached User is refreshed.
				if (levelView != null) {
					levelView.setLevelView(level, totalIntegral);
				}
				// Copies the server values onto the User from MyUtils.getUser; if none is
				// returned, the values are dropped.
				User user = MyUtils.getUser(context);
				if (user != null) {
					user.setPrayMoney(prayMoney);
					user.setTotalIntegral(totalIntegral);
					user.setGrade(level);
					user.setDesignation(designation);
				}
			}
		});

	}

	/**
	 * Requests the level from the handler's thread. If the answer shows a higher level than the
	 * cached User, a level toast follows 300 ms later, and if the designation also changed, a
	 * designation toast follows 3300 ms after that.
	 */
	public static void dealLevelInfo(final Context context, final Handler handler) {

		handler.post(new Runnable() {

			@Override
			public void run() {

				UserConn.getUserLevel(context, new GetUserLevelListener() {

					// Holds a snapshot of the cached grade and designation taken before they are
					// overwritten; with no cached User they stay 0 and empty, so any level above 0
					// counts as a rise.
					int lastLevel;
					String lastDesignation = "";
					@Override
					public void getUserLevel(int prayMoney, int totalIntegral,
							final int level, final String designation) {
						
						// The old values must be read before the update at the end of this method
						// stores the new ones; otherwise the comparison would see equal values.
						User user = MyUtils.getUser(context);
						if (user != null) {
							if (user.getDesignation() != null) {
								lastDesignation = user.getDesignation();
							}
							lastLevel = user.getGrade();
						}
						if (handler != null) {
							handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								// Example: cached grade 3, server level 4 and a changed
								// designation give a level toast at 300 ms and a designation toast
								// 3300 ms later. A designation change without a level rise shows
								// nothing.
								if (level > lastLevel) {
									ToastTools.showLevel(context, level);
									if (!lastDesignation.equals(designation)) {
										handler.postDelayed(new Runnable() {

											@Override
											public void run() {
												ToastTools.showDesignation(context, level);
											}
											
										}, 3300);
									}
								}
							}
								
							}, 300);
						}
						// Stores the new values at once; the delayed comparison uses the snapshot
						// fields, not the User.
						if (user != null) {
							user.setPrayMoney(prayMoney);
							user.setTotalIntegral(totalIntegral);
							user.setGrade(level);
							user.setDesignation(designation);
						}
					}
				});

			}
		});

	}

	/**
	 * Context must be an Activity, or the cast throws ClassCastException. The sure button does
	 * nothing and the cancel button finishes the Activity.
	 */
	public static void commitFail(final Context context) {
		final Activity activity = (Activity) context;
		NormalDialog normalDialog = new NormalDialog(context);
		normalDialog.setCancelText("离开");
		normalDialog.setSureText("确定");
		normalDialog.setTitleText("提交失败，请稍后重新提交");
		normalDialog.setOnCallBack(new OnNormalCallBack() {

			@Override
			public void onSure() {

			}

			@Override
			public void onCancel() {
				activity.finish();
			}
		});
	}

	/**
	 * Context must be an Activity; the dialog tells the user that the data will be cached offline.
	 */
	public static void noNetRemind(final Context context,
			final TaskRecord taskRecord) {
		String noNetMessage = "离线数据将缓存到本地，连线后会自动同步。";
		final Activity activity = ((Activity) context);
		NormalDialog normalDialog = new NormalDialog(context);
		normalDialog.setCancelText("离开");
		normalDialog.setSureText("检查网络");
		normalDialog.setTitleText(noNetMessage);
		normalDialog.setOnCallBack(new OnNormalCallBack() {

			@Override
			public void onSure() {
			}

			@Override
			public void onCancel() {
				// Saves the record before finishing so it can be synced later. taskCode 501 goes
				// through saveWriteTaskRecordEntiy and every other code through
				// saveTaskRecordEntiy. A non-numeric taskCode makes parseInt throw
				// NumberFormatException.
				TaskRecordDBHelper dbHelper = TaskRecordDBHelper
						.getInstance_2(context);
				if (Integer.parseInt(taskRecord.taskCode) == 501) {
					dbHelper.saveWriteTaskRecordEntiy(taskRecord);
				} else {
					dbHelper.saveTaskRecordEntiy(taskRecord);
				}
				activity.finish();
			}
		});
	}
}
