/*
 * Shows notes in a two-column staggered grid, while the note data and paging state belong to the
 * hosting PlanActivity. The activity fills activity.notelist and then calls loadData or addData to
 * pass it to the adapter. Each of those, and clearData, then calls activity.setTabName(). When the
 * grid reaches its end, onMoreAsked asks the activity for more notes unless activity.last_count is
 * 0. hideMore stops the load-more spinner if it is showing.
 */
package com.landevia.shmuseum.controller.plan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.adapter.NoteListAdapter;
import com.landevia.shmuseum.controller.PlanActivity;
import com.landevia.shmuseum.object.Note;
import com.loopj.android.http.AsyncHttpClient;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class PlanDetailFragment extends Fragment implements OnMoreListener
{
    private NoteListAdapter adapter;

    AsyncHttpClient client = null;
    boolean bLoaded = false;

    PlanActivity activity;
    public PlanDetailFragment(PlanActivity act) {
        activity = act;
    }

    /**
     * The system re-creates the fragment through this constructor; onAttach then gives it its activity.
     */
    public PlanDetailFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context replaces the constructor's activity and must be a PlanActivity, or
        // this cast throws ClassCastException.
        activity = (PlanActivity) context;
    }

    SuperRecyclerView recycler;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_plan_detail, container, false);

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Lets the layout move items between the two columns to close gaps left by uneven item
        // heights.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        recycler = view.findViewById(R.id.notelist);
        recycler.setLayoutManager(staggeredGridLayoutManager);
        recycler.setupMoreListener(this, 1);

        adapter = new NoteListAdapter(activity);
        recycler.setAdapter(adapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is turned off, so in this fragment more notes come only through the
        // load-more listener.
        mSwipeRefreshLayout.setEnabled(false);

        return view;
    }

    public void onSelect()
    {
    }

    public void clearData()
    {
        adapter.clearData();
        activity.setTabName();
    }

    public void loadData()
    {
        adapter.loadData(activity.notelist);
        activity.setTabName();
    }

    public void addData()
    {
        adapter.addData(activity.notelist);
        activity.setTabName();
    }

    public ArrayList<Note> getData()
    {
        return adapter.getData();
    }

    public int getCount()
    {
        return adapter.getItemCount();
    }

    private long lasttime = 0;
    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // When activity.last_count is 0, no request is made and only a visible spinner is hidden;
        // any other value makes the activity fetch again.
        if (activity.last_count == 0) {
            if (recycler.isLoadingMore()) {
                recycler.hideMoreProgress();
            }
        } else {
            activity.doGetNoteList();
        }
    }

    public void hideMore()
    {
        if (recycler.isLoadingMore())
            recycler.hideMoreProgress();
    }
}
