/*
 * Uploads practice records cached in the local database once the network comes back, and deletes
 * each row the server accepts. On a connectivity change with an active connected network,
 * commitTaskRecord reads the current user's ID. It starts one upload thread per ordinary record
 * and then starts the write-record chain. That chain sends one write record at a time and moves to
 * the next only from the previous upload's JSON callback, after a successful delete. Records that
 * fail stay in the database for the next call.
 */
package com.norribex.buddhaheart.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.connection.ConnectionCreater;
import com.norribex.buddhaheart.db.TaskRecordDBHelper;
import com.norribex.buddhaheart.entiy.TaskRecord;
import com.norribex.buddhaheart.entiy.TaskRecordEntiy;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.LogCat;

import java.util.List;

import org.json.JSONObject;

public class ConnChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
			// With no active network, getActiveNetworkInfo returns null, and nothing is sent.
			if(mNetworkInfo != null){
				boolean connected = mNetworkInfo.isConnected();
				if(connected){
					commitTaskRecord(context);
				}
			}
		}
	}
	
	/*
	 * 提交缓存（离线）修行记录
	 */
	public static void commitTaskRecord(Context context){
		// Without a logged-in user or an ID, nothing is read or sent.
		User user = UserManager.getUserManager().getUser();
		if(user != null){
			String norribexID = user.getNorribexID();
			if(norribexID != null){
				TaskRecordDBHelper dbHelper = TaskRecordDBHelper.getInstance_2(context);
				List<TaskRecordEntiy> allTaskRecord = dbHelper.getAllTaskRecord(norribexID);
				if(allTaskRecord != null){
					for(int i = 0; i < allTaskRecord.size(); i++){
						TaskRecordEntiy taskRecordEntiy = allTaskRecord.get(i);
						// Records whose taskCode parses to 501 are skipped here. A non-numeric
						// taskCode throws NumberFormatException, which ends the loop and skips the
						// write-record step below.
						if(Integer.parseInt(taskRecordEntiy.taskCode) != 501){
							commitTaskRecord(context, taskRecordEntiy, dbHelper);
						}
					}
				}
				// This runs as soon as the loop has started its threads, not after those uploads
				// finish.
				commitWriteTaskRecord(context, norribexID, dbHelper);
			}
		}
	}
	
	/*
	 * 提交抄经修行记录
	 */
	public static void commitWriteTaskRecord(final Context context, final String norribexID, final TaskRecordDBHelper dbHelper){
		List<TaskRecordEntiy> allWriteTaskRecord = dbHelper.getAllWriteTaskRecord(norribexID);
		if(allWriteTaskRecord != null){
			int size = allWriteTaskRecord.size();
			if(size > 0){
				// Only the first pending write record is sent. The next one is sent from the
				// callback once this one is deleted, so write records go out one after another.
				// The chain stops when the list is empty, the result is not positive, or the
				// delete fails.
				TaskRecordEntiy taskRecordEntiy = allWriteTaskRecord.get(0);
				final int id = taskRecordEntiy.getId();
				TaskRecordEntiy writeTaskRecordEntiy = dbHelper.getWriteTaskRecordEntiy(norribexID, id);
				final TaskRecord taskRecord = dbHelper.getTaskRecord(writeTaskRecordEntiy);
				ConnectionSend conn = ConnectionCreater.createTaskRecord(context, taskRecord);
				new Thread(conn).start();
				conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
					@Override
					public void onReturnJson(JSONObject paramJSONObject) {
						LogCat.print("提交抄经缓存（离线）修行记录="+paramJSONObject);
						try {
							// A missing or non-integer result key throws and the exception is
							// swallowed, leaving the record stored for a later attempt.
							int result = paramJSONObject.getInt("result");
							if(result > 0){
								boolean deleteTaskRecord = dbHelper.deleteTaskRecord(norribexID, id);
								if(deleteTaskRecord){
									commitWriteTaskRecord(context, norribexID, dbHelper);
								}
							}
						} catch (Exception e) {
						}
					}
				});
			}
		}
	}
	
	/*
	 * 提交修行记录
	 */
	public static void commitTaskRecord(final Context context, TaskRecordEntiy taskRecordEntiy, final TaskRecordDBHelper dbHelper){
		// Each call uploads on its own thread, so the records from the caller's loop are sent
		// concurrently. Only a positive result deletes the row, matched by the TaskRecord built
		// here.
		final TaskRecord taskRecord = dbHelper.getTaskRecord(taskRecordEntiy);
		ConnectionSend conn = ConnectionCreater.createTaskRecord(context, taskRecord);
		new Thread(conn).start();
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			@Override
			public void onReturnJson(JSONObject paramJSONObject) {
				LogCat.print("提交缓存（离线）修行记录="+paramJSONObject);
				try {
					int result = paramJSONObject.getInt("result");
					if(result > 0){
						dbHelper.deleteTaskRecord(taskRecord);
					}
				} catch (Exception e) {
				}
			}
		});
	}

}
