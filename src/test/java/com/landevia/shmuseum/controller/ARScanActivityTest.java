/*
 * Drives the AR scan screen end to end under Robolectric. Each test signs in, builds the main
 * screen and downloads AR data through the main screen's scan-result handling. It then opens the
 * scan screen and calls the GL view's renderer by hand, one frame at a time. What the camera sees
 * is set through static CameraDevice setters before a frame. The assertions read the link and
 * release buttons, started intents, dialogs and toasts that follow that frame.
 */
package com.landevia.shmuseum.controller;

import android.Manifest;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;
import com.landevia.shmuseum.helper.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.easyar.CameraDevice;
import cn.easyar.VideoPlayer;
import stubserver.ArScenes;

import static com.landevia.shmuseum.TestSupport.context;
import static com.landevia.shmuseum.TestSupport.findInDialogs;
import static com.landevia.shmuseum.TestSupport.settled;
import static com.landevia.shmuseum.TestSupport.signIn;
import static com.landevia.shmuseum.TestSupport.started;
import static com.landevia.shmuseum.TestSupport.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The AR scan from the main screen's menu. The test plays the GL thread: it creates the GL
 * view's surface and draws its frames; the stand-in camera sees what CameraDevice is told.
 */
@RunWith(RobolectricTestRunner.class)
public class ARScanActivityTest {
    /**
     * Prefix of a scanned code. A tag appended to it names AR data (ARSHM01), or a user (USER.2
     * opens user 2, as the scan-result test shows).
     */
    private static final String AR_CODE = "http://www.arscan.example/i/";

    /**
     * Runs the test server for each test; its url() is the base of every page address asserted
     * here.
     */
    @Rule
    public ServerRule rule = new ServerRule();
    private MainActivity main;
    /**
     * Kept so a test can pause, stop and destroy the scan screen and check what it released.
     */
    private ActivityController<ARScanActivity> scanning;
    private ARScanActivity scan;
    /**
     * Read out of the GL view so the test can call the renderer's callbacks itself instead of
     * waiting on a GL thread.
     */
    private GLSurfaceView.Renderer renderer;

    @Before
    public void openMain() {
        signIn("13800000001", "pass1234");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settled() lets the main screen's background loads finish. The loop after it drains every
        // activity started during setup, so each test's getNextStartedActivity sees only what that
        // test caused.
        settled();
        while (shadowOf(main).getNextStartedActivity() != null) ;
    }

    @After
    public void clearCamera() {
        // The seen target and QR text are static on CameraDevice. Without clearing them, the next
        // test would start out seeing them.
        CameraDevice.setSeenTarget(null);
        CameraDevice.setQRText(null);
    }

    /** Downloads the AR data TAG as a scanned code of it does. */
    private void download(String tag) {
        // Uses the same entry point as a scanned code; settled() waits until the downloaded data
        // is stored.
        main.doScanResult(AR_CODE + tag);
        settled();
    }

    /** Opens the scan from the main screen's menu, with the camera allowed, and creates its GL surface. */
    private void openScan() {
        shadowOf(main).clickMenuItem(R.id.ar_scan);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The camera permission is granted before setup, so the scan screen's permission check
        // during creation finds it.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanning = Robolectric.buildActivity(ARScanActivity.class, intent).setup();
        scan = scanning.get();
        GLSurfaceView glView = scan.findViewById(R.id.glView);
        // mRenderer is GLSurfaceView's private field holding the renderer the scan screen set.
        renderer = ReflectionHelpers.getField(glView, "mRenderer");
        // Surface creation comes first, then the size change taken from the laid-out view, in the
        // order a GL thread calls them, before any frame is drawn.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, glView.getWidth(), glView.getHeight());
    }

