/*
 * Shows the news feed in a vertical pull-to-refresh list, with a horizontal row of suggested users
 * above it, both filled from the newsfeed endpoint. On selection it first shows the feed cached
 * from the last first-page response, then fetches fresh data. The first fresh page replaces the
 * cached rows and is saved as the new cache. Unlike the user lists, the paging cursor comes from
 * the response's last_id field, and paging stops only after an empty page. The shared
 * Common.bLoadNewsfeed flag and bLoaded decide when onSelect and onResume reload, and pulls within
 * 15 seconds of the last request are ignored.
 */
package com.landevia.shmuseum.controller.tabfollowing;

import com.landevia.shmuseum.config.Constants;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.adapter.NewsfeedListAdapter;
import com.landevia.shmuseum.adapter.SuggestionListAdapter;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_user_newsfeed;
import com.landevia.shmuseum.object.News;
import com.loopj.android.http.AsyncHttpClient;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ValidFragment")
public class MyNewsfeedFragment extends Fragment implements OnMoreListener {

    SuperRecyclerView recycler;
    RelativeLayout sectionUser;
    private NewsfeedListAdapter adapter;
    private SuggestionListAdapter adapter2;

    AsyncHttpClient client = null;
    /**
     * Cursor taken from the server's last_id field. 0 means the first page.
     */
    Integer last_id = 0;
    /**
     * Row count of the latest page. Only 0 ends paging.
     */
    Integer last_count = 0;
    /**
     * True once onSelect has loaded the feed. onResume reloads only after that.
     */
    boolean bLoaded = false;

    AppCompatActivity activity;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Time in ms at which the latest request was sent, read by the refresh throttle.
     */
    private long lasttime = 0;

    public MyNewsfeedFragment(AppCompatActivity act) {
        this.activity = act;
    }

    /**
     * The system re-creates the fragment through this constructor; onAttach then gives it its activity.
     */
    public MyNewsfeedFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_following_mynewsfeed, container, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
        recycler = (SuperRecyclerView) view.findViewById(R.id.newsfeedlist);
        recycler.setLayoutManager(layoutManager);
        // onMoreAsked fires when scrolling nears the end of the feed, with a threshold of 1.
        recycler.setupMoreListener(this, 1);

        adapter = new NewsfeedListAdapter(activity);
        recycler.setAdapter(adapter);

        sectionUser = (RelativeLayout) view.findViewById(R.id.sectionUser);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recycler2 = (RecyclerView) view.findViewById(R.id.userList);
        recycler2.setHasFixedSize(true);
        recycler2.setLayoutManager(layoutManager2);
        // Keeps the horizontal list out of nested scrolling with the views around it.
        recycler2.setNestedScrollingEnabled(false);
        recycler2.setHasFixedSize(false);

        adapter2 = new SuggestionListAdapter(activity);
        recycler2.setAdapter(adapter2);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        Calendar cal = Calendar.getInstance();
                        long newtime = cal.getTimeInMillis();
                        // Example: a request sent at t=0 and a pull at t=5000 ms give 5000 <
                        // 15000, so the spinner just stops. At 15000 ms or later the feed reloads
                        // from the first page.
                        if (newtime - lasttime < 1000 * 15) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else {
                            // Marks the feed as current first, so onResume does not start a second
                            // reload.
                            Common.bLoadNewsfeed = true;
                            resetList();
                            doGetNewsfeed();
                        }

                    }
                }
        );

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only for a tab opened before and only while the shared flag is false. The flag
        // is then set true at once, so repeated resumes do not stack requests.
        if (Common.bLoadNewsfeed == false && bLoaded) {
            Common.bLoadNewsfeed = true;
            resetList();
            doGetNewsfeed();

        }
    }

    public void onSelect() {

        ArrayList<News> list = adapter.getData();
        // Reloads when the flag is false or the list is empty. The flag is set before any response
        // arrives, so onResume does not start a second load while this one runs.
        if (!Common.bLoadNewsfeed || list.size() == 0) {
            bLoaded = true;
            Common.bLoadNewsfeed = true;
            // Order matters. resetList empties the list and the cursor, the cache fills the list
            // at once, and doGetNewsfeed, sent with last_id 0, later replaces those rows with
            // fresh ones.
            resetList();
            checkNewsfeedCache();
            doGetNewsfeed();
        }
    }

    public void doGetNewsfeed() {

        Calendar cal = Calendar.getInstance();
        // Stamped when the request starts, so the throttle counts from here.
        lasttime = cal.getTimeInMillis();

        client = new AsyncHttpClient();
        client.post(this.activity,
                Constants.SERVER_URL + "/api/user/newsfeed",
                Requests.params_user_newsfeed(activity, "1", String.valueOf(last_id)),
                new MyAsyncHttpResponseHandler(activity) {

                    @Override
                    public void init() {
                        super.init();

                        // last_id is 0 only for the first request after resetList.
                        if (last_id == 0) {
                            //首次載入
                            setQuiteLoading(1);
                        } else {
                            setQuiteLoading(2);
                        }
                    }

                    @Override
                    public void handleFailure() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void handleResponse(String json) {

                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        Gson gson = new Gson();
                        java.lang.reflect.Type type = new TypeToken<Data_user_newsfeed>() {
                        }.getType();
                        Data_user_newsfeed result = gson.fromJson(json, type);

                        // A true result drops the response: the list, the cache and the cursor
                        // stay as they were.
                        if (prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                            return;
                        }

                        // Only the first page, with cursor 0, clears the list, removing the rows
                        // shown from the cache. Its raw JSON becomes the cache that
                        // checkNewsfeedCache reads. Later pages are only appended.
                        if (last_id == 0) {
                            adapter.clearData();
                            Common.saveCache(activity, "newsfeed_data", json);
                        }

                        last_count = result.data.newsfeed.size();
                        // Example: a first page of 10 items with server last_id 730 gives
                        // last_count 10 and last_id 730, and the next page request sends 730.
                        last_id = result.data.last_id;

                        //UI
                        adapter.addData(result.data.newsfeed);

                        // The suggestion row starts hidden and only ever becomes visible here,
                        // once a response carries users. They replace the users shown, so a
                        // refresh does not show them twice.
                        if (result.data.userlist != null && result.data.userlist.size() > 0) {

                            sectionUser.setVisibility(View.VISIBLE);
                            adapter2.loadData(result.data.userlist);
                        }

                        // Ends the load-more spinner after the page is added.
                        if (recycler.isLoadingMore()) {
                            recycler.hideMoreProgress();
                        }
                    }
                });
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // Example: a last page of 3 rows still leads to another request. Only after a page with no
        // rows does scrolling stop asking for more.
        if (last_count == 0) {
            if (recycler.isLoadingMore()) {
                recycler.hideMoreProgress();
            }
            return;
        }

        doGetNewsfeed();
    }

    /**
     * Resets the rows and the cursor. The suggestion row and Common.bLoadNewsfeed stay as they
     * are.
     */
    public void resetList() {
        adapter.clearData();
        last_id = 0;
        last_count = 0;
    }

    /**
     * Returns whether a cached feed was found; if so, its items are appended to the list shown.
     * The data is the JSON that handleResponse stored under "newsfeed_data". Only the feed rows
     * are used; the cursor and the suggestion row are not touched.
     */
    private boolean checkNewsfeedCache() {

        String data = Common.getCache(activity, "newsfeed_data");
        if (data == null) {
            return false;
        } else {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<Data_user_newsfeed>() {
            }.getType();
            Data_user_newsfeed result = gson.fromJson(data, type);

            adapter.addData(result.data.newsfeed);

            return true;
        }
    }
}
