/*
 * Robolectric tests for the dashboard's favourites tab, page index 3. Its view and list are looked
 * up once before each test and kept for the whole test, even across tab switches. One test signs
 * in from the tab and filters and deletes the server's favourites. The other stores an expired
 * session and checks that opening the tab signs the reader out.
 */
package com.landevia.shmuseum;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.landevia.museum.objects.CategoriesStories;
import com.landevia.museum.utils.Utils;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.landevia.shmuseum.StoriesScreens.idle;
import static com.landevia.shmuseum.StoriesScreens.tab;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTabTest {
    @Rule
    public ServerRule rule = new ServerRule();
    private DashBoardActivity dashboard;
    private View tab;
    private ListView list;

    @Before
    public void start() {
        dashboard = StoriesScreens.dashboard();
        // These fields keep the same views when the test later switches away from the tab and
        // back.
        tab = StoriesScreens.tabPage(dashboard, 3).getView();
        list = tab.findViewById(R.id.list_favourite_item);
    }

    private String total() {
        return ((TextView) tab.findViewById(R.id.txt_total_museum)).getText().toString();
    }

    @Test
    public void afterLoggingInListsFiltersAndDeletesBySwipeTheReadersFavourites() {
        // the favourites' museum is not in the local data, so they have no museum title
        StoriesScreens.sql("DELETE FROM museum WHERE tid = 'M1'");
        // While signed out, the tab shows its login layout instead of the list.
        tab(dashboard, 3);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.lay_login).getVisibility());
        tab.findViewById(R.id.btn_splash_login).performClick();
        // This account has two favourites on the server.
        StoriesScreens.logIn(dashboard, "ben@example.com", "pass1234");
        ServerRule.waitFor(() -> list.getCount() == 2);
        assertEquals("Total 2 favourite stories", total());

        // Filtering for "gallery" leaves one favourite, and Cancel brings back both.
        StoriesScreens.search(tab, "gallery");
        ServerRule.waitFor(() -> list.getCount() == 1);
        assertEquals("ST.0004", ((CategoriesStories) list.getItemAtPosition(0)).tag_id);
        assertEquals("Total 1 favourite stories", total());
        tab.findViewById(R.id.txt_listheader_Cancel).performClick();
        ServerRule.waitFor(() -> list.getCount() == 2);

        SwipeLayout row = list.getChildAt(0).findViewById(R.id.swipe);
        // open(false) opens the row at once without the smooth slide, so no looper stepping is
        // needed.
        row.open(false);
        row.findViewById(R.id.txt_row_taglist_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ServerRule.waitFor(() -> list.getCount() == 1);
        assertEquals("ST.0004", ((CategoriesStories) list.getItemAtPosition(0)).tag_id);

        // Switching away and back loads the list again, and the deleted favourite stays gone.
        tab(dashboard, 0);
        tab(dashboard, 3);
        ServerRule.waitFor(() -> list.getCount() == 1);
    }

    @Test
    public void anExpiredSessionLogsTheReaderOut() {
        // An expired token for uid 2 makes the server refuse the favourites request.
        MyStoriesSupport.signIn(2, "expired");
        tab(dashboard, 3);
        ServerRule.waitFor(() -> tab.findViewById(R.id.lay_login).getVisibility() == View.VISIBLE);
        assertEquals(dashboard.getString(R.string.msg_access_error), ShadowToast.getTextOfLatestToast());
        // The tab shows the access-error toast, brings back the login layout and resets the stored
        // uid to "0".
        assertEquals("0", Utils.getPref(RuntimeEnvironment.getApplication(), Utils.C_UID, "0"));
        idle();
    }
}
