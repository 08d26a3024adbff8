// Stands in for AMap's LocationProviderProxy: the name of its network positioning.
package com.amap.api.location;

public class LocationProviderProxy {

	public static final String AMapNetwork = "lbs";
}
