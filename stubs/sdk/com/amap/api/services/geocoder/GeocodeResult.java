// Stands in for AMap's GeocodeResult: the point found for a name.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeResult {

	private final LatLonPoint point;

	GeocodeResult(LatLonPoint point) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
