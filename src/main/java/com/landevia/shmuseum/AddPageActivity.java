/*
 * Runs the screen for creating or editing one page of a story, with a cover photo, a title and a
 * brief. When page_id is above zero, the three values load from the local database; page_id "0"
 * marks a new page. A cover can come from the camera or gallery and always passes through
 * ImageCropActivity before it is shown. A scanned QR tag instead asks the server for an item,
 * downloads its image on a background thread, fills the fields and writes the page at once. The
 * field fileUri carries the photo in progress from step to step and survives recreation. Saving
 * returns RESULT_OK and leaving returns RESULT_CANCELED.
 */
package com.landevia.shmuseum;

import com.landevia.shmuseum.config.Constants;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.landevia.museum.database.DBAdapter;
import com.landevia.museum.dialog.AlertDialogManager;
import com.landevia.museum.dialog.ProgressHUD;
import com.landevia.museum.utils.Debug;
import com.landevia.museum.utils.TimeConsumingTask;
import com.landevia.museum.utils.UriHelper;
import com.landevia.museum.utils.Utils;
import com.landevia.zxing.CaptureActivity;
import com.landevia.zxing.config.ZXingLibConfig;
import com.landevia.zxing.integrator.IntentIntegrator;
import com.landevia.zxing.integrator.IntentResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class AddPageActivity extends FragmentActivity {
    /**
     * Request codes that onActivityResult switches on, next to IntentIntegrator.REQUEST_CODE; all
     * four must stay distinct or one result would take another's branch.
     */
    private final int CAMERA_PICTURE = 1;
    private final int CROP_PICTURE = 2;
    private final int GALLERY_PICTURE = 3;
    String TAG = this.getClass().getName();
    /**
     * Photo file currently in progress: set before the camera starts, and by the gallery, crop and
     * download results; read by Crop_Image and Display_Image; saved in onSaveInstanceState.
     */
    File fileUri;
    TextView txt_title;
    TextView txt_qrcode;
    ImageView btn_close, btn_Add_cover, btn_qrcode, btn_help;
    EditText edt_story_title, edt_story_brif;
    /**
     * page_cover holds an absolute file path; null, empty and the text "null" are all treated as
     * no cover throughout. page_id "0" means the page has no database row yet.
     */
    String page_level, sto_id, page_id, page_name, page_brif, page_cover;
    ImageView img_cover_stories;
    ImageLoader imageLoader;
    AsyncHttpClient clientPhotos;
    ProgressHUD progress_bar;
    AlertDialogManager alert = new AlertDialogManager();

    MaterialDialog materialDialog;

    /**
     * Returns this activity, so listener and task code can reach it with one call.
     */
    public FragmentActivity getActivity() {
        return AddPageActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera file written by onSaveInstanceState, so a result that
        // arrives after recreation still finds the photo.
        if (savedInstanceState != null && savedInstanceState.containsKey("fileUri"))
            fileUri = new File(savedInstanceState.getString("fileUri"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_page);
        Intent mIntent = getIntent();
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("page_level")) {
            page_level = mIntent.getStringExtra("page_level");
        }
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("sto_id")) {
            sto_id = mIntent.getStringExtra("sto_id");
        }
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("page_id")) {
            page_id = mIntent.getStringExtra("page_id");
        }

        // A missing, empty or literal "null" story id closes the screen at once, and none of the
        // setup below runs.
        if (sto_id == null || sto_id.length() == 0 || sto_id.equalsIgnoreCase("null")) {
            finish();
        } else {
            DBAdapter dbAdapter = new DBAdapter(AddPageActivity.this.getActivity());
            // page_id must parse as an integer. For a positive id the stored title, brief and
            // cover are loaded; for 0 they stay null, so the fields start empty.
            if (Integer.valueOf(page_id) > 0) {
                dbAdapter.open();
                page_name = dbAdapter.getPageTitleByPageID(page_id);
                page_brif = dbAdapter.getPageBriefByPageID(page_id);
                page_cover = dbAdapter.getPagePhotoByPageID(page_id);
                dbAdapter.close();
            }
            initImageLoader();
            txt_title = (TextView) findViewById(R.id.txt_title);
            // The heading uses the edit string for both new and existing pages.
            txt_title.setText(getString(R.string.Edit_page));
            btn_Add_cover = (ImageView) findViewById(R.id.btn_Add_cover);
            btn_Add_cover.setOnClickListener(monAddClickListener);
            btn_close = (ImageView) findViewById(R.id.btn_close);
            btn_close.setOnClickListener(monBackClickListener);
            txt_qrcode = (TextView) findViewById(R.id.txt_qrcode);
            txt_qrcode.setOnClickListener(monQrCodeClickListener);
            btn_qrcode = (ImageView) findViewById(R.id.btn_qrcode);
            btn_qrcode.setOnClickListener(monQrCodeClickListener);
            btn_help = (ImageView) findViewById(R.id.btn_help);
            btn_help.setOnClickListener(monHelpClickListener);


            img_cover_stories = (ImageView) findViewById(R.id.img_cover_stories);
            img_cover_stories.setOnClickListener(monCoverPhotoClickListener);
            img_cover_stories.setImageResource(R.drawable.ic_nopic);

            try {
                if (page_cover == null || page_cover.length() == 0 || page_cover.equalsIgnoreCase("null")) {
                    img_cover_stories.setImageResource(R.drawable.ic_nopic);
                } else {
                    File f = new File(page_cover);
                    // If the stored cover file has been deleted, the row is cleared to "" so the
                    // page stops pointing at it. Add will then refuse to save until a new cover is
                    // chosen.
                    if (!f.exists()) {
                        DBAdapter dbAdapter1 = new DBAdapter(AddPageActivity.this.getActivity());
                        dbAdapter1.open();
                        dbAdapter1.updatePageImageByPageID(page_id, "");
                        dbAdapter1.close();
                        page_cover = "";

                        img_cover_stories.setImageResource(R.drawable.ic_nopic);
                    } else {
                        displayImage("file://" + this.page_cover, this.img_cover_stories);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                img_cover_stories.setImageResource(R.drawable.ic_nopic);
            }

            this.edt_story_title = (EditText) findViewById(R.id.edt_story_title);
            if (this.page_name == null || this.page_name.length() == 0 || this.page_name.equalsIgnoreCase("null")) {
                edt_story_title.setText("");
            } else {
                edt_story_title.setText(this.page_name);
                // Puts the cursor after the loaded title. If a brief is also loaded, its
                // requestFocus runs later and takes the focus.
                int pos = edt_story_title.getText().length();
                edt_story_title.setSelection(pos);
                edt_story_title.requestFocus();
            }
            this.edt_story_brif = (EditText) findViewById(R.id.edt_story_brif);
            // While a finger is down on the brief, the parent may not intercept the touch, so the
            // field scrolls its own text. ACTION_UP hands scrolling back to the parent, and
            // returning false leaves normal EditText handling in place.
            edt_story_brif.setOnTouchListener(new View.OnTouchListener() {


                // Touch listener for scroll text view
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only handle touches on the brief field


                    if (view.getId() == R.id.edt_story_brif) {
                        // Disallow the touch request for parent scroll on
                        // touch of child view
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        // Masking removes the pointer-index bits, so multi-touch events still
                        // compare equal to ACTION_UP.
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                // Allow parent to scroll
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                    }
                    return false;
                }
            });
            if (this.page_brif == null || this.page_brif.length() == 0 || this.page_brif.equalsIgnoreCase("null")) {
                edt_story_brif.setText("");
            } else {
                this.edt_story_brif.setText(this.page_brif);
                int pos = edt_story_brif.getText().length();
                edt_story_brif.setSelection(pos);
                edt_story_brif.requestFocus();
            }

        }
    }


    View.OnClickListener monCoverPhotoClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            showCameraDialog(AddPageActivity.this.getActivity());
        }
    };
    View.OnClickListener monAddClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A page cannot be saved without a cover; a dialog explains this and nothing is
            // written.
            if (page_cover == null || page_cover.length() == 0 || page_cover.equalsIgnoreCase("null")) {
                showAlertDialog(AddPageActivity.this.getActivity(), getString(R.string.Msg_savefailed), getString(R.string.Msg_savefailed_cover));
            } else {
                page_name = edt_story_title.getText().toString().trim();
                page_brif = edt_story_brif.getText().toString().trim();
                DBAdapter dbAdapter = new DBAdapter(AddPageActivity.this.getActivity());
                dbAdapter.open();
                // A new page first gets an empty row, and its id is read back with getLastPageID.
                // The three updates below need that id, so the insert must come first.
                if (Integer.valueOf(page_id) == 0) {
                    dbAdapter.insertPageByStoID(sto_id, "", page_level);
                    page_id = dbAdapter.getLastPageID(sto_id);
                }

                dbAdapter.updatePageImageByPageID(page_id, page_cover);
                dbAdapter.updatePageTitleByPageID(page_id, page_name);
                dbAdapter.updatePageBriefByPageID(page_id, page_brif);
                dbAdapter.close();

                // RESULT_OK tells the caller the page was written; finish closes the screen.
                setResult(RESULT_OK);
                finish();
            }
        }
    };
    View.OnClickListener monHelpClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(AddPageActivity.this.getActivity(), WebviewNewsActivity.class);
            // The help page URL goes to WebviewNewsActivity in the "tag_id" extra, with refresh
            // turned off.
            String tag_id = getString(R.string.Qrcode_help_url);
            intent.putExtra("tag_id", tag_id + "");
            intent.putExtra("tag_title", getString(R.string.Qrcode_help) + "");
            intent.putExtra("isrefresh", false);
            // REORDER_TO_FRONT brings an existing instance of the web view forward instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            AddPageActivity.this.getActivity().startActivity(intent);
        }
    };
    View.OnClickListener monQrCodeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                Debug.e(TAG, "monQrCodeClickListener");
                // Scanner setup: front light on, plugins off. Null format and character-set extras
                // leave both choices to CaptureActivity.
                ZXingLibConfig zxingLibConfig = new ZXingLibConfig();
                zxingLibConfig.useFrontLight = true;
                zxingLibConfig.plugins = false;
                String SCAN_FORMATS = null;
                String CHARACTER_SET = null;
                Intent intent = new Intent(AddPageActivity.this.getActivity(), CaptureActivity.class);
                intent.putExtra("SCAN_FORMATS", SCAN_FORMATS);
                intent.putExtra("CHARACTER_SET", CHARACTER_SET);
                intent.putExtra("zxingLibConfig", zxingLibConfig);
                // The scan comes back through onActivityResult under
                // IntentIntegrator.REQUEST_CODE.
                startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    View.OnClickListener monBackClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        // Both Back and the close button end here; edits still in the fields are not written.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void initImageLoader() {
        try {
            // Takes the shared loader instance; displayImage and Display_Image use it and its
            // caches.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a TimeConsumingTask that shows the given message.
     */
    public void showSimpleIndeterminate(String message) {
        TimeConsumingTask timeConsumingTask = new TimeConsumingTask(getActivity(), message);
        timeConsumingTask.execute();
    }

    private void showCameraDialog(final Activity activity) {
        try {
            String[] items = {getString(R.string.take_from_camera), getString(R.string.select_from_gallery)};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item, items);
            AlertDialog.Builder builder = new AlertDialog.Builder(Utils.GetDialogContext(activity));
            builder.setTitle(getString(R.string.select_source));
            // Index 0 is the camera and any other index is the gallery, matching the order of
            // items.
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        Image_From_Camera();
                    } else {
                        Image_From_Gallery();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void Image_From_Gallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // EXCLUDE_FROM_RECENTS keeps the picker out of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getActivity().startActivityForResult(intent, GALLERY_PICTURE);
    }

    private void Image_From_Camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
        // fileUri is set before launch so the camera writes the full image there through
        // EXTRA_OUTPUT, and so onSaveInstanceState can keep it. The name is the current time in
        // milliseconds plus ".jpg".
        fileUri = Utils.getCameraFile("SHMPhotosmm ", new Date().getTime() + ".jpg", getApplicationContext());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileUri));
        startActivityForResult(intent, CAMERA_PICTURE);
    }

    private void Crop_Image() {
        // The source file must exist, or a toast is shown. The crop writes a new file, named by
        // the time in milliseconds, in a directory named after sto_id, and returns its path in the
        // "file" extra.
        if (this.fileUri != null && this.fileUri.exists()) {
            Intent intent = new Intent(AddPageActivity.this.getActivity(), ImageCropActivity.class);
            intent.putExtra("file", fileUri.getAbsolutePath());
            intent.putExtra("filename", new Date().getTime() + ".jpg");
            intent.putExtra("filedir", sto_id + "");
            startActivityForResult(intent, CROP_PICTURE);
        } else {
            alert.showAlertToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    private void Display_Image() {
        if (fileUri != null && fileUri.exists()) {
            // Shows the placeholder first, then evicts the memory and disk cache entries for the
            // path, so a new file at a reused path is not served from cache.
            img_cover_stories.setImageBitmap(null);
            img_cover_stories.setImageResource(R.drawable.ic_nopic);
            page_cover = fileUri.getAbsolutePath();
            MemoryCacheUtils.removeFromCache("file://" + page_cover, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache("file://" + page_cover, imageLoader.getDiskCache());
            displayImage("file://" + this.page_cover, this.img_cover_stories);
        } else {
            alert.showAlertToast(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    private void displayImage(String url, ImageView imageView) {
        Debug.e(TAG, "url:" + url);
        MemoryCacheUtils.removeFromCache("file://" + page_cover, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + page_cover, imageLoader.getDiskCache());
        imageLoader.displayImage(url, imageView);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this screen; its photo is found again through this path.
        if (fileUri != null)
            outState.putString("fileUri", fileUri.getAbsolutePath());
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Debug.e(TAG, "requestCode:" + requestCode);
        Debug.e(TAG, "resultCode:" + resultCode);

        // Cancelled or failed results are ignored in every branch, and fileUri keeps its value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_PICTURE:
                    // If the expected camera file is missing, the URI returned in the result is
                    // resolved to a path with UriHelper.getPath. Crop_Image checks again that the
                    // file exists.
                    if (fileUri == null || !fileUri.exists()) {
                        if (data != null && data.getData() != null) {
                            Uri tmp_fileUri = data.getData();
                            Debug.e(TAG, "fileUri Temp : " + tmp_fileUri.getPath());
                            String selectedImagePath = UriHelper.getPath(getActivity(), tmp_fileUri);
                            fileUri = new File(selectedImagePath);
                            Debug.e(TAG, "fileUri : " + fileUri.getAbsolutePath());
                        }
                    }
                    Crop_Image();
                    break;
                case CROP_PICTURE:
                    // A crop result without a "file" extra changes nothing.
                    if (data != null && data.hasExtra("file")) {
                        fileUri = new File(data.getStringExtra("file"));
                        Display_Image();
                    }
                    break;
                case GALLERY_PICTURE:
                    // The gallery returns a content URI, which is turned into a file path before
                    // cropping.
                    if (data != null && data.getData() != null) {
                        Uri tmp_fileUri = data.getData();
                        Debug.e(TAG, "tmp_fileUri : " + tmp_fileUri.getPath());
                        String selectedImagePath = UriHelper.getPath(getActivity(), tmp_fileUri);
                        fileUri = new File(selectedImagePath);
                        Debug.e(TAG, "fileUri : " + fileUri.getAbsolutePath());
                    }
                    Crop_Image();
                    break;
                case IntentIntegrator.REQUEST_CODE:
                    Debug.e(TAG, "REQUEST_CODE");
                    // The host part is trimmed from the scanned text and the rest is sent as the
                    // tag id. Any exception here, such as from missing contents, is caught and the
                    // scan is dropped.
                    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    try {
                        String tag_id = Utils.trimHost(scanResult.getContents());
                        Debug.e(TAG, "tag_id" + tag_id);
                        getApiData(tag_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * true shows a cancellable HUD and keeps it in progress_bar; false dismisses the HUD held
     * there, if any.
     */
    public void setProgress(boolean visibility) {
        if (visibility) {
            try {
                progress_bar = ProgressHUD.show(getActivity(), getString(R.string.msg_loading), true, true, onCancelListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (progress_bar != null) {
                    progress_bar.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void getApiData(String tag_id) {
        if (Utils.isInternetConnected(AddPageActivity.this.getActivity())) {
            try {
                // The user id preference defaults to "0". A value that is not a number throws, and
                // the catch below means no request is sent.
                int user_id = Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID, "0"));
                String user_token = Utils.getPref(getActivity(), Utils.C_ACCESS_TOKEN, "");
                // The token and the upper-cased tag id are URL-encoded, so a tag "ab 1" is sent as
                // "AB+1".
                String storyPath = Constants.SERVER_URL + "/client/shmuseum/getspotinfo?app_id=YOUR_APP_ID&uid=" + user_id + "&token=" + URLEncoder.encode(user_token, "UTF-8") + "&tag_id=" + URLEncoder.encode(tag_id.toUpperCase(), "UTF-8");
                // Log the request without the access token
                Debug.e(TAG, "storyPath:" + storyPath.substring(0, storyPath.indexOf("&token=")));
                // Cancels any earlier lookup, so only the latest scan's response is handled.
                if (clientPhotos != null) {
                    clientPhotos.cancelRequests(getActivity(), true);
                }
                clientPhotos = new AsyncHttpClient();
                // 180 * 1000 = 180000 ms, a three-minute timeout.
                clientPhotos.setTimeout(180 * 1000);
                clientPhotos.get(getActivity(), storyPath, new MyPhotosResponseHandler());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            alert.showNointernetSettingDialog(getActivity(),
                    AddPageActivity.this.getString(R.string.connection_title), AddPageActivity.this.getString(R.string.connection_not_available));
        }
    }

    /**
     * Cancelling the HUD only dismisses it; the HTTP request keeps running.
     */
    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            try {
                if (progress_bar != null) {
                    progress_bar.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the tag lookup: onStart shows the HUD, and onSuccess or onFailure hides it.
     * onSuccess reads {code, data.item{brief, image, title}}; code 1 starts the image download,
     * and 20, 100 and 403 each get their own message. A response with no "code" key shows nothing.
     */
    private class MyPhotosResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
            setProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                setProgress(false);
                String response = new String(bytes, "UTF-8");
                Debug.e(TAG, "response::" + response);
                if (response != null && response.length() > 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            try {
                                JSONObject jdata = jsonObject.getJSONObject("data");
                                JSONObject jsonitems = jdata.getJSONObject("item");
                                String tag_brief = jsonitems.getString("brief");
                                String tag_image = jsonitems.getString("image");
                                String tag_title = jsonitems.getString("title");
                                // An empty title means nothing is downloaded or saved.
                                if (!tag_title.equalsIgnoreCase("")) {
                                    new AsyncImageSaveTaskRunner(tag_brief, tag_image, tag_title).execute();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (code == 20) {
                            // Code 20 clears both stored sets of login details before asking the
                            // user to sign in again.
                            Utils.clearTagBookUserInfo(getActivity());
                            Utils.clearWechatUserInfo(getActivity());
                            alert.showAlertLoginDialog(getActivity(), getString(R.string.msg_access_error));
                        } else if (code == 100) {
                            alert.showAlertToast(getActivity(), getResources().getString(R.string.msg_invalid_tag_id));
                        } else if (code == 403) {
                            alert.showAlertToast(getActivity(), getString(R.string.msg_authfailed));
                        } else {
                            alert.showAlertToast(getActivity(), getString(R.string.msg_internet_connection_error));
                        }

                    }
                } else {
                    alert.showAlertToast(getActivity(), getResources().getString(R.string.msg_internet_connection_error));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            // Only calls super; the HUD is hidden in onSuccess and onFailure instead.
            super.onFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            setProgress(false);
            try {
                // When bytes is null, building the String throws; the catch below absorbs it after
                // the timeout handling has run.
                Utils.SetTimeOutException(getActivity(), statusCode, throwable, true);
                String content = new String(bytes, "UTF-8");
                Debug.e(TAG, "GetCategories::" + content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocking download on the calling thread, so it must not run on the main thread. Returns null
     * when the URL, connection or decoding fails; a stream that cannot be decoded also gives null.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap myBitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return myBitmap;
        }
    }

    /**
     * Compresses the bitmap as JPEG at quality 90 into the file from Utils.getOutputMediaFile.
     * Returns its absolute path, or null if no file could be made or the write failed.
     */
    private String storeImageresult(Bitmap image, String filename, String filedir) {
        String file = null;
        File pictureFile = Utils.getOutputMediaFile(filedir, filename, getApplicationContext());
        if (pictureFile == null) {
            Debug.e(TAG, "file null");
        } else {
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                image.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
                file = pictureFile.getAbsolutePath() + "";
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Debug.e(TAG, "FileNotFoundException " + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Debug.e(TAG, "IOException " + e.getMessage());
            }
        }
        return file;
    }


    /**
     * Downloads and stores the cover for a scanned item, then fills the title and brief and saves
     * the page. The item values come in through the constructor.
     */
    private class AsyncImageSaveTaskRunner extends AsyncTask<String, String, String> {
        String tag_brief;
        String tag_image;
        String tag_title;

        public AsyncImageSaveTaskRunner(String tag_brief, String tag_image, String tag_title) {
            this.tag_brief = tag_brief;
            this.tag_image = tag_image;
            this.tag_title = tag_title;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                setProgress(true);
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String file = null;
            // Runs on the background thread, where the blocking download is allowed.
            Bitmap bitmap = AddPageActivity.getBitmapFromURL(tag_image);
            if (bitmap != null) {
                // Same naming as the crop step: the time in milliseconds plus ".jpg", in the
                // sto_id directory.
                String filename = new Date().getTime() + ".jpg";
                String filedir = sto_id + "";
                file = storeImageresult(bitmap, filename, filedir);
            }
            return file;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                setProgress(false);
            } catch (Exception e) {
            }
            // A null result, from a failed download or write, leaves the screen unchanged; the HUD
            // is already hidden.
            if (result != null) {
                fileUri = new File(result);
                if (fileUri != null && fileUri.exists()) {
                    page_cover = fileUri.getAbsolutePath();
                }
                // The brief's requestFocus runs last, so the brief field ends up focused.
                edt_story_title.setText(tag_title);
                int pos = edt_story_title.getText().length();
                edt_story_title.setSelection(pos);
                edt_story_title.requestFocus();

                edt_story_brif.setText(tag_brief);
                pos = edt_story_brif.getText().length();
                edt_story_brif.setSelection(pos);
                edt_story_brif.requestFocus();
                // Same cover rule as the Add button: without a cover, nothing is written.
                if (page_cover == null || page_cover.length() == 0 || page_cover.equalsIgnoreCase("null")) {
                    showAlertDialog(AddPageActivity.this.getActivity(), getString(R.string.Msg_savefailed), getString(R.string.Msg_savefailed_cover));
                } else {
                    page_name = edt_story_title.getText().toString().trim();
                    page_brif = edt_story_brif.getText().toString().trim();
                    DBAdapter dbAdapter = new DBAdapter(AddPageActivity.this.getActivity());
                    dbAdapter.open();
                    // Writes to page_id as it stands. Unlike the Add button, this path inserts no
                    // row first.
                    dbAdapter.updatePageImageByPageID(page_id, page_cover);
                    dbAdapter.updatePageTitleByPageID(page_id, page_name);
                    dbAdapter.updatePageBriefByPageID(page_id, page_brif);
                    dbAdapter.close();
                    // Display_Image reads fileUri set above, evicts the cache entries and shows
                    // the new cover.
                    Display_Image();
                }
            }
        }
    }

    /**
     * Keeps at most one dialog open: any previous one is dismissed before the new one is built.
     * Its only button closes it.
     */
    public void showAlertDialog(Activity activity, String title, String message) {
        try {
            if (materialDialog != null) {
                materialDialog.dismiss();
            }
            materialDialog = new MaterialDialog.Builder(Utils.GetDialogContext(activity))
                    .title(title)
                    .content(message)
                    .iconRes(android.R.drawable.ic_dialog_alert)
                    .positiveText(R.string.YES)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).build();
            materialDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
