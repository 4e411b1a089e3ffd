/*
 * Robolectric tests of WXEntryActivity, which is fed a SendAuth response packed into its start
 * intent's extras, as WeChat delivers it. authorized() builds a successful response for a code and
 * state. The tests then follow each outcome: a new account saves its WeChat details and moves on
 * to phone verification, a known account is signed in, failures show a toast, and a cancel
 * finishes the activity. The stub server from ServerRule answers each code.
 */
package com.landevia.shmuseum.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.controller.MainActivity;
import com.landevia.shmuseum.controller.ProfileActivity;
import com.landevia.shmuseum.controller.VerifyPhoneActivity;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.Preference;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.landevia.shmuseum.ServerRule.waitFor;
import static com.landevia.shmuseum.TestSupport.context;
import static com.landevia.shmuseum.TestSupport.started;
import static com.landevia.shmuseum.TestSupport.state;
import static com.landevia.shmuseum.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** WeChat sign-in, from the SendAuth response WeChat hands WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Each test gets its own stub server, which also records the SMS codes it sends.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /** WeChat's answer to a sign-in request with this state: the code, handed to WXEntryActivity. */
    public static WXEntryActivity authorized(String code, String state) {
        // The response carries ERR_OK plus the code and state, and is serialized with toBundle()
        // into the extras the activity reads.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = state;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return Robolectric.buildActivity(WXEntryActivity.class, new Intent(context(), WXEntryActivity.class).putExtras(extras)).setup().get();
    }

    @Test
    public void newWeChatUserVerifiesAPhone() {
        WXEntryActivity a = authorized("newcomer", "login");
        // The activity finishes first; the stored union id is then awaited before it is read.
        waitFor(a::isFinishing);
        waitFor(() -> !Preference.getPref(context(), Constants.PREF_UNIONID, "").isEmpty());

        assertEquals("union_newcomer", Preference.getPref(context(), Constants.PREF_UNIONID, ""));
        assertEquals("WeChat newcomer", Preference.getPref(context(), Constants.PREF_NAME, ""));
        // A new WeChat account is not signed in until a phone is bound.
        assertFalse(Common.isLogin(a));
        assertEquals(VerifyPhoneActivity.class.getName(), started(a));

        // the phone is bound to the WeChat account; its profile comes next
        VerifyPhoneActivity v = Robolectric.buildActivity(VerifyPhoneActivity.class).setup().get();
        type(v, R.id.editMobilePhone, "13900000007");
        v.findViewById(R.id.btnSendSMS).performClick();
        // The code is read back from the stub server once it has recorded one for the number.
        waitFor(() -> rule.server.smsCode("13900000007") != null);
        type(v, R.id.editCode, rule.server.smsCode("13900000007"));
        v.findViewById(R.id.btnNext).performClick();
        // Signing in completes only after the code is checked, so it is awaited.
        waitFor(() -> Common.isLogin(v));
        assertEquals(1, state());
        assertEquals(ProfileActivity.class.getName(), started(v));
    }

    @Test
    public void knownWeChatUserIsSignedIn() {
        // This code belongs to an account the stub already knows, user 2.
        WXEntryActivity a = authorized("zhouming", "login");
        waitFor(() -> Common.isLogin(a));

        assertEquals(2, (int) Preference.getPref(context(), Constants.PREF_UID, 0));
        assertEquals(MainActivity.class.getName(), started(a));
    }

    @Test
    public void tokenReplyWithoutATokenShowsTheFailureAndFinishes() {
        // WeChat's token service answers an empty code with an error, no token
        WXEntryActivity a = authorized("", "login");
        // Finishing is awaited before the toast is read, so the reply has been handled.
        waitFor(a::isFinishing);

        assertEquals(a.getString(R.string.msg_failed_wxlogin), ShadowToast.getTextOfLatestToast());
        assertFalse(Common.isLogin(a));

        // so does a sign-in cut off by the network
        ShadowToast.reset();
        // Appending a path to the server address sends the next requests to a path the stub does
        // not serve.
        Constants.SERVER_URL += "/gone";
        WXEntryActivity b = authorized("zhouming", "login");
        waitFor(b::isFinishing);
        assertEquals(a.getString(R.string.msg_failed_wxlogin), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledAuthFinishes() {
        // A cancelled response carries no code or state.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, new Intent(context(), WXEntryActivity.class).putExtras(extras)).setup().get();

        assertFalse(Common.isLogin(a));
        // Checked straight after setup with no wait, so a cancel must finish during creation.
        assertEquals(true, a.isFinishing());
    }
}
