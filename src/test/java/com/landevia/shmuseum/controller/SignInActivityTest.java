/*
 * Checks sign-in with a phone and a password against the rule's server. A correct password stores
 * the login with state 11 and opens the main screen. A wrong one shows the server's message in an
 * alert, stores no login and starts nothing.
 */
package com.landevia.shmuseum.controller;

import android.app.AlertDialog;
import android.content.Intent;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;
import com.landevia.shmuseum.helper.Common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.landevia.shmuseum.ServerRule.waitFor;
import static com.landevia.shmuseum.TestSupport.context;
import static com.landevia.shmuseum.TestSupport.started;
import static com.landevia.shmuseum.TestSupport.state;
import static com.landevia.shmuseum.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Sign in with phone and password; the account's state picks the next screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The phone arrives as the "mobilephone" extra, which is also how sign-up hands on a phone
     * that is already registered; only the password is typed.
     */
    private SignInActivity signIn(String phone, String password) {
        Intent intent = new Intent(context(), SignInActivity.class).putExtra("mobilephone", phone);
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        type(a, R.id.editPassword, password);
        a.findViewById(R.id.btnLogin).performClick();
        return a;
    }

    @Test
    public void signInOpensTheMainScreen() {
        SignInActivity a = signIn("13800000001", "pass1234");
        waitFor(() -> Common.isLogin(a));

        // State 11 is the account state that leads to the main screen, here and in the welcome
        // routing.
        assertEquals(11, state());
        assertEquals(MainActivity.class.getName(), started(a));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        SignInActivity a = signIn("13800000001", "wrong");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The message text comes from the server, so the test only checks that it is not empty.
        assertFalse(shadowOf(alert).getMessage().toString().isEmpty());
        assertFalse(Common.isLogin(a));
        assertNull(started(a));
    }
}
