/*
 * Tests the dashboard's settings tab, tab 4, against the per-test server. The tests cover logging
 * in through the tab and out through a confirm dialog, the tell-a-friend path when no WeChat API
 * is set, and the about page's content, back navigation and a second visit. start() builds the
 * dashboard, switches to tab 4 and keeps that tab page's root view, which the tests search by id
 * through text().
 */
package com.landevia.shmuseum;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.landevia.museum.utils.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.landevia.shmuseum.StoriesScreens.idle;
import static com.landevia.shmuseum.StoriesScreens.nextStarted;
import static com.landevia.shmuseum.StoriesScreens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    @Rule
    public ServerRule rule = new ServerRule();
    private DashBoardActivity dashboard;
    /**
     * Captured once; the tests read both the settings views and the about page's txt_version
     * through this root.
     */
    private View tab;

    @Before
    public void start() {
        dashboard = StoriesScreens.dashboard();
        tab(dashboard, 4);
        tab = StoriesScreens.tabPage(dashboard, 4).getView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Taps the positive button of the latest MaterialDialog, then idles so that its handling
     * finishes before the asserts.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void logsInAndOut() throws Exception {
        // While signed out, the logout button carries the login label.
        assertEquals(dashboard.getString(R.string.buttonLogin), text(tab, R.id.txt_setting_logout));
        tab.findViewById(R.id.btn_setting_logout).performClick();
        StoriesScreens.logIn(dashboard, "anna@example.com", "pass1234");
        assertEquals("Anna", text(tab, R.id.txt_setting_username));
        assertEquals(dashboard.getString(R.string.buttonLogout), text(tab, R.id.txt_setting_logout));

        tab.findViewById(R.id.btn_setting_logout).performClick();
        confirm();
        // The label switches back asynchronously after the confirm, hence waitFor rather than an
        // immediate assert.
        ServerRule.waitFor(() -> text(tab, R.id.txt_setting_logout).equals(dashboard.getString(R.string.buttonLogin)));
        assertEquals("", text(tab, R.id.txt_setting_username));
        // The uid preference is back at "0", the same value the default returns.
        assertEquals("0", Utils.getPref(dashboard, Utils.C_UID, "0"));
        // Checked directly against the server through MyStoriesSupport.get, outside the app, with
        // the uid and token that login used.
        assertTrue(MyStoriesSupport.get("/client/shmuseum/getfav?uid=1&token=storytoken1").contains("\"code\":20"));
    }

    @Test
    public void tellAFriendWithoutWeChatOffersWeChatsStorePage() {
        // With Utils.api null, the tab must show msg_noWechat, and confirming must start the
        // market page.
        Utils.api = null;
        tab.findViewById(R.id.lay_setting_tell_friend).performClick();
        assertEquals(dashboard.getString(R.string.msg_noWechat), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        confirm();
        assertEquals(Uri.parse("market://details?id=com.tencent.mm"), nextStarted().getData());
    }

    @Test
    public void aboutShowsTheVersionAndMoreAndBackLeadsToTheSettings() {
        tab.findViewById(R.id.lay_setting_about).performClick();
        idle();
        assertEquals(dashboard.getString(R.string.About), text(dashboard.getWindow().getDecorView(), R.id.txt_title_bar));
        // The version text carries a leading space before the number.
        assertEquals(" 1.0", text(tab, R.id.txt_version));
        tab.findViewById(R.id.txt_appmore).performClick();
        Intent more = nextStarted();
        assertEquals(WebviewNewsActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("ABOUT", more.getStringExtra("tag_id"));

        // Back from the about page restores the settings title and hides the settings back arrow.
        dashboard.onBackPressed();
        idle();
        assertEquals(dashboard.getString(R.string.SettingPage), text(dashboard.getWindow().getDecorView(), R.id.txt_title_bar));
        assertEquals(View.GONE, dashboard.findViewById(R.id.img_title_setting_back).getVisibility());

        // a second visit hides the settings under the about page again
        tab.findViewById(R.id.lay_setting_about).performClick();
        idle();
        // The settings fragment stays in the tab's child manager under the tag SettingFragment and
        // is only hidden.
        assertTrue(StoriesScreens.tabPage(dashboard, 4).getChildFragmentManager().findFragmentByTag("SettingFragment").isHidden());
    }
}
