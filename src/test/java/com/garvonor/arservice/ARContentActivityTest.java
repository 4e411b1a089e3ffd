/*
 * Robolectric tests of the AR scene list screen against a stub server provided by ServerRule. They
 * check how the saved and fetched lists are shown, downloading and unpacking a scene, reopening
 * it, opening its web page, a saved scene the server no longer has, a failed download and the
 * removal of expired scenes. Helpers read rows by laying out the RecyclerView at a fixed size, tap
 * a row's buttons, and poll for background work through ServerRule.waitFor. Installed scenes and
 * the saved list are prepared through Common, and files are checked under the app's files folder.
 */
package com.garvonor.arservice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvonor.arservice.tool.ARTracker;
import com.garvonor.arservice.tool.Common;
import com.landevia.shmuseum.ServerRule;
import com.landevia.shmuseum.model.Data_ar_list;
import com.landevia.shmuseum.model.Data_ar_target;
import com.threed.jpct.Object3D;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.easyar.CameraDevice;
import stubserver.ArScenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ARContentActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetLastUpdate() {
        // Static state outlives a test, so lastUpdate and the target the camera device reports are
        // reset after each one.
        Common.lastUpdate = 0;
        CameraDevice.setSeenTarget(null);
    }

    /** The titles of the rows on the list. */
    private static List<String> titles(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Measuring and laying out at 1000 by 2000 px makes the list create its rows before they
        // are read. Only rows that fit in this area are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        return titles;
    }

    private static View row(Activity a, String title) {
        // A title that is not shown gives index -1, and getChildAt returns null for it.
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(titles(a).indexOf(title));
    }

    private static ARContentActivity openList() {
        ARContentActivity a = Robolectric.buildActivity(ARContentActivity.class).setup().get();
        // This waits until the server's list is on screen; "Song Vase in 3D" is one of the stub
        // server's scenes.
        ServerRule.waitFor(() -> titles(a).contains("Song Vase in 3D"));
        return a;
    }

    /** Taps Open on the scene's row and agrees to download it. */
    private static void download(Activity a, String title) {
        row(a, title).findViewById(R.id.btnOpen).performClick();
        // The positive button of the confirmation dialog starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static Intent waitForStart(Activity a) {
        // The next started activity is peeked while polling and only taken once it exists.
        ServerRule.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private void saveList(String name, String tag) {
        // Stores a response in the server's format holding one scene at version 1, as if it had
        // been fetched earlier.
        Common.saveScenes(app, "{\"code\":1,\"data\":{\"list\":[{\"name\":\"" + name + "\",\"tag\":\"" + tag + "\",\"ver\":1}]}}");
    }

    /** Records an installed scene, with its folder. */
    private void install(String tag, int ver, Integer expdate) {
        Data_ar_list arlist = new Data_ar_list();
        arlist.tag = tag;
        arlist.ver = ver;
        arlist.expdate = expdate;
        Common.addARList(app, arlist);
        // The scene's folder is created too, so tests can put files in it or check that it is
        // removed.
        Common.makeDirectory(app, tag);
    }

    private Data_ar_list installed(String tag) {
        return Common.findARList(app, Common.loadARLists(app), tag);
    }

    private File file(String path) {
        return new File(app.getFilesDir(), path);
    }

    @Test
    public void showsTheSavedListThenTheServers() {
        saveList("Saved scene", "ARSHM01");
        ActivityController<ARContentActivity> c = Robolectric.buildActivity(ARContentActivity.class).create();
        // Right after create, before the server answers, the list holds only the saved scene.
        assertEquals(Arrays.asList("Saved scene"), titles(c.get()));
        c.start().resume().visible();
        // After resume, the server's two scenes replace the saved one.
        ServerRule.waitFor(() -> titles(c.get()).equals(Arrays.asList("Bronze Mask", "Song Vase in 3D")));
        assertEquals(View.GONE, c.get().findViewById(R.id.txtNoContent).getVisibility());
    }

    @Test
    public void anEmptyListShowsNoContent() {
        saveList("Saved scene", "ARSHM01");
        // With no scenes on the server, the saved scene is dropped as well and the empty message
        // shows.
        ArScenes.clear(rule.server);
        ARContentActivity a = Robolectric.buildActivity(ARContentActivity.class).setup().get();
        ServerRule.waitFor(() -> a.findViewById(R.id.txtNoContent).getVisibility() == View.VISIBLE);
        assertTrue(titles(a).isEmpty());
    }

    @Test
    public void downloadsAndUnpacksAnOutdatedSceneWithItsModelsThenOpensIt() throws Exception {
        // Version 1 is installed while the server has a newer one, so Open downloads again.
        // old.jpg checks that the old files are removed.
        install("ARSHM02", 1, null);
        assertTrue(file("arcontent/ARSHM02/old.jpg").createNewFile());
        ARContentActivity a = openList();
        download(a, "Song Vase in 3D");
        Intent started = waitForStart(a);
        assertEquals(ARServiceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ARSHM02", started.getStringExtra("arlist_tag"));
        List<String> unpacked = Arrays.asList(file("arcontent/ARSHM02").list());
        unpacked.sort(null);
        // Only the unpacked files remain: the scene image and the model folder, without old.jpg.
        assertEquals(Arrays.asList("song_vase", "song_vase.jpg"), unpacked);
        assertTrue(file("arcontent/ARSHM02/song_vase/main.ser").exists());
        assertTrue(file("arcontent/ARSHM02/song_vase/song_vase.jpg").exists());
        // The record is raised to the server's version 2.
        assertEquals(2, (int) installed("ARSHM02").ver);
        // A saved target's image path is relative to the arcontent folder.
        assertTrue(new File(file("arcontent"), Common.loadTargets(app).get(0).image).exists());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With the camera permission granted, the AR screen started with this intent stays open.
        assertFalse(Robolectric.buildActivity(ARServiceActivity.class, started).setup().get().isFinishing());
    }

    @Test
    public void anAutolockedModelStaysLockedToBeMovedAndItsAudioEndsWithTheScreen() throws Exception {
        ARContentActivity a = openList();
        download(a, "Song Vase in 3D");
        Intent started = waitForStart(a);
        ArrayList<Data_ar_target> targets = Common.loadTargets(app);
        // Autolock is turned on for the first target and saved back before the AR screen loads the
        // targets.
        targets.get(0).autolock = 1;
        Common.saveTargets(app, "ARSHM02", targets);
        File audio = file("arcontent/ARSHM02/song_vase.mp3");
        assertTrue(audio.createNewFile());
        // A 60 s audio file is registered so the shadow media player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each created player is collected, to learn when audio starts and to check its final
        // state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ARServiceActivity> c = Robolectric.buildActivity(ARServiceActivity.class, started).setup();
        GLSurfaceView glView = c.get().findViewById(R.id.glView);
        // No GL thread runs in the test, so the renderer is driven by hand through its callbacks.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(glView, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, glView.getWidth(), glView.getHeight());
        // The camera device now reports song_vase as seen, so the next frames track that target.
        CameraDevice.setSeenTarget("song_vase");
        // Frames are drawn until a media player has been created for the target's audio.
        ServerRule.waitFor(() -> {
            renderer.onDrawFrame(null);
            return players.size() > 0;
        });
        ARTracker tracker = ReflectionHelpers.getField(c.get(), "tracker");
        assertTrue(tracker.isLocked());

        // a drag on the locked model moves it, 100 px a unit
        Object3D model = ReflectionHelpers.getStaticField(ARTracker.class, "obj");
        // startX is read before the drag, so the check below measures the drag's move alone.
        float x = glView.getWidth() / 2f, y = glView.getHeight() / 2f, startX = model.getTransformedCenter().x;
        long t = SystemClock.uptimeMillis();
        c.get().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        c.get().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 100, y, 0));
        c.get().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 100, y, 0));
        ServerRule.waitFor(() -> {
            renderer.onDrawFrame(null);
            // This is exact float equality, so the model must move by exactly one unit for 100 px.
            return model.getTransformedCenter().x == startX + 1;
        });

        // Tearing the screen down must release the player, leaving it in END.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void aDownloadedSceneOpensAgainWithoutDownloading() {
        ARContentActivity a = openList();
        download(a, "Bronze Mask");
        waitForStart(a);
        assertTrue(file("arcontent/ARSHM01/bronze_mask.jpg").exists());
        // A target's video path is relative to the app's data folder, the parent of its files
        // folder.
        assertTrue(new File(app.getFilesDir().getParentFile(), Common.loadTargets(app).get(0).video).exists());
        // A downloaded row hides its size.
        assertEquals(View.INVISIBLE, row(a, "Bronze Mask").findViewById(R.id.txtSize).getVisibility());

        row(a, "Bronze Mask").findViewById(R.id.btnOpen).performClick();
        // The second Open starts the AR screen at once, with no dialog or download.
        assertEquals("ARSHM01", shadowOf(a).getNextStartedActivity().getStringExtra("arlist_tag"));
    }

    @Test
    public void viewOpensTheScenesWebPage() {
        ARContentActivity a = openList();
        row(a, "Bronze Mask").findViewById(R.id.btnView).performClick();
        ARWebviewActivity web = Robolectric.buildActivity(ARWebviewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The web page is the server's /arscene/ path followed by the scene's tag.
        assertEquals(rule.server.url() + "/arscene/ARSHM01", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aSavedSceneGoneFromTheServerShowsItsMessageWithinTheHour() {
        saveList("Gone scene", "ARSHM09");
        // With lastUpdate at now, the list is not fetched again; the later check that only "Gone
        // scene" is listed depends on this.
        Common.lastUpdate = System.currentTimeMillis();
        ARContentActivity a = Robolectric.buildActivity(ARContentActivity.class).setup().get();
        download(a, "Gone scene");
        ServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This AR scene no longer exists.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Gone scene"), titles(a));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(installed("ARSHM09"));
    }

    @Test
    public void aFailedDownloadClosesItsDialogAndRecordsNothing() {
        ARContentActivity a = openList();
        // The server's package for ARSHM02 is made unusable, so the download fails.
        ArScenes.breakPack(rule.server, "ARSHM02");
        download(a, "Song Vase in 3D");
        String loadingData = a.getString(R.string.ar_loading_data);
        // This waits until the loading progress dialog has been dismissed.
        ServerRule.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof ProgressDialog && shadowOf((ProgressDialog) d).getMessage().toString().startsWith(loadingData) && !d.isShowing();
        });
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(installed("ARSHM02"));
        // The size stays visible, as it does for a scene that is not downloaded.
        assertEquals(View.VISIBLE, row(a, "Song Vase in 3D").findViewById(R.id.txtSize).getVisibility());
    }

    @Test
    public void expiredScenesAreDeletedWhenTheListArrives() {
        // Expiry 1 counts as past and Integer.MAX_VALUE as still valid, so only the first scene is
        // removed once the list has loaded.
        install("ARSHM01", 1, 1);
        install("ARSHM02", 1, Integer.MAX_VALUE);
        openList();
        assertFalse(file("arcontent/ARSHM01").exists());
        assertNull(installed("ARSHM01"));
        assertTrue(file("arcontent/ARSHM02").exists());
    }
}
