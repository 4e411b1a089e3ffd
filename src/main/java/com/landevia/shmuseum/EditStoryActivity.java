/*
 * Shows one locally stored story for editing: its title, museum name, page count, cover and a
 * drag-sortable, swipe-to-delete list of pages, all read through DBAdapter by the sto_id from the
 * launching intent. Cover, page and publish edits happen in child activities started for a result,
 * and a RESULT_OK return makes DisplayData reload everything from the database. Publishing runs
 * publisStory, which writes info.json for the story and its pages. AsyncZipSaveTaskRunner then
 * zips that file with the cover and page photos, and GetPublishStory uploads the zip and stores
 * the ids the server returns. Deleting removes the story locally at once when it has no usable tag
 * id; otherwise it waits for the server's confirmation.
 */
package com.landevia.shmuseum;

import com.landevia.shmuseum.config.Constants;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mobeta.android.dslv.DragSortListView;
import com.landevia.museum.adapter.StoryPageListAdpater;
import com.landevia.museum.database.DBAdapter;
import com.landevia.museum.dialog.AlertDialogManager;
import com.landevia.museum.dialog.ProgressHUD;
import com.landevia.museum.objects.CategoriesPages;
import com.landevia.museum.objects.CategoriesStories;
import com.landevia.museum.utils.Compress;
import com.landevia.museum.utils.CustomMultiPartEntity;
import com.landevia.museum.utils.Debug;
import com.landevia.museum.utils.TimeConsumingTask;
import com.landevia.museum.utils.Utils;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import cz.msebera.android.httpclient.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a sto_id extra to do anything; the same instance serves both a new story and an existing
 * one, told apart by the is_new extra.
 */
