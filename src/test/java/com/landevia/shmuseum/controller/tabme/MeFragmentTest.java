/*
 * Robolectric tests of the Me tab, reached as tab 4 of the main tab bar, with an inner tab bar
 * whose tabs 0, 1 and 2 are plans, favourites and messages. Tabs are switched through select(),
 * and rows() waits for a list to be created, loaded and laid out. Unread badges are checked
 * through badged(), which looks for a visible QBadgeView on a tab's custom view. Server-side
 * results such as favourite and unread counts are read back through SocialRecords, which also adds
 * a message during the test.
 */
package com.landevia.shmuseum.controller.tabme;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;
import com.landevia.shmuseum.controller.MainActivity;
import com.landevia.shmuseum.controller.WebviewActivity;
import com.landevia.shmuseum.helper.Common;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import q.rorbin.badgeview.QBadgeView;
import stubserver.SocialRecords;

import static com.landevia.shmuseum.ServerRule.waitFor;
import static com.landevia.shmuseum.TestSupport.settled;
import static com.landevia.shmuseum.TestSupport.signIn;
import static com.landevia.shmuseum.TestSupport.startedWith;
import static com.landevia.shmuseum.TestSupport.tabPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab: the profile header, the QR code, the banner, my plans, favourites and messages, the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    /**
     * Each test gets its own stub server and seed data.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Waits for nothing after setup; each test waits for the data it checks.
     */
    private static MainActivity main() {
        signIn("13800000001", "pass1234");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Serves both tab bars: tab_layout_main, where 4 is Me, and tab_layout_me, where 0 is plans, 1
     * favourites and 2 messages.
     */
    private static void select(MainActivity a, int tabs, int position) {
        ((TabLayout) a.findViewById(tabs)).getTabAt(position).select();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Whether the tab shows an unread badge. */
    private static boolean badged(MainActivity a, int tabs, int position) {
        // Only a visible QBadgeView child counts; a hidden badge or none gives false.
        ViewGroup tab = (ViewGroup) ((TabLayout) a.findViewById(tabs)).getTabAt(position).getCustomView();
        for (int i = 0; i < tab.getChildCount(); i++)
            if (tab.getChildAt(i) instanceof QBadgeView && tab.getChildAt(i).getVisibility() == View.VISIBLE) return true;
        return false;
    }

    /** The list once it holds this many rows, laid out. */
    private static RecyclerView rows(MainActivity a, int id, int count) {
        // The Me tab's list views exist only after their page is created, so a lookup before that
        // would return null.
        waitFor(() -> a.findViewById(id) != null);
        RecyclerView list = ((SuperRecyclerView) a.findViewById(id)).getRecyclerView();
        // Waiting for a laid-out child as well as the count means getChildAt(0) in the callers is
        // not null.
        waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void profileHeaderQrCodeAndBanner() {
        MainActivity a = main();
        select(a, R.id.tab_layout_main, 4);
        View me = a.findViewById(R.id.container);
        // The profile arrives from the server after the tab is selected, so the name is awaited
        // before the other fields are read.
        waitFor(() -> text(me, R.id.txtName).equals("Lin Wei"));
        assertEquals("A museum every weekend", text(me, R.id.txtSlogan));
        // The following line is the follwing_info string formatted with 1 and 2.
        assertEquals(a.getString(R.string.follwing_info, 1, 2), text(me, R.id.txtFollowing));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iconFemale).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iconMale).getVisibility());

        // the QR code holds the profile's address
        a.findViewById(R.id.btnQRCode).performClick();
        // The QR button opens an AlertDialog; Robolectric keeps the latest one shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ImageView qrcode = (ImageView) dialog.findViewById(R.id.qrcode);
        // The dialog's bitmap is decoded back with Common.scanQRImage and compared with the
        // expected text.
        assertEquals("http://www.gallery-guide.example/i/USER.1", Common.scanQRImage(((BitmapDrawable) qrcode.getDrawable()).getBitmap()));
        // The dialog is closed and awaited before the banner is tapped.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());

        // the banner from the plan list opens its page
        waitFor(() -> a.findViewById(R.id.btnBanner).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.btnBanner).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        // The captured intent is replayed into a real WebviewActivity to read the URL its WebView
        // loads.
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
        assertEquals(rule.server.url() + "/page/BANNER", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void plansFavouritesAndMessagesWithTheBadge() {
        MainActivity a = main();
        // two unread messages: the Me tab shows a badge, then its messages tab
        waitFor(() -> badged(a, R.id.tab_layout_main, 4));
        select(a, R.id.tab_layout_main, 4);
        RecyclerView plans = rows(a, R.id.planlist, 1);
        assertEquals("Bronzes of Ancient China", text(plans.getChildAt(0), R.id.name));
        plans.getChildAt(0).performClick();
        // startedWith gives the started class under the package name, plus the id it was sent.
        assertEquals(".controller.PlanActivity 1", startedWith(a));
        // The inner messages tab is badged as well while the messages are unread.
        assertTrue(badged(a, R.id.tab_layout_me, 2));

        // a favourite swiped away is deleted; the list shows each favourite once when selected again
        select(a, R.id.tab_layout_me, 1);
        RecyclerView favs = rows(a, R.id.favlist, 3);
        View fav = favs.getChildAt(0);
        assertEquals("Robots Among Us", text(fav, R.id.txtTitle));
        fav.performClick();
        assertEquals(".controller.PlanActivity 2", startedWith(a));
        ((SwipeLayout) fav.findViewById(R.id.recyclerview_swipe)).open(false);
        fav.findViewById(R.id.btnDelete).performClick();
        // Pending work is allowed to finish before the list and server counts are read.
        settled();
        assertEquals(2, favs.getAdapter().getItemCount());
        // The server now also holds two favourites for user 1.
        assertEquals(2, SocialRecords.favourites(rule.server, 1));
        select(a, R.id.tab_layout_me, 0);
        // Switching away and back reloads the favourites page.
        select(a, R.id.tab_layout_me, 1);
        MeFavoriteFragment page = tabPage(a, MeFavoriteFragment.class);
        // The page's last_count reaching 2 marks the reload as done; a higher adapter count would
        // mean reloaded rows were added to the old ones.
        waitFor(() -> page.last_count == 2);
        assertEquals(2, favs.getAdapter().getItemCount());

        // the messages shown are marked read: both badges go
        select(a, R.id.tab_layout_me, 2);
        RecyclerView messages = rows(a, R.id.msglist, 3);
        assertEquals("Chen Jie is following you.", text(messages.getChildAt(0), R.id.txtTitle));
        messages.getChildAt(0).performClick();
        // A follow message opens the follower's UserActivity, here user 3.
        assertEquals(".controller.UserActivity 3", startedWith(a));
        waitFor(() -> !badged(a, R.id.tab_layout_main, 4) && !badged(a, R.id.tab_layout_me, 2));
        // The server also records no unread messages for user 1 once they are shown.
        assertEquals(0, SocialRecords.unread(rule.server, 1));

        // a new message with no picture shows none in the row that showed one
        SocialRecords.message(rule.server, 1, "Your plan is tomorrow.");
        select(a, R.id.tab_layout_me, 0);
        // Switching away and back makes the messages page load the new message.
        select(a, R.id.tab_layout_me, 2);
        // The new message is awaited in row 0 because it is listed first.
        waitFor(() -> messages.getChildCount() > 0 && "Your plan is tomorrow.".equals(text(messages.getChildAt(0), R.id.txtTitle)));
        // Row 0 is a reused view, so its image must be cleared rather than left from the earlier
        // row.
        assertNull(((ImageView) messages.getChildAt(0).findViewById(R.id.image)).getDrawable());
    }
}
