/*
 * Robolectric tests of the Home tab of MainActivity against the stub server that ServerRule runs
 * for each test. Every test starts from home(), which signs in, builds the activity and waits
 * until the event list has rows. The tests check today's event names, the action bar title, the
 * plans list and the screens their rows open. They also tap and fling the week picker with
 * synthetic touch events, rebuild the activity after the server stops, and follow the upgrade
 * dialog to its browser intent.
 */
package com.landevia.shmuseum.controller.tabhome;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;
import com.landevia.shmuseum.controller.EventActivity;
import com.landevia.shmuseum.controller.MainActivity;
import com.landevia.shmuseum.controller.PlanActivity;
import com.landevia.shmuseum.helper.Common;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

import java.time.Duration;
import java.util.Arrays;

import static com.landevia.shmuseum.ServerRule.waitFor;
import static com.landevia.shmuseum.TestSupport.row;
import static com.landevia.shmuseum.TestSupport.signIn;
import static com.landevia.shmuseum.TestSupport.tapInDialog;
import static com.landevia.shmuseum.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab: today's events and plans under the title "city + month", another day's events, the upgrade prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Expected in today's list only; the other-day test asserts that it is missing there.
     */
    private static final String TODAY_ONLY = "Lantern Night Tour";

    /**
     * A fresh rule per test; its server gives the base URL for expected links and can be stopped
     * mid-test.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Returns only once the event adapter holds at least one row, so callers can assert on the
     * loaded list at once.
     */
    private static MainActivity home() {
        signIn("13800000001", "pass1234");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> events(a).getAdapter().getItemCount() > 0);
        return a;
    }

    /**
     * The list widget is a SuperRecyclerView, so row counts and children are read from the
     * RecyclerView inside it.
     */
    private static RecyclerView events(MainActivity a) {
        return ((SuperRecyclerView) a.findViewById(R.id.recyclerView)).getRecyclerView();
    }

    /** Taps the day's cell (Monday first) on the week picker, after the time a double tap takes. */
    private static void pick(MainActivity a, LocalDate day) {
        // Advancing the main looper's clock 500 ms keeps two pick() calls in a row from being read
        // as one double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View picker = a.findViewById(R.id.calendarBar);
        // getValue() runs from Monday 1 to Sunday 7, so x is the middle of that day's seventh of
        // the width: on a 700-pixel picker, Wednesday (3) gives 2.5 × 100 = 250.
        float x = (day.getDayOfWeek().getValue() - 0.5f) * picker.getWidth() / 7, y = picker.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, with no move between them, make a tap
        // rather than a swipe.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void todaysEventsAndPlansUnderTheCityAndMonth() {
        MainActivity a = home();

        assertEquals(Arrays.asList("Bronzes of Ancient China", "Ink and Colour: Modern Chinese Painting", "Light and Space",
                TODAY_ONLY, "Stars and Planets"), texts(events(a), R.id.name));
        // The month comes from the clock at run time, so the check holds in any month.
        assertEquals("Shanghai · month " + LocalDate.now().getMonthValue(), a.getSupportActionBar().getTitle());
        RecyclerView plans = (RecyclerView) a.findViewById(R.id.todaylist);
        assertEquals(1, plans.getAdapter().getItemCount());
        assertEquals("Today's plans 1/1", ((TextView) a.findViewById(R.id.txtTodayTitle)).getText().toString());

        // Row 3 is the fourth name above; a missing extra would read as the default 0 and fail.
        row(events(a), 3).performClick();
        Intent event = shadowOf(a).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(5, event.getIntExtra("eve_id", 0));
        row(plans, 0).performClick();
        Intent plan = shadowOf(a).getNextStartedActivity();
        assertEquals(PlanActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals(1, plan.getIntExtra("pla_id", 0));
    }

    @Test
    public void anotherDayOnTheWeekPickerThenFromItsCache() {
        MainActivity a = home();
        LocalDate today = LocalDate.now();
        // Either way the day stays in the current Monday-first week, which pick() can reach
        // without a fling.
        LocalDate other = today.getDayOfWeek() == DayOfWeek.MONDAY ? today.plusDays(1) : today.minusDays(1);

        pick(a, other);
        // Counts are awaited because the other day's events are fetched from the server.
        waitFor(() -> events(a).getAdapter().getItemCount() == 4);
        assertFalse(texts(events(a), R.id.name).contains(TODAY_ONLY));
        pick(a, today);
        waitFor(() -> events(a).getAdapter().getItemCount() == 5);
        // the day's events come from the cache at once
        pick(a, other);
        // Asserted with no wait, so the count of 4 must already be in place when the tap returns.
        assertEquals(4, events(a).getAdapter().getItemCount());
    }

    @Test
    public void flingToAnotherWeekShowsItsMonthInTheTitle() {
        MainActivity a = home();
        View picker = a.findViewById(R.id.calendarBar);
        // Each pass drags from 90% to 10% of the width within 40 ms, a quick right-to-left swipe;
        // the test expects it to advance one week.
        float y = picker.getHeight() / 2f, w = picker.getWidth();
        for (int i = 0; i < 5; i++) {
            long t = SystemClock.uptimeMillis();
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * 0.5f, y, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        }

        // The expected month is that of the Thursday five weeks after this week's Monday; if that
        // Monday is the 29th of a 30-day month, Thursday is the 3rd of the next month, and that
        // month is expected.
        int month = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(5).plusDays(3).getMonthValue();
        assertEquals("Shanghai · month " + month, a.getSupportActionBar().getTitle());
    }

    @Test
    public void lastEntryShowsWhileTheServerIsAway() {
        // The first run loads today's data while the server is up.
        home();
        rule.server.stop();
        // Built after the server stops and asserted without waiting, so the counts must come from
        // what the first run left behind.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(5, events(a).getAdapter().getItemCount());
        assertEquals("Today's plans 1/1", ((TextView) a.findViewById(R.id.txtTodayTitle)).getText().toString());
    }

    @Test
    public void upgradePromptOpensTheNewVersion() {
        // Set before the activity is built; with it false, the test expects an upgrade dialog on
        // start.
        Common.bCheckUpgrade = false;
        MainActivity a = home();

        // Tapping OK should start an ACTION_VIEW intent for the server's upgrade page.
        tapInDialog(a.getString(R.string.ok));
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(rule.server.url() + "/page/UPGRADE", browser.getDataString());
    }
}
