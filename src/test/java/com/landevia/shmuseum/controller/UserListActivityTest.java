/*
 * Checks the suggested-users screen opened from the main menu. The follows are cleared first, so
 * both other users are suggested, and both rows start ticked. Unticking both and pressing the
 * follow button gives a toast and keeps the screen open. With only one row ticked, the press
 * follows just that user and closes the screen.
 */
package com.landevia.shmuseum.controller;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.SocialRecords;

import static com.landevia.shmuseum.ServerRule.waitFor;
import static com.landevia.shmuseum.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The suggested users, from the main screen's menu: follow the ones ticked. */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void followTheTickedUsers() {
        // With no follows, both other users count as suggestions, and the follow checks below
        // start from nothing.
        SocialRecords.clearFollows(rule.server);
        signIn("13800000001", "pass1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.suggest_user_list);
        UserListActivity a = Robolectric.buildActivity(UserListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerView);
        // The rows are read through the list's children, so the wait is for both rows to be laid
        // out.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Chen Jie", ((TextView) list.getChildAt(0).findViewById(R.id.txtName)).getText().toString());

        // all are ticked; with none ticked nothing is sent
        CheckBox chen = (CheckBox) list.getChildAt(0).findViewById(R.id.checkSelection);
        CheckBox zhou = (CheckBox) list.getChildAt(1).findViewById(R.id.checkSelection);
        assertTrue(chen.isChecked() && zhou.isChecked());
        // the screen's button under the list (each row has a hidden one of the same id)
        View follow = ((ViewGroup) list.getParent()).getChildAt(1);
        chen.performClick();
        zhou.performClick();
        follow.performClick();
        assertEquals(a.getString(R.string.msg_select_at_least_one), ShadowToast.getTextOfLatestToast());
        // With nothing ticked, the screen stays open and nothing is sent.
        assertFalse(a.isFinishing());

        // Ticking Zhou again leaves only Zhou (user 2) selected, so the server gains a follow of
        // user 2 and none of Chen (user 3).
        zhou.performClick();
        follow.performClick();
        waitFor(a::isFinishing);
        assertTrue(SocialRecords.following(rule.server, 1, 2));
        assertFalse(SocialRecords.following(rule.server, 1, 3));
    }
}
