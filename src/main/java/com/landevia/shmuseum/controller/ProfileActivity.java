/*
 * Edits the signed-in user's profile (name, gender, slogan and a square avatar) and uploads it to
 * the server. An intent extra "type" equal to "updateprofile" switches to update mode, which fills
 * the form from /api/user/getinfo; otherwise the form starts from stored preferences. The avatar
 * lives in one file, directory plus filename: remote avatars are downloaded into it, UCrop writes
 * its crop to outputUri, which starts out pointing at that same file, and doFinish uploads it.
 * Picking an avatar goes from onClick to showCameraDialog, then the camera or the gallery, then
 * onActivityResult and cropImage, and finally displayImage once the crop returns. fileUri carries
 * the source image between these steps.
 */
package com.landevia.shmuseum.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.Debug;
import com.landevia.shmuseum.helper.Preference;
import com.landevia.shmuseum.helper.UriHelper;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.helper.view.AlertDialog;
import com.landevia.shmuseum.model.Data_me_editinfo;
import com.landevia.shmuseum.model.Data_user_getinfo;
import com.landevia.shmuseum.object.City;
import com.loopj.android.http.AsyncHttpClient;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = this.getClass().getName();
    private EditText editName, editSlogan;
    private Spinner spinnerGender, spinnerCity;
    ArrayAdapter<String> adapter, adapter2;
    AsyncHttpClient client = null;
    private ImageView imgAvatar;
    private AlertDialog alert;
    Uri outputUri = null;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; finished
     * crops return under UCrop.REQUEST_CROP instead of CROP_PICTURE.
     */
    private final int CAMERA_PICTURE = 1, CROP_PICTURE = 2, GALLERY_PICTURE = 3;
    /**
     * True only when the launching intent asked for update mode; it picks the title, the button
     * text, where the form is filled from and what happens after a successful save.
     */
    private boolean isUpdateProfile = false;
    private Button btnFinish;
    private String directory;
    private String filename;
    private ArrayList<City> arrayCity;

    private String pathAvatarImage;
    /**
     * Source image for the next crop, set by the camera or gallery paths and read by cropImage.
     */
    File fileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        imgAvatar = (ImageView) findViewById(R.id.btnUpload);
        alert = new AlertDialog();

        editName = (EditText) findViewById(R.id.editName);
        editSlogan = (EditText) findViewById(R.id.editSlogan);
        spinnerGender = (Spinner) findViewById(R.id.spinnerGender);
        directory = Common.getAppImageFolder(getApplicationContext());
        // The avatar file name is tied to the stored user id, so user 42 gets profile_42.jpg and a
        // missing id gives profile_0.jpg.
        filename = String.format("profile_%d.jpg", Preference.getPref(getApplicationContext(), Constants.PREF_UID, 0));
        // The crop destination starts as a file URI for the same file that doFinish uploads and
        // the background downloads overwrite.
        outputUri = Uri.parse("file://" + directory + File.separator + filename);

        btnFinish = (Button) findViewById(R.id.btnFinish);

        Intent mIntent = getIntent();
        // Any other or missing "type" value leaves the activity in complete-profile mode.
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("type")
                && mIntent.getExtras().getString("type").compareTo("updateprofile") == 0) {
            isUpdateProfile = true;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Only update mode shows the up button and relabels the finish button as save; the
            // complete-profile flow just sets its own title.
            if (isUpdateProfile) {
                actionBar.setTitle(getString(R.string.update_profile));
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                btnFinish.setText(R.string.save);
            } else {
                actionBar.setTitle(getString(R.string.complete_profile));
            }
        }

        // Index 0 is a placeholder that doFinish rejects; positions 1 and 2 are later sent as
        // gender codes "1" and "2".
        List<String> genderList = new ArrayList<String>();
        genderList.add(getString(R.string.choose_gender));
        genderList.add(getString(R.string.male));
        genderList.add(getString(R.string.female));

        List<String> cityList = new ArrayList<String>();
        cityList.add(getString(R.string.choose_city));
        String cityListJson = Preference.getPref(this, Constants.PREF_CITYLIST, "");
        // City names from the cached JSON list follow the placeholder at index 0, in stored order.
        arrayCity = new Gson().fromJson(cityListJson, new TypeToken<ArrayList<City>>() {
        }.getType());
        for (int i = 0; i < arrayCity.size(); i++) {
            cityList.add(arrayCity.get(i).city);
        }

        spinnerGender = (Spinner) findViewById(R.id.spinnerGender);
        adapter = new ArrayAdapter<>(this, R.layout.spinner_item_left, genderList);
        spinnerGender.setAdapter(adapter);

        if (isUpdateProfile) {
            doInitialProfile();
        } else {
            editName.setText(Preference.getPref(this, Constants.PREF_NAME, ""));
            String strGender = Preference.getPref(this, Constants.PREF_GENDER, "");
            // Only the stored values "1" and "2" preselect a gender; anything else leaves the
            // placeholder chosen.
            if (strGender.contentEquals("1")) spinnerGender.setSelection(1);
            if (strGender.contentEquals("2")) spinnerGender.setSelection(2);

            final String strPhoto = Preference.getPref(this, Constants.PREF_PHOTO, "");
            // Values of ten characters or fewer are treated as no photo and skip the download.
            if (strPhoto.length() > 10) {
                // The download runs off the main thread and overwrites the avatar file, then posts
                // displayImage to the view because views may only be touched on the UI thread.
                // Failures are only printed, leaving the previous image in place.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL urlPhoto = new URL(strPhoto);
                            Bitmap bm = Common.getRemoteImage(urlPhoto);
                            Common.saveFile(bm, directory, filename);
                            imgAvatar.post(new Runnable() {
                                @Override
                                public void run() {
                                    displayImage();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }

        Common.verifyStoragePermissions(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every return to the foreground, so a session that ended while away sends the
        // user out through Common.Logout.
        if (!Common.isLogin(this)) Common.Logout(this);

    }

    /**
     * Item 0 of the chooser starts the camera and item 1 the gallery; any error while building the
     * dialog is printed and swallowed.
     */
    private void showCameraDialog(Context c) {
        try {
            final String[] items = new String[]{getString(R.string.take_from_camera), getString(R.string.select_from_gallery)};
            ArrayAdapter<String> adapter = new ArrayAdapter<>(c, android.R.layout.select_dialog_item, items);
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.select_source));
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        imageFromCamera();
                    } else {
                        imageFromGallery();
                    }
                }
            });

            android.app.AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks any app that handles image content for a picture; the answer returns under
     * GALLERY_PICTURE.
     */
    private void imageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(intent, GALLERY_PICTURE);
    }


    /**
     * When the permission check fails, the capture is started later by onRequestPermissionsResult
     * once REQUEST_CAMERA is granted.
     */
    private void imageFromCamera() {
        if (Common.verifyCameraPermissions(this))
            imageFromCameraExecute();
    }

    private void imageFromCameraExecute() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
        // fileUri names the file the camera should write, so onActivityResult can find the photo
        // without relying on returned data.
        fileUri = Common.getCameraFile("avatar_temp.jpg", this);

        // Before API 24 the file URI can be handed to the camera directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileUri));
            startActivityForResult(intent, CAMERA_PICTURE);
        } else {
            // file:// URIs are not allowed to be shared from API 24, so go through MediaStore
            Uri uri = Common.insertCameraEntry(this, fileUri, "avatar_temp.jpg");
            // From API 29 fileUri is repointed at the path the MediaStore entry resolves to,
            // because that is where the camera writes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                fileUri = new File(UriHelper.getPath(this, uri));

            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, CAMERA_PICTURE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial closes the whole activity after the toast, not just the picker.
        if (requestCode == Common.REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imageFromCameraExecute();
            } else {
                Toast.makeText(this, getString(R.string.msg_permission_denied), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_PICTURE:
                    // fall back to the returned URI only when the camera did not write to fileUri
                    if ((fileUri == null || !fileUri.exists()) && data != null && data.getData() != null) {
                        Uri tmp_fileUri = data.getData();
                        String selectedImagePath = UriHelper.getPath(this, tmp_fileUri);
                        fileUri = new File(selectedImagePath);
                    }
                    // If neither fileUri nor the returned data gives an existing file, cropImage
                    // shows the not-found alert.
                    cropImage();
                    break;

                case CROP_PICTURE:
                    break;

                case GALLERY_PICTURE:
                    // Without returned data fileUri keeps its earlier value, so cropImage may
                    // reuse a previous source or show the not-found alert.
                    if (data != null && data.getData() != null) {
                        Uri tmp_fileUri = data.getData();
                        Debug.e(TAG, "tmp_fileUri : " + tmp_fileUri.getPath());
                        String selectedImagePath = UriHelper.getPath(this, tmp_fileUri);
                        fileUri = new File(selectedImagePath);
                        Debug.e(TAG, "fileUri : " + fileUri.getAbsolutePath());
                    }
                    cropImage();
                    break;

                case UCrop.REQUEST_CROP:
                    // Takes the crop destination reported by UCrop, which is the outputUri handed
                    // over in cropImage.
                    outputUri = UCrop.getOutput(data);
                    displayImage();
                    break;

                default:
                    break;
            }
        }

    }


    /**
     * Crops the current source into a square of at most 400 by 400 pixels written to outputUri;
     * UCrop reports back through onActivityResult with UCrop.REQUEST_CROP.
     */
    void cropImage() {
        if (fileUri != null && fileUri.exists()) {
            String filePath = fileUri.getAbsolutePath();
            UCrop.of(Uri.parse("file://" + filePath), outputUri)
                .withAspectRatio(1f, 1f)
                .withMaxResultSize(400, 400)
                .start(this);
        } else {
            alert.showAlertMessage(this, null, getString(R.string.msg_picture_not_found));
        }
    }

    void displayImage() {
        if (outputUri != null) {
            // Setting a drawable resource first makes setImageURI reload even when outputUri
            // equals the URI already shown, so a freshly overwritten avatar file replaces the old
            // drawable.
            imgAvatar.setImageBitmap(null);
            imgAvatar.setImageResource(R.drawable.empty_avatar);
            imgAvatar.setImageURI(outputUri);
        } else {
            alert.showAlertMessage(this, null, getString(R.string.msg_picture_not_found));
        }
    }

    /**
     * Validates in order: a non-blank name, then a chosen gender, then an existing avatar file.
     * The first failure shows its message and nothing is sent.
     */
    private void doFinish() {
        String name = editName.getText().toString().trim();
        String slogan = editSlogan.getText().toString().trim();
        if (name.length() == 0) {
            Common.requireTextfield(this, R.string.name);
        } else if (spinnerGender.getSelectedItemPosition() == 0) {
            Common.requireSelection(this, R.string.gender);
        } else {
            File file = new File(this.directory, this.filename);
            // The upload requires an avatar at directory/filename, whether it was cropped here or
            // downloaded earlier.
            if (file != null && file.exists()) {
                String gender = spinnerGender.getSelectedItemPosition() == 1 ? "1" : "2";
                Integer citycode = 21;

                client = new AsyncHttpClient();
                // Posts name, gender code, slogan, city code and the avatar file to
                // /api/me/editinfo.
                client.post(this, Constants.SERVER_URL + "/api/me/editinfo", Requests.params_me_editinfo(this, name, gender, slogan, String.valueOf(citycode), file), new MyAsyncHttpResponseHandler(this) {

                    public void handleResponse(String response) {
                        Data_me_editinfo result = new Gson().fromJson(response,
                                new TypeToken<Data_me_editinfo>() {
                                }.getType());

                        // When prepareHandler returns false, update mode clears
                        // Common.bLoadProfile, while the complete-profile flow stores PREF_STATE
                        // 11 and redirects through Common.redirectUserActivity. Both paths then
                        // close this screen.
                        if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                            if (isUpdateProfile) {
                                Common.bLoadProfile = false;
                            } else {
                                Preference.setPref(activity, Constants.PREF_STATE, 11);

                                Common.redirectUserActivity(activity);
                            }

                            ProfileActivity.this.finish();

                        }
                    }

                });
            } else {
                Toast.makeText(this, getString(R.string.msg_upload_avatar), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The avatar image and its text label both open the source chooser.
            case R.id.btnUpload:
            case R.id.btnUploadText:
                showCameraDialog(this);
                break;

            case R.id.btnFinish:
                doFinish();
                break;
        }
    }

    /**
     * Fetches the stored user's own profile from /api/user/getinfo and fills the form with it.
     */
    public void doInitialProfile() {
        String dest_uid = String.valueOf(Preference.getPref(this, Constants.PREF_UID, 0));
        client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/user/getinfo", Requests.params_user_getinfo(this, dest_uid), new MyAsyncHttpResponseHandler(this) {
            @Override
            public void init() {
                super.init();
                setQuiteLoading(1);
            }

            @Override
            public void handleResponse(String response) {
                Data_user_getinfo result = new Gson().fromJson(response,
                        new TypeToken<Data_user_getinfo>() {
                        }.getType());
                if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                    editName.setText(result.data.user.name);
                    // The server's gender value is used directly as the spinner index, so 1 and 2
                    // select male and female and 0 selects the placeholder.
                    spinnerGender.setSelection(result.data.user.gender);
                    editSlogan.setText(result.data.user.slogan);
                    final String strPhoto = result.data.user.avatar;
                    // Same rule and background download as the preference path in onCreate: more
                    // than ten characters means a photo to fetch into the avatar file.
                    if (strPhoto.length() > 10) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    URL urlPhoto = new URL(strPhoto);
                                    Bitmap bm = Common.getRemoteImage(urlPhoto);
                                    Common.saveFile(bm, directory, filename);
                                    imgAvatar.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            displayImage();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }

                }
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back, and every item is reported as handled by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
