/*
 * Recommended app entry with logo, name, description and download URL; appType 1 or 2 matches
 * RecomAppCategory's TYPE_GOOD_APP and TYPE_THIRD_APP values.
 */
package com.norribex.buddhaheart.entiy;

public class RecomApp {
	public String appLogo;// 应用logo
	public String appName;// 应用名称
	public String appDes;// 应用介绍
	public String downloadUrl;// 下载地址
	// 应用类型，1：精品应用；2：第三方应用
	public int appType;

	public RecomApp() {
	}

	public RecomApp(int pAppType, String pAppLogo, String pAppName,
			String pAppDes, String pDownloadUrl) {
		super();

		appLogo = pAppLogo;
		appName = pAppName;
		appDes = pAppDes;
		downloadUrl = pDownloadUrl;
		appType = pAppType;

	}

}
