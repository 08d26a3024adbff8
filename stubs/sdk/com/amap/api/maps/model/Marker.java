// Stands in for AMap's Marker: it keeps its options, gives back its position as a new LatLng of
// the same coordinates (read back from the map, not the object it was given), and leaves its map
// when destroyed.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> map;
	private final MarkerOptions options;
	private LatLng position;
	private String title;

	public Marker(List<Marker> map, MarkerOptions options) {
		this.map = map;
		this.options = options;
		position = options.position;
		title = options.title;
	}

	public LatLng getPosition() {
		return position == null ? null : new LatLng(position.latitude, position.longitude);
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	/** Draws this marker above the others, as the last one on its map. */
	public void setToTop() {
		if (map.remove(this)) {
			map.add(this);
		}
	}

	public void destroy() {
		map.remove(this);
	}
}
