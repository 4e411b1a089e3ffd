package com.landevia.shmuseum.controller;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.arscan.ARTracker;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.view.ScanView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The AR and QR scan: the camera image with a seen target's video or 3D model on it, a link button
 * while a target with a link is seen, a button that releases a locked model, and a QR code of the
 * app's AR data, which is handed to MainActivity.doScanResult.
 */
public class ARScanActivity extends AppCompatActivity {
    public ScanView scanView;
    private ARTracker tracker;
    private GLSurfaceView glView;
    private Button btnLink;
    private Button btnRelease;
    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arscan);
        scanView = (ScanView) findViewById(R.id.scanView);
        btnLink = (Button) findViewById(R.id.btnLink);
        btnLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openURLFromARScan((String) v.getTag());
            }
        });
        btnRelease = (Button) findViewById(R.id.btnRelease);
        btnRelease.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tracker.releaseObject();
                btnRelease.setVisibility(View.GONE);
            }
        });

        // expired AR data is deleted before its targets are loaded
        Common.CleanARLists(this);
        tracker = new ARTracker(this, this);

        glView = (GLSurfaceView) findViewById(R.id.glView);
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                tracker.initGL();
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                tracker.resizeGL(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                tracker.render();
            }
        });

        if (Common.verifyCameraPermissions(this))
            startTracker();
    }

    private void startTracker() {
        started = tracker.initialize() && tracker.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != Common.REQUEST_CAMERA) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startTracker();
        else
            finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return tracker.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
        tracker.onResume();
    }

    @Override
    protected void onPause() {
        glView.onPause();
        tracker.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (started) {
            tracker.stop();
            tracker.dispose();
        }
        super.onDestroy();
    }

    /**
     * Shows or hides the link button of the seen target. Called from the GL thread.
     */
    public void enableView(final boolean show, final String url, final String label) {
        runOnUiThread(new Runnable() {
            public void run() {
                btnLink.setTag(url);
                btnLink.setText(label);
                btnLink.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void openURLFromARScan(String url) {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Shows the button that releases the locked model.
     */
    public void addLockButton() {
        btnRelease.setVisibility(View.VISIBLE);
    }
}
