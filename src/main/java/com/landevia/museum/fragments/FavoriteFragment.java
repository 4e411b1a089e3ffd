/*
 * Shows the signed-in user's favourite stories from the server in a list that can be searched,
 * with swipe-to-delete behind a YES/NO dialog, or shows a login prompt when no user id is stored.
 * onCreate builds the adapter, initTab wires the views to it, and DisplayData() chooses a panel
 * and either reuses dataitems or fetches through GetFavoritStoriesCall. The fetch handler fills
 * dataitems, mirrors their tag ids into the "usersList_plist" preference and refreshes the
 * adapter. Deleting goes from dialog to removeFavoritDataByTagID to removedata, which updates both
 * copies. Fetch and delete share one HTTP client, so starting either cancels the other.
 */
package com.landevia.museum.fragments;

import com.landevia.shmuseum.config.Constants;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.museum.adapter.FavouriteListAdpater;
import com.landevia.museum.database.DBAdapter;
import com.landevia.museum.dialog.AlertDialogManager;
import com.landevia.museum.dialog.ProgressHUD;
import com.landevia.museum.objects.CategoriesStories;
import com.landevia.museum.objects.StoriesData;
import com.landevia.museum.utils.Debug;
import com.landevia.museum.utils.Utils;
import com.landevia.shmuseum.AsyncListener;
import com.landevia.shmuseum.DashBoardActivity;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.WebviewStoryActivity;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class FavoriteFragment extends Fragment {
    /**
     * Log tag for every Debug call here; it is the runtime class name.
     */
    String TAG = getClass().getName();
    /**
     * Set in onCreate and pushed to the dashboard by DisplayTitle.
     */
    String title;
    ImageView btn_splash_login;
    /**
     * Shows the no-internet dialog and the toasts for server error codes.
     */
    AlertDialogManager alert = new AlertDialogManager();
    TextView txtNoSearch_Resault;
    /**
     * One client shared by the fetch and the delete request; each new request cancels this
     * client's pending calls before replacing it.
     */
    AsyncHttpClient clientPhotos;
    ProgressHUD progress_bar;
    /**
     * The fragment's own copy of the favourites; after each change it is handed to the adapter
     * with addAll, and its tag ids are kept in the "usersList_plist" preference.
     */
    public ArrayList<CategoriesStories> dataitems = new ArrayList<CategoriesStories>();
    /**
     * List panel and login panel; initTab hides both, and DisplayData() then shows exactly one of
     * them.
     */
    LinearLayout lay_list_favourite, lay_login;
    FavouriteListAdpater adapter;
    ListView listView;
    ImageLoader imageLoader;
    private EditText edtSearch;
    private ImageView imgsearch;
    private TextView txt_Cancel;
    TextView txt_total_museum;
    /**
     * The remove dialog currently open, kept so that opening another dismisses it first.
     */
    MaterialDialog materialDialog;
    /**
     * Passed to the adapter so it can report a count back; the fragment then updates the total
     * label and the empty message through DisplayData(int).
     */
    AsyncListener mAsyncListener = new AsyncListener() {
        @Override
        public void displayData(int count) {
            DisplayData(count);
        }
    };

    /**
     * Given to the adapter for its swipe rows; only onOpen does anything, by arming the row's
     * delete button.
     */
    SwipeLayout.SwipeListener mDeleteFavouriteTag = new SwipeLayout.SwipeListener() {
        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

        }

        @Override
        public void onStartOpen(SwipeLayout layout) {

        }

        @Override
        public void onStartClose(SwipeLayout layout) {

        }

        @Override
        public void onOpen(final SwipeLayout layout) {
            // The listener is set again each time the row opens; the row's tag must be the story's
            // tag id as a String, or the cast below throws.
            layout.findViewById(R.id.txt_row_taglist_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row closes before the dialog appears, so it is back in place whichever
                    // answer is chosen.
                    layout.close(true);
                    String tag_id = (String) layout.getTag();
                    showRemoveTagDialog(getActivity(), getString(R.string.clear_story_title), getString(R.string.clear_story_message), tag_id);
                }
            });
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

        }

        @Override
        public void onClose(SwipeLayout layout) {

        }
    };

    public void setTitle(String title) {
        try {
            this.title = title;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get title
     */
    public String getTitle() {
        return title;
    }

    /**
     * display title
     */
    public void DisplayTitle() {
        Debug.e(TAG, "DisplayTitle");
        try {
            if (getActivity() instanceof DashBoardActivity) {
                DashBoardActivity dashboard = (DashBoardActivity) getActivity();
                if (dashboard != null) {
                    dashboard.DisplayTitleString(getTitle());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.e(TAG, "onCreate");
        setTitle(getString(R.string.History));
        initImageLoader();
        adapter = new FavouriteListAdpater(getActivity(), imageLoader, mDeleteFavouriteTag, mAsyncListener);
    }

    /**
     * Whether the search box is active; it becomes true only when the opening animation ends.
     */
    boolean isEnable = false;
    /**
     * Both branches first disable the box (text cleared, keyboard hidden) and animate the search
     * icon; the final state is set when the animation ends, so the box stays inactive while it
     * plays.
     */
    View.OnClickListener mSearchClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Active box: line_translate1 plays and isEnable stays false at the end. Inactive box:
            // line_translate plays and isEnable turns true at the end, with the keyboard shown.
            if (isEnable) {
                isEnable = false;
                enableSearch();
                Animation localAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.line_translate1);
                // Keeps the icon where the animation leaves it instead of snapping back.
                localAnimation.setFillAfter(true);
                localAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isEnable = false;
                        enableSearch();
                    }
                });
                imgsearch.startAnimation(localAnimation);
            } else {
                isEnable = false;
                enableSearch();
                Animation localAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.line_translate);
                localAnimation.setFillAfter(true);
                localAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isEnable = true;
                        enableSearch();
                    }
                });
                imgsearch.startAnimation(localAnimation);
            }
        }
    };

    /**
     * Login is delegated to the hosting dashboard; other hosts ignore the tap.
     */
    View.OnClickListener mLoginClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Debug.e(TAG, "mLoginClickListner");
            try {
                if (getActivity() instanceof DashBoardActivity) {
                    DashBoardActivity dashboard = (DashBoardActivity) getActivity();
                    if (dashboard != null) {
                        dashboard.openLoginActivity();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Cancel reuses the icon's toggle, so it closes an active search but opens an inactive one.
     */
    View.OnClickListener mCancelClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Debug.e(TAG, "mCancelClickListner");
            imgsearch.performClick();
        }
    };


    /**
     * Opens the story page with the row's tag id, title and image as strings; "" + turns a null
     * field into the text "null".
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Debug.e(TAG, "position::" + position);
            try {
                CategoriesStories categories = adapter.getItem(position);
                if (categories != null) {
                    Intent intent = new Intent(getActivity(), WebviewStoryActivity.class);
                    intent.putExtra("tag_id", "" + categories.tag_id);
                    intent.putExtra("tag_title", "" + categories.tag_title);
                    intent.putExtra("tag_image", "" + categories.tag_image);
                    intent.putExtra("isrefresh", false);
                    // Brings a running WebviewStoryActivity to the front rather than starting a
                    // second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    getActivity().startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.e(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        try {
            initTab(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Display Data
     */
    public void DisplayData() {
        Debug.e(TAG, "DisplayData");
        if (listView != null) {
            // The stored id must be numeric text, since parseInt is not guarded here.
            int user_id = Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID, "0"));
            if (user_id != 0) {
                if (lay_login.getVisibility() == View.VISIBLE) {
                    lay_login.setVisibility(View.GONE);
                }
                if (lay_list_favourite.getVisibility() == View.GONE) {
                    lay_list_favourite.setVisibility(View.VISIBLE);
                }
                // Example: dataitems holds stories a and b, and the preference holds a and b, so
                // the cache is reused. If the preference holds a, b and c, checkAllFavouriteTags
                // returns true and the list is fetched again.
                if (dataitems.size() > 0) {
                    if (checkAllFavouriteTags()) {
                        GetFavoritStoriesCall();
                    } else {
                        adapter.addAll(dataitems);
                        DisplayData(dataitems.size());
                    }

                } else {
                    GetFavoritStoriesCall();
                }
            } else {
                if (lay_login.getVisibility() == View.GONE) {
                    lay_login.setVisibility(View.VISIBLE);
                }
                // The list is emptied only when the list panel was showing, so the first call
                // after initTab (both panels hidden) just shows the login panel.
                if (lay_list_favourite.getVisibility() == View.VISIBLE) {
                    lay_list_favourite.setVisibility(View.GONE);
                    dataitems.clear();
                    adapter.addAll(dataitems);
                    DisplayData(dataitems.size());
                }
            }
        }
    }

    /**
     * Local cleanup after the server confirms a delete: the first item with this tag id is
     * dropped, the adapter and count are refreshed, then the id leaves the preference list.
     */
    public void removedata(String tagid) {
        for (int i = 0; i < dataitems.size(); i++) {
            // Every item needs a non-null tag_id, or equals throws here.
            if (dataitems.get(i).tag_id.equals(tagid)) {
                Debug.e("Delete_Tag id::", "data.get(i).tag_id:" + dataitems.get(i).tag_id + "::" + tagid);
                dataitems.remove(i);
                break;
            }
        }
        adapter.addAll(dataitems);
        DisplayData(dataitems.size());
        removeFavouriteData(tagid);
    }

    /**
     * Reads the stored id list, removes the first occurrence of tag_id, and writes the list back
     * even when nothing changed; getPref must return a list, not null.
     */
    public void removeFavouriteData(String tag_id) {
        ArrayList<String> taglist = Utils.getPref(getActivity(), "usersList_plist");
        if (taglist.size() > 0) {
            if (taglist.contains(tag_id)) {
                taglist.remove(tag_id);
            }
        }
        Utils.setPref(getActivity(), "usersList_plist", taglist);
    }

    /**
     * Returns false, meaning dataitems can be reused, only when the stored list is non-empty, has
     * the same size as dataitems, and contains every item's tag id. Example: stored [a,b] with
     * items [a,c] gives count 1, not 2, so true and a refetch. An empty stored list always gives
     * true, so a user without favourites refetches each time.
     */
    public boolean checkAllFavouriteTags() {
        boolean isAdded = true;
        ArrayList<String> taglist = Utils.getPref(getActivity(), "usersList_plist");
        if (taglist.size() > 0) {
            if (taglist.size() == dataitems.size()) {
                int count = 0;
                for (int i = 0; i < dataitems.size(); i++) {
                    if (taglist.contains(dataitems.get(i).tag_id)) {
                        count++;
                    }
                }
                Debug.e(TAG, "count:" + count);
                Debug.e(TAG, "taglist.size():" + taglist.size());
                if (count == taglist.size()) {
                    if (isAdded) {
                        isAdded = false;
                    }
                }
            }
        }
        Debug.e(TAG, "isAdded:" + isAdded);
        return isAdded;
    }

    /**
     * getInstance returns the library's process-wide loader, which the adapter uses for row
     * images.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, hides both panels until DisplayData() picks one, and sets up search; each
     * edit of the box filters the adapter.
     */
    private void initTab(View gv) {
        lay_list_favourite = (LinearLayout) gv.findViewById(R.id.lay_list_favourite);
        lay_list_favourite.setVisibility(View.GONE);
        lay_login = (LinearLayout) gv.findViewById(R.id.lay_login);
        lay_login.setVisibility(View.GONE);
        btn_splash_login = (ImageView) gv.findViewById(R.id.btn_splash_login);
        btn_splash_login.setOnClickListener(mLoginClickListner);
        txtNoSearch_Resault = (TextView) gv.findViewById(R.id.txtNoSearch_Resault);
        txtNoSearch_Resault.setVisibility(View.GONE);

        txt_total_museum = (TextView) gv.findViewById(R.id.txt_total_museum);
        imgsearch = (ImageView) gv.findViewById(R.id.img_listheader_Search);
        imgsearch.setOnClickListener(mSearchClickListner);
        edtSearch = (EditText) gv.findViewById(R.id.edt_listheader_search);
        // The hint stays empty while search is inactive; enableSearch sets it.
        edtSearch.setHint("");
        txt_Cancel = (TextView) gv.findViewById(R.id.txt_listheader_Cancel);
        txt_Cancel.setVisibility(View.VISIBLE);
        txt_Cancel.setOnClickListener(mCancelClickListner);
        edtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Debug.e(TAG, "click edtSearch");
                // Tapping the inactive box starts the same opening animation as the icon.
                if (!isEnable) {
                    imgsearch.performClick();
                }
            }
        });
        // This must come after edtSearch and txt_Cancel are bound, because enableSearch uses both.
        isEnable = false;
        enableSearch();
        listView = (ListView) gv.findViewById(R.id.list_favourite_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(mItemClickListener);
        listView.setTextFilterEnabled(true);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The setText("") calls in enableSearch also pass through here, so each toggle
                // resets the filter to an empty query.
                adapter.getFilter().filter(s.toString());
            }
        });
    }

    /**
     * Applies isEnable to the box. Active: focusable, search hint, blue cancel text, focus and
     * keyboard. Inactive: not focusable, no hint, grey cancel text, keyboard hidden. Both states
     * clear the text.
     */
    public void enableSearch() {
        if (isEnable) {
            edtSearch.setText("");
            edtSearch.setHint(getString(R.string.Search));
            txt_Cancel.setTextColor(getResources().getColor(R.color.blue));
            edtSearch.setFocusable(true);
            edtSearch.setFocusableInTouchMode(true);
            edtSearch.setClickable(true);
            edtSearch.requestFocus();
            Utils.showKeyBoard(getActivity(), edtSearch);
        } else {
            edtSearch.setText("");
            edtSearch.setHint("");
            txt_Cancel.setTextColor(getResources().getColor(R.color.grey));
            edtSearch.setFocusable(false);
            edtSearch.setFocusableInTouchMode(false);
            edtSearch.setClickable(false);
            edtSearch.clearFocus();
            Utils.hideKeyBoard(getActivity(), edtSearch);
        }
    }

    /**
     * Set Progress
     *
     * @param visibility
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

    /**
     * Cancelling only closes the HUD; the HTTP request keeps running, and its handler still
     * updates the list.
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
     * Requests the user's favourites with the device language, user id and token. Without a
     * connection only the settings dialog appears and the list is left as it is.
     */
    public void GetFavoritStoriesCall() {
        if (Utils.isInternetConnected(getActivity())) {
            try {
                int user_id = Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID, "0"));
                String user_token = Utils.getPref(getActivity(), Utils.C_ACCESS_TOKEN, "");
                // The lang value is the default locale's language code, for example "en".
                String storyPath = Constants.SERVER_URL + "/client/shmuseum/getfav?app_id=YOUR_APP_ID&app_key=YOUR_APP_KEY&lang=" + Locale.getDefault().getLanguage() + "&uid=" + user_id + "&token=" + user_token;
                // the access token is left out of the log
                Debug.e(TAG, "storyPath:" + storyPath.substring(0, storyPath.indexOf("&token=")));
                // cancelRequests with true interrupts every call this client started for this
                // context.
                if (clientPhotos != null) {
                    clientPhotos.cancelRequests(getActivity(), true);
                }
                if (clientPhotos != null) {
                    clientPhotos.cancelRequests(getActivity(), true);
                }
                clientPhotos = new AsyncHttpClient();
                // 180000 ms is a three-minute timeout for connecting and reading.
                clientPhotos.setTimeout(180000);
                clientPhotos.get(getActivity(), storyPath, new MyPhotosResponseHandler());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
    }


    /**
     * onStart shows the HUD, and onFinish hides it after either success or failure.
     */
    private class MyPhotosResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
            setProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded as UTF-8 before JSON parsing; a body without a "code" key
                // leaves the screen unchanged.
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "response::" + response);
                if (response != null && response.length() > 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");
                        //success 1
                        if (code == 1) {
                            // On code 1 the whole body is parsed again with Gson into StoriesData.
                            Type infoType = new TypeToken<StoriesData>() {
                            }.getType();
                            StoriesData storiesData = new Gson().fromJson(response, infoType);
                            if (storiesData.code == 1 && storiesData != null) {
                                if (storiesData.data != null) {
                                    // The stored id list is reset right away, so it is replaced by
                                    // the server's ids, not merged with the old ones.
                                    ArrayList<String> taglist = new ArrayList<String>();
                                    Utils.setPref(getActivity(), "usersList_plist", taglist);
                                    dataitems.clear();
                                    if (storiesData.data.categoriesStories.size() > 0) {
                                        // One database connection serves the whole loop; each
                                        // story gets its museum icon and name looked up by
                                        // rel_tid.
                                        DBAdapter dbAdapter = new DBAdapter(getActivity());
                                        dbAdapter.open();
                                        for (int i = 0; i < storiesData.data.categoriesStories.size(); i++) {
                                            storiesData.data.categoriesStories.get(i).imageMuseum = dbAdapter.getMuseumsIcon(storiesData.data.categoriesStories.get(i).rel_tid);
                                            storiesData.data.categoriesStories.get(i).titleMuseum = dbAdapter.getMuseumsName(storiesData.data.categoriesStories.get(i).rel_tid);
                                            dataitems.add(storiesData.data.categoriesStories.get(i));
                                            taglist.add(storiesData.data.categoriesStories.get(i).tag_id);
                                        }
                                        dbAdapter.close();
                                    }
                                    // Storing the same ids as dataitems makes the next
                                    // DisplayData() reuse the cache instead of fetching again.
                                    Utils.setPref(getActivity(), "usersList_plist", taglist);
                                    adapter.addAll(dataitems);
                                    DisplayData(dataitems.size());
                                }
                            }
                        }
                        // parameter missing or authentication failed 20
                        else if (code == 20) {
                            alert.showAlertToast(getActivity(), getString(R.string.msg_access_error));
                            Utils.clearTagBookUserInfo(getActivity());
                            Utils.clearWechatUserInfo(getActivity());
                            DisplayData();
                        }
                        // Data wrong 100
                        else if (code == 100) {
                            // Codes 100, 403 and anything else only show a toast; the list is left
                            // as it was.
                            alert.showAlertToast(getActivity(), getString(R.string.msg_data_wrong));
                        }
                        // Auth Failed 403
                        else if (code == 403) {
                            alert.showAlertToast(getActivity(), getString(R.string.msg_authfailed));
                        } else {
                            alert.showAlertToast(getActivity(), getString(R.string.msg_internet_connection_error));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            setProgress(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] errorResponse, Throwable e) {
            setProgress(false);
            try {
                Utils.SetTimeOutException(getActivity(), statusCode, e, true);
                String content = new String(errorResponse, "UTF-8");
                Debug.e(TAG, "GetCategories::" + content);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Same request pattern as the fetch, against delfav with the tag id; because the client is
     * shared, a delete cancels a fetch still in flight.
     */
    public void removeFavoritDataByTagID(String tag_id) {
        if (Utils.isInternetConnected(getActivity())) {
            try {
                int user_id = Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID, "0"));
                String user_token = Utils.getPref(getActivity(), Utils.C_ACCESS_TOKEN, "");
                String storyPath = Constants.SERVER_URL + "/client/shmuseum/delfav?app_id=YOUR_APP_ID&app_key=YOUR_APP_KEY&lang=" + Locale.getDefault().getLanguage() + "&uid=" + user_id + "&token=" + user_token + "&tag_id=" + tag_id;
                // the access token is left out of the log
                Debug.e(TAG, "storyPath:" + storyPath.substring(0, storyPath.indexOf("&token=")));
                if (clientPhotos != null) {
                    clientPhotos.cancelRequests(getActivity(), true);
                }
                if (clientPhotos != null) {
                    clientPhotos.cancelRequests(getActivity(), true);
                }
                clientPhotos = new AsyncHttpClient();
                clientPhotos.setTimeout(180000);
                clientPhotos.get(getActivity(), storyPath, new MyFavoritDataByTagIDHandler(tag_id));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
    }

    /**
     * Keeps the requested tag id so that a success can remove that story locally.
     */
    private class MyFavoritDataByTagIDHandler extends AsyncHttpResponseHandler {
        String tag_id;

        public MyFavoritDataByTagIDHandler(String tag_id) {
            this.tag_id = tag_id;
        }

        @Override
        public void onStart() {
            super.onStart();
            setProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "response::" + response);
                if (response != null && response.length() > 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");
                        //success 1
                        if (code == 1) {
                            // Local removal happens only after the server replies with code 1.
                            removedata(tag_id);
                        }
                        // parameter missing or authentication failed 20
                        else if (code == 20) {
                            // Code 20 signs the user out here as well, but shows the auth-failed
                            // message.
                            alert.showAlertToast(getActivity(), getString(R.string.msg_authfailed));
                            Utils.clearTagBookUserInfo(getActivity());
                            Utils.clearWechatUserInfo(getActivity());
                            DisplayData();
                        }
                        //Data wrong 100
                        else if (code == 100) {
                            alert.showAlertToast(getActivity(), getString(R.string.msg_internet_connection_error));
                        }
                    }
                } else {
                    alert.showAlertToast(getActivity(), getString(R.string.msg_internet_connection_error));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            setProgress(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] errorResponse, Throwable e) {
            setProgress(false);
            try {
                Utils.SetTimeOutException(getActivity(), statusCode, e, true);
                String content = new String(errorResponse, "UTF-8");
                Debug.e(TAG, "GetCategories::" + content);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }
    //###################################Delete Favourite Tag ID END############################################################

    public void DisplayData(int count) {
        Debug.e(TAG, "DisplayData");
        if (listView != null) {
            if (count > 0) {
                displaydata(false);
            } else {
                displaydata(true);
            }
            txt_total_museum.setText(getString(R.string.history_count) + count + getString(R.string.favorite_stories));
        }
    }

    /**
     * A signed-out user never sees the empty message, because the login panel replaces the list.
     */
    public void displaydata(boolean isDisplay) {
        int user_id = Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID, "0"));
        if (user_id != 0) {
            if (isDisplay == true) {
                txtNoSearch_Resault.setVisibility(View.VISIBLE);
            } else {
                txtNoSearch_Resault.setVisibility(View.GONE);
            }
        } else {
            txtNoSearch_Resault.setVisibility(View.GONE);
        }
    }

    /**
     * Only one remove dialog is open at a time; YES sends the delete request for tag_id, and NO
     * just closes the dialog.
     */
    public void showRemoveTagDialog(Activity activity, String title, String message, final String tag_id) {
        try {
            if (materialDialog != null) {
                materialDialog.dismiss();
            }
            materialDialog = new MaterialDialog.Builder(Utils.GetDialogContext(activity))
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
                                removeFavoritDataByTagID(tag_id);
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
}
