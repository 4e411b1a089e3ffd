/*
 * Shows the user's favorites as a vertical list that loads page by page from the server's
 * getfavlist endpoint. onSelect runs when the favorites tab is chosen: it resets the paging cursor
 * and fetches the first page. Later pages are fetched from onMoreAsked as the user scrolls near
 * the end. The cursor (last_id) and the size of the last page (last_count) are shared by the
 * request builder, the response handler and onMoreAsked, so each response must update them before
 * the next request is sent.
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
import com.landevia.shmuseum.adapter.FavoriteListAdapter;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_me_getfavlist;
import com.landevia.shmuseum.object.Favorite;
import com.loopj.android.http.AsyncHttpClient;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;

/**
 * Lint's ValidFragment check is suppressed because MeFragment builds it through the constructor
 * that takes the activity instead of using arguments; the system re-creates it through the
 * no-argument one.
 */
@SuppressLint("ValidFragment")
public class MeFavoriteFragment extends Fragment implements  OnMoreListener {

    /**
     * Created in onCreateView, so onMoreAsked and the response handler need the view to exist.
     */
    SuperRecyclerView recycler;

    private FavoriteListAdapter adapter;
    /**
     * Backing list handed to the adapter; the adapter's clearData and addData change what it
     * shows.
     */
    private ArrayList<Favorite> rowListItem;

    AsyncHttpClient client = null;
    /**
     * Paging cursor: the fav_id of the last item received, or 0 to ask for the first page.
     */
    Integer last_id = 0;
    /**
     * Number of items in the most recent page; onMoreAsked compares it with the page size of 20.
     */
    Integer last_count = 0;

    AppCompatActivity activity;
    boolean bLoaded = false;

    public MeFavoriteFragment(AppCompatActivity act) {
        this.activity = act;

    }

    /**
     * The system re-creates the fragment through this constructor; onAttach then gives it its activity.
     */
    public MeFavoriteFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any activity passed to the constructor, so a re-created fragment also has one.
        activity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me_favorite, container, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recycler = (SuperRecyclerView) view.findViewById(R.id.favlist);
        recycler.setLayoutManager(layoutManager);
        // The 1 is how many items before the end the recycler starts asking for more, which it
        // does by calling onMoreAsked.
        recycler.setupMoreListener(this, 1);

        rowListItem = new ArrayList<>();

        this.adapter = new FavoriteListAdapter(activity, rowListItem);
        recycler.setAdapter(adapter);

        return view;
    }

    public void onSelect() {
        // Resetting first makes the request below ask for page one, and the handler then clears
        // the old rows before adding the new ones.
        invalidList();
        doGetFavList();
    }

    public void doGetFavList() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Sends last_id as text; for example, after a page whose last item has fav_id 57, the next
        // request carries "57".
        client.post(
                activity,
                Constants.SERVER_URL + "/api/me/getfavlist",
                Requests.params_me_getfavlist(activity, String.valueOf(last_id)),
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

                        Data_me_getfavlist result = new Gson().fromJson(response, new TypeToken<Data_me_getfavlist>() {
                        }.getType());

                        // When prepareHandler returns true the response is dropped, and neither
                        // the list nor the cursor changes.
                        if (prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                            return;
                        }

                        // first page replaces the current list
                        if (last_id == 0)
                            adapter.clearData();

                        // An empty page sets last_count to 0 and leaves last_id as it was, so
                        // onMoreAsked then stops asking.
                        last_count = result.data.favlist.size();
                        if (last_count > 0)
                            last_id = result.data.favlist.get(last_count - 1).fav_id;

                        adapter.addData(result.data.favlist);

                        // Clears the load-more spinner shown while a follow-up page was being
                        // fetched.
                        if (MeFavoriteFragment.this.recycler.isLoadingMore())
                            MeFavoriteFragment.this.recycler.hideMoreProgress();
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
            doGetFavList();
        }
    }

    /**
     * Leaves the rows on screen; they are cleared only when the next first-page response arrives.
     */
    public void invalidList() {
        bLoaded = false;
        last_id = 0;
        last_count = 0;
    }
}
