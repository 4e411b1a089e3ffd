/*
 * Tests SplashActivity's start-up under Robolectric against the per-test server. When online, the
 * splash must finish and start the dashboard. By then the database holds 5 museums, 3 categories
 * and 3 news rows, home.json exists and the about tag is stored. When offline, it must offer the
 * wireless settings; it goes on once connected after returning and gives up after a delay if still
 * offline. splash() is also reused by MuseumPageTest to set up the app state before its own
 * screens.
 */
package com.landevia.shmuseum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.landevia.museum.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /** Starts SplashActivity, waits until it hands over and returns the intent it started. */
    static Intent splash() {
        // The hand-over waits on server answers delivered on the main looper, so the looper is run
        // until the activity finishes.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ServerRule.waitFor(splash::isFinishing);
        // The dashboard is started plainly, not for a result, so the plain start queue is read.
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means a connected Wi-Fi NetworkInfo and offline means none; mobile is cleared in
        // both cases, so Wi-Fi alone decides.
        NetworkInfo wifi = online ? ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true) : null;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    @Test
    public void copiesTheDatabaseSyncsHomeDataAndNewsThenOpensTheDashboard() {
        Intent next = splash();

        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        Context app = RuntimeEnvironment.getApplication();
        // Opened read-only from the app's database path, to count the rows the sync left.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("imc-museum.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(5, count(db, "museum"));
        assertEquals(3, count(db, "category"));
        assertEquals(3, count(db, "news"));
        db.close();
        assertTrue(app.getFileStreamPath("home.json").exists());
        assertEquals("ABOUT", Utils.getPref(app, "shmuseumabout", ""));
    }

    private static int count(SQLiteDatabase db, String table) {
        // count(*) returns exactly one row, so moving to the first row and reading column 0 gives
        // the total.
        android.database.Cursor c = db.rawQuery("SELECT count(*) FROM " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void withoutAConnectionOffersTheNetworkSettingsAndGoesOnOnceConnected() {
        setOnline(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling lets the connectivity check show its dialog before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.connection_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());

        // The connection comes back before the result arrives, so returning from settings, even
        // cancelled, lets the splash finish.
        setOnline(true);
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        ServerRule.waitFor(splash::isFinishing);
        assertEquals(DashBoardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void givesUpWhenTheConnectionStaysOff() {
        setOnline(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;

        // Still offline after returning: the activity has not finished after 10 s but has after 16
        // s in total, so it gives up between those two times.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(splash.isFinishing());
    }
}
