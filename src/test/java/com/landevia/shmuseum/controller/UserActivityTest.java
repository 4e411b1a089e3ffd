/*
 * Checks another user's page, always opened while signed in as user 1. For user 3, who is not
 * followed, it checks the news list, the follow bar and the avatar shown full screen. For user 2,
 * who is followed, it checks the menu's unfollow, reporting, and what happens when the unfollow
 * cannot reach the server. Each result is checked both on screen and in the server's follow
 * records.
 */
package com.landevia.shmuseum.controller;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;
import com.landevia.shmuseum.config.Constants;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.SocialRecords;

import static com.landevia.shmuseum.ServerRule.waitFor;
import static com.landevia.shmuseum.TestSupport.assertReports;
import static com.landevia.shmuseum.TestSupport.context;
import static com.landevia.shmuseum.TestSupport.settled;
import static com.landevia.shmuseum.TestSupport.signIn;
import static com.landevia.shmuseum.TestSupport.startedWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's page: follow, unfollow, report, the avatar full screen, their news. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /** The page of the user, as Common.OpenActivity opens it, once loaded. */
    private static UserActivity open(int uid, String name) {
        // The phone signed in with is user 1, the follower in every SocialRecords check below.
        signIn("13800000001", "pass1234");
        // Integer.valueOf makes Java pick putExtra's Serializable overload, so the id travels as a
        // boxed Integer rather than an int extra.
        Intent intent = new Intent(context(), UserActivity.class).putExtra("dest_uid", Integer.valueOf(uid));
        UserActivity a = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        // The name appears only once the profile has loaded, so this wait marks the end of the
        // load.
        waitFor(() -> ((TextView) a.findViewById(R.id.txtName)).getText().toString().equals(name));
        return a;
    }

    @Test
    public void followTheirNewsAndAvatar() {
        UserActivity a = open(3, "Chen Jie");
        // User 3 is not followed yet, so the unfollow item is hidden and the follow bar is used
        // instead.
        assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.unfollow).isVisible());
        RecyclerView news = ((SuperRecyclerView) a.findViewById(R.id.newslist)).getRecyclerView();
        waitFor(() -> news.getChildCount() == 1);
        assertEquals("Three exhibitions worth a visit", ((TextView) news.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        news.getChildAt(0).performClick();
        // startedWith gives the short class name and the id, so this news item opens event 8.
        assertEquals(".controller.EventActivity 8", startedWith(a));

        a.findViewById(R.id.btnFollow).performClick();
        settled();
        // Once the follow succeeds, the bar that offered it is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.bottomFollowBar).getVisibility());
        assertTrue(SocialRecords.following(rule.server, 1, 3));

        // the avatar full screen; a tap closes it
        a.findViewById(R.id.iconAvatar).performClick();
        Intent avatar = shadowOf(a).getNextStartedActivity();
        // The avatar URL is the server URL plus /img/avatar3.png, the image of user 3.
        assertEquals(rule.server.url() + "/img/avatar3.png", avatar.getStringExtra("url"));
        FullscreenActivity full = Robolectric.buildActivity(FullscreenActivity.class, avatar).setup().get();
        // The avatar is shown without a caption.
        assertEquals(View.GONE, full.findViewById(R.id.text).getVisibility());
        full.findViewById(R.id.picture).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void unfollowAndReportFromTheMenu() {
        UserActivity a = open(2, "Zhou Ming");
        Menu menu = shadowOf(a).getOptionsMenu();
        // User 2 is already followed: the menu offers unfollow and the follow bar is hidden from
        // the start.
        assertTrue(menu.findItem(R.id.unfollow).isVisible());
        assertEquals(View.GONE, a.findViewById(R.id.bottomFollowBar).getVisibility());
        shadowOf(a).clickMenuItem(R.id.unfollow);
        settled();
        assertFalse(SocialRecords.following(rule.server, 1, 2));
        // The same options menu object is read again after the unfollow, and its item is now
        // hidden.
        assertFalse(menu.findItem(R.id.unfollow).isVisible());

        // Reporting from this page uses object type 4 and this user's id, 2.
        assertReports(a, 4, 2);
    }

    @Test
    public void unfollowWithoutConnectionClosesThePage() {
        UserActivity a = open(2, "Zhou Ming");
        // Nothing listens on port 1, so the unfollow request fails to connect.
        Constants.SERVER_URL = "http://localhost:1";
        shadowOf(a).clickMenuItem(R.id.unfollow);
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.msg_connection_required), ShadowToast.getTextOfLatestToast());
        // The failed request leaves the follow on the server and closes the page with the
        // connection toast.
        assertTrue(SocialRecords.following(rule.server, 1, 2));
    }
}
