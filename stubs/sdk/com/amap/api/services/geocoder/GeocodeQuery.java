// Stands in for AMap's GeocodeQuery: the name to place. Android's Geocoder takes no city code, so
// it is not kept.
package com.amap.api.services.geocoder;

public class GeocodeQuery {

	private final String locationName;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
	}

	public String getLocationName() {
		return locationName;
	}
}
