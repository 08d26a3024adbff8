// Stands in for AMap's OfflineMapStatus: the states a download reports to its listener.
package com.amap.api.maps.offlinemap;

public class OfflineMapStatus {

	public static final int LOADING = 0;
	public static final int SUCCESS = 1;
	public static final int ERROR = 2;
}
