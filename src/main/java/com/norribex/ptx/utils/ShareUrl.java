package com.norribex.ptx.utils;

/**
 * 分享到 扬善普贤心 的url
 * @文件名：ShareUrl.java
 * @Description:
 */
public interface ShareUrl {

	/** 应用推广网址,应用市场时注意修改 */
	 String PUTIHEART_RECOMMEND_URL = "http://app.example/AjaxTuiGuang/GetTGUrl.do?ly=18&Type=1&appID=15&Code=";
	 /** 应用推广网址 显示二维码及应用市场 */
	 String PUTIHEART_RECOMMEND_URL2 = "http://app.example/tuiguang/ptxhx.htm?ly=18&";
	/** 分享出来的文章 地址. */
	 String SHARE_ARTICLE = "http://share.example/PuTiXin/swShow.htm?ly=18&";
	
	/** 分享出来的音乐地址.  音乐分享的url */
	 String MUSIC_OPENT_URL = "http://app.example/AjaxTuiGuang/GetTGUrl.do?Type=2&appID=15&Code=";
	/** 分享圈子,很少用到 */
	 String SHARE_GROUP = "http://share.example/putixin/SheQu.htm?ly=18&";
	/** 分享点光的链接 */
	 String SHARE_LIGHT = "http://share.example/putixin/light.htm?ly=18&";
	/** 分享点光的图片 */
	String LIGHT_IMAGE_URL = "http://img.example/putixin/material/share_light.png";
}
