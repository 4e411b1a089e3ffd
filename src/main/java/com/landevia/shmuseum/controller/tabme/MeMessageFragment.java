/*
 * Shows the user's messages as a list paged from the server's getmsglist endpoint, using the id of
 * the last message received as the cursor for the next page. onSelect resets the cursor, fetches
 * the first page and asks the main activity to clear its badge. onMoreAsked fetches further pages
 * while the last page was full. The cursor and the last page's size are shared by the request, the
 * response handler and onMoreAsked.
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
import com.landevia.shmuseum.adapter.MessageListAdapter;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_me_getmsglist;
import com.loopj.android.http.AsyncHttpClient;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

/**
 * Lint's ValidFragment check is suppressed because MeFragment builds it through the constructor
 * that takes the activity; the system re-creates it through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class MeMessageFragment extends Fragment implements OnMoreListener {

    /**
     * Created in onCreateView, as is the adapter; the response handler and invalidList need both.
     */
    SuperRecyclerView recycler;
    private MessageListAdapter adapter;

    AsyncHttpClient client = null;
    /**
     * The mes_id of the last message received, or 0 for the first page.
     */
    Integer last_id = 0;
    /**
     * Size of the latest page; a value below 20 stops further loading.
     */
    Integer last_count = 0;

    AppCompatActivity activity;
    boolean bLoaded = false;

    public MeMessageFragment(AppCompatActivity act) {
        this.activity = act;
    }

    /**
     * The system re-creates the fragment through this constructor; onAttach then gives it its activity.
     */
    public MeMessageFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any activity passed to the constructor, so a re-created fragment also has one.
        activity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me_message, container, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recycler = (SuperRecyclerView) view.findViewById(R.id.msglist);
        recycler.setLayoutManager(layoutManager);
        // Asks for more when the scroll is within 1 item of the end, which calls onMoreAsked.
        recycler.setupMoreListener(this, 1);

        this.adapter = new MessageListAdapter(activity);
        recycler.setAdapter(adapter);

        return view;
    }


    public void onSelect() {
        // Every selection starts over from the first page, whatever was loaded before.
        bLoaded = true;
        last_id = 0;
        last_count = 0;

        doGetMessageList();
        // Needs Common.mainActivity to be non-null at this point.
        Common.mainActivity.clearMeBadge();
    }

    public void doGetMessageList() {

        AsyncHttpClient client = new AsyncHttpClient();
        // Sends last_id as text; for example, after a page whose last message has mes_id 310, the
        // next request carries "310".
        client.post(
                activity,
                Constants.SERVER_URL + "/api/me/getmsglist",
                Requests.params_me_getmsglist(activity, String.valueOf(last_id)),
                new MyAsyncHttpResponseHandler(activity) {

                    @Override
                    public void init() {
                        super.init();
                        // The handler's loading mode differs between the first page and a
                        // follow-up page.
                        if (last_id == 0)
                            this.setQuiteLoading(1);
                        else
                            this.setQuiteLoading(2);
                    }

                    public void handleResponse(String response) {

                        Data_me_getmsglist result = new Gson().fromJson(response, new TypeToken<Data_me_getmsglist>() {
                        }.getType());

                        // An unread count of 0 is passed here, unlike the favorites and profile
                        // requests; when prepareHandler returns true the response is dropped and
                        // the list is untouched.
                        if (prepareHandler(result.code, result.data.msg, 0)) {
                            return;
                        }

                        // first page replaces the current list
                        if (last_id == 0)
                            adapter.clearData();

                        // An empty page sets last_count to 0 and keeps last_id, so further
                        // scrolling asks for nothing more.
                        last_count = result.data.msglist.size();
                        if (last_count > 0)
                            last_id = result.data.msglist.get(last_count - 1).mes_id;

                        adapter.addData(result.data.msglist);

                        // Hides the load-more spinner left over from a follow-up request.
                        if (MeMessageFragment.this.recycler.isLoadingMore())
                            MeMessageFragment.this.recycler.hideMoreProgress();


                    }
                });
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // a page shorter than 20 items means there is nothing more to load
        if (last_count < 20) {
            // Hides the spinner the recycler showed when it asked, since no request will run to
            // hide it.
            if (this.recycler.isLoadingMore())
                this.recycler.hideMoreProgress();
        } else {
            doGetMessageList();
        }
    }

    public void invalidList() {
        // Unlike the favorites list, the rows are cleared at once; this needs onCreateView to have
        // created the adapter.
        adapter.clearData();
        bLoaded = false;
        last_id = 0;
        last_count = 0;
    }
}
