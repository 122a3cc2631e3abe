// Stand-in for the Baidu map SDK's PolylineOptions: fluent points/width/color/textures for a Polyline.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	private List<LatLng> points = new ArrayList<LatLng>();
	private int width = 5;
	private int color = 0xFF000000;
	private List<BitmapDescriptor> customTextureList;
	private List<Integer> textureIndex;

	public PolylineOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions customTextureList(List<BitmapDescriptor> textures) {
		// Only kept: the Polyline built from these options carries no textures, whereas the Baidu
		// SDK draws the line with them.
		this.customTextureList = textures;
		return this;
	}

	public PolylineOptions textureIndex(List<Integer> index) {
		this.textureIndex = index;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	@Override
	Overlay createOverlay() {
		return new Polyline(this);
	}
}
