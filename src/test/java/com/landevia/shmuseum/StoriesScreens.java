package com.landevia.shmuseum;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.landevia.museum.utils.OtherConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Test support for the stories screens: the dashboard, its tabs and pages, and a signed-in reader. */
class StoriesScreens {

    /** The dashboard as SplashActivity opens it, with no upgrade prompt and nothing started yet. */
    static DashBoardActivity dashboard() {
        return dashboardController().get();
    }

    static ActivityController<DashBoardActivity> dashboardController() {
        OtherConstants.bUpgrade = false;
        ActivityController<DashBoardActivity> dashboard = Robolectric.buildActivity(DashBoardActivity.class, SplashActivityTest.splash()).setup();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return dashboard;
    }

    static void tab(DashBoardActivity dashboard, int position) {
        ((ViewGroup) dashboard.findViewById(R.id.tabs)).getChildAt(position).performClick();
        idle();
    }

    /** The dashboard's tab at this position. */
    static Fragment tabPage(DashBoardActivity dashboard, int position) {
        return dashboard.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** The page at this position of a fragment's pager (by the pager's id). */
    static Fragment page(Fragment parent, int pager, int position) {
        return parent.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scrolls a pull-to-refresh list to its top and pulls it down, or to its end and pulls it up, far enough to
     * refresh.
     */
    static void pull(View pullToRefresh, ListView list, boolean down) {
        for (int i = 0; i < list.getCount(); i++) list.scrollListBy(down ? -1000 : 1000);
        float from = 200, to = down ? 600 : -200;
        long t = SystemClock.uptimeMillis();
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        for (float y = from; down ? y <= to : y >= to; y += down ? 100 : -100)
            pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, to, 0));
    }

    /** Changes the stories screens' database as its bundled copy could have it. */
    static void sql(String statement) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("imc-museum.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(statement);
        db.close();
    }

    /** Opens the search field of a list header under root and types the text into it. */
    static void search(View root, String text) {
        root.findViewById(R.id.img_listheader_Search).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((TextView) root.findViewById(R.id.edt_listheader_search)).setText(text);
    }

    /** Logs a reader in through LoginActivity, which the dashboard has just started, and hands its result back. */
    static void logIn(DashBoardActivity dashboard, String email, String password) {
        Intent intent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        TestSupport.type(login, R.id.edt_splash_emailid, email);
        TestSupport.type(login, R.id.edt_splash_password, password);
        login.findViewById(R.id.btn_splash_login).performClick();
        ServerRule.waitFor(login::isFinishing);
        shadowOf(dashboard).receiveResult(intent, shadowOf(login).getResultCode(), null);
        idle();
    }
}
