package com.landevia.shmuseum.controller.tabclue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.adapter.ClueAdapter;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.controller.MainActivity;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_clue_getlist;
import com.loopj.android.http.AsyncHttpClient;

/**
 * The clue cards: events of the city, one card at a time. A swipe to the end side favourites the
 * event, a swipe to the start side skips it.
 */
@SuppressLint("ValidFragment")
public class ClueFragment extends Fragment implements ClueOnStartDragListener {

    MainActivity activity;
    ClueAdapter adapter;
    ItemTouchHelper itemTouchHelper;
    AsyncHttpClient client;

    public ClueFragment(MainActivity act) {
        this.activity = act;
    }

    /**
     * The system re-creates the fragment through this constructor; onAttach then gives it its activity.
     */
    public ClueFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clue, container, false);

        adapter = new ClueAdapter(activity, this, this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                adapter.onItemDismiss(viewHolder.getAdapterPosition(), direction);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ClueTouchViewHolder)
                    ((ClueTouchViewHolder) viewHolder).onItemSelected();
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                if (viewHolder instanceof ClueTouchViewHolder)
                    ((ClueTouchViewHolder) viewHolder).onItemClear();
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);

        doGetList();
        return view;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    public void doGetList() {
        client = new AsyncHttpClient();
        client.post(activity, Constants.SERVER_URL + "/api/clue/getlist", Requests.params_clue_getlist(activity), new MyAsyncHttpResponseHandler(activity) {
            @Override
            public void init() {
                super.init();
                setQuiteLoading(2);
            }

            @Override
            public void handleResponse(String response) {
                Data_clue_getlist result = new Gson().fromJson(response, new TypeToken<Data_clue_getlist>() {}.getType());
                if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                    adapter.loadData(result.data.eventlist);
                }
            }
        });
    }
}
