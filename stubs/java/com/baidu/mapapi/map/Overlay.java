// Stand-in for the Baidu map SDK's Overlay: something added to a BaiduMap, carrying its extra info Bundle.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {
	private final Bundle extraInfo;

	Overlay(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
