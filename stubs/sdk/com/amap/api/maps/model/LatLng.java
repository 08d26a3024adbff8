// Stands in for AMap's LatLng: a point, equal to another of the same coordinates.
package com.amap.api.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	/**
	 * Kept as given; AMap's LatLng clamps latitude and wraps longitude.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof LatLng && ((LatLng) other).latitude == latitude
				&& ((LatLng) other).longitude == longitude;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
	}
}
