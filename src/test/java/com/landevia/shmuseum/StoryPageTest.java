/*
 * Robolectric tests of the share sheets that story and news web pages open. shareSheet builds a
 * page with tag_id, tag_title and isrefresh extras, taps its share icon, and builds the sheet from
 * the intent the page started for a result. tap then presses one action, lets the sheet finish and
 * hands its result back to the page kept in the page and shareIntent fields. Sharing to WeChat is
 * pressed directly instead, since the sheet sends the request itself and finishes. The checks
 * cover favourites (server and stored list), the WeChat requests, copying to the clipboard, the
 * report and QR-code intents, and refresh, which restarts the page and finishes the old one.
 */
package com.landevia.shmuseum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.landevia.museum.utils.Utils;
import com.landevia.shmuseum.config.Constants;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static com.landevia.shmuseum.StoriesScreens.idle;
import static com.landevia.shmuseum.StoriesScreens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoryPageTest {
    @Rule
    public ServerRule rule = new ServerRule();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The page most recently opened by shareSheet, so tap can route the sheet's result back to it.
     */
    private Activity page;
    private Intent shareIntent;

    @Before
    public void start() {
        // The splash screen runs first; what it started is then cleared, so nextStarted only sees
        // this test's screens.
        SplashActivityTest.splash();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Opens the page (WebviewStoryActivity or WebviewNewsActivity) of the tag and its share sheet. */
    private <T extends Activity> T shareSheet(Class<? extends Activity> pageClass, String tag, Class<T> sheetClass) {
        // isrefresh is false for a first opening; the refresh action starts a new page with it set
        // to true.
        page = Robolectric.buildActivity(pageClass, new Intent(app, pageClass).putExtra("tag_id", tag)
                .putExtra("tag_title", "Robots and Me").putExtra("isrefresh", false)).setup().get();
        page.findViewById(R.id.img_title_share).performClick();
        // The class is checked here, so a page opening the wrong sheet fails before the sheet is
        // built.
        shareIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(sheetClass.getName(), shareIntent.getComponent().getClassName());
        return Robolectric.buildActivity(sheetClass, shareIntent).setup().get();
    }

    /** Taps an action of the sheet, lets it slide away and hands its result to the page. */
    private void tap(Activity sheet, int action) {
        sheet.findViewById(action).performClick();
        // A second of looper time lets the sheet's slide-out run to its finish before isFinishing
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(sheet.isFinishing());
        shadowOf(page).receiveResult(shareIntent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        idle();
    }

    @Test
    public void storyPageSheetAddsToFavouritesCopiesTheTagReportsAndRefreshes() {
        // A signed-in reader is needed for the favourite action to be offered.
        MyStoriesSupport.signIn(1, "storytoken1");
        ShareStoryMethodActivity sheet = shareSheet(WebviewStoryActivity.class, "st.0002", ShareStoryMethodActivity.class);
        // The web view loads the tag in the case it was given, with an app_id query parameter.
        assertEquals(Constants.SERVER_URL + "/story/st.0002?app_id=YOUR_APP_ID", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        tap(sheet, R.id.lay_tab_share_method_favourite);
        // Adding the favourite goes through the server, so the toast is awaited.
        ServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.Addfav_success), ShadowToast.getTextOfLatestToast());
        // The stored favourites list keeps the tag exactly as the page was given it.
        assertEquals(Arrays.asList("st.0002"), Utils.getPref(app, "usersList_plist"));

        // WeChat now looks installed and nothing is registered, so registration by this share can
        // be seen.
        TestSupport.beforeWeChatShare();
        sheet = shareSheet(WebviewStoryActivity.class, "st.0002", ShareStoryMethodActivity.class);
        // Pressed directly rather than through tap, because the sheet registers, sends the request
        // and finishes on its own.
        sheet.findViewById(R.id.lay_tab_share_method_Wechat).performClick();
        ServerRule.waitFor(sheet::isFinishing);
        assertTrue(TestSupport.registeredWithWeChat());
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());

        tap(sheet = shareSheet(WebviewStoryActivity.class, "st.0002", ShareStoryMethodActivity.class), R.id.lay_tab_share_method_copy_clipboard);
        // Copying puts the tag on the clipboard uppercased.
        assertEquals("ST.0002", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        tap(shareSheet(WebviewStoryActivity.class, "st.0002", ShareStoryMethodActivity.class), R.id.lay_tab_share_method_Report);
        // Reporting opens a web address carrying the reader's uid, the uppercased tag and the
        // language.
        assertEquals(Uri.parse("http://museum-share.example/report?uid=1&tag_id=ST.0002&lang=en"), nextStarted().getData());

        tap(shareSheet(WebviewStoryActivity.class, "st.0002", ShareStoryMethodActivity.class), R.id.lay_tab_share_method_refresh);
        Intent again = nextStarted();
        assertEquals(WebviewStoryActivity.class.getName(), again.getComponent().getClassName());
        // The new page is marked as a refresh, and the old page finishes.
        assertTrue(again.getBooleanExtra("isrefresh", false));
        assertTrue(page.isFinishing());
    }

    @Test
    public void favouritesAreOfferedOnlyToASignedInReaderAndAnExpiredSessionAsksToLogInAgain() {
        ShareStoryMethodActivity sheet = shareSheet(WebviewStoryActivity.class, "ST.0002", ShareStoryMethodActivity.class);
        // With no one signed in, the favourite action is hidden.
        assertEquals(View.GONE, sheet.findViewById(R.id.lay_tab_share_method_favourite).getVisibility());

        MyStoriesSupport.signIn(1, "expired");
        // A token the server rejects: the favourite request fails and the reader is signed out.
        tap(shareSheet(WebviewStoryActivity.class, "ST.0002", ShareStoryMethodActivity.class), R.id.lay_tab_share_method_favourite);
        ServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("0", Utils.getPref(app, Utils.C_UID, "0"));
        // The alert's positive button makes the page start LoginActivity for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void newsPageSheetSharesItsQrCodeAndToWeChatAndRefreshes() {
        ShareNewsMethodActivity sheet = shareSheet(WebviewNewsActivity.class, "ne.0001", ShareNewsMethodActivity.class);
        tap(sheet, R.id.lay_tab_share_method_qrcode);
        // The QR-code action opens its screen with the tag uppercased.
        assertEquals("NE.0001", nextStarted().getStringExtra("tag_id"));

        TestSupport.beforeWeChatShare();
        sheet = shareSheet(WebviewNewsActivity.class, "ne.0001", ShareNewsMethodActivity.class);
        // The circle action shares to the timeline scene rather than to a chat.
        sheet.findViewById(R.id.lay_tab_share_method_wechat_circle).performClick();
        ServerRule.waitFor(sheet::isFinishing);
        assertTrue(TestSupport.registeredWithWeChat());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The request is rebuilt from the started intent's extras to read what the SDK sent.
        req.fromBundle(nextStarted().getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://museum.example/ne.0001", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The message description is the uppercased tag, while the page link keeps the tag in
        // lowercase.
        assertEquals("NE.0001", req.message.description);

        tap(shareSheet(WebviewNewsActivity.class, "ne.0001", ShareNewsMethodActivity.class), R.id.lay_tab_share_method_refresh);
        assertEquals(WebviewNewsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Refreshing a news page restarts WebviewNewsActivity and finishes the old page.
        assertTrue(page.isFinishing());
    }
}
