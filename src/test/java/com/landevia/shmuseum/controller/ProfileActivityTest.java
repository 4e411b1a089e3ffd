/*
 * Tests ProfileActivity in two modes: started with no extras, where a user completes the profile,
 * and started by edit() with "type" set to "updateprofile", where a user edits it. The picture
 * comes from the gallery or the camera through the shared pickAndCrop and takeForCrop helpers, and
 * text is entered with type(). Each save is checked by opening the edit screen again and waiting
 * for the fields to show the saved values.
 */
package com.landevia.shmuseum.controller;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;
import com.landevia.shmuseum.helper.Common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.landevia.shmuseum.ServerRule.waitFor;
import static com.landevia.shmuseum.TestSupport.context;
import static com.landevia.shmuseum.TestSupport.pickAndCrop;
import static com.landevia.shmuseum.TestSupport.signIn;
import static com.landevia.shmuseum.TestSupport.started;
import static com.landevia.shmuseum.TestSupport.state;
import static com.landevia.shmuseum.TestSupport.takeForCrop;
import static com.landevia.shmuseum.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Complete the profile (a picture from the gallery, cropped by uCrop) and edit it. Native graphics decode the picture shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileActivityTest {
    /**
     * A new rule for each test, which provides the stub server behind sign-in and the profile
     * requests.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    private static ProfileActivity edit() {
        // The "updateprofile" type opens the screen in edit mode.
        Intent intent = new Intent(context(), ProfileActivity.class).putExtra("type", "updateprofile");
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    @Test
    public void completeProfileWithCroppedPicture() throws Exception {
        signIn("13800000003", "pass1234");
        // No extras, so the screen is in profile-completion mode.
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        a.findViewById(R.id.btnUpload).performClick();
        // Item 1 of the chooser is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pickAndCrop(a);
        // A name made only of a space is refused; the toast is msg_textfield_required filled in
        // with the name label.
        type(a, R.id.editName, " ");
        a.findViewById(R.id.btnFinish).performClick();
        assertEquals(String.format(a.getString(R.string.msg_textfield_required), a.getString(R.string.name)), ShadowToast.getTextOfLatestToast());

        type(a, R.id.editName, "Chen J.");
        ((Spinner) a.findViewById(R.id.spinnerGender)).setSelection(2);
        // With a name and gender position 2 chosen, finishing saves the profile and closes the
        // screen.
        a.findViewById(R.id.btnFinish).performClick();
        waitFor(a::isFinishing);

        assertEquals(11, state());
        // Completing the profile goes on to MainActivity.
        assertEquals(MainActivity.class.getName(), started(a));
        // The edit screen loads the saved name and gender back from the server.
        ProfileActivity edit = edit();
        waitFor(() -> ((EditText) edit.findViewById(R.id.editName)).getText().toString().equals("Chen J."));
        assertEquals(2, ((Spinner) edit.findViewById(R.id.spinnerGender)).getSelectedItemPosition());
    }

    @Test
    public void cameraPictureGoesToTheCrop() throws Exception {
        signIn("13800000003", "pass1234");
        // Camera and storage are granted in advance, so the camera item opens no permission
        // screen.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        a.findViewById(R.id.btnUpload).performClick();
        // Item 0 of the chooser is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(takeForCrop(a).length() > 0);
    }

    @Test
    public void editProfileSavesTheSlogan() {
        signIn("13800000001", "pass1234");
        ProfileActivity a = edit();
        // The avatar file for user 1 is written into the app's image folder once it has been
        // downloaded.
        File avatar = new File(Common.getAppImageFolder(context()), "profile_1.jpg");
        // the form is filled from user/getinfo, the avatar downloaded from the server
        waitFor(avatar::exists);
        type(a, R.id.editSlogan, "Jade and bronze");
        // Saving the new slogan finishes the screen.
        a.findViewById(R.id.btnFinish).performClick();
        waitFor(a::isFinishing);

        // A fresh edit screen must show the slogan the server kept.
        ProfileActivity again = edit();
        waitFor(() -> ((EditText) again.findViewById(R.id.editSlogan)).getText().toString().equals("Jade and bronze"));
    }
}
