/*
 * Exercises PlanActivity, the screen for one plan, against the stub server. It covers the photo
 * grid with its paging and full-screen viewer, photo notes added from the gallery or the camera
 * and then edited, liked and deleted, the members tab with its rights, filter and removal, the
 * invitation code and its shares, the owner's settings, visit date and deletion, and the limits on
 * non-owners and non-members. Every test signs in first, and most open the plan through open(),
 * which waits for the title to load. row() and count() read the SuperRecyclerView lists behind the
 * Photos tab (notelist) and the Members tab (userlist), and photosTab() reads the photo count on
 * the first tab. Several tests open a second screen on the same plan, so each check must show what
 * the server kept.
 */
package com.landevia.shmuseum.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;
import com.landevia.shmuseum.config.Constants;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubserver.PlanPhotos;

import static com.landevia.shmuseum.ServerRule.waitFor;
import static com.landevia.shmuseum.TestSupport.assertLikedAndFavourite;
import static com.landevia.shmuseum.TestSupport.assertReports;
import static com.landevia.shmuseum.TestSupport.context;
import static com.landevia.shmuseum.TestSupport.findInDialogs;
import static com.landevia.shmuseum.TestSupport.likeAndFavourite;
import static com.landevia.shmuseum.TestSupport.pickAndCrop;
import static com.landevia.shmuseum.TestSupport.settled;
import static com.landevia.shmuseum.TestSupport.sharedToWeChat;
import static com.landevia.shmuseum.TestSupport.signIn;
import static com.landevia.shmuseum.TestSupport.takeForCrop;
import static com.landevia.shmuseum.TestSupport.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A plan, as the plan lists open it ("pla_id"). Plan 1 (Bronzes of Ancient China) belongs to
 * Lin Wei, Zhou Ming is its other member; it holds 12 photos, the newest first. Native graphics
 * decode the pictures shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanActivityTest {
    /**
     * A new rule for each test; rule.server is passed to PlanPhotos to add extra photos and
     * members before the plan is opened.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Package-private because PlanPhotoPickerActivityTest opens plans through it too. It passes
     * the id as "pla_id", runs setup(), and treats a non-empty title as a sign that the plan has
     * loaded before it calls settled().
     */
    static PlanActivity open(int pla_id) {
        Intent intent = new Intent(context(), PlanActivity.class).putExtra("pla_id", pla_id);
        PlanActivity a = Robolectric.buildActivity(PlanActivity.class, intent).setup().get();
        waitFor(() -> text(a, R.id.title).length() > 0);
        settled();
        return a;
    }

    /**
     * Reads text from a view on the activity; the overload below reads text from one list row.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row at this position of a list of the plan's tabs, once it is laid out. */
    private static View row(Activity a, int list, int position) {
        // The id names a SuperRecyclerView wrapper, but only the RecyclerView inside it hands out
        // view holders by adapter position.
        RecyclerView r = ((SuperRecyclerView) a.findViewById(list)).getRecyclerView();
        // The holder stays null until that position is laid out, so the test waits for it; the
        // caller must scroll to rows that are far down first.
        waitFor(() -> r.findViewHolderForAdapterPosition(position) != null);
        return r.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(Activity a, int list) {
        // Counts through the adapter, so the total includes rows that are loaded but not yet laid
        // out.
        return ((SuperRecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    private static String photosTab(PlanActivity a) {
        TabLayout tabs = a.findViewById(R.id.tab_layout_plan);
        // Tab 0 is Photos; the titleTabName view in its custom view holds text such as
        // "Photos(20)", the number of photos loaded so far.
        return text(tabs.getTabAt(0).getCustomView(), R.id.titleTabName);
    }

    /** The user allows what the system's permission screen, opened by the screen, asks for. */
    private static void allow(PlanActivity a) {
        // The screen's permission request arrives as an activity started for result, and its
        // intent lists the requested permissions under the platform's REQUEST_PERMISSIONS_NAMES
        // extra.
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Granting the permissions on the application first means the screen's later checks for
        // them also pass.
        shadowOf((Application) context()).grantPermissions(names);
        // new int[names.length] is filled with zeros, and 0 is PackageManager.PERMISSION_GRANTED,
        // so the result reports every requested permission as granted.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
    }

    /** Scrolls the photos to their end until the plan's photos are all there. */
    static void scrollPhotos(PlanActivity a, String tab) {
        RecyclerView notes = ((SuperRecyclerView) a.findViewById(R.id.notelist)).getRecyclerView();
        waitFor(() -> {
            // Each poll scrolls to the last loaded row, which brings in the next page. The loop
            // ends when the tab shows the expected total: for 25 photos, a first page of 20 and
            // then 5 more give "Photos(25)".
            notes.scrollToPosition(notes.getAdapter().getItemCount() - 1);
            return photosTab(a).equals(tab);
        });
        settled();
    }

    @Test
    public void notesGridAndViewer() {
        signIn("13800000002", "pass1234");
        // Adds 13 photos to the 12 already in plan 1, for 25 in all.
        PlanPhotos.add(rule.server, 1, 13);
        PlanActivity a = open(1);
        assertEquals("Bronzes of Ancient China", text(a, R.id.title));
        // a page of 20, the rest when scrolled to the end
        assertEquals("Photos(20)", photosTab(a));
        // 20 on the first page plus the other 5.
        scrollPhotos(a, "Photos(25)");
        // Position 24 is the last of the 25, and because the newest come first it holds the oldest
        // photo.
        View oldest = row(a, R.id.notelist, 24);
        assertEquals("The big ding at the entrance", text(oldest, R.id.text));
        assertEquals("Lin Wei", text(oldest, R.id.name));

        // a tap shows the photos full screen, from that one, with its caption over it
        oldest.performClick();
        // The full-screen viewer is a dialog, so findInDialogs can find the tapped photo's caption
        // in it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(findInDialogs("The big ding at the entrance"));
    }

    @Test
    public void invitationTabAndBackBeforeThePlanArrives() {
        signIn("13800000002", "pass1234");
        Intent intent = new Intent(context(), PlanActivity.class).putExtra("pla_id", 1);
        // Only create() is run, so the tabs are switched before the screen has started loading the
        // plan.
        ActivityController<PlanActivity> controller = Robolectric.buildActivity(PlanActivity.class, intent).create();
        TabLayout tabs = controller.get().findViewById(R.id.tab_layout_plan);
        // Switches to Members and back to Photos while the plan has not arrived; this must not
        // break the screen, and the add button must show again afterwards.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();

        // These are the lifecycle steps that setup() runs after create(), called one at a time
        // here.
        PlanActivity a = controller.start().postCreate(null).resume().visible().get();
        waitFor(() -> text(a, R.id.title).length() > 0);
        // Back on the Photos tab, the add button shows for this member once the plan has loaded.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnCreate).getVisibility());
    }

    @Test
    public void aPlanScreenCreatedAgainShowsItsPhotosAndMembers() {
        signIn("13800000002", "pass1234");
        Intent intent = new Intent(context(), PlanActivity.class).putExtra("pla_id", 1);
        ActivityController<PlanActivity> controller = Robolectric.buildActivity(PlanActivity.class, intent).setup();
        waitFor(() -> text(controller.get(), R.id.title).length() > 0);
        settled();

        // a rotation: the system makes the pages again, and the screen loads into them
        PlanActivity a = controller.recreate().get();
        // The photos list fills without a tab switch; the members list is checked only after its
        // tab is chosen.
        waitFor(() -> count(a, R.id.notelist) > 0);
        ((TabLayout) a.findViewById(R.id.tab_layout_plan)).getTabAt(1).select();
        waitFor(() -> count(a, R.id.userlist) > 0);
    }

    @Test
    public void addPhotoNoteFromTheGallery() throws Exception {
        signIn("13800000002", "pass1234");
        PlanActivity a = open(1);
        // Storage is granted in advance, so no permission screen opens here, unlike in the camera
        // test below.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.btnCreate).performClick();
        // Item 1 of the source chooser is the gallery; the camera test picks item 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pickAndCrop(a);

        // The caption dialog opens after the picture has been cropped.
        AlertDialog caption = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) caption.findViewById(R.id.editText)).setText("The owl again");
        caption.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The 12 photos plus the new one; since the newest come first, the new caption is read
        // from row 0.
        waitFor(() -> photosTab(a).equals("Photos(13)"));
        assertEquals("The owl again", text(row(a, R.id.notelist, 0), R.id.text));
    }

    @Test
    public void cameraPictureAfterAskingGoesToTheCrop() throws Exception {
        signIn("13800000002", "pass1234");
        PlanActivity a = open(1);
        // storage, then the camera, asked for the first time
        a.findViewById(R.id.btnCreate).performClick();
        // The first allow() answers the storage request that the add button raised; the second
        // answers the camera request raised by the camera item.
        allow(a);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        allow(a);
        assertTrue(takeForCrop(a).length() > 0);
    }

    @Test
    public void editLikeAndDeleteNotes() {
        // Signed in as the owner, who can edit and delete other members' photos as well as their
        // own.
        signIn("13800000001", "pass1234");
        PlanActivity a = open(1);

        // the owner's own photo (the second): a new caption
        row(a, R.id.notelist, 1).findViewById(R.id.editnote).performClick();
        // The edit dialog must start with the caption of the photo whose row was tapped.
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The view from People's Square", ((EditText) edit.findViewById(R.id.editText)).getText().toString());
        ((EditText) edit.findViewById(R.id.editText)).setText("People's Square at noon");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test waits for row 1 to show the new caption before it goes on to the likes.
        waitFor(() -> text(row(a, R.id.notelist, 1), R.id.text).equals("People's Square at noon"));
        settled();

        // a like on Zhou Ming's photo
        TextView like = row(a, R.id.notelist, 0).findViewById(R.id.like);
        like.performClick();
        // The count rises to 1 on the tap, before the server answers; the "Liked." toast only
        // comes after settled().
        assertEquals("1", like.getText().toString());
        settled();
        assertEquals("Liked.", ShadowToast.getTextOfLatestToast());

        // the owner deletes it
        row(a, R.id.notelist, 0).findViewById(R.id.editnote).performClick();
        // The delete button inside the edit dialog asks for confirmation, which tapInDialog
        // answers with OK.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnDelete).performClick();
        tapInDialog(a.getString(R.string.ok));
        // 12 photos minus the deleted one.
        waitFor(() -> photosTab(a).equals("Photos(11)"));
        // The edited photo moves up from row 1 to row 0.
        assertEquals("People's Square at noon", text(row(a, R.id.notelist, 0), R.id.text));
        // the photo that moved up is the one its edit shows
        row(a, R.id.notelist, 0).findViewById(R.id.editnote).performClick();
        // The dialog must show the photo now at row 0, not the one that was removed from that
        // position.
        assertEquals("People's Square at noon", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // A second screen on the same plan loads from the server, so its count of 11 shows that
        // the delete was stored.
        PlanActivity again = open(1);
        assertEquals("Photos(11)", photosTab(again));

        // deleted on the other screen, the photo's like is refused: its count goes back and it can be liked again
        row(again, R.id.notelist, 0).findViewById(R.id.editnote).performClick();
        // Deletes row 0 on the second screen, the photo that the first screen still lists at row
        // 0.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnDelete).performClick();
        tapInDialog(a.getString(R.string.ok));
        waitFor(() -> photosTab(again).equals("Photos(10)"));
        settled();
        // Likes on the first screen the photo that has just been deleted. The server refuses, so
        // the count goes back to 0 and the like button is enabled again.
        row(a, R.id.notelist, 0).findViewById(R.id.like).performClick();
        waitFor(() -> text(row(a, R.id.notelist, 0), R.id.like).equals("0"));
        assertTrue(row(a, R.id.notelist, 0).findViewById(R.id.like).isEnabled());

        // a like lost on the way goes back as well
        Constants.SERVER_URL += "/gone";
        // SERVER_URL is a shared static, and the appended "/gone" changes where the app sends its
        // later requests, including this like.
        row(a, R.id.notelist, 1).findViewById(R.id.like).performClick();
        // The count shows 1 at once and then falls back to 0 when the request fails, with the
        // button enabled again.
        assertEquals("1", text(row(a, R.id.notelist, 1), R.id.like));
        waitFor(() -> text(row(a, R.id.notelist, 1), R.id.like).equals("0"));
        assertTrue(row(a, R.id.notelist, 1).findViewById(R.id.like).isEnabled());
    }

    @Test
    public void ownerSetsAMembersRightsAndRemovesThem() {
        signIn("13800000001", "pass1234");
        // Signed in as the owner, who sees a rights section on other members' rows.
        PlanActivity a = open(1);
        ((TabLayout) a.findViewById(R.id.tab_layout_plan)).getTabAt(1).select();
        // The other member comes first in the members list and the owner's own row second.
        View zhou = row(a, R.id.userlist, 0);
        assertEquals("Zhou Ming", text(zhou, R.id.txtName));
        assertEquals(View.VISIBLE, zhou.findViewById(R.id.sectionPlan).getVisibility());
        // The owner's own row has no rights section.
        assertEquals(View.GONE, row(a, R.id.userlist, 1).findViewById(R.id.sectionPlan).getVisibility());

        // the members filtered by name, then all of them again
        Filter filter = ((Filterable) ((SuperRecyclerView) a.findViewById(R.id.userlist)).getAdapter()).getFilter();
        // A lower-case query still finds "Zhou Ming", so the filter does not depend on case; an
        // empty query brings back both members.
        filter.filter("zhou");
        waitFor(() -> count(a, R.id.userlist) == 1);
        filter.filter("");
        waitFor(() -> count(a, R.id.userlist) == 2);
        // The filter rebinds the rows, so the row is fetched again instead of keeping the old
        // view.
        zhou = row(a, R.id.userlist, 0);

        // view only
        zhou.findViewById(R.id.btnEdit).performClick();
        AlertDialog rights = ShadowAlertDialog.getLatestAlertDialog();
        Switch post = rights.findViewById(R.id.optionPost);
        // The member starts with the right to post.
        assertTrue(post.isChecked());
        post.setChecked(false);
        rights.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After saving, the edit button's drawable is built from R.drawable.ic_eye, the view-only
        // mark; getCreatedFromResId tells which resource the drawable came from.
        waitFor(() -> shadowOf(((ImageButton) row(a, R.id.userlist, 0).findViewById(R.id.btnEdit)).getDrawable()).getCreatedFromResId() == R.drawable.ic_eye);
        settled();

        // removed
        row(a, R.id.userlist, 0).findViewById(R.id.btnDelete).performClick();
        tapInDialog(a.getString(R.string.ok));
        // Two members down to one.
        waitFor(() -> count(a, R.id.userlist) == 1);
        settled();
        PlanActivity again = open(1);
        // The date line of a fresh screen ends with the member count, which is now 1.
        assertTrue(text(again, R.id.date).endsWith("· 1 members"));
    }

    @Test
    public void ownerChangesTwoMembersBeforeTheFirstAnswer() {
        // Chen Jie joins too: Chen Jie, Zhou Ming, then the owner
        PlanPhotos.join(rule.server, 1, 3);
        // As owner, with three members listed: Chen Jie, Zhou Ming, then the owner.
        signIn("13800000001", "pass1234");
        PlanActivity a = open(1);
        ((TabLayout) a.findViewById(R.id.tab_layout_plan)).getTabAt(1).select();
        row(a, R.id.userlist, 0).findViewById(R.id.btnDelete).performClick();
        tapInDialog(a.getString(R.string.ok));
        // Tapped before the first removal is answered, so row 1 is still Zhou Ming; both removals
        // must go through and leave only the owner.
        row(a, R.id.userlist, 1).findViewById(R.id.btnDelete).performClick();
        tapInDialog(a.getString(R.string.ok));
        waitFor(() -> count(a, R.id.userlist) == 1);
        settled();
        assertEquals("Lin Wei", text(row(a, R.id.userlist, 0), R.id.txtName));

        // both again: Zhou Ming made view only, and Chen Jie removed before that answer comes
        PlanPhotos.join(rule.server, 1, 2);
        // Joined in this order, Chen Jie lists first (row 0) and Zhou Ming second (row 1).
        PlanPhotos.join(rule.server, 1, 3);
        PlanActivity b = open(1);
        ((TabLayout) b.findViewById(R.id.tab_layout_plan)).getTabAt(1).select();
        row(b, R.id.userlist, 1).findViewById(R.id.btnEdit).performClick();
        AlertDialog rights = ShadowAlertDialog.getLatestAlertDialog();
        ((Switch) rights.findViewById(R.id.optionPost)).setChecked(false);
        // The rights change for row 1 is sent, and row 0 is removed before that answer comes back.
        rights.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        row(b, R.id.userlist, 0).findViewById(R.id.btnDelete).performClick();
        tapInDialog(b.getString(R.string.ok));
        // After the removal, three rows drop to two.
        waitFor(() -> count(b, R.id.userlist) == 2);
        settled();
        // Zhou Ming has moved up to row 0, and the view-only mark must end up on his row even
        // though his position changed while the request was under way.
        waitFor(() -> shadowOf(((ImageButton) row(b, R.id.userlist, 0).findViewById(R.id.btnEdit)).getDrawable()).getCreatedFromResId() == R.drawable.ic_eye);
    }

    @Test
    public void invitationCodeAndItsShares() {
        signIn("13800000001", "pass1234");
        // As owner, who can open the invitation code.
        PlanActivity a = open(1);
        // the invitation tile after the members' pictures
        a.findViewById(R.id.imgInvite).performClick();
        settled();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String code = ((TextView) dialog.findViewById(R.id.code)).getText().toString();
        // The code is exactly six digits.
        assertTrue(code.matches("\\d{6}"));

        dialog.findViewById(R.id.sharebyemail).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        // The email text holds the plan's invitation path with this code.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("/plan/invcode/" + code));
        // The Moments share is captured through sharedToWeChat. Its extras are rebuilt into a
        // SendMessageToWX.Req, whose scene must be the timeline, with a title and link that carry
        // the code.
        Intent moments = sharedToWeChat(() -> dialog.findViewById(R.id.sharebycircle).performClick());
        SendMessageToWX.Req req = new SendMessageToWX.Req(moments.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("Invitation code " + code, req.message.title);
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("/plan/invcode/" + code));
        // The share to a friend must also reach WeChat.
        sharedToWeChat(() -> dialog.findViewById(R.id.sharebyfriend).performClick());
        // The OK button closes the dialog.
        dialog.findViewById(R.id.buttonOk).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ownerSettingsDateAndDelete() {
        signIn("13800000001", "pass1234");
        PlanActivity a = open(1);
        shadowOf(a).clickMenuItem(R.id.setup_plan);
        AlertDialog setup = ShadowAlertDialog.getLatestAlertDialog();
        ((Switch) setup.findViewById(R.id.optionPrivate)).setChecked(true);
        ((Switch) setup.findViewById(R.id.optionClosed)).setChecked(true);
        // Saving makes the plan both private and closed; a new screen checks below that the server
        // kept both.
        setup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settled();

        // a visit tomorrow
        Calendar tomorrow = Calendar.getInstance();
        // The picker is set one day ahead of the device clock. Calendar.MONTH is zero-based, as
        // updateDate expects, so the month is passed through unchanged.
        tomorrow.add(Calendar.DATE, 1);
        shadowOf(a).clickMenuItem(R.id.change_schedule);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The visit date shows in yyyy-MM-dd form after "Visit on ".
        String day = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
        waitFor(() -> text(a, R.id.date).equals("Visit on " + day));
        settled();

        // the settings and the date are kept
        PlanActivity again = open(1);
        shadowOf(again).clickMenuItem(R.id.setup_plan);
        setup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((Switch) setup.findViewById(R.id.optionPrivate)).isChecked());
        assertTrue(((Switch) setup.findViewById(R.id.optionClosed)).isChecked());
        setup.dismiss();
        shadowOf(again).clickMenuItem(R.id.change_schedule);
        // On the new screen the picker starts on the saved date; only the day of the month is
        // compared.
        assertEquals(tomorrow.get(Calendar.DATE), ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getDayOfMonth());
        ShadowDialog.getLatestDialog().dismiss();

        // The owner deletes the plan and confirms, and the screen then finishes.
        shadowOf(again).clickMenuItem(R.id.delete_plan);
        // The OK label is read through the first screen, which uses the same app resources.
        tapInDialog(a.getString(R.string.ok));
        waitFor(again::isFinishing);
    }

    @Test
    public void likeFavouriteShareAndReport() {
        // This user is not a member of plan 1.
        signIn("13800000003", "pass1234");
        Robolectric.buildActivity(MainActivity.class).setup();
        PlanActivity a = open(1);
        // not a member: no photos to add
        assertEquals(View.GONE, a.findViewById(R.id.btnCreate).getVisibility());
        likeAndFavourite(a);

        // The share to a friend is captured and decoded; its title names the plan and its link
        // ends in "/plan/1-1".
        Intent friend = sharedToWeChat(() -> shadowOf(a).clickMenuItem(R.id.sharebyfriend));
        SendMessageToWX.Req req = new SendMessageToWX.Req(friend.getExtras());
        assertEquals("My plan: Bronzes of Ancient China", req.message.title);
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("/plan/1-1"));
        assertReports(a, 1, 1);

        assertLikedAndFavourite(open(1));
    }

    @Test
    public void onlyTheOwnerChangesAPlanAndOnlyMembersSeeAPrivateOne() {
        // A member who is not the owner: the settings item is hidden, and so is the rights section
        // on the rows.
        signIn("13800000002", "pass1234");
        PlanActivity a = open(1);
        assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.setup_plan).isVisible());
        ((TabLayout) a.findViewById(R.id.tab_layout_plan)).getTabAt(1).select();
        assertEquals(View.GONE, row(a, R.id.userlist, 0).findViewById(R.id.sectionPlan).getVisibility());
        // the delete item shows, but the server refuses and the plan stays open
        shadowOf(a).clickMenuItem(R.id.delete_plan);
        // The delete item is still offered, but after confirmation the server refuses, its message
        // appears in a dialog, and the screen stays open.
        tapInDialog(a.getString(R.string.ok));
        waitFor(() -> findInDialogs("Only the plan's owner may change it.") != null);
        assertFalse(a.isFinishing());

        // plan 3 is Chen Jie's private plan
        Intent intent = new Intent(context(), PlanActivity.class).putExtra("pla_id", 3);
        // This user is not a member of plan 3, which is private, so a dialog explains this and its
        // OK closes the screen.
        PlanActivity closed = Robolectric.buildActivity(PlanActivity.class, intent).setup().get();
        waitFor(() -> findInDialogs("This plan is private.") != null);
        tapInDialog(a.getString(R.string.ok));
        assertTrue(closed.isFinishing());
    }
}
