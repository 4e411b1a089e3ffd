/*
 * Shows the users attached to one plan, paged from the server's plan user list endpoint into a
 * UserListAdapter in mode 5. The first onSelect sends the first request and gives the adapter the
 * plan id and an owner flag; later calls do nothing. Paging uses last_id and last_count. last_id
 * is the rel_id of the last user received and is sent as the cursor; last_count is the size of the
 * last page. A response for last_id 0 replaces the list and later ones append. onMoreAsked
 * requests another page only after a full page of 20.
 */
package com.landevia.shmuseum.controller.plan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.adapter.UserListAdapter;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.controller.PlanActivity;
import com.landevia.shmuseum.helper.Preference;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_plan_getuserlist;
import com.loopj.android.http.AsyncHttpClient;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

@SuppressLint("ValidFragment")
public class PlanUserFragment extends Fragment implements OnMoreListener
{
    private UserListAdapter adapter;

    AsyncHttpClient client = null;
    /**
     * Nothing in this class sets last_id back to 0, so the first-page branches below apply only
     * until a non-empty page arrives.
     */
    Integer last_id = 0;
    Integer last_count = 0;
    boolean bLoaded = false;

    PlanActivity activity;
    public PlanUserFragment(PlanActivity act) {
        activity = act;
    }

    /**
     * The system re-creates the fragment through this constructor; onAttach then gives it its activity.
     */
    public PlanUserFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context replaces the constructor's activity and must be a PlanActivity, or
        // this cast throws ClassCastException.
        activity = (PlanActivity) context;
    }

    SuperRecyclerView recycler;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_plan_user, container, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recycler = (SuperRecyclerView) view.findViewById(R.id.userlist);
        recycler.setLayoutManager(layoutManager);
        recycler.setupMoreListener(this, 1);

        adapter = new UserListAdapter(activity);
        recycler.setAdapter(adapter);

        adapter.setMode(5);

        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setEnabled(false);

        return view;
    }

    public void onSelect()
    {
        // bLoaded limits this block to one run per fragment instance, so repeat calls do not
        // refetch or reset the owner flag.
        if (!bLoaded) {
            bLoaded = true;

            doGetPlanUserList();

            // The owner flag is set only when the plan's uid equals the stored user id, which is
            // read with 0 as the default when none is saved.
            int uid = Preference.getPref(activity, Constants.PREF_UID, 0);
            adapter.pla_id = activity.plan.pla_id;
            if (activity.plan.uid == uid)
                adapter.setOwner(true);
        }
    }

    public void doGetPlanUserList()
    {
        client = new AsyncHttpClient();
        client.post(activity, Constants.SERVER_URL + "/api/plan/getuserlist",
                Requests.params_plan_getuserlist(activity, String.valueOf(activity.plan.pla_id), String.valueOf(last_id)),
                new MyAsyncHttpResponseHandler(activity)
        {
            //交易失败错误处理
            @Override
            public void handleFailure()
            {

            }

            // After the parent's setup, this picks loading mode 1 for the first page and 2 for
            // later pages.
            @Override
            public void init()
            {
                super.init();
                if (last_id == 0) {
                    setQuiteLoading(1);
                } else {
                    setQuiteLoading(2);
                }
            }

            @Override
            public void handleResponse(String response)
            {
                Data_plan_getuserlist result = new Gson().fromJson(response,
                        new TypeToken<Data_plan_getuserlist>(){}.getType());

                if (prepareHandler(result.code, result.data.msg, result.data.count_newmsg))
                    return;

                //一般处理
                if (last_id == 0) {
                    // Only the first page clears what the adapter held, so later pages are
                    // appended after the rows already shown.
                    adapter.clearData();
                }

                // With 20 users, last_count is 20 and last_id becomes the rel_id at index 19, so
                // onMoreAsked will ask again; with 7, paging stops.
                last_count = result.data.userlist.size();
                if (last_count > 0)
                    last_id = result.data.userlist.get(last_count - 1).rel_id;

                adapter.addData(result.data.userlist);

                if (recycler.isLoadingMore()) {
                    recycler.hideMoreProgress();
                }
            }
        });
    }

    private long lasttime = 0;
    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // A full page of 20 means more may follow; a shorter page ends paging, and only a visible
        // spinner is hidden.
        if (last_count >= 20) {
            doGetPlanUserList();
        } else if (recycler.isLoadingMore()) {
            recycler.hideMoreProgress();
        }
    }
}
