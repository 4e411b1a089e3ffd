/*
 * Shows the accounts the user follows in a pull-to-refresh list, paged from the user list endpoint
 * with list type 1. The cursor last_id is the rel_id of the last row received and goes with the
 * next request. A page shorter than 20 ends paging. The shared Common.bLoadFollowing flag drives
 * reloads: onSelect reloads when it is false or the list is empty, and onResume reloads when it is
 * false, but only after the tab has been selected. Refreshes and accepted pages set the flag back
 * to true, and pulls within 15 seconds of the last request are ignored.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.adapter.UserListAdapter;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_user_getlist;
import com.landevia.shmuseum.object.User;
import com.loopj.android.http.AsyncHttpClient;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ValidFragment")
public class MyFollowingFragment extends Fragment implements OnMoreListener {

    SuperRecyclerView recycler;
    private UserListAdapter adapter;

    AsyncHttpClient client = null;
    /**
     * Paging cursor. 0 means the first page; otherwise it holds the rel_id of the last row shown.
     */
    Integer last_id = 0;
    /**
     * Row count of the latest page. Fewer than 20 ends paging.
     */
    Integer last_count = 0;
    /**
     * Set once onSelect has reloaded the list. onResume reloads only after that.
     */
    boolean bLoaded = false;

    AppCompatActivity activity;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Time in ms at which the latest request was sent, used by the refresh throttle.
     */
    private long lasttime = 0;

    public MyFollowingFragment(AppCompatActivity act) {
        this.activity = act;
    }

    /**
     * The system re-creates the fragment through this constructor; onAttach then gives it its activity.
     */
    public MyFollowingFragment() {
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

        View view = inflater.inflate(R.layout.fragment_following_myfollowing, container, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
        recycler = (SuperRecyclerView) view.findViewById(R.id.followinglist);
        recycler.setLayoutManager(layoutManager);
        // onMoreAsked is called when scrolling nears the end of the list, with a threshold of 1.
        recycler.setupMoreListener(this, 1);

        adapter = new UserListAdapter(activity);
        recycler.setAdapter(adapter);
        // Same code, 1, as the list type sent in doGetFollowingList.
        adapter.setMode(1);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        Calendar cal = Calendar.getInstance();
                        long newtime = cal.getTimeInMillis();
                        // Example: the last request at t=0 and a pull at t=12000 ms give 12000 <
                        // 15000, so only the spinner stops. At 20000 ms the list reloads from the
                        // first page.
                        if (newtime - lasttime < 1000 * 15) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else {
                            // Marking the list as current first keeps onResume from starting a
                            // second reload.
                            Common.bLoadFollowing = true;
                            resetList();
                            doGetFollowingList();
                        }

                    }
                }
        );

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: the tab was opened once, so bLoaded is true. Coming back with the flag false
        // clears the list and fetches the first page again.
        if (Common.bLoadFollowing == false && bLoaded) {
            // Set before the request, so another onResume during loading does not start a second
            // one.
            Common.bLoadFollowing = true;
            resetList();
            doGetFollowingList();

        }
    }

    public void onSelect() {

        ArrayList<User> list = adapter.getData();
        // Reloads when the shared flag is false or nothing is shown yet. Otherwise the current
        // rows stay.
        if (!Common.bLoadFollowing || list.size() == 0) {
            bLoaded = true;
            // Clears the cursor first, so the request asks for the first page.
            resetList();
            doGetFollowingList();
        }
    }

    public void doGetFollowingList() {

        Calendar cal = Calendar.getInstance();
        // Stamped at the start of the request, so the 15-second throttle counts from the start.
        lasttime = cal.getTimeInMillis();

        client = new AsyncHttpClient();
        client.post(this.activity,
                Constants.SERVER_URL + "/api/user/getlist",
                Requests.params_user_getlist(activity,
                        String.valueOf(1),
                        String.valueOf(last_id)),
                new MyAsyncHttpResponseHandler(activity) {

                    @Override
                    public void init() {
                        super.init();

                        // Only the first request after resetList sees last_id 0.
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
                        java.lang.reflect.Type type = new TypeToken<Data_user_getlist>() {
                        }.getType();
                        Data_user_getlist result = gson.fromJson(json, type);

                        // A true result drops the response: rows, cursor and flag stay as they
                        // were.
                        if (prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                            return;
                        }

                        // Example: 20 rows ending with rel_id 300 set last_count 20 and last_id
                        // 300 for the next request. 0 rows leave the cursor unchanged.
                        last_count = result.data.userlist.size();
                        if (last_count > 0) {
                            last_id = result.data.userlist.get(last_count - 1).rel_id;
                        }

                        //UI
                        adapter.addData(result.data.userlist);

                        // Set only when rows were accepted.
                        Common.bLoadFollowing = true;

                        // Ends the load-more spinner after the page is appended.
                        if (recycler.isLoadingMore()) {
                            recycler.hideMoreProgress();
                        }
                    }
                });
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // Example: a last page of 7 rows means nothing is left, so the spinner is hidden without a
        // request. 20 rows ask for the next page.
        if (last_count < 20) {
            if (recycler.isLoadingMore()) {
                recycler.hideMoreProgress();
            }
            return;
        }

        doGetFollowingList();
    }

    /**
     * Resets the rows and the cursor only. The shared flag is set by the callers.
     */
    public void resetList() {
        adapter.clearData();
        last_id = 0;
        last_count = 0;
    }

}
