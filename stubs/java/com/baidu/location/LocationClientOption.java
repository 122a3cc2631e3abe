// Stand-in for the Baidu location SDK's LocationClientOption: keeps the options; only the scan span is used.
package com.baidu.location;

public class LocationClientOption {

	// SDK spelling.
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	private String coorType = "gcj02";
	private int scanSpan;
	private boolean openGps;
	private boolean isNeedAddress;
	private boolean needDeviceDirect;
	private String prodName;
	private LocationMode locationMode = LocationMode.Hight_Accuracy;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public int getScanSpan() {
		return scanSpan;
	}
}
