/*
 * Robolectric tests of the My stories list on the dashboard's third tab, run against ServerRule's
 * server and the app's SQLite database. A reader is signed in either through the login screen with
 * StoriesScreens.logIn, or directly with MyStoriesSupport.signIn and a uid and token. Each
 * activity the dashboard starts for a result is built by hand from its intent, and its result is
 * handed back with receiveResult. In this way the chain from dashboard to museum chooser to editor
 * to cover screen runs one step at a time. Checks cover the list rows, the pages and cover files
 * kept locally, deletion on the server and signing out when the token is rejected.
 */
package com.landevia.shmuseum;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.landevia.museum.database.DBAdapter;
import com.landevia.museum.objects.CategoriesPages;
import com.landevia.museum.objects.CategoriesStories;
import com.landevia.museum.utils.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My stories from the dashboard's Stories tab: log in, the reader's stories, creating one, and the server's copy. */
@RunWith(RobolectricTestRunner.class)
public class StoryMyFragmentTest {
    @Rule
    public ServerRule rule = new ServerRule();
    private DashBoardActivity dashboard;

    @Before
    public void start() {
        dashboard = StoriesScreens.dashboard();
    }

    /**
     * Switches to the tab on each call; the returned list fills later, so callers wait on its
     * count.
     */
    private ListView myStories() {
        StoriesScreens.tab(dashboard, 2);
        return dashboard.findViewById(R.id.list_my_stories);
    }

    private static CategoriesStories story(ListView list, int position) {
        return (CategoriesStories) list.getItemAtPosition(position);
    }

    /** Opens a story of the list and returns the editor the dashboard starts for it. */
    private EditStoryActivity open(ListView list, int position) {
        // The editor starts only after asynchronous work, so its intent is polled for instead of
        // read at once.
        shadowOf(list).performItemClick(position);
        ShadowActivity.IntentForResult[] edit = new ShadowActivity.IntentForResult[1];
        ServerRule.waitFor(() -> (edit[0] = shadowOf(dashboard).getNextStartedActivityForResult()) != null);
        // Idling first lets a second start from the same tap show up, and the assertion then
        // catches it.
        StoriesScreens.idle();
        assertNull("the editor opens once", shadowOf(dashboard).getNextStartedActivityForResult());
        // The editor is built from the captured intent, so it gets the extras, such as sto_id,
        // that the dashboard chose.
        return Robolectric.buildActivity(EditStoryActivity.class, edit[0].intent).setup().get();
    }

    @Test
    public void logInFirstThenSeeMyStories() {
        ListView list = myStories();
        // With no reader signed in, the tab shows its login layout instead of stories.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.lay_login).getVisibility());
        // This tap starts LoginActivity for a result, which logIn picks up from the dashboard.
        dashboard.findViewById(R.id.btn_splash_login).performClick();
        StoriesScreens.logIn(dashboard, "anna@example.com", "pass1234");

        // After the login result the list loads this reader's one story, and the login layout goes
        // away.
        ServerRule.waitFor(() -> list.getCount() == 1);
        assertEquals(View.GONE, dashboard.findViewById(R.id.lay_login).getVisibility());
        assertEquals("A Day with the Bronzes", story(list, 0).sto_name);
        assertEquals("Shanghai Museum", story(list, 0).titleMuseum);
    }

