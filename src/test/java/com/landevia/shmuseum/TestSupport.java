package com.landevia.shmuseum;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.controller.SignInActivity;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.Preference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the main app's screens: signing a user in through the sign-in screen, typing,
 * tapping a dialog's button and reading the screen an activity started.
 */
public class TestSupport {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs the user in through SignInActivity and waits until the login is stored. */
    public static void signIn(String phone, String password) {
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(a, R.id.editMobilephone, phone);
        type(a, R.id.editPassword, password);
        a.findViewById(R.id.btnLogin).performClick();
        ServerRule.waitFor(() -> Common.isLogin(a));
        settled();
        // what was started so far is not the test's
        while (shadowOf(a).getNextStartedActivity() != null) ;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The class name of the screen the activity started last, or null. */
    public static String started(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Waits for a shown dialog with a view holding this text, then taps that view. */
    public static void tapInDialog(String text) {
        View[] found = new View[1];
        ServerRule.waitFor(() -> (found[0] = findInDialogs(text)) != null);
        found[0].performClick();
    }

    /** A view holding this text in a dialog on screen, latest dialog first. */
    public static View findInDialogs(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (!dialogs.get(i).isShowing()) continue;
            View v = find(dialogs.get(i).getWindow().getDecorView(), text);
            if (v != null) return v;
        }
        return null;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Waits until no loading dialog shows, that is until every answer that shows one has been
     * handled to its end (a late one would land in the next test).
     */
    public static void settled() {
        ServerRule.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof ProgressDialog && d.isShowing()) return false;
            return true;
        });
    }

    public static int state() {
        return Preference.getPref(context(), Constants.PREF_STATE, -1);
    }

    /**
     * Makes WeChat look installed (a package record; the app itself is not on this machine), runs
     * the share and returns the intent its sendReq handed to WeChat.
     */
    public static Intent sharedToWeChat(Runnable share) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(context().getPackageManager()).installPackage(wechat);
        share.run();
        Intent[] sent = new Intent[1];
        ServerRule.waitFor(() -> {
            Intent next = shadowOf((Application) context()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && "com.tencent.mm".equals(next.getComponent().getPackageName()))
                sent[0] = next;
            return sent[0] != null;
        });
        return sent[0];
    }
}
