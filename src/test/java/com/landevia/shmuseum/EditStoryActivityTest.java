/*
 * Robolectric tests for the story editor and the screens it starts for results: the cover picker,
 * the page editor, the publish screen and the success screen. Before each test, the splash run
 * loads the bundled database and a session for user 1 is stored. newStory then opens an editor
 * whose sto_id extra keys the story's database rows and media files. Each child screen is built
 * from the intent the editor started for a result, then driven, and its result code and intent are
 * passed back with receiveResult, as the system would do on return. fill writes a story's cover
 * and pages straight into the database when a test only needs that shape, and MyStoriesSupport.get
 * reads what the server stored after a publish.
 */
package com.landevia.shmuseum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.landevia.museum.database.DBAdapter;
import com.landevia.museum.objects.CategoriesPages;
import com.landevia.museum.utils.Utils;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static com.landevia.shmuseum.MyStoriesSupport.addPage;
import static com.landevia.shmuseum.StoriesScreens.idle;
import static com.landevia.shmuseum.MyStoriesSupport.newStory;
import static com.landevia.shmuseum.MyStoriesSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My stories in the story editor: cover, pages, QR prefill, reorder, delete, publish and its share. */
@RunWith(RobolectricTestRunner.class)
public class EditStoryActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Before
    public void start() {
        SplashActivityTest.splash(); // the bundled database
        // This is the uid and token that the tests later pass to getmystories when they check what
        // the server holds.
        MyStoriesSupport.signIn(1, "storytoken1");
    }

    /**
     * Every database row and media path of the story is keyed by this id.
     */
    private static String stoId(EditStoryActivity editor) {
        return editor.getIntent().getStringExtra("sto_id");
    }

    /** Gives the story a cover and the given number of pages with photos, straight into the database. */
    private static void fill(EditStoryActivity editor, boolean cover, int pages) throws Exception {
        // A separate DBAdapter writes the rows, so the editor does not see them until DisplayData
        // at the end makes it read the database again.
        DBAdapter db = new DBAdapter(editor);
        db.open();
        // The cover is a green picture saved as cover.jpg in the story's media folder, and its
        // path becomes the story's cover.
        if (cover) db.updateStoryCoverByStoID(stoId(editor), MyStoriesSupport.picture(Utils.getOutputMediaFile(stoId(editor), "cover.jpg", editor), Color.GREEN).getPath());
        // Pages are numbered from 1. With pages set to 0 the loop adds nothing, so fill(editor,
        // true, 0) only sets the cover.
        for (int i = 1; i <= pages; i++) {
            db.insertPageByStoID(stoId(editor), "", "" + i);
            // getLastPageID returns the id of the row just inserted, so the red photo file i.jpg
            // and the title "Page i" go to that page.
            String page = db.getLastPageID(stoId(editor));
            db.updatePageImageByPageID(page, MyStoriesSupport.picture(Utils.getOutputMediaFile(stoId(editor), i + ".jpg", editor), Color.RED).getPath());
            db.updatePageTitleByPageID(page, "Page " + i);
        }
        db.close();
        editor.DisplayData();
    }

    /**
     * Publish failures appear in a MaterialDialog, so the latest dialog is cast to that type to
     * read its content text.
     */
    private static String alertText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** Opens the publish screen, switches the story public and publishes; returns the publish screen. */
    private static PublishStoryActivity publish(EditStoryActivity editor) {
        // The publish screen starts only when the story passes the page and cover checks that
        // publishNeedsThreePagesACoverAndAnAuthor walks through.
        editor.findViewById(R.id.btn_publish_story).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        PublishStoryActivity publish = Robolectric.buildActivity(PublishStoryActivity.class, intent).setup().get();
        publish.findViewById(R.id.img_update_public_switch).performClick();
        // The confirm button on the page, cover and publish screens shares the id btn_Add_cover.
        publish.findViewById(R.id.btn_Add_cover).performClick();
        // The publish continues once the editor receives this result, so callers wait on the
        // server afterwards.
        shadowOf(editor).receiveResult(intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        return publish;
    }

    /** The row's button swipes it open (the slide settles as the row is drawn), then its delete button. */
    private static void deletePage(ListView pages, int position) {
        // The SwipeLayout is taken before the tap, so its state can be checked after the slide.
        SwipeLayout row = pages.getChildAt(position).findViewById(R.id.swipe);
        pages.getChildAt(position).findViewById(R.id.img_row_story_status).performClick();
        // Fifty steps of 20 ms give the slide one second of main-looper time. computeScroll is
        // called at each step because nothing draws the row, and drawing is what would advance its
        // scroller.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            row.computeScroll();
        }
        // Checking that the row is open first makes a failed slide show up here, not as a click on
        // a delete button that is still hidden.
        assertEquals(SwipeLayout.Status.Open, row.getOpenStatus());
        row.findViewById(R.id.txt_row_taglist_delete).performClick();
        idle();
    }

    @Test
    public void addEditReorderAndDeletePages() throws Exception {
        EditStoryActivity editor = newStory("Bronzes", "M1");
        addPage(editor, "Ding", "A cauldron");
        addPage(editor, "Owl", "A vessel");
        addPage(editor, "Mirror", "Polished");
        // titles lists the page titles in list order, each followed by a semicolon.
        assertEquals("Ding;Owl;Mirror;", titles(editor));
        // The count label is the Page_count string followed by " : " and the number of pages.
        assertEquals(editor.getString(R.string.Page_count) + " : 3", ((TextView) editor.findViewById(R.id.txt_row_story_date)).getText().toString());

        ListView pages = editor.findViewById(R.id.list_pages_item);
        // Tapping a page opens the page editor for a result, filled in with that page's title.
        shadowOf(pages).performItemClick(1);
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        AddPageActivity page = Robolectric.buildActivity(AddPageActivity.class, intent).setup().get();
        TextView title = page.findViewById(R.id.edt_story_title);
        assertEquals("Owl", title.getText().toString());
        title.setText("Owl vessel");
        page.findViewById(R.id.btn_Add_cover).performClick();
        // The result carries no intent, so the editor picks up the new title from the database
        // when the result arrives.
        shadowOf(editor).receiveResult(intent, shadowOf(page).getResultCode(), null);
        assertEquals("Ding;Owl vessel;Mirror;", titles(editor));

        // a drag ends in the list's drop listener: last page to the top, then the top page to the end
        ((DragSortListView) pages).moveItem(2, 0);
        // Moving index 2 to 0 shifts the other two pages down one place, so moving index 0 back to
        // 2 restores the original order.
        assertEquals("Mirror;Ding;Owl vessel;", titles(editor));
        ((DragSortListView) pages).moveItem(0, 2);
        assertEquals("Ding;Owl vessel;Mirror;", titles(editor));

        // Removing row 1 drops the middle page and keeps the order of the other two.
        deletePage(pages, 1);
        assertEquals("Ding;Mirror;", titles(editor));
    }

    @Test
    public void prefillAPageFromAScannedMuseumCode() throws Exception {
        EditStoryActivity editor = newStory("Bronzes", "M1");
        // btn_add_story opens an empty page editor for a new page.
        editor.findViewById(R.id.btn_add_story).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        AddPageActivity page = Robolectric.buildActivity(AddPageActivity.class, intent).setup().get();
        TextView title = page.findViewById(R.id.edt_story_title);

        page.findViewById(R.id.btn_qrcode).performClick();
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(com.landevia.zxing.CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's answer arrives as a SCAN_RESULT extra. This code names no known museum, so
        // an invalid-tag toast appears and the title stays empty.
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://museum.example/SH.M99"));
        ServerRule.waitFor(() -> page.getString(R.string.msg_invalid_tag_id).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", title.getText().toString());

        // The text next to the QR button also starts the scanner. A lower-case code still finds
        // the museum.
        page.findViewById(R.id.txt_qrcode).performClick();
        scan = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://museum.example/sh.m1"));
        // The museum lookup runs in the background, so the test waits until the title has been
        // filled in.
        ServerRule.waitFor(() -> title.length() > 0);
        assertEquals("Shanghai Museum", title.getText().toString());
        assertEquals("Ancient Chinese art: bronzes, ceramics, painting and calligraphy.", ((TextView) page.findViewById(R.id.edt_story_brif)).getText().toString());
        page.findViewById(R.id.btn_Add_cover).performClick();
        shadowOf(editor).receiveResult(intent, shadowOf(page).getResultCode(), null);
        assertEquals("Shanghai Museum;", titles(editor));
        // The page was given a photo file with content even though the test never picked a photo.
        assertTrue(new File(((CategoriesPages) ((ListView) editor.findViewById(R.id.list_pages_item)).getItemAtPosition(0)).pag_photo).length() > 0);
    }

    @Test
    public void publishAStoryViewItAndShareItOnWeChat() throws Exception {
        EditStoryActivity editor = newStory("Bronzes", "M1");
        editor.findViewById(R.id.lay_add_cover).performClick();
        Intent coverIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        AddCoverActivity cover = Robolectric.buildActivity(AddCoverActivity.class, coverIntent).setup().get();
        // The cover is picked from a photo and confirmed, and the result returns to the editor
        // before any pages are added.
        MyStoriesSupport.pickPhoto(cover, true);
        cover.findViewById(R.id.btn_Add_cover).performClick();
        shadowOf(editor).receiveResult(coverIntent, shadowOf(cover).getResultCode(), null);
        addPage(editor, "Ding", "A cauldron");
        addPage(editor, "Owl", "A vessel");
        addPage(editor, "Bell", "Bronze");
        addPage(editor, "Mirror", "Polished");
        // a page added after a delete takes the level of the last page, but a photo of its own
        deletePage(editor.findViewById(R.id.list_pages_item), 1);
        addPage(editor, "Owl", "A vessel");
        assertEquals("Ding;Bell;Mirror;Owl;", titles(editor));
        ListView list = editor.findViewById(R.id.list_pages_item);
        Set<String> photos = new HashSet<>();
        // A set merges equal paths, so four entries shows that each of the four pages keeps its
        // own photo file.
        for (int i = 0; i < list.getCount(); i++) photos.add(((CategoriesPages) list.getItemAtPosition(i)).pag_photo);
        assertEquals(4, photos.size());

        PublishStoryActivity screen = publish(editor);
        // The publish screen fills its author field with the signed-in account's name.
        assertEquals("Anna", ((TextView) screen.findViewById(R.id.edt_story_title)).getText().toString());
        // Earlier started activities are cleared so the wait below sees only the activity the
        // publish starts.
        shadowOf(editor).clearNextStartedActivities();
        // A lambda can only capture effectively final locals, so a one-element array lets it hand
        // back the intent it found.
        Intent[] success = new Intent[1];
        ServerRule.waitFor(() -> (success[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(PublishSuccessActivity.class.getName(), success[0].getComponent().getClassName());
        String mine = MyStoriesSupport.get("/client/shmuseum/getmystories?uid=1&token=storytoken1");
        // The regex keeps only the S-number tid that comes right before the tag_id and tag_title
        // of the story titled Bronzes.
        String tid = mine.replaceAll("(?s).*\"tid\":\"(S\\d+)\",\"tag_id\":\"(ST\\.\\d+)\",\"tag_title\":\"Bronzes\".*", "$1");
        String pages = MyStoriesSupport.get("/client/shmuseum/getstorypages?uid=1&token=storytoken1&tid=" + tid);
        // All four pag_photo values must point under /upload/, which shows every page photo
        // reached the server. The next check confirms the page order and text.
        assertTrue(pages, pages.matches("(?s)(.*\"pag_photo\":\"[^\"]*/upload/[^\"]*\"){4}.*"));
        assertTrue(pages, pages.matches("(?s).*Ding.*A cauldron.*Bell.*Mirror.*Owl.*"));

        // The view button opens the story's web view with the tag id the server assigned.
        editor.findViewById(R.id.btn_view_story).performClick();
        Intent view = shadowOf(editor).getNextStartedActivity();
        assertEquals(WebviewStoryActivity.class.getName(), view.getComponent().getClassName());
        String tagId = view.getStringExtra("tag_id");
        assertTrue(mine.contains("\"tag_id\":\"" + tagId + "\",\"tag_title\":\"Bronzes\""));
        assertTrue(MyStoriesSupport.get("/client/shmuseum/getstories?tag_id=" + tagId).startsWith("{\"code\":1")); // public

        PublishSuccessActivity done = Robolectric.buildActivity(PublishSuccessActivity.class, success[0]).setup().get();
        assertEquals(done.getString(R.string.Publish_Succeed), ((TextView) done.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Bronzes", ((TextView) done.findViewById(R.id.edt_story_title)).getText().toString());
        // With the WeChat package present, sharing goes to it instead of to the store dialog.
        TestSupport.installWeChat();
        done.findViewById(R.id.btn_share_wechat).performClick();
        // The success screen finishes once it has handed the share off.
        ServerRule.waitFor(done::isFinishing);
        Intent sent = shadowOf(done).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The shared link ends with the story's tag id.
        assertEquals("http://storyshare.example/" + tagId, sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(1, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1)); // Moments
    }

    @Test
    public void publishNeedsThreePagesACoverAndAnAuthor() throws Exception {
        EditStoryActivity editor = newStory("Bronzes", "M1");
        // Two pages fail the content check. One more page makes three, which fails the cover check
        // instead. Adding only the cover then lets the publish screen start.
        fill(editor, false, 2);
        editor.findViewById(R.id.btn_publish_story).performClick();
        assertEquals(editor.getString(R.string.publish_failed_content), alertText());
        fill(editor, false, 1);
        editor.findViewById(R.id.btn_publish_story).performClick();
        assertEquals(editor.getString(R.string.publish_failed_cover), alertText());
        fill(editor, true, 0);
        editor.findViewById(R.id.btn_publish_story).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        PublishStoryActivity publish = Robolectric.buildActivity(PublishStoryActivity.class, intent).setup().get();
        ((TextView) publish.findViewById(R.id.edt_story_title)).setText("  ");
        publish.findViewById(R.id.btn_Add_cover).performClick();
        assertEquals(publish.getString(R.string.publish_failed_author), alertText());
        assertFalse(publish.isFinishing());
        // a crop answer without its file keeps the cover
        publish.onActivityResult(2, Activity.RESULT_OK, new Intent());
        assertFalse(publish.isFinishing());
    }

    @Test
    public void aCameraPhotoForTheCoverOutlivesTheScreenBeingRecreated() throws Exception {
        EditStoryActivity editor = newStory("Bronzes", "M1");
        editor.findViewById(R.id.lay_add_cover).performClick();
        ActivityController<AddCoverActivity> cover = Robolectric.buildActivity(AddCoverActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup();
        // Tapping the cover image shows a chooser. Item 0 starts the camera with an EXTRA_OUTPUT
        // uri.
        cover.get().findViewById(R.id.img_cover_stories).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        Intent camera = shadowOf(cover.get()).getNextStartedActivityForResult().intent;
        // The test writes a red picture at the path the camera was told to use.
        MyStoriesSupport.picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED);
        // recreate() destroys and rebuilds the screen, so the camera path has to survive
        // recreation for the result below to find the photo.
        cover.recreate();
        // A camera result with null data must still lead to the crop screen, using the path the
        // screen kept.
        cover.get().onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(ImageCropActivity.class.getName(), shadowOf(cover.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void anExpiredSessionStopsThePublishAndAsksForALogIn() throws Exception {
        EditStoryActivity editor = newStory("Bronzes", "M1");
        // A cover and three pages pass the checks. Replacing the session with a stale token then
        // makes the upload fail at the server.
        fill(editor, true, 3);
        MyStoriesSupport.signIn(1, "stale");
        publish(editor);
        ServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.msg_access_error), shadowOf(login).getMessage().toString());
        // A uid of "0" means the app has signed out, and the server holds no Bronzes story.
        assertEquals("0", Utils.getPref(editor, Utils.C_UID, "0"));
        assertFalse(MyStoriesSupport.get("/client/shmuseum/getmystories?uid=1&token=storytoken1").contains("\"tag_title\":\"Bronzes\""));
    }

    @Test
    public void aStoryThatCannotBeZippedIsNotUploaded() throws Exception {
        EditStoryActivity editor = newStory("Bronzes", "M1");
        fill(editor, true, 3);
        // Deleting page 2's photo makes zipping the story fail, so no pack.zip is left behind and
        // nothing reaches the server.
        assertTrue(Utils.getOutputMediaFile(stoId(editor), "2.jpg", editor).delete());
        publish(editor);
        ServerRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(editor.getString(R.string.publish_failed), ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        assertFalse(Utils.getOutputMediaFile(stoId(editor), "pack.zip", editor).exists());
        assertFalse(MyStoriesSupport.get("/client/shmuseum/getmystories?uid=1&token=storytoken1").contains("\"tag_title\":\"Bronzes\""));
    }

    @Test
    public void deleteAStoryNeverPublished() throws Exception {
        EditStoryActivity editor = newStory("Draft", "M2");
        fill(editor, true, 1);
        // The delete icon asks for confirmation, and its positive button deletes the story.
        editor.findViewById(R.id.img_title_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(editor.isFinishing());
        DBAdapter db = new DBAdapter(editor);
        db.open();
        // Afterwards the story has no name, its page count reads "0" and its media folder is gone.
        assertNull(db.getStoryNameBySto_id(stoId(editor)));
        assertEquals("0", db.getPageCountByStoryID(stoId(editor)));
        db.close();
        assertFalse(Utils.getStoryDirectory(stoId(editor), editor).exists());
    }

    @Test
    public void shareWithoutWeChatOffersItsStorePage() {
        EditStoryActivity editor = newStory("Bronzes", "M1");
        // The success screen is built directly with only the sto_id extra, and WeChat is not
        // installed.
        PublishSuccessActivity done = Robolectric.buildActivity(PublishSuccessActivity.class,
                new Intent().putExtra("sto_id", stoId(editor))).setup().get();
        done.findViewById(R.id.btn_share_wechat).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(done.getString(R.string.msg_noWechat), dialog.getContentView().getText().toString());
        // The positive button of the no-WeChat dialog opens the store details page for the WeChat
        // package.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=com.tencent.mm", shadowOf(done).getNextStartedActivity().getDataString());
    }
}
