package com.landevia.museum.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Double back to exit: after startExitDelay, canExit is true until the delay has passed.
 */
public class ExitStrategy {
	private static boolean isExit = false;
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static Runnable resetRunnable = new Runnable() {
		public void run() {
			isExit = false;
		}
	};

	public static boolean canExit() {
		return isExit;
	}

	public static void startExitDelay(long time) {
		isExit = true;
		handler.removeCallbacks(resetRunnable);
		handler.postDelayed(resetRunnable, time);
	}
}
