/*
 * Checks sign-up by phone and SMS code. A new phone gets a code, which the test reads from the
 * server. Creating the account logs it in with state 0 and opens the password screen. A phone that
 * is already registered is refused with a dialog, whose OK opens sign-in with that phone.
 */
package com.landevia.shmuseum.controller;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;
import com.landevia.shmuseum.helper.Common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.landevia.shmuseum.ServerRule.waitFor;
import static com.landevia.shmuseum.TestSupport.state;
import static com.landevia.shmuseum.TestSupport.tapInDialog;
import static com.landevia.shmuseum.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Sign up with a phone number and the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void signUpWithSmsCodeLeadsToSetPassword() {
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(a, R.id.editMobilePhone, "13900000009");
        a.findViewById(R.id.btnSendSMS).performClick();
        // The send button is disabled as soon as it is clicked, before any code arrives, so repeat
        // taps cannot ask for another SMS.
        assertFalse(a.findViewById(R.id.btnSendSMS).isEnabled());
        waitFor(() -> rule.server.smsCode("13900000009") != null);
        type(a, R.id.editCode, rule.server.smsCode("13900000009"));
        a.findViewById(R.id.btnCreate).performClick();
        waitFor(() -> Common.isLogin(a));

        // State 0 means there is no password yet, which is why the password screen comes next.
        assertEquals(0, state());
        assertEquals(SetPasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeredPhoneIsSentToSignIn() {
        SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // This phone already has an account on the server, the one the other tests sign in with.
        type(a, R.id.editMobilePhone, "13800000001");
        a.findViewById(R.id.btnSendSMS).performClick();
        // code 21: a dialog whose OK opens sign-in with the phone typed
        tapInDialog(a.getString(R.string.ok));

        android.content.Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // The typed phone is passed on so that sign-in does not ask for it again.
        assertEquals("13800000001", next.getStringExtra("mobilephone"));
    }
}
