// Stands in for AMap's BitmapDescriptor: a marker's icon, as a drawable resource or a bitmap (with the
// view it was drawn from, so that what a marker shows can be read).
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapDescriptor {

	final int resourceId;
	final Bitmap bitmap;
	final View view;

	BitmapDescriptor(int resourceId, Bitmap bitmap, View view) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
		this.view = view;
	}
}
