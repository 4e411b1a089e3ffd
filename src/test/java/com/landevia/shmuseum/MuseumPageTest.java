/*
 * Tests the museum page flow against the server that ServerRule starts. Each test first runs the
 * splash hand-over. It then opens the web page for tag sh.m1, taps its share button and builds the
 * share sheet from the intent that button started. From the sheet the tests follow the QR code,
 * both WeChat scenes and the museum's stories list, and from that list they follow paging,
 * refreshing and creating a story. Every screen after the first is built from the intent its
 * predecessor started, so each step relies on the previous one having run.
 */
package com.landevia.shmuseum;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.landevia.pulltorefresh.PullToRefreshListView;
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
import org.robolectric.shadows.ShadowDialog;

import static com.landevia.shmuseum.StoriesScreens.idle;
import static com.landevia.shmuseum.StoriesScreens.nextStarted;
import static com.landevia.shmuseum.StoriesScreens.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MuseumPageTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Before
    public void start() {
        // Runs the splash until it hands over, so the state SplashActivityTest checks (database
        // tables, home.json, preferences) exists before any page opens.
        SplashActivityTest.splash();
        // splash() has already started the dashboard, so clearing the application's start queue
        // leaves only the starts that each test itself triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The share sheet that the Shanghai Museum's page opens. */
    private ShareTagMethodActivity shareSheet() {
        // The image URL is built from rule.server.url() because ServerRule starts the server on a
        // free port that changes from run to run.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewTagActivity.class).putExtra("tid", "M1")
                .putExtra("tag_id", "sh.m1").putExtra("tag_title", "Shanghai Museum").putExtra("tag_image", rule.server.url() + "/img/museum1.png");
        WebviewTagActivity page = Robolectric.buildActivity(WebviewTagActivity.class, intent).setup().get();
        // The page builds its URL from Constants.SERVER_URL, which ServerRule reset, and uses the
        // tag id exactly as passed, in lower case.
        assertEquals(Constants.SERVER_URL + "/tag/sh.m1?app_id=YOUR_APP_ID", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.img_title_share).performClick();
        // Share is started for a result, so the intent is read from the page's own shadow rather
        // than from the application queue.
        Intent share = shadowOf(page).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ShareTagMethodActivity.class, share).setup().get();
    }

    /**
     * Opens the stories list through the sheet's view-stories tab and checks that the museum id M1
     * is passed along as tid.
     */
    private MuseumStoryViewActivity museumStories() {
        shareSheet().findViewById(R.id.lay_tab_share_method_view_stories).performClick();
        Intent intent = nextStarted();
        assertEquals("M1", intent.getStringExtra("tid"));
        return Robolectric.buildActivity(MuseumStoryViewActivity.class, intent).setup().get();
    }

    @Test
    public void museumPageSharesItsQrCodeAndLeadsToTheMuseumsStories() {
        shareSheet().findViewById(R.id.lay_tab_share_method_qrcode).performClick();
        ShareQrCodeActivity qr = Robolectric.buildActivity(ShareQrCodeActivity.class, nextStarted()).setup().get();
        // The QR screen shows the tag passed as sh.m1 in upper case, SH.M1, and draws the code as
        // a bitmap.
        assertEquals("SH.M1", ((TextView) qr.findViewById(R.id.txt_qrcode_tag)).getText().toString());
        assertTrue(((ImageView) qr.findViewById(R.id.img_qrcode)).getDrawable() instanceof BitmapDrawable);

        MuseumStoryViewActivity stories = museumStories();
        ListView list = ((PullToRefreshListView) stories.findViewById(R.id.list_latest_story)).getRefreshableView();
        // The first page from the server holds 13 rows; waiting for that count makes the click
        // below land on loaded data.
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 13);
        // A click on position 2 must start WebviewStoryActivity for story ST.0001.
        shadowOf(list).performItemClick(2);
        Intent story = nextStarted();
        assertEquals(WebviewStoryActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("ST.0001", story.getStringExtra("tag_id"));
    }

    @Test
    public void weChatFriendAndMomentsRunToSendReq() {
        // The index into this array is the expected req.scene: 0 for the friend button, 1 for the
        // moments button.
        int[] buttons = {R.id.lay_tab_share_method_Wechat, R.id.lay_tab_share_method_wechat_circle};
        for (int scene = 0; scene < 2; scene++) {
            TestSupport.beforeWeChatShare();
            // Each pass builds its own sheet after TestSupport.beforeWeChatShare(), so the two
            // scenes never share a sheet.
            ShareTagMethodActivity sheet = shareSheet();
            sheet.findViewById(buttons[scene]).performClick();
            // Waiting until the sheet finishes puts the asserts after the request has been handed
            // off.
            ServerRule.waitFor(sheet::isFinishing);
            assertTrue(TestSupport.registeredWithWeChat());
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Rebuilding the request from the started intent's extras shows exactly what the sheet
            // put in the bundle.
            req.fromBundle(nextStarted().getExtras());
            assertEquals(scene, req.scene);
            assertEquals("Shanghai Museum", req.message.title);
            assertEquals("http://museum-share.example/sh.m1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        }
    }

    @Test
    public void museumStoriesPageOnPullingUpAndReloadOnPullingDown() {
        MuseumStoryViewActivity stories = museumStories();
        PullToRefreshListView view = stories.findViewById(R.id.list_latest_story);
        ListView list = view.getRefreshableView();
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 13);

        // Pulling up (false) loads the next page, so the count grows from 13 to 14.
        pull(view, list, false);
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 14);
        // A second pull up ends the refresh without adding rows; a third does not start a refresh
        // at all, and the count stays at 14.
        pull(view, list, false);
        ServerRule.waitFor(() -> !view.isRefreshing());
        pull(view, list, false);
        assertFalse(view.isRefreshing());
        assertEquals(14, list.getAdapter().getCount());

        // Pulling down (true) reloads the first page, so the count falls back from 14 to 13.
        pull(view, list, true);
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 13);
    }

    @Test
    public void creatingAStoryForTheMuseumAsksForLogInThenStartsTheEditorWithANewStory() {
        MuseumStoryViewActivity stories = museumStories();
        ServerRule.waitFor(() -> ((PullToRefreshListView) stories.findViewById(R.id.list_latest_story)).getRefreshableView().getAdapter().getCount() == 13);
        // With no uid in the preferences, the create button starts LoginActivity for a result
        // instead of showing the name dialog.
        stories.findViewById(R.id.btn_create_story).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(stories).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Writes uid 1 and its token the way login leaves them, so the second tap reaches the name
        // dialog.
        MyStoriesSupport.signIn(1, "storytoken1");
        stories.findViewById(R.id.btn_create_story).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.getCustomView().findViewById(R.id.edt_story_name)).setText("My visit");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the positive button's handling finish before the editor intent is read.
        idle();
        Intent editor = shadowOf(stories).getNextStartedActivityForResult().intent;
        assertEquals(EditStoryActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("My visit", editor.getStringExtra("sto_name"));
        assertEquals("M1", editor.getStringExtra("rel_tid"));
        // A new story gets is_new true and a fresh sto_id, whereas MyStoriesSupport.newStory
        // passes is_new false.
        assertTrue(editor.getBooleanExtra("is_new", false));
        assertNotNull(editor.getStringExtra("sto_id"));
    }
}
