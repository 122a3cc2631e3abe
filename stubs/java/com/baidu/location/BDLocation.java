// Stand-in for the Baidu location SDK's BDLocation: one fix (taken from Android's LocationManager) with an
// address string.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float direction;
	private final String addrStr;

	BDLocation(double latitude, double longitude, float direction, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.direction = direction;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The fix's bearing in degrees (0 when the fix has none). */
	public float getDirection() {
		return direction;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
