/*
 * Shows a pageable list of users through a UserListAdapter in mode 2, fetched from the server's
 * user list endpoint. Paging state lives in last_id and last_count. last_id is the rel_id of the
 * last user received and is sent as the cursor; last_count is the size of the last page. resetList
 * sets both back to 0 and empties the adapter. Each response appends to the adapter and sets the
 * shared Common.bLoadFollower flag, which onSelect reads to decide whether to reset. onMoreAsked
 * requests another page only after a full page of 20 rows.
 */
package com.landevia.shmuseum.controller.plan;

import com.landevia.shmuseum.config.Constants;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.adapter.UserListAdapter;
import com.landevia.shmuseum.controller.PlanActivity;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_user_getlist;
import com.landevia.shmuseum.object.User;
import com.loopj.android.http.AsyncHttpClient;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class PlanCommentFragment extends Fragment implements OnMoreListener
{
    private UserListAdapter adapter;

    AsyncHttpClient client = null;
    /**
     * 0 means no page has been received yet, so a request sent with it starts from the beginning.
     */
    Integer last_id = 0;
    Integer last_count = 0;
    boolean bLoaded = false;

    PlanActivity activity;
    public PlanCommentFragment(PlanActivity act) {
        activity = act;
    }

    /**
     * The system re-creates the fragment through this constructor; onAttach then gives it its activity.
     */
    public PlanCommentFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context replaces the activity given to the constructor, so the host must
        // be a PlanActivity or this cast throws ClassCastException.
        activity = (PlanActivity) context;
    }

    SuperRecyclerView recycler;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_plan_comment, container, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recycler = view.findViewById(R.id.commentlist);
        recycler.setLayoutManager(layoutManager);
        // Registers this fragment for load-more calls, with 1 as the number of remaining items
        // that triggers onMoreAsked.
        recycler.setupMoreListener(this, 1);

        adapter = new UserListAdapter(activity);
        recycler.setAdapter(adapter);

        adapter.setMode(2);
        return view;
    }

    public void onSelect()
    {
        ArrayList<User> list = adapter.getData();
        // Common.bLoadFollower is shared state set by any successful response, so the list is
        // reset when no page has arrived yet or the adapter holds nothing.
        if (!Common.bLoadFollower || list.size() == 0) {
            bLoaded = true;

            resetList();
        }
    }

    public void doGetFollowerList()
    {
        client = new AsyncHttpClient();
        client.post(activity, Constants.SERVER_URL + "/api/user/getlist",
                Requests.params_user_getlist(activity, String.valueOf(2), String.valueOf(last_id)),
                new MyAsyncHttpResponseHandler(activity)
        {
            @Override
            public void handleResponse(String response)
            {
                Data_user_getlist result = new Gson().fromJson(response,
                        new TypeToken<Data_user_getlist>(){}.getType());

                // When prepareHandler returns true for the result code, message and new-message
                // count, the response is dropped before paging state or the list change.
                if (prepareHandler(result.code, result.data.msg, result.data.count_newmsg))
                    return;

                //一般处理
                last_count = result.data.userlist.size();
                // For a page of 20 users, last_count is 20 and last_id takes the rel_id at index
                // 19; an empty page leaves last_id as it was.
                if (last_count > 0)
                    last_id = result.data.userlist.get(last_count - 1).rel_id;

                adapter.addData(result.data.userlist);
                Common.bLoadFollower = true;

                if (recycler.isLoadingMore()) {
                    recycler.hideMoreProgress();
                }
            }
        });
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // A page with fewer than 20 rows counts as the last one, so the spinner is hidden; after a
        // full page the next one is asked for.
        if (last_count < 20 && recycler.isLoadingMore()) {
            recycler.hideMoreProgress();
        } else if (last_count >= 20) {
            doGetFollowerList();
        }
    }

    public void resetList()
    {
        adapter.clearData();

        last_id = 0;
        last_count = 0;
    }
}
