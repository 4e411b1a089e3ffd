/*
 * Fragment form of the AR scene list. It inflates the same layout as ARContentActivity, makes the
 * arcontent folder, and fills one ARContentAdapter from the stored scene list and then, at most
 * hourly, from the server. Its context comes from setContext or the ARContentFragment method, not
 * from the host. That context must be set before onCreateView runs, since the folder path, adapter
 * and layout manager are all built from it.
 */
package com.garvonor.arservice;

import com.landevia.shmuseum.config.Constants;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ARContentFragment extends Fragment {
    private Context context;
    private AppCompatActivity activity;
    private RecyclerView listView;
    private ArrayList<Data_ar_scene> rowListItem;
    private ARContentAdapter adapter;
    private TextView txtNoContent;

    public void setContext(Context cxt) {
        this.context = cxt;
    }

    // A method, not a constructor: it only sets the context.
    public void ARContentFragment(Context cxt) {
        this.context = cxt;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.imc_activity_arcontent, container, false);

        try {
            File ardataDir = new File(context.getFilesDir().getAbsolutePath() + "/arcontent");
            // The mkdirs result is ignored, so unlike the activity, the fragment goes on when the
            // folder can't be made.
            if (!ardataDir.exists()) ardataDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        rowListItem = new ArrayList<>();
        // The adapter gets the stored context, which its dialogs and launches then use.
        adapter = new ARContentAdapter(context);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listView = view.findViewById(R.id.recyclerView);
        listView.setLayoutManager(layoutManager);
        listView.setNestedScrollingEnabled(false);
        listView.setHasFixedSize(true);
        listView.setAdapter(adapter);

        txtNoContent = view.findViewById(R.id.txtNoContent);
        txtNoContent.setVisibility(View.GONE);

        // The local load runs first so stored rows show at once. A server result, if fetched,
        // replaces them through the same adapter.
        loadFromLocal();
        loadFromServer();

        return view;
    }

    private void loadFromLocal() {
        rowListItem = Common.loadScenes(context);
        if (rowListItem != null) adapter.loadData(rowListItem);
    }

    private void loadFromServer() {
        long ts = Calendar.getInstance().getTimeInMillis();
        // The stamp is shared with ARContentActivity through Common, so a fetch from either screen
        // counts for both. If the activity fetched 20 minutes ago (1,200,000 ms), this returns.
        // The stamp is set before the request, whatever its outcome.
        if (ts - Common.lastUpdate < 60 * 60 * 1000) return;
        Common.lastUpdate = ts;

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(context, Constants.SERVER_URL + "/api/arshare/getlist", RequestParam.params_getlist(), new HttpHandler(context) {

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
