// Stands in for AMap's AMapLocation: a platform fix, with no error.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapException;

public class AMapLocation extends Location {

	private final AMapException exception = new AMapException(0);

	AMapLocation(Location location) {
		super(location);
	}

	public AMapException getAMapException() {
		return exception;
	}
}
