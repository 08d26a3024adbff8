// Stands in for AMap's OfflineMapProvince: a province's offline map, by name and size in bytes.
package com.amap.api.maps.offlinemap;

public class OfflineMapProvince {

	private final String provinceName;
	private final long size;

	OfflineMapProvince(String provinceName, long size) {
		this.provinceName = provinceName;
		this.size = size;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public long getSize() {
		return size;
	}
}
