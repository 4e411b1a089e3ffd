/*
 * Tests the dashboard's near-me map. The location client's position is fixed before the dashboard
 * is built. start() opens tab 1, and the map is read from page 1 of that tab's categories pager.
 * The tests check the markers placed after a fix: the reader's own place first, then museums
 * nearest first, with a marker's info window opening the museum page. They also check that
 * destroying the dashboard before the first fix places no markers, and that with GPS off the
 * location settings are offered and the search runs on return.
 */
package com.landevia.shmuseum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.SupportMapFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.landevia.shmuseum.StoriesScreens.idle;
import static com.landevia.shmuseum.StoriesScreens.nextStarted;
import static com.landevia.shmuseum.StoriesScreens.page;
import static com.landevia.shmuseum.StoriesScreens.tab;
import static com.landevia.shmuseum.StoriesScreens.tabPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearMeTest {
    @Rule
    public ServerRule rule = new ServerRule();
    /**
     * Kept next to the activity so that a test can destroy the dashboard while locating is under
     * way.
     */
    private ActivityController<DashBoardActivity> controller;
    private DashBoardActivity dashboard;

    @Before
    public void start() {
        // Set before the dashboard exists, so the first fix reports this position.
        LocationClient.setPosition(31.2304, 121.4737);
        dashboard = (controller = StoriesScreens.dashboardController()).get();
        tab(dashboard, 1);
    }

    /**
     * The map fragment sits in the child fragment manager of page 1 of tab 1's categories pager.
     */
    private BaiduMap map() {
        SupportMapFragment map = (SupportMapFragment) page(tabPage(dashboard, 1), R.id.pager_categories, 1)
                .getChildFragmentManager().findFragmentById(R.id.map_container);
        return map.getBaiduMap();
    }

    private BaiduMap openNearMe() {
        dashboard.findViewById(R.id.lay_near_me).performClick();
        idle();
        return map();
    }

    private static List<String> titles(BaiduMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        return titles;
    }

    @Test
    public void showsItsPlaceAndTheMuseumsWithinTenKilometresNearestFirstAndAMarkersWindowOpensTheMuseum() {
        BaiduMap map = openNearMe();
        // More than one marker means the museum answer has arrived, not only the own-place marker.
        ServerRule.waitFor(() -> map.getMarkers().size() > 1);
        // Own place "aaa" comes first, then four museums nearest first: five markers in all, which
        // the GPS test waits for.
        assertEquals(Arrays.asList("aaa", "Shanghai Museum", "Power Station of Art", "China Art Museum",
                "Shanghai Science and Technology Museum"), titles(map));
        assertEquals(31.2304, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(View.GONE, dashboard.findViewById(R.id.lay_progress_hud_bg).getVisibility());

        // Index 2 is Power Station of Art, whose window must open the page for tag SH.M4 and then
        // close.
        map.performMarkerClick(map.getMarkers().get(2));
        ServerRule.waitFor(() -> map.getInfoWindow() != null);
        map.getInfoWindow().performClick();
        Intent intent = nextStarted();
        assertEquals(WebviewTagActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("SH.M4", intent.getStringExtra("tag_id"));
        assertNull(map.getInfoWindow());
    }

    @Test
    public void leavingBeforeTheFirstFixStopsLocating() {
        // The map is fetched before the click, because the idle() in openNearMe would let the fix
        // arrive.
        BaiduMap map = map();
        dashboard.findViewById(R.id.lay_near_me).performClick();
        controller.destroy();
        // Thirty seconds of looper time after destroy leave room for any late fix, yet no marker
        // may appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, map.getMarkers().size());
    }

    @Test
    public void withoutGpsOffersTheLocationSettingsAndSearchesOnReturn() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        BaiduMap map = openNearMe();
        // With GPS off, the dialog's positive button starts the location settings for a result,
        // and no search has run yet.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertEquals(0, map.getMarkers().size());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Even though the result is cancelled, GPS is now on, so the search runs and all five
        // markers appear.
        shadowOf(dashboard).receiveResult(settings, Activity.RESULT_CANCELED, null);
        ServerRule.waitFor(() -> map.getMarkers().size() == 5);
    }
}
