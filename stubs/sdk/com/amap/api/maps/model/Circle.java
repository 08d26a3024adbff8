// Stands in for AMap's Circle: it keeps its options and leaves its map when removed.
package com.amap.api.maps.model;

import java.util.List;

public final class Circle {

	private final List<Circle> map;
	private final CircleOptions options;
	private LatLng center;
	private double radius;

	public Circle(List<Circle> map, CircleOptions options) {
		this.map = map;
		this.options = options;
		center = options.center;
		radius = options.radius;
	}

	public LatLng getCenter() {
		return center;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public void remove() {
		map.remove(this);
	}
}
