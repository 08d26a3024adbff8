// Stands in for AMap's CameraUpdate: a move of the camera's centre, zoom, or both to fit bounds.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	/** A null target keeps the centre, a NaN zoom keeps the zoom. */
	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	CameraPosition apply(CameraPosition from, int width, int height) {
		if (bounds == null) {
			return new CameraPosition(target != null ? target : from.target, Float.isNaN(zoom) ? from.zoom : zoom);
		}
		LatLng southwest = bounds.southwest;
		LatLng northeast = bounds.northeast;
		LatLng centre = new LatLng((southwest.latitude + northeast.latitude) / 2,
				(southwest.longitude + northeast.longitude) / 2);
		if (width <= 2 * padding || height <= 2 * padding) {
			return new CameraPosition(centre, from.zoom);
		}
		// At zoom z the Mercator world is 256 * 2^z pixels wide; the bounds must fit the view.
		double across = (width - 2 * padding) * 360.0 / (256 * (northeast.longitude - southwest.longitude));
		double down = (height - 2 * padding) * 2 * Math.PI
				/ (256 * (mercator(northeast.latitude) - mercator(southwest.latitude)));
		double fit = Math.log(Math.min(across, down)) / Math.log(2);
		return new CameraPosition(centre, (float) Math.max(3, Math.min(20, fit)));
	}

	private static double mercator(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}
}
