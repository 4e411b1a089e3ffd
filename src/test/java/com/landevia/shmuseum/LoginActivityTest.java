/*
 * Robolectric tests for signing in by email and password, account creation, password reset and
 * WeChat. Each test starts from a fresh LoginActivity. The send helper clears the last toast, taps
 * a button and waits until the screen finishes or a new toast appears, so the asserts that follow
 * read the server's answer. A successful login shows as RESULT_OK on the screen and as the uid,
 * access token and name stored through Utils.getPref.
 */
package com.landevia.shmuseum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.landevia.museum.utils.Utils;
import com.landevia.shmuseum.wxapi.WXEntryActivity;
import com.landevia.shmuseum.wxapi.WXEntryActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.landevia.shmuseum.StoriesScreens.idle;
import static com.landevia.shmuseum.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();
    /**
     * The application context reads the stored preferences and the expected strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private LoginActivity login;

    @Before
    public void start() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Taps the button and waits for the server's answer: a toast or the screen closing. */
    private static void send(Activity activity, int button) {
        // Without the reset, a toast from an earlier step would end the wait at once.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        // A failure shows a toast and keeps the screen open. A success finishes it. Either outcome
        // ends the wait.
        ServerRule.waitFor(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
    }

    private void logIn(String email, String password) {
        type(login, R.id.edt_splash_emailid, email);
        type(login, R.id.edt_splash_password, password);
        send(login, R.id.btn_splash_login);
    }

    @Test
    public void logsInWithEmailAndPasswordAndTellsAWrongPassword() {
        // A wrong password gives the incorrect-login toast and leaves the screen open.
        logIn("anna@example.com", "wrong");
        assertEquals(app.getString(R.string.msg_incorret_login), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // The right password stores uid "1" with its token and name.
        logIn("anna@example.com", "pass1234");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("1", Utils.getPref(app, Utils.C_UID, "0"));
        assertEquals("storytoken1", Utils.getPref(app, Utils.C_ACCESS_TOKEN, ""));
        assertEquals("Anna", Utils.getPref(app, Utils.C_NAME, ""));
    }

    @Test
    public void createsAnAccountAndIsLoggedInWithIt() {
        login.findViewById(R.id.txt_splash_create_account).performClick();
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class, intent).setup().get();
        type(create, R.id.edt_create_account_email, "anna@example.com");
        type(create, R.id.edt_create_account_password, "secret1");
        type(create, R.id.edt_create_account_confirm_password, "secret2");
        send(create, R.id.btn_create_account);
        // Mismatched passwords are caught with a toast. With matching passwords, an address that
        // is already registered gets the incorrect-login toast.
        assertEquals(app.getString(R.string.msg_password_and_conformpass_mismatch), ShadowToast.getTextOfLatestToast());
        type(create, R.id.edt_create_account_confirm_password, "secret1");
        send(create, R.id.btn_create_account);
        assertEquals(app.getString(R.string.msg_incorret_login), ShadowToast.getTextOfLatestToast());

        // A new address succeeds. Once the result reaches the login screen, it finishes with
        // RESULT_OK and stores the part of the address before @ as the name.
        type(create, R.id.edt_create_account_email, "dan@example.com");
        send(create, R.id.btn_create_account);
        shadowOf(login).receiveResult(intent, shadowOf(create).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("dan", Utils.getPref(app, Utils.C_NAME, ""));
        String token = Utils.getPref(app, Utils.C_ACCESS_TOKEN, "");
        assertFalse(token.isEmpty());
        // No log message may contain the new access token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(token));

        // A fresh login screen accepts the new account's password.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn("dan@example.com", "secret1");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void forgotPasswordMailsANewOneToAKnownAddress() {
        login.findViewById(R.id.txt_splash_forgot_password).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // An unknown address gets the incorrect-name-or-email toast.
        type(forgot, R.id.edt_forgot_password_email, "nobody@example.com");
        send(forgot, R.id.btn_forgot_password_send);
        assertEquals(app.getString(R.string.msg_incorret_name_or_emai), ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.edt_forgot_password_email, "ben@example.com");
        // A known address closes the screen with the reset-mail toast.
        send(forgot, R.id.btn_forgot_password_send);
        ServerRule.waitFor(forgot::isFinishing);
        assertEquals(app.getString(R.string.msg_reset_pass_send_to_mail), ShadowToast.getTextOfLatestToast());

        // smsCode returns the new password the server set, and logging in with it stores uid "2".
        logIn("ben@example.com", rule.server.smsCode("ben@example.com"));
        assertEquals("2", Utils.getPref(app, Utils.C_UID, "0"));
    }

    @Test
    public void weChatLogInSendsAnAuthRequestToWeChatAndItsAnswerLogsTheReaderIn() throws Exception {
        // Utils.api is static, so it is cleared first to keep a value from an earlier test from
        // carrying over.
        Utils.api = null;
        TestSupport.installWeChat();
        DashBoardActivity dashboard = StoriesScreens.dashboard();
        StoriesScreens.tab(dashboard, 4);
        View settings = StoriesScreens.tabPage(dashboard, 4).getView();
        // The settings tab's button opens the login screen for a result.
        settings.findViewById(R.id.btn_setting_logout).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        login = controller.get();
        login.findViewById(R.id.btn_WeChat_Login).performClick();
        Intent sent = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The auth request goes to the WeChat package with the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", sent.getStringExtra("_wxapi_sendauth_req_scope"));

        // WeChat answers at the app's WXEntryActivity with a code and the request's state
        controller.pause();
        // The login screen is paused while WXEntryActivity takes the answer, which carries back
        // the state from the request.
        WXEntryActivity entry = WXEntryActivityTest.authorized("lily", sent.getStringExtra("_wxapi_sendauth_req_state"));
        ServerRule.waitFor(entry::isFinishing);
        // Only after resuming does the test wait for the login screen to finish.
        controller.resume();
        ServerRule.waitFor(login::isFinishing);
        // Once the result reaches the dashboard, settings show the WeChat user's name and the
        // log-out label.
        shadowOf(dashboard).receiveResult(intent, shadowOf(login).getResultCode(), null);
        idle();
        assertEquals("WeChat lily", ((TextView) settings.findViewById(R.id.txt_setting_username)).getText().toString());
        assertEquals(app.getString(R.string.buttonLogout), ((TextView) settings.findViewById(R.id.txt_setting_logout)).getText().toString());
    }

    @Test
    public void weChatLogInWithoutWeChatOffersItsStorePage() {
        Utils.api = null;
        // Without WeChat installed, the WeChat button shows a dialog whose positive button opens
        // the package's store page.
        login.findViewById(R.id.btn_WeChat_Login).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse("market://details?id=com.tencent.mm"), shadowOf(login).getNextStartedActivity().getData());
    }
}
