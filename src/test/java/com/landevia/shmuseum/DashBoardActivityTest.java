/*
 * Robolectric tests for the dashboard, which StoriesScreens.dashboard() builds fresh before each
 * test while the ServerRule field wraps every test as a JUnit rule. Each test works the screen
 * through its views and then reads the intent it started next through nextStarted(). Some tests
 * then build the started activity from that intent and check the URL its WebView loaded last. The
 * expected counts come from data the tests share: five slider museums, five featured stories,
 * three news items and three categories.
 */
package com.landevia.shmuseum;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.landevia.museum.infiniteviewpager.InfinitePagerAdapter;
import com.landevia.shmuseum.config.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import static com.landevia.shmuseum.StoriesScreens.idle;
import static com.landevia.shmuseum.StoriesScreens.nextStarted;
import static com.landevia.shmuseum.StoriesScreens.search;
import static com.landevia.shmuseum.StoriesScreens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();
    private DashBoardActivity dashboard;

    @Before
    public void start() {
        // A new dashboard per test means every test starts from the screen as it first opens,
        // including the upgrade dialog it shows.
        dashboard = StoriesScreens.dashboard();
    }

    @Test
    public void homeTabShowsTheMuseumSliderFeaturedStoriesAndNews() {
        ViewPager slider = dashboard.findViewById(R.id.slider_cover);
        // The cast to InfinitePagerAdapter gives access to getRealCount, which is the count
        // checked against the five slider museums.
        assertEquals(5, ((InfinitePagerAdapter) slider.getAdapter()).getRealCount());
        String title = ((TextView) dashboard.findViewById(R.id.txt_slider_cover_title)).getText().toString();
        // Any of the five titles is accepted, so the test does not depend on which slider page
        // shows first. The title is also the assertion message, so a failure prints it.
        assertTrue(title, Arrays.asList("Shanghai Museum", "China Art Museum", "Shanghai Science and Technology Museum",
                "Power Station of Art", "Palace Museum").contains(title));
        // The featured stories sit two levels inside list_story: its first child's first child
        // holds one child view per story.
        ViewGroup stories = (ViewGroup) ((ViewGroup) ((ViewGroup) dashboard.findViewById(R.id.list_story)).getChildAt(0)).getChildAt(0);
        assertEquals(5, stories.getChildCount());
        ListView news = dashboard.findViewById(R.id.list_news);
        assertEquals(3, news.getCount());

        // Clicking the first story starts an activity whose tag_id extra is that story's id.
        stories.getChildAt(0).performClick();
        assertEquals("ST.0001", nextStarted().getStringExtra("tag_id"));
        // performItemClick on the shadow fires the list's item click listener for position 0, the
        // first news item.
        shadowOf(news).performItemClick(0);
        Intent intent = nextStarted();
        assertEquals(WebviewNewsActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the news activity through create, start and resume, so its WebView has
        // loaded the page before the URL is read.
        WebviewNewsActivity page = Robolectric.buildActivity(WebviewNewsActivity.class, intent).setup().get();
        // The news page URL is SERVER_URL plus /news/ and the news id, with an app_id query
        // parameter.
        assertEquals(Constants.SERVER_URL + "/news/NE.0001?app_id=YOUR_APP_ID",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void categoriesListACategorysMuseumsAndFilterThem() {
        // Tab 1 holds the category list.
        tab(dashboard, 1);
        ListView categories = dashboard.findViewById(R.id.list_district);
        assertEquals(3, categories.getCount());
        // Position 1 is the second category, which holds two museums.
        shadowOf(categories).performItemClick(1);
        CategoriesListActivity museums = Robolectric.buildActivity(CategoriesListActivity.class, nextStarted()).setup().get();
        ListView list = museums.findViewById(R.id.list_tag_museum_item);
        assertEquals(2, list.getCount());

        // The filtered list updates in the background, so the test waits until exactly one museum
        // is left before clicking it.
        search(museums.getWindow().getDecorView(), "power");
        ServerRule.waitFor(() -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        Intent intent = nextStarted();
        assertEquals("SH.M4", intent.getStringExtra("tag_id"));
        WebviewTagActivity page = Robolectric.buildActivity(WebviewTagActivity.class, intent).setup().get();
        // The museum's web page URL is built from the same tag id that the intent carried.
        assertEquals(Constants.SERVER_URL + "/tag/SH.M4?app_id=YOUR_APP_ID",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void museumSearchFindsMuseumsByTitle() {
        // One extra museum row makes the unfiltered search list six long: the five bundled museums
        // plus this one.
        StoriesScreens.sql("INSERT INTO museum VALUES ('M99', 'SH.M99', NULL, '', '', '', '', '', 0, 0, 1, 1)");
        tab(dashboard, 1);
        // The search icon in the title bar opens SearchActivity, which starts with every museum
        // listed.
        dashboard.findViewById(R.id.img_title_search).performClick();
        SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class, nextStarted()).setup().get();
        ListView list = searchActivity.findViewById(R.id.list_tag_museum_item);
        assertEquals(6, list.getCount());

        // a museum the bundled data gives no title matches nothing
        search(searchActivity.getWindow().getDecorView(), "shanghai");
        ServerRule.waitFor(() -> list.getCount() == 2);
        // The total label shows the match count followed by " found".
        assertEquals("2 found", ((TextView) searchActivity.findViewById(R.id.txt_total_museum)).getText().toString());
        ((TextView) searchActivity.findViewById(R.id.edt_listheader_search)).setText("louvre");
        ServerRule.waitFor(() -> list.getCount() == 0);
        // When nothing matches, the empty-result label is shown with the no_search_result text.
        assertEquals(View.VISIBLE, searchActivity.findViewById(R.id.txtNoSearch_Resault).getVisibility());
        assertEquals(searchActivity.getString(R.string.no_search_result), ((TextView) searchActivity.findViewById(R.id.txtNoSearch_Resault)).getText().toString());
    }

    @Test
    public void offersTheUpgradeTheServerAnnounces() {
        // The dashboard shows the upgrade dialog by itself while opening, so the test reads the
        // latest dialog without tapping anything.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.getString(R.string.msg_upgrade), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The positive button opens a browser view of SERVER_URL plus /page/UPGRADE.
        assertEquals(Uri.parse(Constants.SERVER_URL + "/page/UPGRADE"), browser.getData());
    }

    @Test
    public void backTwiceWithinThreeSecondsOnHomeLeavesTheApp() {
        // From tab 2, the first back press moves the pager to tab 0 instead of leaving.
        tab(dashboard, 2);
        dashboard.onBackPressed();
        assertEquals(0, ((ViewPager) dashboard.findViewById(R.id.pager)).getCurrentItem());

        // This press on the home tab opens the exit window. Idling the main looper for four
        // seconds lets the three-second window lapse, so the next press only opens a new window
        // and starts nothing.
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        dashboard.onBackPressed();
        assertNull(nextStarted());
        // A second press inside the window starts a HOME-category intent, which leaves the app.
        dashboard.onBackPressed();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // ExitStrategy is static: its window closes here
    }
}
