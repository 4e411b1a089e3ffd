/* Stand-in for the Baidu map, location and cloud-search SDK (not to be had): only the members NearMeFragment uses. */
package com.baidu.mapapi.model;

/** The smallest box holding the points given to its Builder. */
public class LatLngBounds {
	public final LatLng southwest, northeast;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static class Builder {
		private double south = 90, west = 180, north = -90, east = -180;

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
