/* Stand-in for the Baidu location SDK (com.baidu.location): BDLocation, one location result. */
package com.baidu.location;

/**
 * A location result: its type code (TypeGpsLocation, TypeNetWorkLocation, or an error code), the coordinates and
 * the province/city/district names (null when unknown).
 */
public class BDLocation {
	/** A fix from GPS. */
	public static final int TypeGpsLocation = 61;
	/** The request's options were not usable. */
	public static final int TypeCriteriaException = 62;
	/** No network to locate with. */
	public static final int TypeNetWorkException = 63;
	/** A fix from the network. */
	public static final int TypeNetWorkLocation = 161;
	/** The location server failed. */
	public static final int TypeServerError = 167;

	int locType;
	double latitude;
	double longitude;
	String province;
	String city;
	String district;

	BDLocation(int locType) {
		this.locType = locType;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
