/*
 * Static helpers that other screens call directly. They build the request object for a comment,
 * reply or forward, test bits of a notice flag, and split a "level|title" string. They also
 * resolve the current user and login ID from memory or stored preferences, map file extensions to
 * icons, and open the app market or an unfollow dialog. Several helpers read or write the
 * preferences returned by SharedConfig, so keys such as "isHasPopReLogin", "isVisitorLogin",
 * "norribexId" and "isHasGuideGoodComment" are shared with any other code using that store. No
 * state is kept between calls.
 */
package com.norribex.ptx.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.connection.AttentionConn;
import com.norribex.buddhaheart.db.CommentAppDBHelper;
import com.norribex.buddhaheart.entiy.AddUserArticle;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.CommentAppEntiy;
import com.norribex.buddhaheart.entiy.CommentReply;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.MyTimeUtils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.staticvariable.ShowFlag;

import java.io.IOException;
import java.io.InputStream;

/** 公用工具类  */
public class MyUtils {
	
	/**
	 * 
	 * @param messageType 0表示评论/回复，1表示转发
	 * @param currentArticle	当前文章
	 * @param currentComment	当前评论或者回复
	 * @param publishGroups		点击加号传进来参数(给当前群组发表文章)
	 * @param content
	 * @return
	 */
	public static AddUserArticle createAddUserArticle(int messageType, Article currentArticle, CommentReply currentComment, 
			String publishGroups, String content){
		// For a forward (1), parent and original are both the article's userArticleID and the
		// reply target is the article's creator, so currentComment is never read and may be null.
		// For a comment or reply (0), the parent depends on what the comment itself answers. Any
		// other messageType leaves every ID and articleType as empty strings.
		String parentID = "";
		String originalID = "";
		String commentedNorribexID = ""; // 回复的对象呢称
		
		String articleType = "";
		if (messageType == 1) { // 转发
			articleType = "01"; // 普贤心文章
			parentID = currentArticle.getUserArticleID(); // 最终人转发该文章也是该文章
			originalID = currentArticle.getUserArticleID(); // 文章ID是文章ID
			commentedNorribexID = currentArticle.getCreator();
		} else if(messageType == 0) { // 评论、回复
			articleType = "00";
			// A parent type of 0 takes the comment's own parentID and 1 takes its userArticleID;
			// any other value leaves parentID empty while originalID still comes from
			// currentArticle.
			int articleTypeParent = currentComment.getArticleType();
			if (articleTypeParent == 0) { // 父对象是评论
				parentID = currentComment.getParentID();
			} else if(articleTypeParent == 1) { // 父对象是文章
				parentID = currentComment.getUserArticleID();
			}
			originalID = currentArticle.getUserArticleID(); // articleID是原文的userArticleID
			commentedNorribexID = currentComment.getCreator();
		}
		
		
		//---------------------- 构造一个发表的对象 -----------------------------
		AddUserArticle addUserArticle = new AddUserArticle();
		addUserArticle.articleType = articleType;
		addUserArticle.position = publishGroups; // 发表到哪个群组
		addUserArticle.publishGroups = publishGroups; // 发表到哪个群组
		
		addUserArticle.parentID = parentID;
		addUserArticle.originalID = originalID;
		addUserArticle.commentedNorribexID = commentedNorribexID;
		addUserArticle.content = content;
		addUserArticle.title = "";  // 标题为空
		addUserArticle.articleAtt = "";  // 正文中没有图片和语音
		return addUserArticle;
	}
	
	/**
	 * 判断是否有新好友消息
	 * @param showFlag
	 * @return
	 */
	public static boolean getNewFriendFlag(int showFlag) {
		return MyUtils.getNewNotice(ShowFlag.FRIENDS, showFlag);
	}

	
	/**
	 * @Description: 判断有没有个人文化消息
	 * @param showFlag
	 * @return
	 */
	public static boolean getNewWithMeHall(int showFlag) {
		return MyUtils.getNewNotice(ShowFlag.WITH_ME_HALL, showFlag);
	}

