package com.landevia.shmuseum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.landevia.museum.database.DBAdapter;
import com.landevia.museum.objects.CategoriesPages;
import com.landevia.museum.utils.Utils;
import com.landevia.shmuseum.config.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static com.landevia.shmuseum.StoriesScreens.idle;
import static org.robolectric.Shadows.shadowOf;

/** Test support for the "My stories" screens: a signed-in reader, pictures, the photo pickers, new pages. */
class MyStoriesSupport {
    /** Signs a reader in the way LoginActivity leaves it: uid and token in the preferences. */
    static void signIn(int uid, String token) {
        Utils.setPref(RuntimeEnvironment.getApplication(), Utils.C_UID, String.valueOf(uid));
        Utils.setPref(RuntimeEnvironment.getApplication(), Utils.C_ACCESS_TOKEN, token);
    }

    /** A GET on the replacement server. */
    static String get(String path) throws IOException {
        try (InputStream in = new URL(Constants.SERVER_URL + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Opens the editor on a new story of reader 1, as the dashboard does after the museum chooser. */
    static EditStoryActivity newStory(String title, String museum) {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        db.updateStoryByStoryName(title, "1", museum, "Anna");
        String id = db.getLastStoryID();
        db.close();
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditStoryActivity.class)
                .putExtra("sto_name", title).putExtra("sto_id", id).putExtra("rel_tid", museum).putExtra("is_new", false);
        return Robolectric.buildActivity(EditStoryActivity.class, edit).setup().get();
    }

    /** Writes a small JPEG of one colour. */
    static File picture(File file, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Taps the screen's picture, picks the camera (or the gallery) in its source dialog, answers with a photo,
     * and finishes the crop screen it opens, which hands the crop back.
     */
    static void pickPhoto(Activity screen, boolean camera) throws IOException {
        screen.findViewById(R.id.img_cover_stories).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
        idle();
        ShadowActivity shadow = shadowOf(screen);
        Intent source = shadow.getNextStartedActivityForResult().intent;
        if (camera) {
            picture(new File(((Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED);
            shadow.receiveResult(source, Activity.RESULT_OK, null);
        } else {
            File photo = picture(new File(screen.getCacheDir(), "gallery.jpg"), Color.BLUE);
            shadow.receiveResult(source, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get();
        cropper.findViewById(R.id.btn_crop_done).performClick();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Adds a page from the editor: a camera photo, a title and a brief. */
    static void addPage(EditStoryActivity editor, String title, String brief) throws IOException {
        editor.findViewById(R.id.btn_add_story).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        AddPageActivity page = Robolectric.buildActivity(AddPageActivity.class, intent).setup().get();
        pickPhoto(page, true);
        ((TextView) page.findViewById(R.id.edt_story_title)).setText(title);
        ((TextView) page.findViewById(R.id.edt_story_brif)).setText(brief);
        page.findViewById(R.id.btn_Add_cover).performClick();
        shadowOf(editor).receiveResult(intent, shadowOf(page).getResultCode(), null);
    }

    /** The titles of the pages the editor lists, in order. */
    static String titles(EditStoryActivity editor) {
        ListView pages = editor.findViewById(R.id.list_pages_item);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < pages.getCount(); i++) b.append(((CategoriesPages) pages.getItemAtPosition(i)).pag_title).append(';');
        return b.toString();
    }
}