public class EditStoryActivity extends FragmentActivity {
    String TAG = getClass().getName();
    ImageLoader imageLoader;
    ImageView img_Delete, img_back, img_Share;
    ImageView img_row_story_photo, btn_add_story, btn_publish_story, btn_view_story;
    TextView txt_row_story_title, txt_row_story_date, txt_row_story_from;
    TextView txt_Title_Bar;
    LinearLayout lay_add_cover;
    DragSortListView listView;
    AsyncHttpClient clientPhotos;
    StoryPageListAdpater adapter;
    /**
     * sto_id, sto_name and rel_tid come from the intent, and sto_cover from the database. sto_id
     * can be overwritten by the server's value after a successful publish.
     */
    String sto_id, sto_name, sto_cover, rel_tid;
    /**
     * Cached by DisplayData. AddCoverActivity receives story_name from the database, not the
     * sto_name extra.
     */
    String story_name, page_count, titleMuseum;
    ProgressHUD progress_bar;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Pages in the order the database returns them. The add, publish and drop handlers count and
     * index this list, so it is refilled together with the adapter in DisplayData.
     */
    public ArrayList<CategoriesPages> dataitems = new ArrayList<CategoriesPages>(); // recent data
    ScrollView mScrollView;
    MaterialDialog materialDialog;
    /**
     * Set by the launcher for a freshly created story; initTab then opens cover selection
     * automatically.
     */
    boolean is_new = false;
    /**
     * Archive built by AsyncZipSaveTaskRunner and read by GetPublishStory and PhotoUploadTask. It
     * is only assigned in the zip task, so any upload has to follow that step.
     */
    File zippedPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_story);

        Intent mIntent = getIntent();
        // Each extra is copied only when present, so missing ones stay null, and is_new stays
        // false.
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("rel_tid")) {
            rel_tid = mIntent.getStringExtra("rel_tid");
        }
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("sto_name")) {
            sto_name = mIntent.getStringExtra("sto_name");
        }
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("sto_id")) {
            sto_id = mIntent.getStringExtra("sto_id");
        }
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("is_new")) {
            is_new = mIntent.getBooleanExtra("is_new", false);
        }
        // Null, empty and the literal text "null" all count as no id. The screen cannot load
        // without one, so it closes before any view is bound.
        if (sto_id == null || sto_id.length() == 0 || sto_id.equalsIgnoreCase("null")) {
            finish();
        } else {
            // Order matters: initTab hands the adapter the imageLoader set here, and DisplayData
            // writes into the views and adapter that initTab creates.
            initImageLoader();
            initTab();
            DisplayData();
        }
    }

    /**
     * Reloads the whole screen from the database: title, museum, page count, cover and pages. It
     * runs at start and after every change (child result, page delete, reorder, publish), using
     * one DBAdapter that is closed before the adapter is filled.
     */
    public void DisplayData() {
        // Clearing first keeps repeated reloads from duplicating pages in dataitems.
        dataitems.clear();
        DBAdapter dbAdapter = new DBAdapter(getActivity());
        dbAdapter.open();

        this.story_name = dbAdapter.getStoryNameBySto_id(this.sto_id);
        if (story_name == null || story_name.length() == 0 || story_name.equalsIgnoreCase("null")) {
            txt_row_story_title.setText(getString(R.string.no_title));
        } else {
            txt_row_story_title.setText(story_name);
        }

        titleMuseum = dbAdapter.getMuseumsName(rel_tid);
        txt_row_story_from.setText(getString(R.string.Museum_name) + " : " + titleMuseum);

        page_count = dbAdapter.getPageCountByStoryID(sto_id);
        txt_row_story_date.setText(getString(R.string.Page_count) + " : " + page_count);

        sto_cover = dbAdapter.getStoryCoverBySto_id(sto_id);
        // Reset to the placeholder before the checks below so every path starts from it; only an
        // existing file is then handed to the loader.
        img_row_story_photo.setImageResource(R.drawable.ic_nopic);
        try {
            if (sto_cover == null || sto_cover.length() == 0 || sto_cover.equalsIgnoreCase("null")) {
                img_row_story_photo.setImageResource(R.drawable.ic_nopic);
            } else {
                File f = new File(sto_cover);
                // A stored cover whose file is gone is cleared in both the database and sto_cover.
                // The publish check, which reads the cover from the database, then refuses until a
                // new cover is chosen.
                if (!f.exists()) {
                    dbAdapter.updateStoryCoverByStoID(sto_id, "");
                    sto_cover = "";
                    img_row_story_photo.setImageResource(R.drawable.ic_nopic);
                } else {
                    imageLoader.displayImage("file://" + sto_cover, img_row_story_photo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            img_row_story_photo.setImageResource(R.drawable.ic_nopic);
        }
        dataitems.addAll(dbAdapter.getLocalPageBySto_id(sto_id));
        dbAdapter.close();

        this.adapter.addAll(dataitems);

        // Resizes the list to the height of its rows after the new data. The scroll that follows
        // returns mScrollView to the top.
        Utils.setListViewHeightBasedOnChildren(listView);
        scrollFocousUp();
    }

    public void scrollFocousUp() {
        // Posting delays the scroll until the queued layout pass has run, so it uses the new list
        // height.
        mScrollView.post(new Runnable() {
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Lets fragment-style calls to getActivity() work in this activity; the inner listeners use it
     * as their Context.
     */
    public FragmentActivity getActivity() {
        return this;
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds views and listeners on the shared title bar layout; delete and back are shown and
     * share is hidden on this screen.
     */
    private void initTab() {
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        txt_Title_Bar = (TextView) findViewById(R.id.txt_title_bar);
        txt_Title_Bar.setText(getString(R.string.Create_Story));
        img_Delete = (ImageView) findViewById(R.id.img_title_delete);
        img_back = (ImageView) findViewById(R.id.img_title_setting_back);
        img_Share = (ImageView) findViewById(R.id.img_title_share);

        img_Delete.setVisibility(View.VISIBLE);
        img_back.setVisibility(View.VISIBLE);
        img_Share.setVisibility(View.GONE);
        img_back.setOnClickListener(monBackClickListener);
        img_Delete.setOnClickListener(monDeleteStoryClickListener);
        lay_add_cover = (LinearLayout) findViewById(R.id.lay_add_cover);
        lay_add_cover.setOnClickListener(monAddCoverClickListener);

        btn_add_story = (ImageView) findViewById(R.id.btn_add_story);
        btn_add_story.setOnClickListener(monAddPageClickListener);

        btn_publish_story = (ImageView) findViewById(R.id.btn_publish_story);
        btn_publish_story.setOnClickListener(monPublishClickListener);

        btn_view_story = (ImageView) findViewById(R.id.btn_view_story);
        btn_view_story.setOnClickListener(monViewClickListener);

        img_row_story_photo = (ImageView) findViewById(R.id.img_row_story_photo);
        txt_row_story_title = (TextView) findViewById(R.id.txt_row_story_title);
        txt_row_story_date = (TextView) findViewById(R.id.txt_row_story_date);
        txt_row_story_from = (TextView) findViewById(R.id.txt_row_story_from);

        listView = (DragSortListView) findViewById(R.id.list_pages_item);
        // The adapter receives the swipe listener that wires each row's delete button and the
        // click listener that opens a row's swipe layout.
        adapter = new StoryPageListAdpater(getActivity(), imageLoader, mDeleteFavouriteTag, monStoryPageDeleteClickListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(mItemClickListener);
        // Dropping a dragged row goes to onDrop, which rewrites page levels in the database and
        // reloads.
        listView.setDropListener(onDrop);

        // A new story goes straight to cover selection through a click posted 100 ms later on
        // handler.
        if (is_new) {
            clickAddCoverAfter(100);
        }
    }

    @Override
    public void onDestroy() {
        // Removes a pending automatic cover click so it cannot fire after the activity is gone.
        handler.removeCallbacks(clickAddCover);
        super.onDestroy();
    }

    private void clickAddCoverAfter(long millsec) {
        // Removing first means repeated calls leave at most one pending click.
        handler.removeCallbacks(clickAddCover);
        handler.postDelayed(clickAddCover, millsec);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 666 is AddCoverActivity, 888 is AddPageActivity for a new or edited page,
        // 777 is PublishStoryActivity. Any result other than RESULT_OK leaves the screen as it is.
        if (requestCode == 666) {
            if (resultCode == RESULT_OK) {
                DisplayData();
            }
        } else if (requestCode == 888) {
            if (resultCode == RESULT_OK) {
                DisplayData();
            }
        } else if (requestCode == 777) {
            if (resultCode == RESULT_OK) {
                // Only a reply carrying both extras with is_publish true starts the upload, using
                // the chosen state switch; every other OK result just reloads.
                if (data != null && data.hasExtra("sto_state_switch") && data.hasExtra("is_publish")) {
                    String sto_state_switch = data.getStringExtra("sto_state_switch");
                    boolean is_publish = data.getBooleanExtra("is_publish", false);

                    Debug.e(TAG, "sto_id;" + sto_id);
                    Debug.e(TAG, "is_publish;" + is_publish);
                    if (is_publish) {
                        publisStory(sto_state_switch);
                    } else {
                        DisplayData();
                    }
                } else {
                    DisplayData();
                }
            }
        }
    }

    /**
     * Main-thread handler used only for the delayed automatic cover click.
     */
    private Handler handler = new Handler();
    private Runnable clickAddCover = new Runnable() {
        public void run() {
            handler.removeCallbacks(clickAddCover);
            Debug.e(TAG, "startApp");
            // A simulated click reuses monAddCoverClickListener, so the cover screen gets the same
            // extras and request code 666 as a tap would.
            lay_add_cover.performClick();
        }
    };

    @Override
    public void onBackPressed() {
        // Every exit reports RESULT_OK, including the one after a story delete.
        setResult(RESULT_OK);
        finish();
    }

    View.OnClickListener monAddCoverClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AddCoverActivity.class);
            intent.putExtra("sto_name", story_name);
            intent.putExtra("sto_id", sto_id);
            intent.putExtra("rel_tid", rel_tid);
            intent.putExtra("sto_cover", sto_cover);
            // REORDER_TO_FRONT brings an already running instance of the target screen forward
            // instead of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 666);
            overridePendingTransition(0, 0);
        }
    };

    View.OnClickListener monAddPageClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Caps a story at 20 pages: with 20 present, adding is refused. A new page gets a
            // level one past the count (5 when 4 pages exist) and page_id "0", which
            // AddPageActivity receives for a new page.
            if (dataitems.size() > 19) {
                showAlertDialog(getActivity(), getString(R.string.addphoto_failed), getString(R.string.Msg_Morepage));
            } else {
                String picIndex = Integer.toString(dataitems.size() + 1);
                Intent intent = new Intent(getActivity(), AddPageActivity.class);
                intent.putExtra("sto_id", sto_id);
                intent.putExtra("page_id", "0");
                intent.putExtra("page_level", picIndex);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, 888);
                overridePendingTransition(0, 0);
            }
        }
    };

    View.OnClickListener monPublishClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Publishing needs at least 3 pages and a saved cover. The cover is read fresh from
            // the database rather than from sto_cover.
            if (dataitems.size() < 3) {
                showAlertDialog(getActivity(), getString(R.string.publish_failed), getString(R.string.publish_failed_content));
            } else {
                DBAdapter dbAdapter = new DBAdapter(getActivity());
                dbAdapter.open();
                String cover = dbAdapter.getStoryCoverBySto_id(sto_id);
                dbAdapter.close();
                if (cover == null || cover.length() == 0 || cover.equalsIgnoreCase("null")) {
                    showAlertDialog(getActivity(), getString(R.string.publish_failed), getString(R.string.publish_failed_cover));
                    return;
                }

                Intent intent = new Intent(getActivity(), PublishStoryActivity.class);
                intent.putExtra("sto_id", sto_id);
                intent.putExtra("sto_id", sto_id);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, 777);
                overridePendingTransition(0, 0);
            }
        }
    };

    View.OnClickListener monViewClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            DBAdapter dbAdapter = new DBAdapter(getActivity());
            dbAdapter.open();
            // The tag id is what a successful publish stores, so it decides whether the story can
            // be viewed.
            String tag_id = dbAdapter.getStoryTagIDBySto_id(sto_id);
            String title = dbAdapter.getStoryNameBySto_id(sto_id);
            dbAdapter.close();

            // A tag id of 2 characters or fewer counts as unpublished and viewing is refused. A
            // published story opens in the web view, with its image taken from the server's info
            // image endpoint for that tag id.
            if (tag_id == null || tag_id.length() == 0 || tag_id.length() <= 2 || tag_id.equalsIgnoreCase("null")) {
                showAlertDialog(getActivity(), getString(R.string.view_failed), getString(R.string.view_failed_notpublish));
            } else {
                Intent intent = new Intent(getActivity(), WebviewStoryActivity.class);
                intent.putExtra("tag_id", tag_id);
                intent.putExtra("tag_title", title);
                intent.putExtra("tag_image", Constants.SERVER_URL + "/api/info/image?tag_id=" + tag_id);
                intent.putExtra("isrefresh", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                getActivity().startActivity(intent);
            }
        }
    };

    View.OnClickListener monBackClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            onBackPressed();
        }
    };

    View.OnClickListener monStoryPageDeleteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Each row's control carries its SwipeLayout as the view tag; opening it reveals the
            // delete button that mDeleteFavouriteTag wires up.
            SwipeLayout sl = (SwipeLayout) v.getTag();
            sl.open(true);
        }
    };

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Debug.e(TAG, "position::" + position);
            try {
                // Reopens AddPageActivity for the tapped page with its own id and level, using
                // request code 888 so a save reloads the list. Any exception from the lookup is
                // only logged.
                CategoriesPages categories = EditStoryActivity.this.adapter.getItem(position);
                if (categories != null) {
                    Intent intent = new Intent(getActivity(), AddPageActivity.class);
                    intent.putExtra("sto_id", categories.sto_id);
                    intent.putExtra("page_id", categories.pag_id);
                    intent.putExtra("page_level", categories.pag_level);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent, 888);
                    overridePendingTransition(0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener monDeleteStoryClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            showRemoveStoryDialog(getActivity(), getString(R.string.clear_story_title), getString(R.string.clear_story_message), sto_id);
        }
    };

    /**
     * A row can be swiped only while it is open and is locked again on close. The delete button is
     * re-wired on every open and acts on the page stored as the layout's tag.
     */
    SwipeLayout.SwipeListener mDeleteFavouriteTag = new SwipeLayout.SwipeListener() {

        @Override
        public void onOpen(final SwipeLayout layout) {
            layout.setSwipeEnabled(true);
            layout.findViewById(R.id.txt_row_taglist_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layout.close(true);
                    CategoriesPages categoriesPages = (CategoriesPages) layout.getTag();
                    if (categoriesPages != null) {
                        DBAdapter dbAdapter = new DBAdapter(getActivity());
                        dbAdapter.open();
                        // Deletes that page from the database, then reloads so dataitems, the
                        // count and the list all reflect it.
                        dbAdapter.removePageByPageID(categoriesPages.pag_id);
                        dbAdapter.close();
                        EditStoryActivity.this.DisplayData();
                    }
                }
            });
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
        }

        @Override
        public void onClose(SwipeLayout layout) {
            layout.setSwipeEnabled(false);
        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        }
    };

    /**
     * Moves the page at index from to index to in two database steps. First
     * updatePageLevelByPageID2 runs on the story with the target's level and a flag that is true
     * when the page moves up (from > to). Then the moved page takes that level, so dragging index
     * 4 to index 1 gives it index 1's level. The list is rebuilt from the database afterwards, so
     * the stored levels decide the shown order.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                Debug.e(TAG, "from:" + from);
                Debug.e(TAG, "to:" + to);
                // Both levels are read before any update, so they refer to the order shown when
                // the drag began.
                String pag_level = dataitems.get(from).pag_level;
                String to_page_level = dataitems.get(to).pag_level;
                DBAdapter dbAdapter = new DBAdapter(getActivity());
                dbAdapter.open();
                if (from > to) {
                    dbAdapter.updatePageLevelByPageID2(dataitems.get(to).sto_id, to_page_level, true);
                    dbAdapter.updatePageLevelByPageID(dataitems.get(from).pag_id, to_page_level);
                } else {
                    dbAdapter.updatePageLevelByPageID2(dataitems.get(to).sto_id, to_page_level, false);
                    dbAdapter.updatePageLevelByPageID(dataitems.get(from).pag_id, to_page_level);
                }
                dbAdapter.close();
                EditStoryActivity.this.DisplayData();
            }
        }
    };

    /**
     * Handles the server delete reply and shows progress while it runs. Code 1 removes the story
     * and its pages locally, leaves the screen and deletes the story's media folder. Code 20
     * clears the stored login data and asks the user to log in again, and 100 and 403 show toasts.
     * An empty body is reported as a connection error.
     */
    private class GetDeleteStoryHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            setProgress(true, getString(R.string.msg_loading_again));
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "response::" + response);
                if (response != null && response.length() > 0) {
                    // JSON Object
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            DBAdapter dbAdapter = new DBAdapter(getActivity());
                            dbAdapter.open();
                            dbAdapter.removePageByStoryID(sto_id);
                            dbAdapter.removeStoryByStoryID(sto_id);
                            dbAdapter.close();
                            alert.showAlertToast(getActivity(), getString(R.string.msg_deleteStory_successed));
                            // finish does not stop this method, so the media folder is still
                            // removed after leaving.
                            onBackPressed();
                            DeleteRecursive(Utils.getStoryDirectory(String.valueOf(sto_id), getApplicationContext()));
                        } else if (code == 20) {
                            Utils.clearTagBookUserInfo(getActivity());
                            Utils.clearWechatUserInfo(getActivity());
                            alert.showAlertLoginDialog(getActivity(), getString(R.string.msg_access_error));
                        } else if (code == 100) {
                            alert.showAlertToast(getActivity(), getString(R.string.msg_deleteStory_failed));
                        } else if (code == 403) {
                            alert.showAlertToast(getActivity(), getString(R.string.msg_authfailed));
                        }
                    }
                } else {
                    alert.showAlertToast(getActivity(), getString(R.string.msg_internet_connection_error));
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            setProgress(false, getString(R.string.msg_loading_again));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Each step has its own try, so the progress is hidden even when reporting or building
            // the error text throws.
            try {
                Utils.SetTimeOutException(getActivity(), statusCode, error, true);
                String content = new String(responseBody, "UTF-8");
                Debug.e(TAG, "Error::" + content);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                setProgress(false, getString(R.string.msg_loading_again));
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Sends the delete as a GET with user id, token and tag id in the query string. clientPhotos
     * is shared with the publish upload, so starting one cancels any request still running on the
     * other.
     */
    public void GetDeleteStory(String tag_id) {
        if (Utils.isInternetConnected(getActivity())) {
            try {
                String user_id = Utils.getPref(getActivity(), Utils.C_UID, "");
                String user_token = Utils.getPref(getActivity(), Utils.C_ACCESS_TOKEN, "");

                String deletePath = Constants.SERVER_URL + "/client/shmuseum/delstory?app_id=YOUR_APP_ID&app_key=YOUR_APP_KEY&uid=" + user_id + "&token=" + user_token + "&tag_id=" + tag_id;
                Debug.e(TAG, "delete tag_id:" + tag_id);

                if (this.clientPhotos != null) {
                    this.clientPhotos.cancelRequests(getActivity(), true);
                }
                this.clientPhotos = new AsyncHttpClient();
                // 180000 ms is three minutes.
                this.clientPhotos.setTimeout(180000);
                this.clientPhotos.get(getActivity(), deletePath, new GetDeleteStoryHandler());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            alert.showAlertDialog(getActivity(), getResources().getString(R.string.connection_not_available));
        }
    }

    /**
     * Runs TimeConsumingTask with the message; here it reports an info.json write that failed.
     */
    public void showSimpleIndeterminate(String msg) {
        TimeConsumingTask timeConsumingTask = new TimeConsumingTask(getActivity(), msg);
        timeConsumingTask.execute();
    }

    /**
     * On YES, a story whose tag id is missing or 2 characters or fewer is treated as unpublished
     * and deleted locally at once. Otherwise GetDeleteStory runs, and local removal waits for the
     * server's code 1.
     */
    public void showRemoveStoryDialog(Activity mActivity, String title, String message, final String sto_id) {
        try {
            // Only one dialog is kept in materialDialog; any open one is dismissed before a new
            // one is built.
            if (materialDialog != null) {
                materialDialog.dismiss();
            }
            materialDialog = new MaterialDialog.Builder(Utils.GetDialogContext(mActivity))
                    .title(title)
                    .content(message)
                    .iconRes(android.R.drawable.ic_dialog_alert)
                    .positiveText(R.string.YES)
                    .negativeText(R.string.NO)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            try {
                                dialog.dismiss();
                                DBAdapter dbAdapter = new DBAdapter(getActivity());
                                dbAdapter.open();
                                String tag_id = dbAdapter.getStoryTagIDBySto_id(sto_id);
                                dbAdapter.close();
                                if (tag_id == null || tag_id.length() == 0 || tag_id.length() <= 2 || tag_id.equalsIgnoreCase("null")) {
                                    DBAdapter dbAdapter2 = new DBAdapter(getActivity());
                                    dbAdapter2.open();
                                    dbAdapter2.removePageByStoryID(sto_id);
                                    dbAdapter2.removeStoryByStoryID(sto_id);
                                    dbAdapter2.close();
                                    alert.showAlertToast(getActivity(), getString(R.string.msg_deleteStory_successed));
                                    onBackPressed();
                                    DeleteRecursive(Utils.getStoryDirectory(String.valueOf(sto_id), getApplicationContext()));
                                } else {
                                    GetDeleteStory(tag_id);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .build();
            materialDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file or a directory tree depth first. A child's own delete is tried before
     * recursing, which leaves a non-empty subdirectory in place. The recursive call then empties
     * that subdirectory and deletes it at its end.
     */
    private void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) {
                child.delete();
                DeleteRecursive(child);
            }
        fileOrDirectory.delete();
    }

    /**
     * Background Async task that zips the story files and then publishes them
     */
    private class AsyncZipSaveTaskRunner extends AsyncTask<String, String, Void> {
        /**
         * Paths to pack: the cover, each page photo and info.json, in the order publisStory
         * collected them.
         */
        String[] filepath = null;

        public AsyncZipSaveTaskRunner(ArrayList<String> _filepath) {
            filepath = new String[_filepath.size()];
            filepath = _filepath.toArray(filepath);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                setProgress(true, getString(R.string.Msg_Publishing));
            } catch (Exception e) {
            }
        }

        /**
         * Recreates pack.zip in the story's media folder so no earlier archive is reused. An
         * IOException is only logged; onPostExecute decides by whether the file exists.
         */
        protected Void doInBackground(String... params) {
            try {
                // zippedPath is written on the worker thread; onPostExecute and the upload read it
                // after this returns.
                zippedPath = Utils.getOutputMediaFile("" + sto_id, "pack.zip", getApplicationContext());
                if (zippedPath != null && zippedPath.exists()) {
                    zippedPath.delete();
                }
                zippedPath.createNewFile();
                Compress compress = new Compress(filepath, zippedPath.getAbsolutePath());
                compress.zip();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                setProgress(false, getString(R.string.Msg_Publishing));
            } catch (Exception e) {
            }
            // Upload starts only if the zip exists. A failure while zipping leaves no zip and ends
            // up in the empty-message failure alert.
            if (zippedPath != null && zippedPath.exists()) {
                GetPublishStory();
            } else {
                showAlertDialog(getActivity(), getString(R.string.publish_failed), "");
            }
        }
    }

    /**
     * Uploads zippedPath as a multipart POST with uid, token and app_id, and the reply goes to
     * GetPublishStoryHandler. The zip must already exist, or opening the stream throws and the
     * error is only logged. The timeout of 900000 ms is 15 minutes.
     */
    public void GetPublishStory() {
        if (Utils.isInternetConnected(getActivity())) {
            try {
                String user_id = Utils.getPref(getActivity(), Utils.C_UID, "");
                String user_token = Utils.getPref(getActivity(), Utils.C_ACCESS_TOKEN, "");
                RequestParams params = new RequestParams();
                params.put("uid", user_id);
                params.put("token", user_token);
                params.put("app_id", "YOUR_APP_ID");
                Debug.e(TAG, "params uid:" + user_id);
                FileInputStream fileupload = new FileInputStream(new File(zippedPath.getAbsolutePath()));
                params.put("file", fileupload, "application/zip");
                if (this.clientPhotos != null) {
                    this.clientPhotos.cancelRequests(getActivity(), true);
                }
                this.clientPhotos = new AsyncHttpClient();
                this.clientPhotos.setTimeout(900000);
                this.clientPhotos.post(getActivity(), Constants.SERVER_URL + "/client/shmuseum/publish", params, new GetPublishStoryHandler());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            alert.showAlertDialog(getActivity(), getResources().getString(R.string.connection_not_available));
        }
    }

    /**
     * Uploads the same zip with the Apache HTTP client. The multipart entity reports the bytes it
     * has sent through transferred, which feeds the progress percentage.
     */
    private class PhotoUploadTask extends AsyncTask<Void, Integer, String> implements CustomMultiPartEntity.ProgressListener {
        long totalSize = 0;
        HttpPost httpPost;

        @Override
        protected void onPreExecute() {
            setProgress(true, getString(R.string.Msg_Publishing));
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpClient httpClient = new DefaultHttpClient();
            httpPost = new HttpPost(Constants.SERVER_URL + "/client/shmuseum/publish");
            HttpParams httpParameters = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
            // Both the connect timeout and the read timeout are 900000 ms.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 900000);
            HttpConnectionParams.setSoTimeout(httpParameters, 900000);
            httpPost.setParams(httpParameters);
            Debug.e(TAG, "publish_url :: https://stories.example/client/shmuseum/publish");
            try {
                CustomMultiPartEntity mpEntity = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, this);
                /** post the data to the server  */
                String user_id = Utils.getPref(getActivity(), Utils.C_UID, "");
                String user_token = Utils.getPref(getActivity(), Utils.C_ACCESS_TOKEN, "");
                Debug.e(TAG, "uid:" + user_id + "\nPhoto Size:" + zippedPath.length());
                mpEntity.addPart("token", new StringBody(user_token));
                mpEntity.addPart("uid", new StringBody(user_id));
                mpEntity.addPart("app_id", new StringBody("YOUR_APP_ID"));
                // The descriptor is opened only to read the zip's size, which becomes totalSize
                // for the percentages.
                ParcelFileDescriptor fileDescriptor = getBaseContext().getContentResolver().openFileDescriptor(Uri.fromFile(zippedPath), "r");
                ContentBody cbFile = new FileBody(zippedPath, "application/zip");
                mpEntity.addPart("file", cbFile);
                totalSize = fileDescriptor.getStatSize();
                httpPost.setEntity(mpEntity);
            } catch (Exception e) {
                e.printStackTrace();
                setProgress(false, getString(R.string.Msg_Publishing));
            }
            // Any status other than 200, or any exception, leaves json empty, and onPostExecute
            // reports that as a connection error.
            String json = "";
            try {
                HttpResponse resp = httpClient.execute(httpPost);
                Debug.i("FOO", "Screw up with http - " + resp.getStatusLine().getStatusCode());
                if (resp.getStatusLine().getStatusCode() == 200) {
                    json = EntityUtils.toString(resp.getEntity());
                } else {
                    Debug.i("FOO", "Screw up with http - " + resp.getStatusLine().getStatusCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
                setProgress(false, getString(R.string.Msg_Publishing));
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            setProgress(false, getString(R.string.Msg_Publishing));
            try {

                String response = result;
                Debug.e(TAG, "response::" + response);
                if (response != null && response.length() > 0) {
                    // JSON Object
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            try {
                                JSONObject jsondata = jsonObject.getJSONObject("data");
                                // The server's sto_id replaces the field, and the tag id and tid
                                // are stored for it. The view and delete paths later test that tag
                                // id.
                                sto_id = jsondata.getString("sto_id");
                                String tag_id = jsondata.getString("tag_id");
                                String tid = jsondata.getString("tid");

                                DBAdapter dbAdapter2 = new DBAdapter(getActivity());
                                dbAdapter2.open();
                                dbAdapter2.updateStoryTagIDByStoID(sto_id, tag_id, tid);
                                dbAdapter2.close();
                                DisplayData();

                                Intent intent = new Intent(getActivity(), PublishSuccessActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.putExtra("sto_id", sto_id);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (code == 20) {
                            Utils.clearTagBookUserInfo(getActivity());
                            Utils.clearWechatUserInfo(getActivity());
                            alert.showAlertLoginDialog(getActivity(), getString(R.string.msg_access_error));
                        } else if (code == 100) {
                            alert.showAlertToast(getActivity(), getString(R.string.msg_data_wrong));
                        } else if (code == 403) {
                            alert.showAlertToast(getActivity(), getString(R.string.msg_authfailed));
                        }
                    }
                } else {
                    alert.showAlertToast(getActivity(), getString(R.string.msg_internet_connection_error));
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void transferred(long num) {
            publishProgress((int) ((num / (float) totalSize) * 100));
        }
    }

    /**
     * Handles the publish reply with the same branches as the delete handler, except for two. Code
     * 1 stores the returned ids, reloads and opens PublishSuccessActivity without keeping it in
     * history, and code 100 shows a data-error toast.
     */
    private class GetPublishStoryHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            setProgress(true, getString(R.string.Msg_Publishing));
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {

                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "response::" + response);
                if (response != null && response.length() > 0) {
                    // JSON Object
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            try {
                                JSONObject jsondata = jsonObject.getJSONObject("data");
                                sto_id = jsondata.getString("sto_id");
                                String tag_id = jsondata.getString("tag_id");
                                String tid = jsondata.getString("tid");

                                DBAdapter dbAdapter2 = new DBAdapter(getActivity());
                                dbAdapter2.open();
                                dbAdapter2.updateStoryTagIDByStoID(sto_id, tag_id, tid);
                                dbAdapter2.close();
                                DisplayData();

                                Intent intent = new Intent(getActivity(), PublishSuccessActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.putExtra("sto_id", sto_id);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (code == 20) {
                            Utils.clearTagBookUserInfo(getActivity());
                            Utils.clearWechatUserInfo(getActivity());
                            alert.showAlertLoginDialog(getActivity(), getString(R.string.msg_access_error));
                        } else if (code == 100) {
                            alert.showAlertToast(getActivity(), getString(R.string.msg_data_wrong));
                        } else if (code == 403) {
                            alert.showAlertToast(getActivity(), getString(R.string.msg_authfailed));
                        }
                    }
                } else {
                    alert.showAlertToast(getActivity(), getString(R.string.msg_internet_connection_error));
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            setProgress(false, getString(R.string.Msg_Publishing));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                // The progress is hidden before the error is handled, so it closes even if the
                // error handling throws.
                setProgress(false, getString(R.string.Msg_Publishing));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Utils.SetTimeOutException(getActivity(), statusCode, error, true);
                String content = new String(responseBody, "UTF-8");
                Debug.e(TAG, "Error::" + content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the upload package: one JSON object with the story's fields and the chosen state
     * switch, plus a pages array. It collects the cover and page photo paths, writes the JSON to
     * info.json and starts zipping. If the write fails, a save-failed message runs instead and
     * nothing is uploaded.
     */
    public void publisStory(String sto_state_switch) {

        try {
            JSONObject jsonObjectmain = new JSONObject();
            JSONObject jsonObject = new JSONObject();

            JSONArray pages = new JSONArray();
            // This local list hides the field, so the pages on screen are not touched.
            ArrayList<CategoriesPages> dataitems = new ArrayList<CategoriesPages>();
            ArrayList<CategoriesStories> storyArray = new ArrayList<CategoriesStories>();
            ArrayList<String> filepath = new ArrayList<String>();
            dataitems.clear();
            storyArray.clear();
            DBAdapter dbAdapter = new DBAdapter(getActivity());
            dbAdapter.open();

            storyArray.addAll(dbAdapter.getLocalStoryBySto_id(sto_id));
            dataitems.addAll(dbAdapter.getLocalPageBySto_id(sto_id));

            // Story fields go onto the same keys on every pass, so with several rows the last
            // one's values remain, while each row's cover path is added.
            for (int index = 0; index < storyArray.size(); index++) {
                jsonObjectmain.put("tid", storyArray.get(index).tid);
                jsonObjectmain.put("sto_id", storyArray.get(index).sto_id);
                jsonObjectmain.put("tag_id", storyArray.get(index).tag_id);
                jsonObjectmain.put("sto_name", storyArray.get(index).sto_name);
                jsonObjectmain.put("sto_state_switch", sto_state_switch);
                jsonObjectmain.put("sto_author", storyArray.get(index).sli_author);
                jsonObjectmain.put("ext_uid", storyArray.get(index).ext_uid);
                jsonObjectmain.put("rel_tid", storyArray.get(index).rel_tid);
                filepath.add(storyArray.get(index).sto_cover);
            }

            String mediapath = Utils.getOutputMediaFile("" + sto_id, getApplicationContext()) + File.separator;
            for (int i = 0; i < dataitems.size(); i++) {
                jsonObject = new JSONObject();
                jsonObject.put("pag_title", dataitems.get(i).pag_title);
                jsonObject.put("pag_brief", dataitems.get(i).pag_brief);
                String givenDateString = dataitems.get(i).pag_date;
                // Page dates are stored as text in year-month-day hour:minute form and sent as
                // Unix seconds, for example 1500000000000 ms becomes 1500000000. A date that fails
                // to parse leaves pag_date out of that page.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm");
                try {
                    Date mDate = sdf.parse(givenDateString);
                    long timeInSeconds = mDate.getTime() / 1000;
                    Debug.e(TAG, "Date in milli :: " + timeInSeconds);
                    jsonObject.put("pag_date", timeInSeconds);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The story's media folder prefix is stripped, so the server gets a relative photo
                // path while the full path goes to the zip list.
                jsonObject.put("pag_photo", dataitems.get(i).pag_photo.replace(mediapath, ""));
                filepath.add(dataitems.get(i).pag_photo);

                pages.put(jsonObject);
            }

            jsonObjectmain.put("pages", pages);
            dbAdapter.close();
            Debug.e(TAG, "info" + jsonObjectmain.toString());
            String infopath = writeToFile(jsonObjectmain.toString());
            if (infopath != null) {
                filepath.add(infopath);
                new AsyncZipSaveTaskRunner(filepath).execute();
            } else {
                showSimpleIndeterminate(getString(R.string.Msg_savefailed));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes info.json into the story's media folder, replacing any old file. It returns the
     * absolute path, or null on any failure, and publisStory treats null as a failed save.
     */
    private String writeToFile(String data) {
        String filePath = null;
        try {
            File myFile = Utils.getOutputMediaFile("" + sto_id, "info.json", getApplicationContext());
            if (myFile != null && myFile.exists()) {
                myFile.delete();
            }
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(data);
            myOutWriter.close();
            fOut.close();

            filePath = myFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filePath;
    }

    /**
     * Showing creates a new HUD and stores it in progress_bar. Hiding dismisses the stored one and
     * clears the field, and does nothing when no HUD is stored.
     */
    public void setProgress(boolean loading, String msg) {
        if (loading) {
            try {
                progress_bar = ProgressHUD.show(getActivity(), msg, true, false, onCancelListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (progress_bar != null) {
                    progress_bar.dismiss();
                    progress_bar = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //*** ProgressHUD Cancel call back function
    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        // Cancelling only dismisses the HUD; any request or task in progress keeps running and may
        // still show its result.
        @Override
        public void onCancel(DialogInterface arg0) {
            try {
                if (progress_bar != null) {
                    progress_bar.dismiss();
                    progress_bar = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Single-button alert that shares materialDialog with the remove dialog, so opening one
     * dismisses the other.
     */
    public void showAlertDialog(Activity mActivity, String title, String message) {
        try {
            if (materialDialog != null) {
                materialDialog.dismiss();
            }
            materialDialog = new MaterialDialog.Builder(Utils.GetDialogContext(mActivity))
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
                    })
                    .build();
            materialDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
