/*
 * Tests the event page, opened by an event id in the intent. open() builds the page, waits until
 * the top bar shows that the event has loaded, then lets the remaining work settle. The tests
 * cover the web content and museum bar, liking and favouriting as seen from the main screen's Me
 * tab, sharing and reporting, creating a plan, the event's news feed, and an unknown id.
 */
package com.landevia.shmuseum.controller;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;
import com.landevia.shmuseum.adapter.FavoriteListAdapter;
import com.landevia.shmuseum.object.Favorite;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.landevia.shmuseum.ServerRule.waitFor;
import static com.landevia.shmuseum.TestSupport.assertLikedAndFavourite;
import static com.landevia.shmuseum.TestSupport.assertReports;
import static com.landevia.shmuseum.TestSupport.context;
import static com.landevia.shmuseum.TestSupport.likeAndFavourite;
import static com.landevia.shmuseum.TestSupport.settled;
import static com.landevia.shmuseum.TestSupport.sharedToWeChat;
import static com.landevia.shmuseum.TestSupport.signIn;
import static com.landevia.shmuseum.TestSupport.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event page, as the event lists open it (Common.OpenActivity, "eve_id"). */
@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    static EventActivity open(int eve_id) {
        Intent intent = new Intent(context(), EventActivity.class).putExtra("eve_id", eve_id);
        EventActivity a = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        // The top bar turns visible once the event has loaded, so it serves as the ready signal
        // before settled() drains the rest.
        waitFor(() -> a.findViewById(R.id.topBar).getVisibility() == View.VISIBLE);
        settled();
        return a;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pageMuseumBarLikeAndFavourite() {
        signIn("13800000001", "pass1234");
        // the main screen, its Me tab showing the favourites
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((TabLayout) main.findViewById(R.id.tab_layout_main)).getTabAt(4).select();
        waitFor(() -> main.findViewById(R.id.tab_layout_me) != null);
        ((TabLayout) main.findViewById(R.id.tab_layout_me)).getTabAt(1).select();
        waitFor(() -> main.findViewById(R.id.favlist) != null);
        RecyclerView favs = ((SuperRecyclerView) main.findViewById(R.id.favlist)).getRecyclerView();
        // The user starts with three favourites, before the event is added.
        waitFor(() -> favs.getAdapter().getItemCount() == 3);

        EventActivity a = open(4);
        // The web view loads the event's page from the test server with an app_id query parameter.
        assertEquals(rule.server.url() + "/event/4?app_id=YOUR_APP_ID", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Power Station of Art", text(a, R.id.mus_title));
        assertEquals("678 Miaojiang Road, Huangpu, Shanghai", text(a, R.id.mus_address));

        a.findViewById(R.id.topBar).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent museum = shadowOf(a).getNextStartedActivity();
        assertEquals(MuseumActivity.class.getName(), museum.getComponent().getClassName());
        // The top bar opens the event's museum, which for event 4 is museum 4.
        assertEquals(4, museum.getIntExtra("mus_id", 0));

        likeAndFavourite(a);
        // back on the Me tab, the favourites list holds the event
        ((TabLayout) main.findViewById(R.id.tab_layout_me)).getTabAt(0).select();
        ((TabLayout) main.findViewById(R.id.tab_layout_me)).getTabAt(1).select();
        // Switching the Me tab away and back makes the favourites reload. The list is then polled
        // for an entry of object type 3 with id 4, the event just favourited.
        waitFor(() -> {
            for (Favorite f : ((FavoriteListAdapter) favs.getAdapter()).getData())
                if (f.object_type == 3 && f.object_id == 4) return true;
            return false;
        });

        // liked and favourite when the page is opened again
        assertLikedAndFavourite(open(4));
    }

    @Test
    public void shareAndReport() {
        signIn("13800000001", "pass1234");
        EventActivity a = open(1);

        // sharedToWeChat runs the menu click and returns the intent the share sent; its extras
        // rebuild the request the SDK carried.
        Intent friend = sharedToWeChat(() -> shadowOf(a).clickMenuItem(R.id.sharebyfriend));
        SendMessageToWX.Req req = new SendMessageToWX.Req(friend.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Bronzes of Ancient China", req.message.title);
        assertEquals(rule.server.url() + "/event/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        Intent moments = sharedToWeChat(() -> shadowOf(a).clickMenuItem(R.id.sharebycircle));
        // The circle item sends the same share to the timeline scene instead of a chat session.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, new SendMessageToWX.Req(moments.getExtras()).scene);

        shadowOf(a).clickMenuItem(R.id.sharebyemail);
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail share carries the event's page address in its text.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(rule.server.url() + "/event/1"));

        assertReports(a, 3, 1);
    }

    @Test
    public void createPlanThenItOpens() {
        // A different user, who sees the create button on event 8.
        signIn("13800000003", "pass1234");
        EventActivity a = open(8);
        a.findViewById(R.id.btnCreate).performClick();
        tapInDialog(a.getString(R.string.ok));
        // After the confirmation, the plan page starts only once the server has answered, hence
        // the wait.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PlanActivity.class.getName(), intent.getComponent().getClassName());

        PlanActivity plan = Robolectric.buildActivity(PlanActivity.class, intent).setup().get();
        // The new plan's title comes from event 8, and the plan page also offers its create
        // button.
        waitFor(() -> text(plan, R.id.title).equals("Stars and Planets"));
        assertEquals(View.VISIBLE, plan.findViewById(R.id.btnCreate).getVisibility());
    }

    @Test
    public void eventNewsFeed() {
        signIn("13800000002", "pass1234");
        EventActivity a = open(1);
        a.findViewById(R.id.btnNews).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(EventNewsfeedActivity.class.getName(), intent.getComponent().getClassName());

        EventNewsfeedActivity feed = Robolectric.buildActivity(EventNewsfeedActivity.class, intent).setup().get();
        RecyclerView list = ((SuperRecyclerView) feed.findViewById(R.id.newslist)).getRecyclerView();
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The first news item of event 1, whose row opens its author's page, user 2.
        assertEquals("A wine vessel shaped like an owl", ((TextView) row.findViewById(R.id.txtBrief)).getText().toString());
        row.performClick();
        Intent user = shadowOf(feed).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(2, user.getIntExtra("dest_uid", 0));
    }

    @Test
    public void unknownEventClosesAfterItsMessage() {
        signIn("13800000001", "pass1234");
        Intent intent = new Intent(context(), EventActivity.class).putExtra("eve_id", 99);
        EventActivity a = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        // Event 99 does not exist: a message shows, and dismissing it finishes the page.
        tapInDialog(a.getString(R.string.ok));
        assertTrue(a.isFinishing());
    }
}
