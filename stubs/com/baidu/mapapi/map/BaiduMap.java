/* Stand-in for the Baidu map, location and cloud-search SDK (not to be had): only the members NearMeFragment uses. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: its markers, its info window and what it shows. It draws nothing; what it holds is read, and its
 * markers tapped, through getMarkers, getInfoWindow and performMarkerClick.
 */
public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final List<Marker> markers = new ArrayList<Marker>();
	InfoWindow infoWindow;
	MapStatus mapStatus;
	OnMarkerClickListener markerClickListener;
	boolean myLocationEnabled;

	BaiduMap(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = new Marker((MarkerOptions) options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
		infoWindow = null;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** A tap on the marker: the click listener hears of it. */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		float overlook = mapStatus == null ? 0 : mapStatus.overlook;
		float zoom = mapStatus == null ? 0 : mapStatus.zoom;
		mapStatus = new MapStatus(overlook, zoom, update.bounds);
	}
}
