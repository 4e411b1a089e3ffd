/* Stand-in for the Baidu map, location and cloud-search SDK (not to be had): only the members NearMeFragment uses. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers position fixes to its listeners on the main thread between start and stop: the first right after
 * start, then one every scan span. The position is the one given to setPosition, at first the system property
 * baidu.location ("latitude,longitude"); while there is none, no fix comes.
 */
public class LocationClient {
	private static volatile double[] position = parse(System.getProperty("baidu.location"));
	final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	LocationClientOption option;
	boolean started;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable deliver = new Runnable() {
		public void run() {
			double[] at = position;
			if (!started)
				return;
			if (at != null) {
				BDLocation location = new BDLocation(at[0], at[1], BDLocation.TypeGpsLocation);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(location);
			}
			if (started && option != null && option.scanSpan > 0)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	/** Where the device is from now on. */
	public static void setPosition(double latitude, double longitude) {
		position = new double[] { latitude, longitude };
	}

	private static double[] parse(String text) {
		try {
			String[] part = text.split(",");
			return new double[] { Double.parseDouble(part[0].trim()), Double.parseDouble(part[1].trim()) };
		} catch (Exception e) {
			return null;
		}
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(deliver);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}
}
