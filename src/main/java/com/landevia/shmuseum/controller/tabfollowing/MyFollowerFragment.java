/*
 * Shows the follower list in a pull-to-refresh list that pages through the user list endpoint with
 * list type 2. Paging is keyed by last_id, the rel_id of the last row received, which goes with
 * each request. last_count, the size of the last page, decides whether reaching the end of the
 * list asks for more. onSelect reloads from scratch when the shared Common.bLoadFollower flag is
 * false or the list is empty, and each accepted page sets that flag. A pull refresh within 15
 * seconds of the last request only stops the spinner.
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
public class MyFollowerFragment extends Fragment implements OnMoreListener {

    SuperRecyclerView recycler;
    private UserListAdapter adapter;

    AsyncHttpClient client = null;
    /**
     * Paging cursor. 0 asks for the first page; otherwise it holds the rel_id of the last user
     * shown.
     */
    Integer last_id = 0;
    /**
     * Row count of the most recent page. Below 20, no further page is requested.
     */
    Integer last_count = 0;
    /**
     * Set when the tab is selected and its list is reloaded.
     */
    boolean bLoaded = false;

    AppCompatActivity activity;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Time in ms of the latest request, stamped when the request is sent, not when it returns.
     */
    private long lasttime = 0;

    public MyFollowerFragment(AppCompatActivity act) {
        this.activity = act;
    }

    /**
     * The system re-creates the fragment through this constructor; onAttach then gives it its activity.
     */
    public MyFollowerFragment() {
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

        View view = inflater.inflate(R.layout.fragment_following_myfollower, container, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
        recycler = (SuperRecyclerView) view.findViewById(R.id.followerlist);
        recycler.setLayoutManager(layoutManager);
        // The recycler calls onMoreAsked when scrolling comes near the end of the list, with a
        // threshold of 1.
        recycler.setupMoreListener(this, 1);

        adapter = new UserListAdapter(activity);
        recycler.setAdapter(adapter);
        // Same code, 2, as the list type sent in doGetFollowerList.
        adapter.setMode(2);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        Calendar cal = Calendar.getInstance();
                        long newtime = cal.getTimeInMillis();
                        // Example: a request sent at t=0 and a pull at t=9000 ms give 9000 <
                        // 15000, so the spinner just stops. A pull at 16000 ms clears the list and
                        // reloads it from the first page.
                        if (newtime - lasttime < 1000 * 15) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else {
                            resetList();
                            doGetFollowerList();
                        }

                    }
                }
        );

        return view;
    }


    public void onSelect() {

        ArrayList<User> list = adapter.getData();
        // Reloads when the shared flag is false or nothing is shown. Otherwise the current list
        // stays as it is.
        if (!Common.bLoadFollower || list.size() == 0) {
            bLoaded = true;
            // resetList must run first, so the request asks for the first page with last_id 0.
            resetList();
            doGetFollowerList();
        }
    }

    public void doGetFollowerList() {

        Calendar cal = Calendar.getInstance();
        // Stamped before sending, so the refresh throttle counts from the start of the request.
        lasttime = cal.getTimeInMillis();

        client = new AsyncHttpClient();
        client.post(this.activity,
                Constants.SERVER_URL + "/api/user/getlist",
                Requests.params_user_getlist(activity,
                        String.valueOf(2),
                        String.valueOf(last_id)),
                new MyAsyncHttpResponseHandler(activity) {

                    @Override
                    public void init() {
                        super.init();

                        // last_id is still 0 only for the first request after resetList.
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
                        // No rows arrive to end the load-more state, so it is ended here.
                        if (recycler.isLoadingMore()) {
                            recycler.hideMoreProgress();
                            recycler.setLoadingMore(false);
                        }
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

                        // When prepareHandler returns true, the response is dropped: the rows, the
                        // cursor and the flag stay unchanged.
                        if (prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                            return;
                        }

                        // Example: a page of 20 users whose last one has rel_id 512 leaves
                        // last_count 20 and last_id 512, so the next request continues after 512.
                        // An empty page leaves last_id as it was.
                        last_count = result.data.userlist.size();
                        if (last_count > 0) {
                            last_id = result.data.userlist.get(last_count - 1).rel_id;
                        }

                        //UI
                        adapter.addData(result.data.userlist);

                        // Set only after rows are shown. A failed or rejected request leaves the
                        // flag as it was, so onSelect can retry.
                        Common.bLoadFollower = true;

                        // Ends the load-more spinner once the next page has been appended.
                        if (recycler.isLoadingMore()) {
                            recycler.hideMoreProgress();
                        }
                    }
                });
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // Example: a last page of 13 rows means there are no more, so the spinner is hidden and no
        // request is sent. A page of exactly 20 asks for the next one, which may come back empty.
        if (last_count < 20) {
            if (recycler.isLoadingMore()) {
                recycler.hideMoreProgress();
            }
            return;
        }

        doGetFollowerList();
    }

    /**
     * Empties the rows and the cursor so the next request starts from the first page.
     * Common.bLoadFollower is left as it is.
     */
    public void resetList() {
        adapter.clearData();
        last_id = 0;
        last_count = 0;
    }

}
