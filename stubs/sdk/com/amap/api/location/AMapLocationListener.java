// Stands in for AMap's location listener: a platform LocationListener that is handed AMapLocations.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
