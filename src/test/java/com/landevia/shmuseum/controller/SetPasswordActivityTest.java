/*
 * Covers the password screen in its two uses. After an SMS sign-up, the screen stores a first
 * password, which moves the account to state 1 and opens the profile. With type "changepwd" it
 * changes an existing password, keeps the new token the server returns and starts no further
 * screen. In both cases, signing in again with the new password shows that the server stored it.
 */
package com.landevia.shmuseum.controller;

import android.content.Intent;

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

import static com.landevia.shmuseum.ServerRule.waitFor;
import static com.landevia.shmuseum.TestSupport.context;
import static com.landevia.shmuseum.TestSupport.signIn;
import static com.landevia.shmuseum.TestSupport.started;
import static com.landevia.shmuseum.TestSupport.state;
import static com.landevia.shmuseum.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** The first password after an SMS sign-up, and a change of password. */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The token saved in preferences at sign-in; a password change is expected to replace it.
     */
    private static String token() {
        return Preference.getPref(context(), Constants.PREF_TOKEN, "");
    }

    @Test
    public void firstPasswordLeadsToTheProfile() {
        // an account registered by SMS, with no password yet
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.editMobilePhone, "13900000008");
        signUp.findViewById(R.id.btnSendSMS).performClick();
        // The code is read from the server once it has one, instead of from an SMS.
        waitFor(() -> rule.server.smsCode("13900000008") != null);
        type(signUp, R.id.editCode, rule.server.smsCode("13900000008"));
        signUp.findViewById(R.id.btnCreate).performClick();
        // Sign-up already logs the account in, before any password exists; this login is what the
        // password screen needs.
        waitFor(() -> Common.isLogin(signUp));

        SetPasswordActivity a = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(a, R.id.editPassword, "secret99");
        a.findViewById(R.id.btnNext).performClick();
        waitFor(a::isFinishing);

        // State 1 is the state that WelcomeActivityTest routes to the profile.
        assertEquals(1, state());
        assertEquals(ProfileActivity.class.getName(), started(a));
        signIn("13900000008", "secret99");
    }

    @Test
    public void changePasswordKeepsTheNewToken() {
        signIn("13800000002", "pass1234");
        String old = token();
        // The "changepwd" type makes the screen a change of password, after which no other screen
        // is started.
        Intent intent = new Intent(context(), SetPasswordActivity.class).putExtra("type", "changepwd");
        SetPasswordActivity a = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        type(a, R.id.editPassword, "newpass1");
        a.findViewById(R.id.btnNext).performClick();
        waitFor(a::isFinishing);

        // The token differs after the change, so the screen must save the one in the server's
        // reply.
        assertNotEquals(old, token());
        assertNull(started(a));
        // The login is cleared so that the sign-in below has to use the new password.
        Common.clearUserLogin(context());
        signIn("13800000002", "newpass1");
    }
}
