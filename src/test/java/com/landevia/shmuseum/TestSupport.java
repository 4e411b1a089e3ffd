package com.landevia.shmuseum;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.landevia.museum.utils.Utils;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.controller.ReportActivity;
import com.landevia.shmuseum.controller.SignInActivity;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.Preference;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.yalantis.ucrop.UCrop;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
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

    /** The screen the activity started last with its one extra, as ".controller.PlanActivity 2". */
    public static String startedWith(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent.getComponent().getShortClassName() + " " + intent.getExtras().get(intent.getExtras().keySet().iterator().next());
    }

    /** A page of one of the main screen's tabs (a fragment inside a tab's fragment) of this class, or null. */
    public static <T extends Fragment> T tabPage(FragmentActivity main, Class<T> type) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments())
            for (Fragment page : tab.getChildFragmentManager().getFragments())
                if (type.isInstance(page)) return type.cast(page);
        return null;
    }

    /** The list's row at this position, made and bound by the list's adapter as the list would show it. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The text of the view with this id in each of the list's rows. */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        return out;
    }

    /** Installs WeChat, as a package signed with the certificate its SDK checks for, so that requests reach sendReq. */
    public static void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        try {
            java.lang.reflect.Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            certificate.setAccessible(true);
            wechat.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(context().getPackageManager()).installPackage(wechat);
    }

    /** Makes WeChat look installed (it is not on this machine), runs the share and returns the intent its sendReq handed to WeChat. */
    public static Intent sharedToWeChat(Runnable share) {
        installWeChat();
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

    /** Shares through sheets that register with WeChat first: WeChat looks installed, nothing is registered yet. */
    public static void beforeWeChatShare() {
        installWeChat();
        Utils.api = null;
        shadowOf((Application) context()).clearBroadcastIntents();
    }

    /** Whether the app registered with WeChat (registerApp's broadcast) since beforeWeChatShare. */
    public static boolean registeredWithWeChat() {
        for (Intent sent : shadowOf((Application) context()).getBroadcastIntents())
            if (ConstantsAPI.ACTION_HANDLE_APP_REGISTER.equals(sent.getAction())) return true;
        return false;
    }

    private static void writeJpeg(OutputStream out) throws IOException {
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The gallery hands the screen a picture, then uCrop hands back its crop. */
    public static void pickAndCrop(Activity a) throws IOException {
        ShadowActivity shadow = shadowOf(a);
        File picture = new File(context().getCacheDir(), "picked.jpg");
        writeJpeg(new FileOutputStream(picture));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        writeJpeg(new FileOutputStream(output.getPath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
    }

    /** The camera writes a picture into the MediaStore entry the screen gave it; gives the file the screen hands uCrop. */
    public static File takeForCrop(Activity a) throws IOException {
        ShadowActivity shadow = shadowOf(a);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writeJpeg(a.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        return new File(((Uri) shadow.getNextStartedActivityForResult().intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
    }

    /** Likes the page with its like button (which then goes) and adds it to the favourites from its menu. */
    public static void likeAndFavourite(Activity a) {
        a.findViewById(R.id.btnLike).performClick();
        ServerRule.waitFor(() -> a.findViewById(R.id.btnLike).getVisibility() == View.GONE);
        settled();
        shadowOf(a).clickMenuItem(R.id.favorite);
        settled();
        assertLikedAndFavourite(a);
    }

    /** The page shows it is liked (no like button) and a favourite (its menu offers to remove it). */
    public static void assertLikedAndFavourite(Activity a) {
        assertEquals(View.GONE, a.findViewById(R.id.btnLike).getVisibility());
        assertEquals(a.getString(R.string.del_favorite), shadowOf(a).getOptionsMenu().findItem(R.id.favorite).getTitle().toString());
    }

    /** The report item of the page's menu opens ReportActivity on this object. */
    public static void assertReports(Activity a, int object_type, int object_id) {
        shadowOf(a).clickMenuItem(R.id.report);
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(object_type, report.getIntExtra("object_type", 0));
        assertEquals(object_id, report.getIntExtra("object_id", 0));
    }
}
