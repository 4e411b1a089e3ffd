/*
 * Shows a checkable list of suggested users and follows all checked users in one request. onCreate
 * builds the list through initView, then doGetUserList fills the adapter. A click on the follow
 * button gathers the checked rows from the adapter and posts their uids together. The screen
 * closes when the list cannot be loaded and after a follow succeeds.
 */
package com.landevia.shmuseum.controller;

import com.landevia.shmuseum.config.Constants;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.adapter.UserListAdapter;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_me_follow;
import com.landevia.shmuseum.model.Data_user_getlist;
import com.landevia.shmuseum.object.User;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;

/**
 * 功能：user list
 */

public class UserListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Client of the follow request; doGetUserList uses its own local client instead.
     */
    AsyncHttpClient client = null;
    private UserListAdapter adapter;
    private ArrayList<User> rowListItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.suggest_user_list));
        }

        initView();

        doGetUserList();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Logs out on resume if the login state no longer holds.
        if (!Common.isLogin(this)) Common.Logout(this);
    }

    void initView() {

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView listView = (RecyclerView) findViewById(R.id.recyclerView);
        listView.setLayoutManager(layoutManager);

        /* 每个 item 都固定一样大小，这样计算效率就高 */
        listView.setNestedScrollingEnabled(false);
        listView.setHasFixedSize(true);

        rowListItem = new ArrayList<User>();
        adapter = new UserListAdapter(this);
        adapter.setMode(3); //多选模式
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home: onBackPressed(); break;
        }
        return true;
    }

    /**
     * Posts the getlist request with the arguments "3" and "0" and loads the returned userlist
     * into the adapter; a failed request closes the screen.
     */
    public void doGetUserList() {

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/user/getlist",
                Requests.params_user_getlist(this, String.valueOf(3), "0"), new MyAsyncHttpResponseHandler(this) {

                    @Override
                    public void handleResponse(String response) {

                        // use GSON to convert to Data_user_getlist object
                        Data_user_getlist result = new Gson().fromJson(response, new TypeToken<Data_user_getlist>() {}.getType());
                        if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg))
                            adapter.loadData(result.data.userlist);
                    }

                    @Override
                    public void handleFailure() {

                        finish();
                    }
                });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnFollow: doFollow();break;
        }
    }

    /**
     * Follows every row whose is_checked flag is set in the adapter's data.
     */
    private void doFollow() {

        ArrayList<User> userlist = adapter.getData();

        // comma-joined uids of the checked users
        String dest_uids = "";
        // Each checked uid is prefixed with a comma, so checked uids 12 and 34 give ",12,34" with
        // a leading comma; with nothing checked the string stays empty.
        for (int i=0;i<userlist.size();i++) {
            if (userlist.get(i).is_checked)
                dest_uids += "," + userlist.get(i).uid;
        }

        // An empty string means no row was checked, so no request is sent.
        if (dest_uids.length() == 0) {

            Toast.makeText(this, getString(R.string.msg_select_at_least_one), Toast.LENGTH_SHORT).show();
        } else {

            client = new AsyncHttpClient();
            client.post(this, Constants.SERVER_URL + "/api/me/follow",
                    Requests.params_me_follow(this, "", dest_uids), new MyAsyncHttpResponseHandler(this) {
                        @Override
                        public void handleResponse(String response) {

                            // use GSON to convert to Data_me_follow object
                            Data_me_follow result = new Gson().fromJson(response, new TypeToken<Data_me_follow>() {}.getType());
                            // The screen finishes only on an accepted follow response; otherwise
                            // it stays open.
                            if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                                finish();
                            }
                        }
                    });
        }
    }
}
