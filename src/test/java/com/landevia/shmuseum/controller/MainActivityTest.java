/*
 * Covers the main screen's session handling and its tab pages. Logging out through the menu clears
 * the login and stored uid, starts sign-up and finishes the screen. A token removed while the
 * screen is paused leads to sign-up on resume. The recreate test opens every tab first so each
 * page exists, then checks that exactly five pages come back and that a restored page still loads
 * its list.
 */
package com.landevia.shmuseum.controller;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.Preference;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.landevia.shmuseum.ServerRule.waitFor;
import static com.landevia.shmuseum.TestSupport.context;
import static com.landevia.shmuseum.TestSupport.settled;
import static com.landevia.shmuseum.TestSupport.signIn;
import static com.landevia.shmuseum.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log out from the main screen's menu; a lost login logs out too. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void logOutFromTheMenu() {
        signIn("13800000001", "pass1234");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.logout);

        assertFalse(Common.isLogin(a));
        // Logout resets the stored uid to 0, the default read back when none is stored.
        assertEquals(0, (int) Preference.getPref(context(), Constants.PREF_UID, 0));
        assertEquals(SignUpActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void tabsComeBackWhenTheScreenIsCreatedAgain() {
        signIn("13800000001", "pass1234");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TabLayout tabs = controller.get().findViewById(R.id.tab_layout_main);
        tabs.getTabAt(1).select();
        tabs.getTabAt(3).select();
        // Tabs 1, 3, 4 and then 2 are selected, so every page is created before the recreation.
        tabs.getTabAt(4).select();
        waitFor(() -> controller.get().findViewById(R.id.favlist) != null);
        tabs.getTabAt(2).select();
        waitFor(() -> controller.get().findViewById(R.id.newsfeedlist) != null);
        // The waits mark the Me and Following pages as added; settled() lets their loads finish.
        settled();

        // a rotation: the system makes the tabs and their pages again, once each; the Following tab takes a tap
        MainActivity a = controller.recreate().get();
        int tabsShown = 0;
        // Counts the fragments placed in the tab container. More than 5 would mean pages were
        // added again on top of the restored ones.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.getId() == R.id.container) tabsShown++;
        assertEquals(5, tabsShown);
        ((TabLayout) a.findViewById(R.id.tab_layout_main)).getTabAt(2).select();
        // Idling the main looper lets the Following page attach before its inner tabs are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) a.findViewById(R.id.tab_layout_following)).getTabAt(1).select();
        RecyclerView following = ((SuperRecyclerView) a.findViewById(R.id.followinglist)).getRecyclerView();
        // The restored Following page's second inner tab loads one entry for this user.
        waitFor(() -> following.getAdapter().getItemCount() == 1);
    }

    @Test
    public void lostLoginLogsOutOnResume() {
        signIn("13800000001", "pass1234");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause();
        // The token is removed between pause and resume, as if the login were lost elsewhere;
        // resume must notice it and start sign-up.
        Preference.removePref(context(), Constants.PREF_TOKEN);
        controller.resume();

        assertEquals(SignUpActivity.class.getName(), started(controller.get()));
    }
}
