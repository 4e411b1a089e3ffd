/* Stand-in for the Baidu map, location and cloud-search SDK (not to be had): only the members NearMeFragment uses. */
package com.baidu.mapapi.cloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.landevia.shmuseum.config.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Runs cloud searches and hands their results to the listener given to init, on the main thread. A nearby
 * search asks the replacement server (Constants.SERVER_URL + "/cloud/nearby") for the places within the radius,
 * nearest first; a failed search gives status -1 and no places.
 */
public class CloudManager {
	private static CloudManager instance;
	CloudListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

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
		if (listener == null)
			return false;
		final String url = Constants.SERVER_URL + "/cloud/nearby?geotable_id=" + info.geoTableId + "&location="
				+ Uri.encode(info.location) + "&radius=" + info.radius + "&sortby=" + Uri.encode(info.sortby)
				+ "&page_index=" + info.pageIndex + "&page_size=" + info.pageSize;
		new Thread(new Runnable() {
			public void run() {
				final CloudSearchResult result = search(url);
				handler.post(new Runnable() {
					public void run() {
						if (listener != null)
							listener.onGetSearchResult(result, result.status);
					}
				});
			}
		}).start();
		return true;
	}

	private static CloudSearchResult search(String url) {
		CloudSearchResult result = new CloudSearchResult();
		result.poiList = new ArrayList<CloudPoiInfo>();
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			in.close();
			JSONObject answer = new JSONObject(body.toString("UTF-8"));
			result.status = answer.getInt("status");
			JSONArray pois = answer.optJSONArray("pois");
			for (int i = 0; pois != null && i < pois.length(); i++) {
				JSONObject p = pois.getJSONObject(i);
				CloudPoiInfo poi = new CloudPoiInfo();
				poi.title = p.getString("title");
				poi.tags = p.optString("tags");
				poi.latitude = p.getDouble("latitude");
				poi.longitude = p.getDouble("longitude");
				result.poiList.add(poi);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.status = -1;
			result.poiList.clear();
		}
		return result;
	}
}
