/*
 * Shows the user's plan list as a paged list that loads more as the user scrolls, inside the
 * parent Me fragment. onSelect starts the first load, onResume reloads from the start when the
 * shared Common.bLoadPlan flag is false, and onMoreAsked asks for the next page. Each request
 * sends last_id as a cursor. The response handler appends the plans, moves last_id to the last
 * plan's gro_id and passes the response banner to the parent.
 */
package com.landevia.shmuseum.controller.tabme;

import com.landevia.shmuseum.config.Constants;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.adapter.PlanListAdapter;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_me_getplanlist;
import com.loopj.android.http.AsyncHttpClient;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

/**
 * Lint is suppressed because this fragment takes its activity and parent through a constructor
 * argument; the system re-creates it through the no-argument one, and onAttach gives it both.
 */
@SuppressLint("ValidFragment")
public class MePlanFragment extends Fragment implements OnMoreListener {

    SuperRecyclerView recycler;
    private PlanListAdapter adapter;

    AsyncHttpClient client = null;
    /**
     * Paging cursor: 0 means the first page, otherwise it is the gro_id of the last plan received.
     */
    Integer last_id = 0;
    Integer last_count = 0;
    /**
     * Set by the first onSelect; until then onResume never reloads.
     */
    boolean bLoaded = false;
    AppCompatActivity activity;
    MeFragment parentFragment;

    public MePlanFragment(AppCompatActivity act, MeFragment frm) {
        activity = act;
        parentFragment = frm;
    }

    public MePlanFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
        parentFragment = (MeFragment) getParentFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the flag back before reloading, so a refresh runs on one resume only; invalidList
        // rewinds to the first page.
        if(Common.bLoadPlan == false && bLoaded) {   //更新列表
            Common.bLoadPlan = true;
            invalidList();
            doGetPlanList();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.fragment_me_plan, container, false);


        // Set LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);

        recycler = (SuperRecyclerView) view.findViewById(R.id.planlist);
        recycler.setLayoutManager(layoutManager);
        recycler.setupMoreListener(this, 1);

        // Set Adapter
        adapter = new PlanListAdapter(activity);
        recycler.setAdapter(adapter);


        return view;
    }

    public void onSelect() {

        if(bLoaded == false) {
            bLoaded = true;

            doGetPlanList();
        }

        // Clears the main activity's badge each time the tab is selected, even when nothing is
        // fetched.
        Common.mainActivity.setBadge(0);
    }

    public void doGetPlanList()
    {
        AsyncHttpClient client = new AsyncHttpClient();
        client.post (activity,
        Constants.SERVER_URL + "/api/me/getplanlist", Requests.params_me_getplanlist(activity, String.valueOf(last_id)), new MyAsyncHttpResponseHandler(activity) {

            public void init() {
                super.init();

                // The handler's constructor calls init before it decides how to show loading. The
                // first page shows the check-updates toast (mode 1), and later pages load silently
                // (mode 2).
                if(last_id==0)
                    setQuiteLoading(1);
                else
                    setQuiteLoading(2);
            }
            public void handleResponse(String response) {

                Gson gson = new Gson();
                Data_me_getplanlist result = gson.fromJson(response, new TypeToken<Data_me_getplanlist>() {
                }.getType());
                // prepareHandler returns false only for code 1; any other code has already been
                // shown to the user, and the list is left unchanged.
                if (!prepareHandler(result.code,result.data.msg,result.data.count_newmsg)) {

                    // A first-page result replaces the list instead of appending to it.
                    if(last_id==0)
                        adapter.clearData();

                    last_count = result.data.planlist.size();

                    // Example: a page of 20 plans whose last gro_id is 57 sets last_id to 57, and
                    // the next request sends "57". An empty page keeps the old cursor.
                    if(last_count > 0)
                        last_id = result.data.planlist.get(last_count-1).gro_id;

                    adapter.addData(result.data.planlist);

                    if(recycler.isLoadingMore())
                        recycler.hideMoreProgress();

                    parentFragment.setBanner(result.data.banner);
                }
            }

        });
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // A page with fewer than 20 plans is taken as the end. With last_count 12, scrolling only
        // hides the progress; with 20, another page is fetched.
        if(last_count<20)
        {
            if(recycler.isLoadingMore())
                recycler.hideMoreProgress();
        }
        else {
            //The end has not been reached
            doGetPlanList();
        }
    }

    /**
     * Back to the first page; the next doGetPlanList then clears and refills the list.
     */
    public void invalidList()     //use after modified
    {
        last_id = 0;
        last_count = 0;
    }
}