	/**
	 * @Description: 判断是否有群圈子消息
	 * @param showFlag
	 * @return
	 */
	public static boolean getNewWithMeGroup(int showFlag) {
		return MyUtils.getNewNotice(ShowFlag.WITH_ME_GROUP, showFlag);
	}
	
	/**
	 * @Description:  是否有新群聊信息,不包含圈 
	 * @param showFlag
	 * @return
	 */
	public static boolean getNewGroupMessage(int showFlag) {
		return MyUtils.getNewNotice(ShowFlag.GROUP_MESSAGE, showFlag);
	}
	
	
	/**
	 * @Description: 我的动态中是否有新消息
	 * @param showFlag
	 * @return
	 */
	public static boolean getNewWithMe(int showFlag) {
		return MyUtils.getNewNotice(ShowFlag.WITH_ME_HALL_GROUP, showFlag);
	}
	
	/**
	 * Reads showFlag as a 4-bit mask and type as the bit or bits to test; each list is exactly the
	 * values 1 to 15 sharing a set bit with type. For example showFlag 5 (1+4) gives true for type
	 * 1, 4 and 6 (6 covers bits 2 and 4) but false for 2 and 8. Zero, negatives, values above 15
	 * and any type other than 1, 2, 4, 6 or 8 give false.
	 */
	public static boolean getNewNotice(int type , int showFlag) {
		boolean flag = false ;
		if( type ==1){ //1为是否有新好友请求
			if(showFlag == 1 || showFlag == 3 ||showFlag == 5 ||showFlag == 7||showFlag == 9||showFlag == 11||showFlag == 13||showFlag == 15){
				flag = true ;
			}}else 	if( type ==2){ //2为是否有个人文化交流
				if(showFlag == 2||showFlag == 3 ||showFlag == 6 ||showFlag == 7||showFlag == 10||showFlag == 11||showFlag == 14||showFlag == 15){
					flag = true ;
				}}else 	if( type ==4){ //是否有群圈子消息
					if(showFlag == 4||showFlag == 5 ||showFlag == 6 ||showFlag == 7||showFlag == 12||showFlag == 13||showFlag == 14||showFlag == 15){
						flag = true ;
					}}else 	if( type ==6){ //是否有我的动态消息
						if(showFlag == 2||showFlag == 3 ||showFlag == 4 ||showFlag == 5||showFlag == 6||showFlag == 7||showFlag == 10||showFlag == 11||showFlag == 12||showFlag == 13||showFlag == 14||showFlag == 15){
							flag = true ;
						}}else 	if( type ==8){ //是否有群聊信息
							if(showFlag == 8||showFlag == 9 ||showFlag == 10 ||showFlag == 11||showFlag == 12||showFlag == 13||showFlag == 14||showFlag == 15){
								flag = true ;
							}}
		return flag ;
	}
	
