/*
 * Drives MuseumActivity under Robolectric against the stub server that ServerRule sets up, and
 * each test signs in before it opens a museum by id through open(). The first test reads the
 * museum's detail text and its list of events, then clicks the first row, which must start
 * EventActivity for that event. The second test likes, favourites, shares by email and reports
 * museum 2, then opens the museum on a new screen to see that the like and favourite were kept.
 */
package com.landevia.shmuseum.controller;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;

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
import static com.landevia.shmuseum.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The museum page, as the event page's museum bar opens it ("mus_id"). */
@RunWith(RobolectricTestRunner.class)
public class MuseumActivityTest {
    /**
     * A new rule for each test; its server field gives the base URL that the shared museum link is
     * checked against.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Puts the id in the "mus_id" extra and runs the activity through setup(). It waits until the
     * action bar title equals the museum_detail string, then calls settled(), so callers can read
     * the screen's text straight away.
     */
    private static MuseumActivity open(int mus_id) {
        Intent intent = new Intent(context(), MuseumActivity.class).putExtra("mus_id", mus_id);
        MuseumActivity a = Robolectric.buildActivity(MuseumActivity.class, intent).setup().get();
        waitFor(() -> a.getString(R.string.museum_detail).equals(a.getSupportActionBar().getTitle()));
        settled();
        return a;
    }

    private static String text(MuseumActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsAndItsEvents() {
        signIn("13800000001", "pass1234");
        MuseumActivity a = open(1);
        assertEquals("Shanghai Museum", text(a, R.id.mus_title));
        assertEquals("201 People's Avenue, Huangpu, Shanghai", text(a, R.id.mus_address));
        assertEquals("1", text(a, R.id.countPlan));

        // the events still running or to come: Bronzes, Lantern Night Tour, Song Dynasty Ceramics
        RecyclerView events = a.findViewById(R.id.recyclerView);
        // Three events for museum 1, the ones named in the comment above; the count comes from the
        // adapter, so it does not need the rows to be laid out.
        assertEquals(3, events.getAdapter().getItemCount());
        // A view holder is null until its row has been laid out, so the test waits for position 0
        // before it clicks that row.
        waitFor(() -> events.findViewHolderForAdapterPosition(0) != null);
        events.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent event = shadowOf(a).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
        // getIntExtra returns 0 when the extra is missing, so a missing id cannot pass this check
        // against 1.
        assertEquals(1, event.getIntExtra("eve_id", 0));
    }

    @Test
    public void likeFavouriteShareAndReport() {
        signIn("13800000002", "pass1234");
        Robolectric.buildActivity(MainActivity.class).setup();
        MuseumActivity a = open(2);
        likeAndFavourite(a);

        shadowOf(a).clickMenuItem(R.id.sharebyemail);
        Intent mail = shadowOf(a).getNextStartedActivity();
        // The email body must hold the museum's web address, built from the stub server's URL plus
        // "/museum/" and the id 2.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(rule.server.url() + "/museum/2"));
        assertReports(a, 2, 2);

        // liked and favourite when opened again
        assertLikedAndFavourite(open(2));
    }
}
