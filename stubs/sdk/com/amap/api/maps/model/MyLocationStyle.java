// Stands in for AMap's MyLocationStyle. No location dot is drawn, so its look has nothing to act on.
package com.amap.api.maps.model;

public class MyLocationStyle {

	public void myLocationIcon(BitmapDescriptor icon) {
	}

	public void strokeColor(int color) {
	}

	public void radiusFillColor(int color) {
	}

	public void strokeWidth(float width) {
	}
}
