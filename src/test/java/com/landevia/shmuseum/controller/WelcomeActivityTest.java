/*
 * Checks the launcher screen. It shows three welcome pages and, when Start is pressed, closes and
 * opens the next screen. With no login it opens sign-up. With a login it picks the screen by the
 * stored state: 0 leads to the password screen, 1 to the profile and 11 to the main screen. A
 * token too short counts as no login, and the pages survive the screen being created again.
 */
package com.landevia.shmuseum.controller;

import android.support.v4.view.ViewPager;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.landevia.shmuseum.TestSupport.context;
import static com.landevia.shmuseum.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher shows the welcome pages and leads on by the login and the account's state. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Builds a new screen on each call, so the routing uses whatever the preferences hold at that
     * moment.
     */
    private String start() {
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(3, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
        a.findViewById(R.id.btnStart).performClick();
        assertTrue(a.isFinishing());
        return started(a);
    }

    @Test
    public void withoutLoginLeadsToSignUp() {
        assertEquals(SignUpActivity.class.getName(), start());
    }

    @Test
    public void loggedInUserIsRoutedByState() {
        // Stores a login that leads to the password screen; the lines below change only the stored
        // state, then the token.
        Common.setUserLogin(context(), 1, "seedtoken1", 21, 0);
        assertEquals(SetPasswordActivity.class.getName(), start());
        Preference.setPref(context(), Constants.PREF_STATE, 1);
        assertEquals(ProfileActivity.class.getName(), start());
        Preference.setPref(context(), Constants.PREF_STATE, 11);
        assertEquals(MainActivity.class.getName(), start());
        // a token too short is no login
        Preference.setPref(context(), Constants.PREF_TOKEN, "short");
        // The state is still 11 at this point, so sign-up comes only from the short token.
        assertEquals(SignUpActivity.class.getName(), start());
    }

    @Test
    public void thePagesComeBackWhenTheScreenIsCreatedAgain() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        // The page is moved off 0 before recreate so that the restore has to keep more than the
        // first page.
        WelcomeActivity a = controller.recreate().get();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". Each
        // restored fragment must keep wizard_page_position equal to its own index.
        for (int page = 0; page < 3; page++)
            assertEquals(page, ((WelcomeFragment) a.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page)).wizard_page_position);
    }
}
