/*
 * Checks the Clue tab's card stack while signed in as user 1. The test swipes with raw touch
 * events built from the list's width. Cards swiped to the end side are sent to the server as
 * favourites, and only after a delay, in one batch. Cards swiped to the other side send nothing.
 * Once the cards run out, a reload question appears: OK loads the next cards, and Cancel starts
 * over with the same ones.
 */
package com.landevia.shmuseum.controller.tabclue;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;
import com.landevia.shmuseum.controller.EventActivity;
import com.landevia.shmuseum.controller.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.SocialRecords;

import static com.landevia.shmuseum.ServerRule.waitFor;
import static com.landevia.shmuseum.TestSupport.findInDialogs;
import static com.landevia.shmuseum.TestSupport.signIn;
import static com.landevia.shmuseum.TestSupport.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The Clue tab's cards: a swipe to the end side favourites the event (sent in a batch), the other side skips; at the end, reload. */
@RunWith(RobolectricTestRunner.class)
public class ClueFragmentTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The top card's name, or null when the stack is empty.
     */
    private static String card(RecyclerView cards) {
        return cards.getChildCount() == 0 ? null : ((TextView) cards.getChildAt(0).findViewById(R.id.name)).getText().toString();
    }

    /** Drags the card a half width to one side and lets go, then waits until the next card or the reload question shows. */
    private static void swipe(RecyclerView cards, boolean toEnd) {
        String before = card(cards);
        View c = cards.getChildAt(0);
        // The drag starts at the list's horizontal centre and the card's vertical middle, with
        // each step one eighth of the width; for a width of 800, dx is 100 and four steps end 400
        // past the start, half the width.
        float x = cards.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f, dx = (toEnd ? 1 : -1) * cards.getWidth() / 8f;
        // The events are 20 ms apart, with the release at 100 ms, so the drag has a real duration
        // and direction.
        long t = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++)
            cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i, y, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx * 4, y, 0));
        String reload = cards.getContext().getString(R.string.msg_clue_reload);
        // The swipe is over once the animation stops and either a new card is on top or the reload
        // question has appeared.
        waitFor(() -> !cards.isAnimating() && (!before.equals(card(cards)) || findInDialogs(reload) != null));
    }

    private static RecyclerView clueTab(MainActivity a) {
        ((TabLayout) a.findViewById(R.id.tab_layout_main)).getTabAt(1).select();
        RecyclerView cards = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof ClueFragment) cards = (RecyclerView) f.getView();
        // A final copy is needed because the lambda below cannot capture the reassigned cards
        // variable.
        RecyclerView list = cards;
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void swipeToTheEndFavouritesInABatchTheOtherSideSkipsAndTheEndReloads() {
        signIn("13800000001", "pass1234");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cards = clueTab(a);

        // the city's events that are not among the favourites, one card at a time
        assertEquals("Bronzes of Ancient China", card(cards));
        swipe(cards, true);
        assertEquals("Robots Among Us", card(cards));
        swipe(cards, true);
        for (int i = 0; i < 4; i++) swipe(cards, false);
        // Straight after the swipes nothing has been sent yet, because the favourites are held for
        // a batch.
        assertFalse(SocialRecords.favourite(rule.server, 1, 3, 1));
        // Moving the main looper's clock 15 seconds forward lets delayed work run, and the batch
        // is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The two end-side swipes appear as two favourites on the server, while the check with 4
        // shows that the other-side swipes added none.
        waitFor(() -> SocialRecords.favourite(rule.server, 1, 3, 1) && SocialRecords.favourite(rule.server, 1, 3, 3));
        assertFalse(SocialRecords.favourite(rule.server, 1, 3, 4));

        // The six cards are used up, so the reload question is showing; OK fetches the next cards,
        // led by Light and Space.
        tapInDialog(a.getString(R.string.ok));
        waitFor(() -> "Light and Space".equals(card(cards)));
        cards.getChildAt(0).performClick();
        Intent event = shadowOf(a).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
        // A tap on a card opens its event, here event 4.
        assertEquals(4, event.getIntExtra("eve_id", 0));
    }

    @Test
    public void cancelAtTheEndStartsOverWithTheSameCards() {
        signIn("13800000001", "pass1234");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cards = clueTab(a);
        // Six swipes to the other side use up the six cards without favouriting any of them.
        for (int i = 0; i < 6; i++) swipe(cards, false);

        tapInDialog(a.getString(R.string.cancel));
        // After Cancel, the stack starts again from the first card of the same set.
        waitFor(() -> !cards.isAnimating() && "Bronzes of Ancient China".equals(card(cards)));
        swipe(cards, false);
        assertEquals("Robots Among Us", card(cards));
    }
}
