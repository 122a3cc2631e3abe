// Stand-in for the Baidu map SDK's BaiduMap: draws nothing; it keeps the overlays, map status, my-location
// data/config, info window and listeners it is given, and lets a test tap a marker or the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatusUpdate mapStatus;
	private MyLocationConfiguration myLocationConfiguration;
	private MyLocationData myLocationData;
	private boolean myLocationEnabled;
	private InfoWindow infoWindow;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapClickListener onMapClickListener;

	BaiduMap() {
	}

	public synchronized Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public synchronized void clear() {
		overlays.clear();
		infoWindow = null;
	}

	// Called from worker threads too (ApprovalActivity); nothing is drawn, so the status is only stored.
	public synchronized void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update;
	}

	public synchronized void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public synchronized void hideInfoWindow() {
		infoWindow = null;
	}

	public synchronized void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public synchronized void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public synchronized void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public synchronized void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public synchronized void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	// --- Not in the SDK: for exercising the app's own flow (a user has no map to tap here). ---

	/** A copy of the overlays added since the last clear(), in order. */
	public synchronized List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	/** Taps the marker: calls the marker click listener with it; false if there is none. Main thread. */
	public boolean performMarkerClick(Marker marker) {
		OnMarkerClickListener listener;
		synchronized (this) {
			listener = onMarkerClickListener;
		}
		return listener != null && listener.onMarkerClick(marker);
	}

	/** Taps the map at the point: calls the map click listener. Main thread. */
	public void performMapClick(LatLng point) {
		OnMapClickListener listener;
		synchronized (this) {
			listener = onMapClickListener;
		}
		if (listener != null) {
			listener.onMapClick(point);
		}
	}

	public synchronized MapStatusUpdate getLastMapStatusUpdate() {
		return mapStatus;
	}

	public synchronized MyLocationConfiguration getMyLocationConfiguration() {
		return myLocationConfiguration;
	}

	public synchronized MyLocationData getMyLocationData() {
		return myLocationData;
	}

	public synchronized boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** The info window shown, or null when hidden. */
	public synchronized InfoWindow getShownInfoWindow() {
		return infoWindow;
	}
}
