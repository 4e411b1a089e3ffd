/*
 * Robolectric tests of the dashboard's third tab (position 2) against the server that ServerRule
 * runs: the Latest and Top votes story lists with paging by pulling up from the end, and finding a
 * story by tag id from the title bar. Every test starts from a fresh dashboard already switched to
 * that tab. Lists fill asynchronously, so assertions follow ServerRule.waitFor on a row count or
 * on the refresh state. failedPull sends one pull to a path that fails, which shows that a failed
 * page is asked for again rather than skipped. Results are read from the adapter's
 * CategoriesStories tag_id and from the intent the dashboard starts.
 */
package com.landevia.shmuseum;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.landevia.museum.objects.CategoriesStories;
import com.landevia.pulltorefresh.PullToRefreshListView;
import com.landevia.shmuseum.config.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.landevia.shmuseum.StoriesScreens.idle;
import static com.landevia.shmuseum.StoriesScreens.nextStarted;
import static com.landevia.shmuseum.StoriesScreens.pull;
import static com.landevia.shmuseum.StoriesScreens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoriesTabTest {
    @Rule
    public ServerRule rule = new ServerRule();
    private DashBoardActivity dashboard;

    @Before
    public void start() {
        dashboard = StoriesScreens.dashboard();
        // Position 2 is the third child of the tabs view; each test below works on that tab.
        tab(dashboard, 2);
    }

    /**
     * Rows are counted in adapter positions, the same numbers that performItemClick takes in the
     * tests.
     */
    private static String tagAt(ListView list, int row) {
        return ((CategoriesStories) list.getAdapter().getItem(row)).tag_id;
    }

    /** A pull from the end whose page does not come; the next pull asks for that page again. */
    private static void failedPull(PullToRefreshListView view, ListView list) {
        // The real URL is saved so it can be restored, because Constants.SERVER_URL is static and
        // later tests read it.
        String server = Constants.SERVER_URL;
        Constants.SERVER_URL = server + "/gone";
        pull(view, list, false);
        // Restoring only after the refresh ends ensures the request has gone out, and failed, with
        // the broken URL.
        ServerRule.waitFor(() -> !view.isRefreshing());
        Constants.SERVER_URL = server;
    }

    @Test
    public void latestStoriesNewestFirstPageOnPullingUpUntilAPageIsEmpty() {
        dashboard.findViewById(R.id.lay_Latest).performClick();
        PullToRefreshListView view = dashboard.findViewById(R.id.list_latest_story);
        ListView list = view.getRefreshableView();
        // Waits for the first page to arrive; 12 is the adapter's whole row count after that page.
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 12);
        // The newest story comes first, so ST.0002 sits above ST.0001.
        assertEquals("ST.0002", tagAt(list, 1));
        assertEquals("ST.0001", tagAt(list, 2));
        // The failed pull must not move on a page, so the next pull still brings the second page.
        failedPull(view, list);

        pull(view, list, false);
        // The second page adds two rows, 12 to 14, and its first one is ST.0013 at position 12.
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 14);
        assertEquals("ST.0013", tagAt(list, 12));
        // This pull gets an empty page, which ends the paging.
        pull(view, list, false);
        ServerRule.waitFor(() -> !view.isRefreshing());
        pull(view, list, false);
        // Checked with no wait, because after an empty page a pull does not start a refresh at
        // all.
        assertFalse(view.isRefreshing());

        // Tapping a row opens the story's web page with that row's tag id.
        shadowOf(list).performItemClick(1);
        Intent story = nextStarted();
        assertEquals(WebviewStoryActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("ST.0002", story.getStringExtra("tag_id"));
    }

    @Test
    public void topVotesMostFavouredFirstAndPaged() {
        dashboard.findViewById(R.id.lay_TopVotes).performClick();
        PullToRefreshListView view = dashboard.findViewById(R.id.list_topvotes_story);
        ListView list = view.getRefreshableView();
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 12);
        // Sorted by favour, so the order differs from Latest: ST.0001, ST.0004, ST.0002.
        assertEquals("ST.0001", tagAt(list, 1));
        assertEquals("ST.0004", tagAt(list, 2));
        assertEquals("ST.0002", tagAt(list, 3));
        failedPull(view, list);

        pull(view, list, false);
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 14);
        // Position 12 is the first row of the second page.
        shadowOf(list).performItemClick(12);
        assertEquals("ST.0005", nextStarted().getStringExtra("tag_id"));
    }

    /**
     * The dialog is returned so callers can see whether it closed, which tells an accepted search
     * from a refused one.
     */
    private MaterialDialog searchStory(String tag) {
        dashboard.findViewById(R.id.img_title_search).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.getCustomView().findViewById(R.id.edt_story_name)).setText(tag);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void findsAStoryByItsTagIdFromTheTitleBar() {
        // A lowercase tag is accepted: the dialog closes, and the story opens with the tag
        // uppercased and its title, once the asynchronous lookup answers.
        assertFalse(searchStory("st.0002").isShowing());
        ServerRule.waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent story = nextStarted();
        assertEquals(WebviewStoryActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("ST.0002", story.getStringExtra("tag_id"));
        assertEquals("Robots and Me", story.getStringExtra("tag_title"));
    }

    @Test
    public void aTagThatIsNoTagOrNamesNoPublishedStoryFindsNothing() {
        // Text that isn't shaped like a tag is refused at once: the dialog stays open and the
        // toast shows with no wait.
        assertTrue(searchStory("robots").isShowing());
        assertEquals(dashboard.getString(R.string.msg_searchStory_failed), ShadowToast.getTextOfLatestToast());
        // Cleared so that the next wait only sees a toast from the second search.
        ShadowToast.reset();

        // A well-formed tag with no published story gets past the dialog, so the failure toast
        // comes only after the server answers.
        searchStory("ST.0003").dismiss();
        ServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(dashboard.getString(R.string.msg_searchStory_failed), ShadowToast.getTextOfLatestToast());
        // Idling lets any late start be recorded before checking that nothing was opened.
        idle();
        assertNull(nextStarted());
    }
}
