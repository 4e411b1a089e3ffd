/* Stand-in for the Baidu map, location and cloud-search SDK (not to be had): only the members NearMeFragment uses. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

/** What the map shows: its tilt, zoom and the area in view. */
public class MapStatus {
	public final float overlook, zoom;
	public final LatLngBounds bound;

	MapStatus(float overlook, float zoom, LatLngBounds bound) {
		this.overlook = overlook;
		this.zoom = zoom;
		this.bound = bound;
	}

	public static class Builder {
		private float overlook, zoom;

		public Builder overlook(float overlook) {
			this.overlook = overlook;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(overlook, zoom, null);
		}
	}
}