    private void frame() {
        // The tests expect each change of what the camera sees to show only after a frame has been
        // drawn.
        renderer.onDrawFrame(null);
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A tap is a down and an up at the same point. Both events share the down time t, and the
        // up comes 50 ms later.
        scan.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        scan.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private Button button(int id) {
        return scan.findViewById(id);
    }

    @Test
    public void aSeenVideoTargetPlaysItsVideoAndShowsItsLink() {
        download("ARSHM01");
        openScan();
        CameraDevice.setSeenTarget("bronze_mask");
        frame();
        Button link = button(R.id.btnLink);
        // One frame with the target in view shows the link button, with the scene's title as its
        // text.
        assertEquals(View.VISIBLE, link.getVisibility());
        assertEquals("Shanghai Museum", link.getText().toString());
        link.performClick();
        Intent web = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(rule.server.url() + "/museum/1", web.getStringExtra("url"));

        // the video ends: its link opens
        VideoPlayer.endPlaying();
        // Ending the video opens the same page without a click, so a second started intent is
        // there to read.
        assertEquals(rule.server.url() + "/museum/1", shadowOf(scan).getNextStartedActivity().getStringExtra("url"));

        CameraDevice.setSeenTarget(null);
        frame();
        // With the target lost, one frame is enough to hide the link.
        assertEquals(View.GONE, link.getVisibility());

        // seen again, the video plays from its start, and at its end its link opens again
        CameraDevice.setSeenTarget("bronze_mask");
        frame();
        VideoPlayer.endPlaying();
        // The second end opens the page again, so the end-of-video action fires once per sighting,
        // not once per screen.
        assertEquals(rule.server.url() + "/museum/1", shadowOf(scan).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aModelLostThenItsSurfaceRecreatedIsFoundAgainAndItsAudioEndsWithTheScan() throws Exception {
        download("ARSHM02");
        // The scene's audio is looked for under the app's files at ardata/. An empty file is
        // enough, since ShadowMediaPlayer plays it from the media info registered next: 60000 ms
        // long, with no preparation delay.
        File audio = new File(context().getFilesDir(), "ardata/song_vase.mp3");
        assertTrue(audio.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each player the screen creates, so the first one's state can be checked after
        // the surface is recreated and after teardown.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        openScan();
        CameraDevice.setSeenTarget("song_vase");
        frame();
        Button link = button(R.id.btnLink);
        assertEquals(View.VISIBLE, link.getVisibility());
        // the loss is seen once the model has loaded
        CameraDevice.setSeenTarget(null);
        // waitFor keeps drawing frames until the link is gone.
        ServerRule.waitFor(() -> {
            frame();
            return link.getVisibility() == View.GONE;
        });

        // A second onSurfaceCreated without a new screen. The model must be found again on the new
        // surface, and its audio must still be playing.
        renderer.onSurfaceCreated(null, null);
        CameraDevice.setSeenTarget("song_vase");
        frame();
        assertEquals(View.VISIBLE, link.getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // Driving the lifecycle down to destroy moves the player to END, its released state.
        scanning.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void aSeenModelIsLockedByATapOnItAndReleasedByItsButton() {
        download("ARSHM02");
        openScan();
        CameraDevice.setSeenTarget("song_vase");
        View glView = scan.findViewById(R.id.glView);
        // The centre of the GL view, where the tapped model is expected to be drawn.
        float x = glView.getWidth() / 2f, y = glView.getHeight() / 2f;
        // the model loads in the background; a tap on it locks it once it is shown
        ServerRule.waitFor(() -> {
            frame();
            tap(x, y);
            // Each pass draws one frame and taps once; a shown release button marks the model as
            // locked.
            return button(R.id.btnRelease).getVisibility() == View.VISIBLE;
        });
        assertEquals(scan.getString(R.string.lock_object_tips), ShadowToast.getTextOfLatestToast());

        // Releasing shows its own toast and hides the button again.
        button(R.id.btnRelease).performClick();
        assertEquals(scan.getString(R.string.release_object), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, button(R.id.btnRelease).getVisibility());

        // a tap beside the model does not lock it
        frame();
        // (1, 1) is the view's top-left corner, off the model, so nothing locks.
        tap(1, 1);
        assertEquals(View.GONE, button(R.id.btnRelease).getVisibility());
        // A tap on the centre still locks it, so the missed tap left no lasting block.
        tap(x, y);
        assertEquals(View.VISIBLE, button(R.id.btnRelease).getVisibility());
    }

    @Test
    public void aQRCodeOfARDataIsDownloadedSoTheNextScanKnowsItsTargets() {
        // No AR data is stored yet, so the seen target matches nothing, while the QR text is a
        // code of AR data.
        openScan();
        CameraDevice.setSeenTarget("bronze_mask");
        CameraDevice.setQRText(AR_CODE + "ARSHM01");
        frame();
        // OK in the download question closes the scan screen; settled() then lets the download
        // finish.
        tapInDialog(scan.getString(R.string.ok));
        assertTrue(scan.isFinishing());
        settled();
        assertNotNull(Common.findARList(context(), "ARSHM01"));

        // A new scan screen picks up the stored data: the same target, still set, now shows its
        // link.
        openScan();
        frame();
        assertEquals(View.VISIBLE, button(R.id.btnLink).getVisibility());
    }

    @Test
    public void onlyCodesOfARDataAskAndCancelLetsTheSameCodeAskAgain() {
        openScan();
        CameraDevice.setQRText(AR_CODE + "USER.1");
        frame();
        // A user code is not AR data, so the download question does not appear.
        assertNull(findInDialogs(scan.getString(R.string.msg_download_data)));

        CameraDevice.setQRText(AR_CODE + "ARSHM01");
        frame();
        tapInDialog(scan.getString(R.string.cancel));
        frame();
        // Cancel and then a frame with the same code: the question comes back, so a cancel does
        // not make the code be skipped.
        assertNotNull(findInDialogs(scan.getString(R.string.msg_download_data)));
    }

    @Test
    public void scanResultsOpenTheObjectOrThePageOrTellWhyNot() {
        main.doScanResult(AR_CODE + "USER.2");
        settled();
        Intent user = shadowOf(main).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        // USER.2 opens the user page with dest_uid 2.
        assertEquals(2, user.getIntExtra("dest_uid", 0));

        main.doScanResult("https://www.example.com/page");
        settled();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // Any other web address opens in the in-app web view, passed unchanged as url.
        assertEquals("https://www.example.com/page", web.getStringExtra("url"));

        main.doScanResult("some text");
        tapInDialog("This code is not recognised.");
        // Text that is neither shows a message. Dismissing it starts no activity.
        assertNull(started(main));
    }

    @Test
    public void expiredARDataIsDeletedWhenTheScanStarts() {
        // The server marks the scene expired before the download, and the download still stores
        // it.
        ArScenes.expire(rule.server, "ARSHM01");
        download("ARSHM01");
        assertNotNull(Common.findARList(context(), "ARSHM01"));
        openScan();
        // Starting the scan deletes the stored data, so the same target then shows no link.
        assertNull(Common.findARList(context(), "ARSHM01"));
        CameraDevice.setSeenTarget("bronze_mask");
        frame();
        assertEquals(View.GONE, button(R.id.btnLink).getVisibility());
    }
}
