/*
 * Checks event search by keyword. The main screen's search menu item does not search itself: it
 * opens a dialog and then starts the search screen with the keyword as an extra, so the test
 * builds that screen from the intent it receives. The search screen's own menu item opens the same
 * dialog, replaces the results, refuses keywords under two characters and opens the event page for
 * a tapped row.
 */
package com.landevia.shmuseum.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static com.landevia.shmuseum.ServerRule.waitFor;
import static com.landevia.shmuseum.TestSupport.context;
import static com.landevia.shmuseum.TestSupport.row;
import static com.landevia.shmuseum.TestSupport.signIn;
import static com.landevia.shmuseum.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Search events by a keyword from the main screen's menu, then again from the search screen's own menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The results sit inside the SuperRecyclerView wrapper, so the assertions read its inner
     * RecyclerView.
     */
    private static RecyclerView results(SearchActivity s) {
        return ((SuperRecyclerView) s.findViewById(R.id.recyclerView)).getRecyclerView();
    }

    /** Types the keyword into the search dialog on screen and taps OK. */
    private static void search(String keyword) {
        // Works on the latest alert dialog, so a search menu item must be clicked before this is
        // called.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.keyword)).setText(keyword);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, such as starting an activity or
        // showing a toast, before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SearchActivity searchFor(String keyword) {
        Intent intent = new Intent(context(), SearchActivity.class).putExtra("keyword", keyword);
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Returns only after the first results arrive, so a later search in the same screen needs
        // its own wait.
        waitFor(() -> results(s).getAdapter().getItemCount() > 0);
        return s;
    }

    @Test
    public void keywordFromTheMainMenuThenFromItsOwnMenu() {
        signIn("13800000001", "pass1234");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.search_event);
        search("bronze");
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        SearchActivity s = searchFor(intent.getStringExtra("keyword"));
        assertEquals(Collections.singletonList("Bronzes of Ancient China"), texts(results(s), R.id.name));
        shadowOf(s).clickMenuItem(R.id.btnSearch);
        search("light");
        // The second search replaces the single bronze row; waiting for exactly two rows keeps the
        // test from reading the old list.
        waitFor(() -> results(s).getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Light and Space", "Lantern Night Tour"), texts(results(s), R.id.name));

        row(results(s), 0).performClick();
        Intent event = shadowOf(s).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
        // The first "light" result is event 4, sent to the event screen as eve_id; the 0 passed
        // here is only the default when the extra is missing.
        assertEquals(4, event.getIntExtra("eve_id", 0));
    }

    @Test
    public void keywordShorterThanTwoCharactersIsRefused() {
        signIn("13800000001", "pass1234");
        SearchActivity s = searchFor("bronze");
        shadowOf(s).clickMenuItem(R.id.btnSearch);
        // One character is below the two-character minimum: the search is refused with a toast and
        // the earlier bronze result stays on screen.
        search("b");

        assertEquals(s.getString(R.string.msg_input_keyword), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Bronzes of Ancient China"), texts(results(s), R.id.name));
    }
}
