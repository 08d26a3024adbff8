// Stands in for AMap's MapView: a plain view of one placeholder colour, with no renderer. Its map
// is loaded once the view is laid out; pausing and resuming stop and restart the location source.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final AMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4D8);
		map = new AMap(this);
	}

	public AMap getMap() {
		return map;
	}

	// There is no map state to restore or release.
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onDestroy() {
	}

	public void onResume() {
		map.startLocation();
	}

	public void onPause() {
		map.stopLocation();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.mapLoaded();
	}
}
