// Stand-in for the Baidu location SDK's LocationClient: reports the device's last known fix from Android's own
// LocationManager (gps, network, passive and any other enabled provider; the most recent wins) to its listeners,
// on the main thread, right after start() and then every scan span until stop(). No fix yet: nothing is reported.
// Coordinates are passed on as Android gives them (no bd09ll conversion); the address is built from them.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private static final String TAG = "LocationClient";
	private static final int DEFAULT_SCAN_SPAN = 5000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private volatile LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentLocation();
			if (location != null) {
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
			if (started) {
				handler.postDelayed(this, scanSpan());
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(tick);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
	}

	private int scanSpan() {
		int span = option.getScanSpan();
		// In the Baidu SDK a span under 1000 ms means a single fix. Here it means a report every
		// 5000 ms, so the default 0 keeps reporting every 5 s.
		return span < 1000 ? DEFAULT_SCAN_SPAN : span;
	}

	private BDLocation currentLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		List<String> providers = new ArrayList<String>();
		providers.add(LocationManager.GPS_PROVIDER);
		providers.add(LocationManager.NETWORK_PROVIDER);
		providers.add(LocationManager.PASSIVE_PROVIDER);
		try {
			for (String provider : manager.getProviders(true)) {
				if (!providers.contains(provider)) {
					providers.add(provider);
				}
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "getProviders failed", e);
		}
		Location best = null;
		for (String provider : providers) {
			Location fix;
			try {
				fix = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				Log.w(TAG, "no location permission for " + provider);
				continue;
			} catch (IllegalArgumentException e) {
				continue;
			}
			if (fix != null && (best == null || fix.getTime() > best.getTime())) {
				best = fix;
			}
		}
		if (best == null) {
			return null;
		}
		double lat = best.getLatitude();
		double lng = best.getLongitude();
		// Geocoder needs a network service; a readable address from the coordinates stands in for it.
		String address = String.format(Locale.US, "纬度%.5f,经度%.5f附近", lat, lng);
		// The address is built whatever setIsNeedAddress was given. The Baidu SDK leaves the
		// address null unless it was asked for.
		return new BDLocation(lat, lng, best.hasBearing() ? best.getBearing() : 0f, address);
	}
}
