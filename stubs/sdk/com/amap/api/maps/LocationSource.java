// Stands in for AMap's LocationSource: the map activates it while its location layer is on and
// hands it a listener for the fixes.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
