/*
 * Tests the city chooser, both as the main screen opens it for a result and on its own. Picking a
 * listed city stores its code in preferences and finishes the chooser. Once the result is handed
 * back, the Home tab reloads its events and its title for that city. A pending city instead shows
 * a confirmation message, and the chooser and the stored code stay as they were.
 */
package com.landevia.shmuseum.controller;

import android.support.v7.widget.RecyclerView;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.helper.Preference;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.threeten.bp.LocalDate;

import java.util.Arrays;
import java.util.Collections;

import static com.landevia.shmuseum.ServerRule.waitFor;
import static com.landevia.shmuseum.TestSupport.context;
import static com.landevia.shmuseum.TestSupport.findInDialogs;
import static com.landevia.shmuseum.TestSupport.row;
import static com.landevia.shmuseum.TestSupport.signIn;
import static com.landevia.shmuseum.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose the city from the main screen's menu; the Home tab reloads for it. A pending city can't be chosen. */
@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The chooser's list is a plain RecyclerView, unlike the main screen's SuperRecyclerView,
     * which needs getRecyclerView().
     */
    private static RecyclerView cities(CityListActivity c) {
        return (RecyclerView) c.findViewById(R.id.recyclerView);
    }

    @Test
    public void anotherCityReloadsTheHomeTab() {
        signIn("13800000001", "pass1234");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView events = ((SuperRecyclerView) a.findViewById(R.id.recyclerView)).getRecyclerView();
        // Five events is the first city's Home list. Waiting for it first makes the later drop to
        // one a real reload.
        waitFor(() -> events.getAdapter().getItemCount() == 5);

        shadowOf(a).clickMenuItem(R.id.choose_city);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        CityListActivity c = Robolectric.buildActivity(CityListActivity.class, request.intent).setup().get();
        assertEquals(Arrays.asList("Shanghai", "Beijing", "Hangzhou", "Guangzhou"), texts(cities(c), R.id.txtTitle));
        // Row 1 is Beijing in the order checked above; its code, 10, is what gets stored.
        row(cities(c), 1).performClick();

        assertTrue(c.isFinishing());
        assertEquals(10, (int) Preference.getPref(context(), Constants.PREF_CITYCODE, 0));
        // Robolectric does not hand results back on its own, so the chooser's result code and
        // intent are delivered to the main screen by hand.
        shadowOf(a).receiveResult(request.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        waitFor(() -> events.getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList("Treasures of the Forbidden City"), texts(events, R.id.name));
        // The action bar title joins the chosen city and the current month, so it is built from
        // today's date.
        assertEquals("Beijing · month " + LocalDate.now().getMonthValue(), a.getSupportActionBar().getTitle());
    }

    @Test
    public void pendingCityIsNotChosen() {
        signIn("13800000001", "pass1234");
        CityListActivity c = Robolectric.buildActivity(CityListActivity.class).setup().get();
        // Row 3 is Guangzhou, the pending city.
        row(cities(c), 3).performClick();

        assertNotNull(findInDialogs(c.getString(R.string.msg_confirm_city_pending)));
        assertFalse(c.isFinishing());
        // The stored code is still 21, not changed by the refused choice.
        assertEquals(21, (int) Preference.getPref(context(), Constants.PREF_CITYCODE, 0));
    }
}
