/*
 * Keeps a user's group notice settings and opens a group's screen. The notice type and the
 * red-hint flag sit in shared preferences, and the default for an unset flag depends on the stored
 * notice type. Whether the user accepts messages from a group is written to a database record per
 * user and group. gotoGroup fetches group info asynchronously and chooses a screen from the
 * result. isHasLocalFile checks whether an uploaded group file has a load state of 2 and is
 * present on disk.
 */
package com.norribex.ptx.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norribex.buddhaheart.connection.CommunityConn;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.GetGroupInfoListener;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.heart.activity.havelucky.CommunityArticleActivity;
import com.norribex.heart.activity.havelucky.CommunityDataActivity;
import com.norribex.heart.activity.havelucky.CommunityDissolution;
import com.norribex.ptx.entiy.GroupCtrlCode;
import com.norribex.ptx.entiy.GroupFile;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.im.db.GroupCtrlCodeDB;

import java.io.File;

/**
 * 保存用户对某些圈或者群的不同设置
 */
public class GroupUtils {
	/**
	 * 关闭提示
	 */
	public int NOTICE_TYPE = 2;
	/**
	 * 开启提示
	 */
	public int HINT_TYPE = 1;
	
	/**
	 * Both values go out in one commit, so getHintType later reads a matching pair.
	 */
	public static void saveConfig(Context context,int noticeType,boolean isRedHint) {
		SharedPreferences shared = new SharedConfig(context).GetConfig();
		SharedPreferences.Editor edit = shared.edit();
		edit.putInt("group_noticeType", noticeType);
		edit.putBoolean("group_hintType", isRedHint);
		edit.commit();
	}
	
	public static int getNoticeType(Context context) {
		SharedPreferences shared = new SharedConfig(context).GetConfig();
		// Type 2 is the default when nothing was saved.
		int noticeType = shared.getInt("group_noticeType", 2);
		return noticeType;
	}
	
	public static boolean getHintType(Context context) {
		SharedPreferences shared = new SharedConfig(context).GetConfig();
		int noticeType = getNoticeType(context);
		boolean hintType = false;
		// A saved flag is returned as stored, and the notice type only picks the fallback: false
		// for type 1, true for types 2 and 3. Any other type returns false without reading the
		// flag. Example: nothing saved gives type 2 and so true.
		if(noticeType == 1) {
			hintType = shared.getBoolean("group_hintType", false);
		}else if(noticeType == 2) {
			hintType = shared.getBoolean("group_hintType", true);
		}else if(noticeType == 3) {
			hintType = shared.getBoolean("group_hintType", true);
		}
		return hintType;
	}
	
	/**
	 * 保存用户对相关圈子的消息控制
	 */
	public static void saveGroupCtrlCode(Context context,String groupID,boolean isAcceptMessage) {
		User user = MyUtils.getUser(context);
		// The record combines the current user's norribexID with groupID, so each user keeps a
		// separate setting per group.
		GroupCtrlCodeDB db = GroupCtrlCodeDB.getInstance_2(context);
		GroupCtrlCode code = new GroupCtrlCode();
		code.setNorribexID(user.getNorribexID());
		code.setGroupID(groupID);
		code.setAcceptMessage(isAcceptMessage);
		db.saveGroupCtrlCode(code);
	}
	
	/**
	 * 访问圈子信息
	 */
	public static void gotoGroup(final Context context,String groupID) {
		// A group ID that StringUtils.isNull rejects, or "0", starts no request and opens nothing.
		if(!StringUtils.isNull(groupID) && !"0".equals(groupID)) {
			CommunityConn.queryGroupInfo(context, groupID, new GetGroupInfoListener() {
				
				@Override
				public void getGroupInfo(GroupInfo groupInfo) {
					// A null result opens the dissolution screen. Role 0 opens only the data
					// screen, and any other role opens the article screen with the loaded info
					// attached.
					if(groupInfo != null) {
						int roleType = groupInfo.getRoleType();
						if(roleType == 0) {//非成员只能查看圈子资料
							Intent intent = new Intent(context,CommunityDataActivity.class);
							intent.putExtra("groupID", groupInfo.getGroupID());
							// These intents set no FLAG_ACTIVITY_NEW_TASK, so the context passed
							// in is expected to be an Activity.
							context.startActivity(intent);
						}else {
							String groupID = groupInfo.getGroupID();
							Intent intent = new Intent(context,CommunityArticleActivity.class);
							intent.putExtra("groupID", groupID);
							intent.putExtra("groupInfo", groupInfo);
							intent.putExtra("isGetData", true);
							context.startActivity(intent);
						}
					}else {
						Intent intent = new Intent(context,CommunityDissolution.class);
						context.startActivity(intent);
					}
				}
			});
		}
		
	}
	
	/**
	 * 查看群文件是否存在本地
	 */
	public static boolean isHasLocalFile(GroupFile groupFile) {
		// Starts true, and each failing check clears it. The file must be a local upload,
		// MyUtils.isImageFile must return nonzero for its format, its load state must be 2, and
		// docPath must be non-null and name an existing file.
		boolean result = true;
		if(groupFile.fileType == GroupFile.LOCAL_UPLOAD) {
			if(MyUtils.isImageFile(groupFile.fileFormat) != 0) {
				if(groupFile.fileLoadState == 2) {
					if(groupFile.docPath != null) {
						File file = new File(groupFile.docPath);
						if(file == null || !file.exists()) {
							result = false;
						}
					}else {
						result = false;
					}
				}else {
					result = false;
				}
			}else {
				result = false;
			}
		}else {
			result = false;
		}
		return result;
	}
}
