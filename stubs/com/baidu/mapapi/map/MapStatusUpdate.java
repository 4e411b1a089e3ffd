/* Stand-in for the Baidu map, location and cloud-search SDK (not to be had): only the members NearMeFragment uses. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

/** A change of what the map shows. */
public class MapStatusUpdate {
	final LatLngBounds bounds;

	MapStatusUpdate(LatLngBounds bounds) {
		this.bounds = bounds;
	}
}
