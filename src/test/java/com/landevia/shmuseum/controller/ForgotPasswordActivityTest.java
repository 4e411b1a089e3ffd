/*
 * Runs the password reset. A phone number is typed and sent, the confirmation is dismissed, and
 * the sign-in screen must start with that number already passed in. Signing in with the code the
 * test server issued by SMS for that number must then succeed.
 */
package com.landevia.shmuseum.controller;

import android.content.Intent;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.landevia.shmuseum.TestSupport.signIn;
import static com.landevia.shmuseum.TestSupport.tapInDialog;
import static com.landevia.shmuseum.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A forgotten password is reset by SMS, then the user signs in with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void resetSmsThenSignIn() {
        ForgotPasswordActivity a = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(a, R.id.editMobilephone, "13800000003");
        a.findViewById(R.id.btnSend).performClick();
        // Tapping OK on the confirmation is what moves the flow on to sign-in.
        tapInDialog(a.getString(R.string.ok));

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000003", next.getStringExtra("mobilephone"));
        // smsCode reads the code the server sent to this number; it serves as the new password.
        signIn("13800000003", rule.server.smsCode("13800000003"));
    }
}
