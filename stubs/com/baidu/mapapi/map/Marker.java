/* Stand-in for the Baidu map, location and cloud-search SDK (not to be had): only the members NearMeFragment uses. */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/** A marker on the map. */
public class Marker {
	final MarkerOptions options;

	Marker(MarkerOptions options) {
		this.options = options;
	}

	public Bundle getExtraInfo() {
		return options.extraInfo;
	}

	public String getTitle() {
		return options.title;
	}

	public LatLng getPosition() {
		return options.position;
	}
}