    /**
     * Reads as many bytes as available() reports into one buffer and decodes them as UTF-8; any
     * IOException, such as a missing asset, yields an empty string rather than an error.
     */
    public static String readAssetsText(Context context, String fileName) {
        String Result = "";
        try {
            InputStream is = context.getAssets().open(fileName);
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);
            is.close();
            Result = new String(buffer, "UTF-8");
        }
        catch (IOException e ){}
        return Result;
    }
    
    
	/**
	 * Parses the part before the first "|", so "3|居士" gives 3; input that StringUtils.isNull
	 * accepts gives 0, and a non-numeric first part lets Integer.parseInt throw
	 * NumberFormatException to the caller.
	 */
	public static int getLevel(String levelAndDesignation) {
		int level = 0;
		if (!StringUtils.isNull(levelAndDesignation)) {
			String[] str = levelAndDesignation.split("\\|");
			if (str != null && str.length > 0) {
				level = Integer.parseInt(str[0]);
		}}
		return level;
	}
	
	/**
	 * split drops trailing empty parts, so "3|" and "3" both fall back to the default title, while
	 * "3|a|b" gives "a".
	 */
	public static String getDesignation(String levelAndDesignation) {
		String[] str = levelAndDesignation.split("\\|");
		String designation = "善士"; // 默认
		if (str != null && str.length > 1) {
		    designation = str[1];
		}
		return designation;
	}
	
	/**
	 * 获取userLoginID
	 * @param context
	 */
	public static String getUserLoginID(Context context) {
		// A stored "userLoginID" wins, even an empty one; only when the key is absent does it fall
		// back to the in-memory user, then to an empty string.
		SharedConfig sharedConfig = new SharedConfig(context);
		String userLoginID = sharedConfig.GetConfig().getString("userLoginID", null);
		User user = UserManager.getUserManager().getUser();
		if (userLoginID == null) {
			if (user != null) {
				userLoginID = user.getUserLoginID();
			} else {
				userLoginID = "";
			}  
		}
		return userLoginID;
	}
	
	/**
	 * @Description:  获取用户信息对象
	 * @param context
	 * @return
	 */
	public static User getUser(Context context) {
	    // The in-memory user from UserManager takes priority; the visitor flag is consulted only
	    // when that is null.
	    User user =  UserManager.getUserManager().getUser();
	    if (user == null ) {
	        // Each visitor call builds a new User from the stored norribexId, with the nickname "游客"
	        // followed by that ID.
	        boolean isVisitorLogin = isVisitorLogin(context);
	    	if (isVisitorLogin) {
	    		user = new User();
	    		String norribexId = new SharedConfig(context).GetConfig().getString("norribexId", "");
	    		user.setNorribexID(norribexId);
	    		String nickName = "游客"+norribexId;
	    		user.setNickName(nickName);
	    	} else {
	    	  user =  Utils.getUser(context);
	    	}
	    }
		return user;
	}


	/**
	 * 根据扩展名获取对应的格式图片
	 * @param extName
	 * @return
	 */
	public static int getFileFormatImage(String extName) {
		// extName is expected with its leading dot. Empty, ".txt" and ".pdf" are exact,
		// case-insensitive checks; the other groups test whether their slash-separated list
		// contains extName as a substring, case-sensitively, and the first match wins, so ".docx"
		// maps to word and ".mp3" to audio.
		int iconId;
		if ("".equals(extName)) {
			iconId = R.drawable.file_format_unkown;
		} else if (".txt".equalsIgnoreCase(extName)) {
			iconId = R.drawable.file_format_txt;
		} else if(".doc/.docx/.wps".contains(extName)){ // word
			iconId = R.drawable.file_format_word;
		} else if(".xls/.xlsx/.et/.csv".contains(extName)){ // excel
			iconId = R.drawable.file_format_excel;
		} else if(".ppt/.pptx/.dps".contains(extName)){ // ppt
			iconId = R.drawable.file_format_ppt;
		} else if(".rar/.zip/.7z".contains(extName)){ // 压缩
			iconId = R.drawable.file_format_zip;
		} else if(".rm/.wmv/.mpeg/.avi".contains(extName)){ // 视频
			iconId = R.drawable.file_format_video;
		} else if(".wav/.mp3/.wma".contains(extName)){ // 音频
			iconId = R.drawable.file_format_audio;
		} else if(".pdf".equalsIgnoreCase(extName)){ // pdf
			iconId = R.drawable.file_format_pdf;
		} else{
			iconId = R.drawable.file_format_unkown;
		}
		return iconId;
	}
	
	/**
	 * 是否图片扩展名，是返回0，否则返回1
	 * @param extName
	 * @return
	 */
	public static int isImageFile(String extName) {
		// Uses the same substring test as getFileFormatImage, so ".jpg" gives 0 and ".txt" gives
		// 1; the empty case is excluded first because every string contains the empty string.
		int result = 1;
		if (!"".equals(extName)) {
			if (".png/.jpeg/.jpg/.gif/.bmp/.tiff/.webp".contains(extName)) { // 图片
				result = 0;
			}
		}
		return result;
	}
	
	/**
	 * 是否弹出过登录
	 * @param context
	 * @return
	 */
	public static boolean isHasPopReLogin(Context context) {
		SharedConfig sharedConfig = new SharedConfig(context);
		// Defaults to false until setPopReLoginState has stored the same key.
		boolean isHasPopReLogin = sharedConfig.GetConfig().getBoolean("isHasPopReLogin", false);
		return isHasPopReLogin;
	}
	
	/** 设置是否弹出过登录 */
	public static void setPopReLoginState(Context context, boolean isHasPopReLogin) {
		SharedConfig sharedConfig = new SharedConfig(context);
		SharedPreferences shared = sharedConfig.GetConfig();
		SharedPreferences.Editor editor = shared.edit();
		editor.putBoolean("isHasPopReLogin", isHasPopReLogin);
		// commit applies the change before returning, so an immediate isHasPopReLogin call sees
		// it.
		editor.commit();
	}
	
	/*
	 * 获取手机mac 地址
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(context.WIFI_SERVICE);  
		// An empty string is returned when the Wi-Fi service or its connection info is
		// unavailable.
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();  
			if (info != null) {
				return info.getMacAddress();
			}
		}  
		return "";
	}
	
	/** 是否游客登录 */
	public static boolean isVisitorLogin(Context context) {
		// A null context is reported as not a visitor instead of throwing.
		if (context != null) {
			return new SharedConfig(context).GetConfig().getBoolean("isVisitorLogin", false);
		}
		return false;
	}
	
	/** 弹出取消关注的Dialog */
	public static void popCancelAttentionDialog(final Context context, final String objectNorribexID,
			String nickName, final AttentionConn.CancelAttentionListener listener) {
		// A blank nickname, as StringUtils.isNull decides, is replaced by the target's ID so the
		// title still names someone. Only confirming calls AttentionConn.usrDelUserRelation with
		// the caller's listener; cancelling does nothing.
		if (StringUtils.isNull(nickName)) {
			nickName = objectNorribexID;
		}
		// 是否取消观注 dialog
		NormalDialog normalDialog = new NormalDialog(context);
		String titleText = "确定取消关注"+nickName+"吗？";
		normalDialog.setTitleText(titleText);
		normalDialog.setOnCallBack(new OnNormalCallBack() {

			@Override
			public void onSure() {
				AttentionConn.usrDelUserRelation(context, objectNorribexID, listener);
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	/**
	 * ListView滑倒最底部
	 * @param lv
	 */
	public static void setSelection(ListView lv, boolean isLastMsg, int totalItemCount, int lastInThePage) {
		// Jumps only when isLastMsg is false and the list holds more than 10 items; at 10 or fewer
		// items, or when isLastMsg is true, the position is left alone.
		if (!isLastMsg && totalItemCount > 10) {
			lv.setSelection(lastInThePage); // 滑倒最底部
		}
	}
	
	/**
	 * 获取应用的名字
	 * @param context
	 * @return
	 */
	public static String getAppName(Context context) {
		return context.getResources().getString(R.string.app_name);
	}
	
	/**
	 * @Description: 打开应用市场(打开失败时更新评论提醒时间)
	 * @param context
	 */
	public static boolean openMarket(Context context) {
		// Targets the market page for this app's own package name. The "isHasGuideGoodComment"
		// flag is stored only after startActivity returns, so a failed launch leaves it unset. Any
		// exception, such as ActivityNotFoundException when no app handles the market URI, shows a
		// toast, stamps lastHintTime on the stored comment-hint entity if one exists, and returns
		// false.
		boolean isOpenSuccess = true;
		try {
			String packageName = context.getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id="+packageName));
			context.startActivity(intent );
			
			SharedConfig sharedConfig = new SharedConfig(context);
			SharedPreferences shared = sharedConfig.GetConfig();
			SharedPreferences.Editor editor = shared.edit();
			editor.putBoolean("isHasGuideGoodComment", true);
			editor.commit();
		} catch (Exception e) {
			ToastUtils.showShot(context, "您的手机上没有安装任何应用市场");
			e.printStackTrace();
			
			CommentAppDBHelper dbHelper = CommentAppDBHelper.getInstance_2(context);
			CommentAppEntiy commentEntiy = dbHelper.getCommentEntiy(context);
			if (commentEntiy != null) {
				commentEntiy.lastHintTime = MyTimeUtils.getCurrentTime();
				dbHelper.updateCommentAppEntiy(commentEntiy, "lastHintTime");
			}
			isOpenSuccess = false;
		}
		return isOpenSuccess;
	}
	
}
