/*
 * Receives RongCloud push notifications and decides which boolean to hand back to the push SDK on
 * arrival. The choice rests on the user's saved push settings, the conversation type, the hour of
 * day and per-group message settings. onNotificationMessageArrived passes straight to
 * setPushMessage, while clicks always return false. Group decisions may read the GroupCtrlCode row
 * for the message's target group and current user, so they depend on GroupCtrlCodeDB holding that
 * pair.
 */
package com.norribex.ptx.im.receiver;

import android.content.Context;

import com.norribex.buddhaheart.entiy.PushNotice;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.PushUtils;
import com.norribex.ptx.entiy.GroupCtrlCode;
import com.norribex.ptx.im.db.GroupCtrlCodeDB;
import com.norribex.ptx.utils.GroupUtils;
import com.norribex.ptx.utils.MyUtils;

import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.Calendar;

public class RongYunPushMessageReceiver extends PushMessageReceiver{

	@Override
	public boolean onNotificationMessageArrived(Context context, PushNotificationMessage message) {
		return setPushMessage(context,message);
	}

	@Override
	public boolean onNotificationMessageClicked(Context context,PushNotificationMessage message) {

		return false;
	}
	
	/**
	 * Returns false when there is no push config or the conversation is neither PRIVATE nor GROUP,
	 * and true when new-message alerts are off.
	 */
	private boolean setPushMessage(Context mContext,PushNotificationMessage message) {
		PushNotice pushNotice = PushUtils.getPushConfig(mContext);
		if (pushNotice != null) {

			boolean isPushNew = pushNotice.isPushNew();
			boolean isNightDisturb = pushNotice.isNightDisturb();
			
			if (isPushNew) {//新消息提醒开启
			
				RongPushClient.ConversationType conversationType = message.getConversationType();
				if (conversationType == RongPushClient.ConversationType.PRIVATE) { //单聊
					
					boolean isPushConversation = pushNotice.isPushConversation();
					if (isPushConversation) {
						if (isNightDisturb) {//免打扰模式
							return false;
						}else{
							// Returns true from 23:00 through 06:59 and false otherwise: at 23:30
							// the hour is 23 and the result is true, at 14:00 it is false.
							int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
							return hour >= 23 || hour < 7;
						}
					}else{
						return true;
					}
				 }else if(conversationType == RongPushClient.ConversationType.GROUP){//群聊
					 
                     // Only noticeType 3 goes on to the group checks; any other value returns true
                     // at the end of this branch.
                     int noticeType = GroupUtils.getNoticeType(mContext);
                     boolean isPushGroupDialog = pushNotice.isPushGroupDialog();

                     if (noticeType == 3) {//在所有消息提醒之下
                         if (isPushGroupDialog) {//群聊提醒
                        	 
                        	 /** 免打扰模式下，只有群主开启消息提醒，才可弹出消息提醒   改为反 */
                        	 if (isNightDisturb) {
                        		 
                        		 GroupCtrlCodeDB groupCtrlCodeDB = GroupCtrlCodeDB.getInstance_2(mContext);
                     			 // The message's target ID serves as the group ID in the
                     			 // GroupCtrlCode lookup.
                     			 String groupID = message.getTargetId();
                     			 User user = MyUtils.getUser(mContext);
                     			 
                     			 if (user != null) {
                                  String norribexID = user.getNorribexID();
                     			 GroupCtrlCode groupCtrlCode = groupCtrlCodeDB.getGroupCtrlCode(groupID, norribexID);
                     			 
                     			if (groupCtrlCode != null) {
                     			boolean isAcceptMessage = groupCtrlCode.isAcceptMessage();
                     			return !isAcceptMessage;
                     			}
                     			 
                     			 }
                     			 // Reached when no user is found or no GroupCtrlCode row exists
                     			 // for this group and user.
                     			 return false;
                           }else{
    							int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    							// The daytime window runs from 07:00 to 22:59. At 10:00 the stored
    							// isAcceptMessage is inverted and returned, while at 23:00 the
    							// method returns true with no lookup.
    							if (hour < 23 && hour >= 7) {
    								/** 白天时段按该群的消息接收设置决定 */
    								GroupCtrlCodeDB groupCtrlCodeDB = GroupCtrlCodeDB.getInstance_2(mContext);
                         			 String groupID = message.getTargetId();
                         			 User user = MyUtils.getUser(mContext);
                         			 
                         			 if (user != null) {
                                      String norribexID = user.getNorribexID();
                         			 GroupCtrlCode groupCtrlCode = groupCtrlCodeDB.getGroupCtrlCode(groupID, norribexID);
                         			 
                         			if (groupCtrlCode != null) {
                         			boolean isAcceptMessage = groupCtrlCode.isAcceptMessage();
                         			return !isAcceptMessage;
                         			}
    								}
                         			 return false;
    							}
    							return true;
                           }
                         }else{
                        	 return true;
                         }
					}
                     return true;
				}
			}else{
				return true;
			}
		}
		return false;
	}
	
	
}
