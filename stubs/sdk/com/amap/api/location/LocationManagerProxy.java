// Stands in for AMap's 1.x location manager: hands the requests on to Android's LocationManager
// ("lbs" being its network provider) and delivers each fix as an AMapLocation on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	/** One platform listener per caller, so that asking again changes the request, whichever proxy asks. */
	private static final Map<AMapLocationListener, LocationListener> requests = new HashMap<AMapLocationListener, LocationListener>();

	private final LocationManager locationManager;
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener request = requests.get(listener);
		if (request == null) {
			request = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(new AMapLocation(location));
				}

				@Override
				public void onProviderDisabled(String provider) {
					listener.onProviderDisabled(provider);
				}

				@Override
				public void onProviderEnabled(String provider) {
					listener.onProviderEnabled(provider);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					listener.onStatusChanged(provider, status, extras);
				}
			};
			requests.put(listener, request);
		}
		listeners.add(listener);
		locationManager.requestLocationUpdates(
				LocationProviderProxy.AMapNetwork.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider,
				minTime, minDistance, request, Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener request = requests.remove(listener);
		if (request != null) {
			locationManager.removeUpdates(request);
		}
		listeners.remove(listener);
	}

	/** Ends every request this proxy made. */
	public void destroy() {
		while (!listeners.isEmpty()) {
			removeUpdates(listeners.get(0));
		}
	}

	public void destory() {
		destroy();
	}
}
