/* Stand-in for the Baidu location SDK (com.baidu.location): LocationClientOption. */
package com.baidu.location;

/**
 * Options of a LocationClient. Only isNeedAddress changes what the stand-in does (whether Geocoder is asked).
 */
public class LocationClientOption {
	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	int scanSpan;
	boolean isNeedAddress;

	public LocationClientOption() {
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	/**
	 * How the location is found.
	 */
	public enum LocationMode {
		Hight_Accuracy
	}
}
