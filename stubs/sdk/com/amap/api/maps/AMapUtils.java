// Stands in for AMap's AMapUtils: the great-circle distance between two points.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {

	private static final double EARTH_RADIUS_METRES = 6371000;

	/** Metres between the two points along the earth's surface (haversine). */
	public static float calculateLineDistance(LatLng from, LatLng to) {
		double fromLatitude = Math.toRadians(from.latitude);
		double toLatitude = Math.toRadians(to.latitude);
		double latitudeSine = Math.sin((toLatitude - fromLatitude) / 2);
		double longitudeSine = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
		double haversine = latitudeSine * latitudeSine
				+ Math.cos(fromLatitude) * Math.cos(toLatitude) * longitudeSine * longitudeSine;
		return (float) (2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(haversine)));
	}
}
