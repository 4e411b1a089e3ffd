/*
 * Shows the AR camera view for one scene and hands the GL surface's create, resize and draw
 * callbacks to an ARTracker, so all GL work runs on the GL thread. The tracker is initialized and
 * started only once camera permission is granted. Lifecycle and touch events are forwarded to the
 * tracker. The tracker reports a seen link through enableView, which stores the URL in the link
 * button's tag; clicking the button opens that URL in ARWebviewActivity.
 */
package com.garvonor.arservice;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.garvonor.arservice.tool.ARTracker;
import com.garvonor.arservice.view.ScanView;
import com.landevia.shmuseum.helper.Common;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * AR view of one installed scene (extra "arlist_tag"): the camera image with the scene's videos
 * and models on its targets, and a link button while a target with a link is seen.
 */
public class ARServiceActivity extends AppCompatActivity {
    public ScanView scanView;
    private ARTracker tracker;
    private GLSurfaceView glView;
    private Button btnLink;
    /**
     * True only when both initialize() and start() returned true; onDestroy checks it, so a
     * tracker that never started is not stopped or disposed.
     */
    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imc_activity_arservice);
        scanView = findViewById(R.id.scanView);
        btnLink = findViewById(R.id.btnLink);
        btnLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tag is the URL last stored by enableView.
                openURLFromARScan((String) v.getTag());
            }
        });

        // The tag extra selects the installed scene; if the extra is missing, null is passed.
        tracker = new ARTracker(this, getIntent().getStringExtra("arlist_tag"));

        glView = findViewById(R.id.glView);
        // Requests an OpenGL ES 2.0 context; GLSurfaceView requires this call before setRenderer.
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

        // The camera is used once its permission is granted.
        if (Common.verifyCameraPermissions(this))
            startTracker();
    }

    private void startTracker() {
        // && short-circuits, so start() is not called when initialize() fails.
        started = tracker.initialize() && tracker.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted; both that case and a refusal
        // close the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startTracker();
        else
            finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker's return value decides whether the touch counts as consumed.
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
        // Pauses the GL thread first and calls super last, the reverse of the order in onResume.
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
     * Shows or hides the link button. Called from the GL thread.
     */
    public void enableView(final boolean show, final String url, final String label) {
        // Views may only be changed on the UI thread; tag, text and visibility are set in one
        // runnable, so the label always matches the URL it opens.
        runOnUiThread(new Runnable() {
            public void run() {
                btnLink.setTag(url);
                btnLink.setText(label);
                btnLink.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void openURLFromARScan(String url) {
        // The URL travels in the "url" extra.
        Intent intent = new Intent(this, ARWebviewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
