// Stands in for AMap's MapsInitializer: where the offline maps are written.
package com.amap.api.maps;

public class MapsInitializer {

	public static String sdcardDir = "";
}
