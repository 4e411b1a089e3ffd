/*
 * Covers the DIY photo book that is ordered from a plan's DIY button. Depending on the plan, the
 * button offers to start an order, opens PlanPhotoPickerActivity on an existing order, or explains
 * in a dialog why no book can be made. diy() drives the plan side and returns the intent it
 * started, and picker() launches the picker from that intent. The first test runs the owner's
 * order through submission, the read-only view of the submitted order and its deletion; the second
 * checks the lower and upper limits on the number of photos.
 */
package com.landevia.shmuseum.controller;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlanPhotos;

import static com.landevia.shmuseum.ServerRule.waitFor;
import static com.landevia.shmuseum.TestSupport.findInDialogs;
import static com.landevia.shmuseum.TestSupport.settled;
import static com.landevia.shmuseum.TestSupport.signIn;
import static com.landevia.shmuseum.TestSupport.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A DIY photo book of 10 to 18 of a plan's photos, ordered from the plan's DIY button. */
@RunWith(RobolectricTestRunner.class)
public class PlanPhotoPickerActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /** The DIY button of the plan; answers the screen it opened, if any. */
    private static Intent diy(PlanActivity plan, boolean startOrder) {
        // When startOrder is set, the start_diy dialog is answered to begin a new order. The test
        // then waits for either a started activity or a dialog with OK, and returns the started
        // intent, which is null if only a dialog appeared.
        plan.findViewById(R.id.btnDIY).performClick();
        if (startOrder)
            tapInDialog(plan.getString(R.string.start_diy));
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        waitFor(() -> shadowOf(plan).peekNextStartedActivity() != null || findInDialogs(plan.getString(R.string.ok)) != null);
        settled();
        return shadowOf(plan).getNextStartedActivity();
    }

    /** Ticks the photos at these positions of the picker's grid. */
    private static void pick(PlanPhotoPickerActivity a, int from, int to) {
        RecyclerView grid = ((SuperRecyclerView) a.findViewById(R.id.recyclerView)).getRecyclerView();
        // from is inclusive and to exclusive, so pick(a, 0, 10) ticks ten photos.
        for (int i = from; i < to; i++) {
            int position = i;
            // Far rows are not laid out until the grid scrolls to them, and only a laid-out row
            // has a holder to click.
            grid.scrollToPosition(position);
            waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
            grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkPhoto).performClick();
        }
    }

    private static PlanPhotoPickerActivity picker(Intent intent) {
        assertEquals(PlanPhotoPickerActivity.class.getName(), intent.getComponent().getClassName());
        // visible() attaches the activity's window so that the grid lays out its rows.
        return Robolectric.buildActivity(PlanPhotoPickerActivity.class, intent).setup().visible().get();
    }

    @Test
    public void orderSubmitAndDelete() {
        signIn("13800000001", "pass1234");
        PlanActivity plan = PlanActivityTest.open(1);
        // the owner's DIY button is back when Members gives way to Photos
        TabLayout tabs = plan.findViewById(R.id.tab_layout_plan);
        tabs.getTabAt(1).select();
        // The DIY button hides while the Members tab is shown.
        assertEquals(View.GONE, plan.findViewById(R.id.btnDIY).getVisibility());
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, plan.findViewById(R.id.btnDIY).getVisibility());
        PlanPhotoPickerActivity a = picker(diy(plan, true));
        // The order number is read from the title by removing the "Order number " prefix.
        String number = ((TextView) a.findViewById(R.id.ptitle)).getText().toString().replace("Order number ", "");
        pick(a, 0, 10);
        // Plan 1 holds 12 photos.
        assertEquals("10 of 12 photos chosen", a.getSupportActionBar().getTitle().toString());

        a.findViewById(R.id.btnBuild).performClick();
        tapInDialog(a.getString(R.string.ok));
        // After the order is submitted, a dialog shows its number and the screen's title changes
        // to my_diy_photos.
        waitFor(() -> findInDialogs("Order number " + number) != null && a.getSupportActionBar().getTitle().equals(a.getString(R.string.my_diy_photos)));
        // its OK copies the order number
        tapInDialog(a.getString(R.string.ok));
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first clip item holds the bare order number, without its prefix.
        assertEquals(number, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the plan now opens the submitted order, its 10 photos without boxes to tick
        PlanPhotoPickerActivity done = picker(diy(PlanActivityTest.open(1), false));
        RecyclerView grid = ((SuperRecyclerView) done.findViewById(R.id.recyclerView)).getRecyclerView();
        assertEquals(10, grid.getAdapter().getItemCount());
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        // The submitted order can no longer change, so its rows have no box to tick.
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkPhoto).getVisibility());

        // Deleting the order and confirming closes the picker.
        shadowOf(done).clickMenuItem(R.id.btnDelete);
        tapInDialog(a.getString(R.string.ok));
        waitFor(done::isFinishing);
        // and with the order gone, a new one starts
        PlanActivity again = PlanActivityTest.open(1);
        // With no order left, the DIY button offers start_diy again.
        again.findViewById(R.id.btnDIY).performClick();
        waitFor(() -> findInDialogs(again.getString(R.string.start_diy)) != null);
    }

    @Test
    public void aBookHoldsTenToEighteenPhotos() {
        signIn("13800000002", "pass1234");
        // plan 2 has one photo: no photo book
        PlanActivity small = PlanActivityTest.open(2);
        // Plan 2 has a single photo, so the button shows a dialog that states the minimum and this
        // plan's count instead of opening the picker.
        small.findViewById(R.id.btnDIY).performClick();
        waitFor(() -> findInDialogs("A photo book needs at least 10 photos; this plan has 1.") != null);
        tapInDialog(small.getString(R.string.ok));

        // plan 1 with 25 photos, all of them shown
        PlanPhotos.add(rule.server, 1, 13);
        PlanActivity plan = PlanActivityTest.open(1);
        // All 25 photos are loaded first, so that the picker offers all of them.
        PlanActivityTest.scrollPhotos(plan, "Photos(25)");
        PlanPhotoPickerActivity a = picker(diy(plan, true));
        assertEquals("0 of 25 photos chosen", a.getSupportActionBar().getTitle().toString());
        // Nine photos are one short of the minimum, so submitting only shows the msg_select_photo
        // toast.
        pick(a, 0, 9);
        a.findViewById(R.id.btnBuild).performClick();
        tapInDialog(a.getString(R.string.ok));
        assertEquals(a.getString(R.string.msg_select_photo), ShadowToast.getTextOfLatestToast());

        // Positions 9 to 18 are ten more taps, 19 in total. The 19th is refused with the
        // max_photos_18 dialog, so the count stops at 18.
        pick(a, 9, 19);
        assertNotNull(findInDialogs(a.getString(R.string.max_photos_18)));
        assertEquals("18 of 25 photos chosen", a.getSupportActionBar().getTitle().toString());
    }
}
