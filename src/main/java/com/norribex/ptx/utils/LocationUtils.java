/*
 * Builds a Baidu LocationClient preset for high-accuracy mode, gcj02 coordinates, address lookup
 * and a 1000 ms request interval.
 */
package com.norribex.ptx.utils;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位工具类
 */
public class LocationUtils {
	
	
	public static LocationClient getLocationClient(Context context) {
		// The client is returned without being started; the caller registers listeners and starts
		// it.
		LocationClient lc = new LocationClient(context);//声明LocationClient类
		lc.setLocOption(getLocationClientOption());
		return lc;
	}
	
	/**
	 * 获取定位配置类LocationClientOption
	 */
	public static LocationClientOption getLocationClientOption() {
		LocationClientOption option = new LocationClientOption();
		
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		
		option.setCoorType("gcj02");//可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
		
		// Once started, the client keeps requesting a fix about once a second until it is stopped.
		option.setScanSpan(1000);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		
		option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
		
		return option;
	}
}
