/* Stand-in for the Baidu map, location and cloud-search SDK (not to be had): only the members NearMeFragment uses. */
package com.baidu.mapapi.cloud;

/** Runs cloud searches and hands their results to the listener given to init. */
public class CloudManager {
	private static CloudManager instance;
	CloudListener listener;

	public static CloudManager getInstance() {
		if (instance == null)
			instance = new CloudManager();
		return instance;
	}

	public void init(CloudListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	public boolean localSearch(LocalSearchInfo info) {
		return listener != null;
	}

	public boolean nearbySearch(NearbySearchInfo info) {
		return listener != null;
	}
}
