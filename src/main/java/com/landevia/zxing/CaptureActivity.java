/*
 * An Activity that opens the camera once its preview surface exists and receives every preview
 * frame in onPreviewFrame. Each frame is tried with a single reused MultiFormatReader. The first
 * successful decode returns its text under SCAN_RESULT with RESULT_OK and finishes. releaseCamera
 * runs after a decode, in surfaceDestroyed and in onPause; its null check lets it run more than
 * once. The config extra only decides whether the torch is switched on.
 */
package com.landevia.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.landevia.museum.utils.Debug;
import com.landevia.shmuseum.R;
import com.landevia.zxing.config.ZXingLibConfig;

/**
 * Scans a barcode with the camera: each preview frame is decoded with zxing until one holds a
 * code, whose text (SCAN_RESULT) is returned. Extra: zxingLibConfig.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public static final String SCAN_RESULT = "SCAN_RESULT";
	String TAG = getClass().getName();
	private Camera camera;
	private ZXingLibConfig config;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);
		config = (ZXingLibConfig) getIntent().getSerializableExtra("zxingLibConfig");
		// A missing extra falls back to the defaults, with the light off.
		if (config == null)
			config = new ZXingLibConfig();
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The camera opens only once the surface exists, since setPreviewDisplay needs the
			// holder. Any failure here is logged and leaves the screen without a preview.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			if (config.useFrontLight) {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
			}
			// The callback is set before startPreview, so frames are delivered from the first one.
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Debug.e(TAG, "camera: " + e.getMessage());
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// The luminance source covers the full preview size from its top left corner, with no
			// crop.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
			Intent intent = new Intent();
			intent.putExtra(SCAN_RESULT, result.getText());
			setResult(RESULT_OK, intent);
			// The camera is released before finish, so no further frames arrive after the result
			// is set.
			releaseCamera();
			finish();
		} catch (Exception e) {
			// no code in this frame: wait for the next one
		} finally {
			// The reader is reset after every attempt, so state from one frame does not carry into
			// the next decodeWithState call.
			reader.reset();
		}
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before stopping, so onPreviewFrame is not called on a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Nulling the field makes later calls do nothing.
			camera = null;
		}
	}
}