    @Test
    public void createAStoryForAMuseumAndGiveItACover() throws Exception {
        MyStoriesSupport.signIn(1, "storytoken1");
        // Adds a museum to the local database before the chooser lists museums; the values must
        // match the museum table's twelve columns in order.
        StoriesScreens.sql("INSERT INTO museum VALUES ('M99', 'SH.M99', NULL, '', '', '', '', '', 0, 0, 1, 1)");
        myStories();
        dashboard.findViewById(R.id.btn_create_story).performClick();
        Intent choose = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        ChooseMuseumActivity chooser = Robolectric.buildActivity(ChooseMuseumActivity.class, choose).setup().get();
        ListView museums = chooser.findViewById(R.id.list_tag_museum_item);
        assertEquals(6, museums.getCount());
        // The search filters after a delay, so the two matching rows are waited for rather than
        // read at once.
        StoriesScreens.search(chooser.getWindow().getDecorView(), "art");
        ServerRule.waitFor(() -> museums.getCount() == 2);
        shadowOf(museums).performItemClick(1);
        // Tapping a museum asks for the story's name in a dialog titled with that museum.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Power Station of Art", dialog.getTitleView().getText().toString());
        ((TextView) dialog.getCustomView().findViewById(R.id.edt_story_name)).setText(" Turbine Hall ");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The chooser's result goes back to the dashboard, which then starts the editor for a
        // result.
        shadowOf(dashboard).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        Intent edit = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        EditStoryActivity editor = Robolectric.buildActivity(EditStoryActivity.class, edit).setup().get();
        assertEquals("Turbine Hall", ((TextView) editor.findViewById(R.id.txt_row_story_title)).getText().toString());
        assertEquals(editor.getString(R.string.Museum_name) + " : Power Station of Art",
                ((TextView) editor.findViewById(R.id.txt_row_story_from)).getText().toString());
        // a new story opens its cover screen by itself
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent coverIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        AddCoverActivity cover = Robolectric.buildActivity(AddCoverActivity.class, coverIntent).setup().get();
        MyStoriesSupport.pickPhoto(cover, false);
        ((TextView) cover.findViewById(R.id.edt_story_title)).setText("The Turbine Hall");
        cover.findViewById(R.id.btn_Add_cover).performClick();
        // Once the cover result is handed over, the editor's title shows the title typed on the
        // cover screen.
        shadowOf(editor).receiveResult(coverIntent, shadowOf(cover).getResultCode(), null);

        assertEquals("The Turbine Hall", ((TextView) editor.findViewById(R.id.txt_row_story_title)).getText().toString());
        DBAdapter db = new DBAdapter(editor);
        db.open();
        String coverPath = db.getStoryCoverBySto_id(edit.getStringExtra("sto_id"));
        db.close();
        // The cover is kept as cover.jpg in the story's own directory, and the file must not be
        // empty.
        assertEquals(new File(Utils.getStoryDirectory(edit.getStringExtra("sto_id"), editor), "cover.jpg").getPath(), coverPath);
        assertTrue(new File(coverPath).length() > 0);

        // back in My stories, the new story is listed and opens in the editor again
        editor.onBackPressed();
        // Going back finishes the editor, and its result makes the dashboard reload My stories.
        shadowOf(dashboard).receiveResult(edit, shadowOf(editor).getResultCode(), null);
        ListView list = dashboard.findViewById(R.id.list_my_stories);
        ServerRule.waitFor(() -> list.getCount() == 2);
        // The two rows have no fixed order, so the new story is found by its name.
        int mine = "The Turbine Hall".equals(story(list, 0).sto_name) ? 0 : 1;
        assertEquals("Power Station of Art", story(list, mine).titleMuseum);
        // Reopening the listed story passes the same sto_id the editor was created with.
        assertEquals(edit.getStringExtra("sto_id"), open(list, mine).getIntent().getStringExtra("sto_id"));
    }

    @Test
    public void aPublishedStorysPagesComeBackFromTheServer() {
        // Reader 2 has two stories on the server, one of them published.
        MyStoriesSupport.signIn(2, "storytoken2");
        ListView list = myStories();
        ServerRule.waitFor(() -> list.getCount() == 2);
        int robots = "Robots and Me".equals(story(list, 0).sto_name) ? 0 : 1;
        // A published story's cover comes as a web address, not a local file.
        assertTrue(story(list, robots).sto_cover.startsWith("http"));

        // Opening it downloads its pages into the local database, so the page text, page photo and
        // cover become local files.
        EditStoryActivity editor = open(list, robots);
        assertEquals("A robot that paints;", MyStoriesSupport.titles(editor));
        DBAdapter db = new DBAdapter(editor);
        db.open();
        ArrayList<CategoriesPages> pages = db.getLocalPageBySto_id(story(list, robots).sto_id);
        String cover = db.getStoryCoverBySto_id(story(list, robots).sto_id);
        db.close();
        assertEquals("It drew my portrait.", pages.get(0).pag_brief);
        assertTrue(new File(pages.get(0).pag_photo).length() > 0);
        assertTrue(new File(cover).length() > 0);
        // the page's date (three days ago) comes in milliseconds and is kept as local time
        assertTrue(pages.get(0).pag_date, pages.get(0).pag_date.startsWith(new java.text.SimpleDateFormat("yyyy-M-d")
                .format(new java.util.Date(System.currentTimeMillis() - 3 * 86400000L))));
    }

    @Test
    public void deleteAPublishedStory() throws Exception {
        MyStoriesSupport.signIn(1, "storytoken1");
        ListView list = myStories();
        ServerRule.waitFor(() -> list.getCount() == 1);
        EditStoryActivity editor = open(list, 0);
        // Delete asks for confirmation first; the positive button confirms, and the editor
        // finishes after the server answers.
        editor.findViewById(R.id.img_title_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ServerRule.waitFor(editor::isFinishing);
        assertEquals(editor.getString(R.string.msg_deleteStory_successed), ShadowToast.getTextOfLatestToast());
        // The server's own list for reader 1 is fetched to show the story is gone there too.
        assertFalse(MyStoriesSupport.get("/client/shmuseum/getmystories?uid=1&token=storytoken1").contains("ST.0001"));

        shadowOf(dashboard).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), null);
        // Checked with no wait: handing back the editor's result removes the row at once.
        assertEquals(0, list.getCount());
    }

    @Test
    public void aRejectedSessionSignsTheReaderOut() {
        // The server rejects this token, so loading My stories signs the reader out.
        MyStoriesSupport.signIn(1, "stale");
        myStories();
        ServerRule.waitFor(() -> dashboard.findViewById(R.id.lay_login).getVisibility() == View.VISIBLE);
        assertEquals(dashboard.getString(R.string.msg_access_error), ShadowToast.getTextOfLatestToast());
        // The stored uid goes back to "0", and the default is also "0", so a removed entry passes
        // too.
        assertEquals("0", Utils.getPref(dashboard, Utils.C_UID, "0"));
    }
}
