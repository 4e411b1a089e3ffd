package com.landevia.zxing.integrator;

import android.app.Activity;
import android.content.Intent;

import com.landevia.zxing.CaptureActivity;

/**
 * Reads the result CaptureActivity returns to the scan's request (REQUEST_CODE).
 */
public final class IntentIntegrator {
	public static final int REQUEST_CODE = 101;

	/** The scan's result, or null when the result belongs to another request. */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE)
			return null;
		if (resultCode == Activity.RESULT_OK && intent != null)
			return new IntentResult(intent.getStringExtra(CaptureActivity.SCAN_RESULT));
		return new IntentResult(null);
	}
}
