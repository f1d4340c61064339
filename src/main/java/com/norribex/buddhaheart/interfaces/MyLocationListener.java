/*
 * Baidu location callback that builds one place string from a GPS or network fix. It passes that
 * string, together with the raw location, to the subclass's getLocation.
 */
package com.norribex.buddhaheart.interfaces;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public abstract class MyLocationListener implements BDLocationListener {

	@Override
	public void onReceiveLocation(BDLocation location) {
		String cityNameStr = null;
		if(location != null){
			int locType = location.getLocType();
			if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation) {
				StringBuilder sb = new StringBuilder();
				String provinceName = location.getProvince();
				String cityName = location.getCity();
				String districtName = location.getDistrict();
				if(provinceName != null){
					// When province and city match, the name is used once: city plus district.
					if(provinceName.equals(cityName)){
						sb.append(cityName).append(districtName);
					}else{
						sb.append(provinceName).append(cityName).append(districtName);
					}
					cityNameStr = sb.toString().trim();
				}
			}
		}
		// Called for every result, including a null location, other fix types and a missing
		// province; in those cases the string is null.
		getLocation(location, cityNameStr);
	}
	
	public abstract void getLocation(BDLocation bdLocation, String locationStr);

}
