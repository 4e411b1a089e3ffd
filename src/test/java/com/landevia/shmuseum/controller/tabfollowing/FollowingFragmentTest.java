/*
 * Checks the Following tab on the main screen while signed in as user 1. It covers the news feed,
 * with its cards in several layouts and a strip of suggested users, then the following list and
 * the followers list with follow-back. Lists are pulled by calling the refresh listener directly,
 * after optionally zeroing the fragment's private lasttime so that the 15-second reload limit is
 * passed. Rows are scrolled into view before they are read. The server's records are changed
 * between steps so that each reload shows a known result.
 */
package com.landevia.shmuseum.controller.tabfollowing;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;
import com.landevia.shmuseum.controller.MainActivity;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.SocialRecords;

import static com.landevia.shmuseum.ServerRule.waitFor;
import static com.landevia.shmuseum.TestSupport.settled;
import static com.landevia.shmuseum.TestSupport.signIn;
import static com.landevia.shmuseum.TestSupport.startedWith;
import static com.landevia.shmuseum.TestSupport.tabPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Following tab: the news feed with the suggested users, the following list, the followers with follow-back. */
@RunWith(RobolectricTestRunner.class)
public class FollowingFragmentTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Tab 2 of the main tabs is Following; its feed list appears only after the tab is shown,
     * hence the wait.
     */
    private static MainActivity followingTab() {
        signIn("13800000001", "pass1234");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) a.findViewById(R.id.tab_layout_main)).getTabAt(2).select();
        waitFor(() -> a.findViewById(R.id.newsfeedlist) != null);
        return a;
    }

    private static RecyclerView list(Activity a, int id) {
        return ((SuperRecyclerView) a.findViewById(id)).getRecyclerView();
    }

    /** The row at the position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // A row off screen has no view holder, so the list is scrolled and the holder is awaited
        // before its view is used.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the view and gives the screen and the id it opened. */
    private static String opens(Activity a, View v) {
        v.performClick();
        return startedWith(a);
    }

    /** Pulls the feed down; aged: as if its last load had started more than 15 s ago. */
    private static void pull(MainActivity a, boolean aged) {
        pull(tabPage(a, MyNewsfeedFragment.class), aged);
    }

    /** Pulls the tab's list down (a fragment with mSwipeRefreshLayout and lasttime). */
    private static void pull(Fragment list, boolean aged) {
        // Setting lasttime to 0 makes the last load look old enough for the pull to reload.
        if (aged) ReflectionHelpers.setField(list, "lasttime", 0L);
        // The private field names mSwipeRefreshLayout, lasttime and the library's mListener are
        // read by reflection, so renaming any of them breaks these tests.
        SwipeRefreshLayout layout = ReflectionHelpers.getField(list, "mSwipeRefreshLayout");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    @Test
    public void newsfeedShowsItsCardsAndFollowsASuggestedUser() {
        MainActivity a = followingTab();
        RecyclerView feed = list(a, R.id.newsfeedlist);
        // The four rows are cards, not items: one plan, one card holding three events, one holding
        // two museums, and one photo.
        waitFor(() -> feed.getAdapter().getItemCount() == 4);

        // newest first: a plan (style 1), three events (style 4), two museums (style 3), a photo (style 1)
        View plan = row(feed, 0);
        assertEquals("Made a plan: Robots Among Us", text(plan, R.id.txtTitle));
        assertEquals("Zhou Ming", text(plan, R.id.txtName));
        assertEquals(".controller.PlanActivity 2", opens(a, plan.findViewById(R.id.section1)));
        assertEquals(".controller.UserActivity 2", opens(a, plan.findViewById(R.id.section0)));
        View events = row(feed, 1);
        // The adapter's view type is the row's layout id, so each card's style is checked by
        // layout.
        assertEquals(R.layout.row_feed_list4, feed.getAdapter().getItemViewType(1));
        assertEquals(View.VISIBLE, events.findViewById(R.id.imgNews3).getVisibility());
        assertEquals(".controller.EventActivity 1", opens(a, events.findViewById(R.id.part3)));
        View museums = row(feed, 2);
        assertEquals(R.layout.row_feed_list3, feed.getAdapter().getItemViewType(2));
        assertEquals("China Art Museum", text(museums, R.id.txtBrief2));
        // The museums card shows two museums, so its third part is hidden.
        assertEquals(View.GONE, museums.findViewById(R.id.part3).getVisibility());
        assertEquals(".controller.MuseumActivity 2", opens(a, museums.findViewById(R.id.part2)));

        // Chen Jie is suggested; a pull within 15 s of the load keeps the feed, a later one reloads it
        RecyclerView users = (RecyclerView) a.findViewById(R.id.userList);
        assertEquals(View.VISIBLE, a.findViewById(R.id.sectionUser).getVisibility());
        assertEquals(1, users.getAdapter().getItemCount());
        // This pull comes within 15 s of the first load, so the feed is kept as it is.
        pull(a, false);
        assertEquals(4, feed.getAdapter().getItemCount());
        pull(a, true);
        // An aged pull clears the feed at once and then loads it again, back to four rows.
        assertEquals(0, feed.getAdapter().getItemCount());
        waitFor(() -> feed.getAdapter().getItemCount() == 4);
        assertEquals(1, users.getAdapter().getItemCount());

        View chen = users.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Chen Jie", text(chen, R.id.txtName));
        assertEquals(".controller.UserActivity 3", opens(a, chen));
        Button follow = (Button) chen.findViewById(R.id.btnFollow);
        follow.performClick();
        // The follow button is disabled at once, before the reply arrives, so the same user cannot
        // be followed twice by repeated taps.
        assertFalse(follow.isEnabled());
        settled();
        assertTrue(SocialRecords.following(rule.server, 1, 3));

        // Chen Jie's three exhibitions (style 2) join the feed
        pull(a, true);
        // After following Chen Jie, his card joins the feed, making five rows, and sits at
        // position 3.
        waitFor(() -> feed.getAdapter().getItemCount() == 5);
        View three = row(feed, 3);
        assertEquals("Three exhibitions worth a visit", text(three, R.id.txtTitle));
        assertEquals(R.layout.row_feed_list22, feed.getAdapter().getItemViewType(3));
        assertEquals("Light and Space", text(three, R.id.txtBrief3));
        assertEquals(".controller.EventActivity 3", opens(a, three.findViewById(R.id.section2)));

        // following no one, both other users are suggested, each row with its follow button
        SocialRecords.clearFollows(rule.server);
        pull(a, true);
        waitFor(() -> users.getAdapter().getItemCount() == 2);
        for (int i = 0; i < 2; i++) {
            Button button = (Button) row(users, i).findViewById(R.id.btnFollow);
            assertTrue(button.isEnabled());
            assertEquals(a.getString(R.string.follow), button.getText().toString());
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // Twenty extra news items from user 2 come before the usual four, so they fill the first
        // page of 20.
        SocialRecords.addNews(rule.server, 2, 20);
        MainActivity a = followingTab();
        RecyclerView feed = list(a, R.id.newsfeedlist);
        waitFor(() -> feed.getAdapter().getItemCount() == 20);
        row(feed, 19);
        // Reaching the last row loads the next page, the original four cards, so the plan card
        // lands at row 20.
        waitFor(() -> feed.getAdapter().getItemCount() == 24);
        assertEquals("Made a plan: Robots Among Us", text(row(feed, 20), R.id.txtTitle));
    }

    @Test
    public void aFollowersPageLostToTheNetworkIsAskedForAgain() {
        // The extra follow records fill a first followers page of 20 rows.
        SocialRecords.addFollows(rule.server, 2, 1, 20);
        MainActivity a = followingTab();
        ((TabLayout) a.findViewById(R.id.tab_layout_following)).getTabAt(2).select();
        SuperRecyclerView followers = (SuperRecyclerView) a.findViewById(R.id.followerlist);
        waitFor(() -> followers.getAdapter().getItemCount() == 20);

        // the server is gone when the next page is asked for: the spinner goes, so a scroll asks again
        rule.server.stop();
        row(followers.getRecyclerView(), 19);
        // With the server stopped, the next-page request fails and loading-more ends, so a later
        // scroll asks for that page again.
        waitFor(() -> !followers.isLoadingMore());
    }

    @Test
    public void followersCanBeFollowedBack() {
        MainActivity a = followingTab();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tab_layout_following);
        tabs.getTabAt(1).select();
        RecyclerView following = list(a, R.id.followinglist);
        waitFor(() -> following.getAdapter().getItemCount() == 1);
        // User 1 starts out following only Zhou Ming.
        assertEquals("Zhou Ming", text(row(following, 0), R.id.txtName));

        tabs.getTabAt(2).select();
        RecyclerView followers = list(a, R.id.followerlist);
        waitFor(() -> followers.getAdapter().getItemCount() == 2);
        View chen = row(followers, 0), zhou = row(followers, 1);
        assertEquals("Chen Jie", text(chen, R.id.txtName));
        // Zhou Ming is already followed, so his follow-back button is disabled; Chen Jie's is
        // enabled.
        assertFalse(zhou.findViewById(R.id.btnFollow).isEnabled());
        assertEquals(".controller.UserActivity 2", opens(a, zhou));
        chen.findViewById(R.id.btnFollow).performClick();
        settled();
        assertTrue(SocialRecords.following(rule.server, 1, 3));

        // the following list loads again with Chen Jie
        tabs.getTabAt(1).select();
        // Selecting the following tab again loads the list anew, now with Chen Jie first.
        waitFor(() -> following.getAdapter().getItemCount() == 2);
        assertEquals("Chen Jie", text(row(following, 0), R.id.txtName));

        // with Zhou Ming no longer followed, his follower row offers the follow again; Chen Jie's slogan is gone
        SocialRecords.unfollow(rule.server, 1, 2);
        SocialRecords.clearSlogan(rule.server, 3);
        tabs.getTabAt(2).select();
        pull(tabPage(a, MyFollowerFragment.class), true);
        // After the server drops the follow of Zhou and Chen's slogan, an aged pull reloads the
        // followers list. Zhou's button is enabled again and reads Follow, and Chen's slogan is
        // empty.
        waitFor(() -> row(followers, 1).findViewById(R.id.btnFollow).isEnabled());
        assertEquals(a.getString(R.string.follow), text(row(followers, 1), R.id.btnFollow));
        assertEquals("", text(row(followers, 0), R.id.txtSlogan));
    }
}
