/*
 * A Robolectric test that feeds CaptureActivity camera preview frames directly through
 * onPreviewFrame. A blank frame leaves the activity running. A frame whose luminance plane draws a
 * QR code finishes it with RESULT_OK and the decoded text in the SCAN_RESULT extra.
 */
package com.landevia.zxing;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scanner AddPageActivity starts: camera frames are decoded until one holds a code. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    @Test
    public void returnsTheTextOfTheFirstFrameHoldingACode() throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // The preview size matches the 240 × 240 frames built below.
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);

        // An NV21 buffer is w × h × 3/2 bytes: 57,600 of luminance and 28,800 of chroma, 86,400 in
        // all; all zero, it holds no code.
        capture.onPreviewFrame(new byte[240 * 240 * 3 / 2], camera);
        assertFalse(capture.isFinishing());

        // an NV21 frame: its luminance plane is the code, black on white
        BitMatrix code = new QRCodeWriter().encode("http://museum.example/SH.M2", BarcodeFormat.QR_CODE, 240, 240);
        byte[] frame = new byte[240 * 240 * 3 / 2];
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 240; x++) frame[y * 240 + x] = (byte) (code.get(x, y) ? 0 : 255);
        capture.onPreviewFrame(frame, camera);
        // The first frame that holds a code finishes the activity.
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("http://museum.example/SH.M2", shadowOf(capture).getResultIntent().getStringExtra(CaptureActivity.SCAN_RESULT));
    }
}
