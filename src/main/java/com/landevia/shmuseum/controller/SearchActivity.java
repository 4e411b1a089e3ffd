/*
 * Shows events matching a keyword in a recycler list and lets the user search again from the
 * toolbar. The keyword must arrive as the "keyword" intent extra; without it the activity finishes
 * at once. initView attaches the EventListAdapter before doSearch, because the response handler
 * loads result.data.eventlist straight into that adapter. The search menu button opens a dialog,
 * and a keyword of at least two characters entered there replaces the field and runs doSearch
 * again.
 */
package com.landevia.shmuseum.controller;

import com.landevia.shmuseum.config.Constants;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.adapter.EventListAdapter;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_event_search;
import com.loopj.android.http.AsyncHttpClient;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class SearchActivity extends AppCompatActivity {
    /**
     * context and activity both alias this, so the anonymous listeners and handlers below can
     * reach the activity.
     */
    private Context context;
    private AlertDialog dialog;
    private AppCompatActivity activity;
    private EventListAdapter adapter;
    private AsyncHttpClient client;
    /**
     * Last searched keyword; the dialog overwrites it before each new search.
     */
    private String keyword;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;

        setContentView(R.layout.activity_search);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.search_event));
        }

        Intent mIntent = getIntent();
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("keyword")) {
            keyword = mIntent.getExtras().getString("keyword");
            initView();
            doSearch();
        }
        else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // The toolbar search item comes from menu_search, inflated in onCreateOptionsMenu.
            case R.id.btnSearch:
                onSearch();
                break;
        }
        return true;
    }

    void initView() {
        adapter = new EventListAdapter(this, 0);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        SuperRecyclerView rView = (SuperRecyclerView) findViewById(R.id.recyclerView);
        rView.setLayoutManager(layoutManager);
        rView.setAdapter(adapter);
    }


    /**
     * Builds a fresh dialog from dialog_search_event on each call; touching outside it does not
     * close it.
     */
    private void onSearch() {
        LayoutInflater minflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogForm = minflater.inflate(R.layout.dialog_search_event, null, false);

        final TextView txtKeyword = (TextView) dialogForm.findViewById(R.id.keyword);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogForm);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String q = txtKeyword.getText().toString().trim();
                // Keywords shorter than two characters after trimming, such as "a" or "  b ", only
                // show a toast, and no search runs.
                if (q.length() < 2) {
                    Toast.makeText(context, getString(R.string.msg_input_keyword), Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    keyword = q;
                    doSearch();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Creates a new client for each search; each call posts the current keyword to
     * /api/event/search.
     */
    private void doSearch() {
        client = new AsyncHttpClient();
        client.post(activity, Constants.SERVER_URL + "/api/event/search", Requests.params_event_search(activity, keyword), new MyAsyncHttpResponseHandler(activity) {
            @Override
            public void init() {
                super.init();
                setQuiteLoading(0);
            }

            @Override
            public void handleResponse(String response) {
                Data_event_search result = new Gson().fromJson(response,
                        new TypeToken<Data_event_search>() {
                        }.getType());

                // The list is loaded only when prepareHandler returns false; otherwise the adapter
                // keeps what it already showed.
                if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                    adapter.loadData(result.data.eventlist);
                }
            }
        });
    }
}
