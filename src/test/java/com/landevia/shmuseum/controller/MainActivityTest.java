package com.landevia.shmuseum.controller;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.Preference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.landevia.shmuseum.TestSupport.context;
import static com.landevia.shmuseum.TestSupport.signIn;
import static com.landevia.shmuseum.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M8: log out from the main screen's menu; a lost login logs out too. */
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
        assertEquals(0, (int) Preference.getPref(context(), Constants.PREF_UID, 0));
        assertEquals(SignUpActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void lostLoginLogsOutOnResume() {
        signIn("13800000001", "pass1234");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause();
        Preference.removePref(context(), Constants.PREF_TOKEN);
        controller.resume();

        assertEquals(SignUpActivity.class.getName(), started(controller.get()));
    }
}
