// Stands in for AMap's MarkerOptions: what a marker is made of.
package com.amap.api.maps.model;

public final class MarkerOptions {

	LatLng position;
	String title;
	String snippet;
	BitmapDescriptor icon;
	/**
	 * Unset, the anchor stays (0, 0), the top-left corner; AMap's default is bottom centre (0.5,
	 * 1).
	 */
	float anchorU;
	float anchorV;
	int infoWindowOffsetX;
	int infoWindowOffsetY;
	boolean draggable;
	boolean visible = true;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions setInfoWindowOffset(int x, int y) {
		infoWindowOffsetX = x;
		infoWindowOffsetY = y;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}
}
