// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: wraps what it is given; renders nothing.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromView(View view) {
		// The Baidu SDK draws the view into a bitmap at this point. This stub keeps the view
		// itself, so later changes to the view show through getView.
		return new BitmapDescriptor(view, 0);
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(null, resourceId);
	}
}
