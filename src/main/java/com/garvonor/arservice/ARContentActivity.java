/*
 * Shows the list of AR scenes on a screen with an up button. The list is filled first from the
 * scene list stored on the device and then, at most once an hour, from the server's getlist
 * endpoint. Before building its view, the activity creates the arcontent folder under internal
 * storage and closes itself if mkdirs reports failure. Both loads hand their scenes to one
 * ARContentAdapter, which draws the rows and handles opening and downloading. A good server reply
 * also replaces the stored list and switches the empty-list message.
 */
package com.garvonor.arservice;

import com.landevia.shmuseum.config.Constants;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvonor.arservice.tool.Common;
import com.garvonor.arservice.tool.HttpHandler;
import com.garvonor.arservice.tool.RequestParam;
import com.landevia.shmuseum.model.Data_ar_datalist;
import com.landevia.shmuseum.model.Data_ar_scene;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class ARContentActivity extends AppCompatActivity {
    private Context context;
    private RecyclerView listView;
    private ArrayList<Data_ar_scene> rowListItem;
    private ARContentAdapter adapter;
    private TextView txtNoContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        try {
            // Downloaded scene files are unpacked under this folder, so it is made before anything
            // else on the screen.
            File ardataDir = new File(context.getFilesDir().getAbsolutePath() + "/arcontent");
            if (!ardataDir.exists()) {
                if (!ardataDir.mkdirs()) {
                    finish();
                    return;
                }
            }
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
        setContentView(R.layout.imc_activity_arcontent);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.ar_title));
            actionBar.setElevation(2);
        }

        Intent intent = getIntent();
        // A "title" extra in the starting intent replaces the default title set just above.
        if (intent.hasExtra("title") && actionBar != null) {
            actionBar.setTitle(intent.getExtras().getString("title"));
        }

        rowListItem = new ArrayList<>();
        adapter = new ARContentAdapter(this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView = findViewById(R.id.recyclerView);
        listView.setLayoutManager(layoutManager);
        listView.setNestedScrollingEnabled(false);
        listView.setHasFixedSize(true);
        listView.setAdapter(adapter);

        txtNoContent = findViewById(R.id.txtNoContent);
        txtNoContent.setVisibility(View.GONE);

        // The local load runs first so stored rows show at once. A server result, if one is
        // fetched, later replaces them through the same adapter.
        loadFromLocal();
        loadFromServer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        // Only the home (up) item is handled, as a back press. True is returned for every item, so
        // each menu event counts as consumed.
        switch (mi.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    private void loadFromLocal() {
        rowListItem = Common.loadScenes(this);
        // A null from loadScenes leaves the adapter empty.
        if (rowListItem != null) adapter.loadData(rowListItem);
    }

    private void loadFromServer() {
        long ts = Calendar.getInstance().getTimeInMillis();
        // Common.lastUpdate is a static stamp shared with ARContentFragment, so one fetch an hour
        // covers both screens. A fetch 30 minutes ago is 1,800,000 ms back, under 3,600,000, so
        // this call returns early. The stamp is written before the request is sent, so it counts
        // whatever the reply turns out to be.
        if (ts - Common.lastUpdate < 60 * 60 * 1000) return;
        Common.lastUpdate = ts;

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/arshare/getlist", RequestParam.params_getlist(), new HttpHandler(this) {

            @Override
            public void init() {
                setQuiteLoading(1);
            }

            @Override
            public void handleResponse(final String str) {
                Data_ar_datalist result = new Gson().fromJson(str, new TypeToken<Data_ar_datalist>() {
                }.getType());
                // When prepareHandler returns true, the reply is dropped before the rows, the
                // saved copy or the empty message change.
                if (prepareHandler(result.code, result.data.msg)) return;

                adapter.loadData(result.data.list);
                // The raw JSON string is saved, not the parsed object.
                Common.saveScenes(context, str);

                // The empty message shows for a null list as well as an empty one.
                if (result.data.list == null || result.data.list.size() == 0)
                    txtNoContent.setVisibility(View.VISIBLE);
                else
                    txtNoContent.setVisibility(View.GONE);

                Common.clearCaches(context);
            }

        });
    }
}
