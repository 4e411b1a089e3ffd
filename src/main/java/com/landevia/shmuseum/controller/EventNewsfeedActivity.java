/*
 * Shows the news list for one event, chosen by the "eve_id" extra, loading it page by page into a
 * SuperRecyclerView. Each doLoadNewsfeed call sends the event id and last_id, appends the returned
 * items to the adapter and moves last_id to the final item's news_id. When the list scrolls near
 * its end, the more-listener asks for another page, unless the previous page came back empty.
 */
package com.landevia.shmuseum.controller;

import com.landevia.shmuseum.config.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.adapter.EventNewsListAdapter;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_event_newsfeed;
import com.loopj.android.http.AsyncHttpClient;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class EventNewsfeedActivity extends AppCompatActivity {

    AsyncHttpClient client = null;

    SuperRecyclerView recycler;
    private EventNewsListAdapter adapter;

    private Integer eve_id;

    /**
     * last_id is the paging cursor sent with each request and starts at 0; last_count is the size
     * of the latest page.
     */
    Integer last_id = 0;
    Integer last_count = 0;
    boolean bLoaded = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates no menu of its own; only the up arrow is handled below.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_newsfeed);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.event_news));
        }

        Intent mIntent = getIntent();
        if((mIntent.getExtras() != null) && (mIntent.getExtras().containsKey("eve_id"))) {
            eve_id = mIntent.getExtras().getInt("eve_id");

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recycler = (SuperRecyclerView) findViewById(R.id.newslist);
            recycler.setLayoutManager(layoutManager);
            // A threshold of 1 asks for more when the list is one item from its end.
            recycler.setupMoreListener(new OnMoreListener() {
                @Override
                public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                    // Example: a page of 10 items sets last_count to 10, so the next scroll loads
                    // again; a page of 0 items stops further requests, while last_id keeps its
                    // previous value.
                    if(last_count == 0) {
                        // the last page was empty: nothing more to load
                        if (recycler.isLoadingMore()) {
                            recycler.hideMoreProgress();
                        }
                    } else {
                        doLoadNewsfeed();
                    }
                }
            }, 1);

            adapter = new EventNewsListAdapter(this);
            recycler.setAdapter(adapter);

            doLoadNewsfeed();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen on any resume where the user is no longer logged in.
        if(!Common.isLogin(this)){
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }

    public void doLoadNewsfeed() {
        client = new AsyncHttpClient();
        // No failure handler is overridden here, so a failed request leaves last_id and the list
        // unchanged.
        client.post(this, Constants.SERVER_URL + "/api/event/newsfeed", Requests.params_event_newsfeed(this, String.valueOf(eve_id), String.valueOf(last_id)), new MyAsyncHttpResponseHandler(this) {
            @Override
            public void handleResponse(String response) {
                Data_event_newsfeed result = new Gson().fromJson(response, new TypeToken<Data_event_newsfeed>(){}.getType());
                if(!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                    last_count = result.data.newsfeed.size();
                    // The cursor only moves on a non-empty page, so an empty page keeps last_id
                    // for any later retry.
                    if(last_count > 0)
                        last_id = result.data.newsfeed.get(last_count-1).news_id;
                    adapter.addData(result.data.newsfeed);

                    // Stops the load-more spinner once the new page has been added.
                    if (recycler.isLoadingMore()) {
                        recycler.hideMoreProgress();
                    }
                }
            }
        });
    }

}
