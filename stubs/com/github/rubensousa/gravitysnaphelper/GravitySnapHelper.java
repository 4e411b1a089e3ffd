/*
 * Stand-in for GravitySnapHelper 1.x (com.github.rubensousa:gravitysnaphelper), which no registry
 * serves: a small working replacement written for this app, with only what its callers use.
 */
package com.github.rubensousa.gravitysnaphelper;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

/**
 * Snaps a horizontal list so that an item's start edge (Gravity.START) or end edge (Gravity.END)
 * lines up with the list's, and reports the snapped position when the list comes to rest.
 */
public class GravitySnapHelper extends LinearSnapHelper {

    public interface SnapListener {
        void onSnap(int position);
    }

    private final int gravity;
    private final boolean snapLastItem;
    private final SnapListener listener;
    private OrientationHelper helper;

    public GravitySnapHelper(int gravity, boolean snapLastItem, SnapListener snapListener) {
        this.gravity = gravity;
        this.snapLastItem = snapLastItem;
        this.listener = snapListener;
    }

    @Override
    public void attachToRecyclerView(final RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE)
                    return;
                View snapView = findSnapView(rv.getLayoutManager());
                if (snapView != null)
                    listener.onSnap(rv.getChildAdapterPosition(snapView));
            }
        });
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        OrientationHelper h = helper(layoutManager);
        int distance = gravity == Gravity.END
                ? h.getDecoratedEnd(targetView) - h.getEndAfterPadding()
                : h.getDecoratedStart(targetView) - h.getStartAfterPadding();
        return new int[]{distance, 0};
    }

    /**
     * The item nearest the snapping edge; none once the list's last item is fully shown and
     * snapLastItem is false.
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
        if (!snapLastItem && lm.findLastCompletelyVisibleItemPosition() == lm.getItemCount() - 1)
            return null;
        OrientationHelper h = helper(layoutManager);
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < lm.getChildCount(); i++) {
            View child = lm.getChildAt(i);
            int distance = gravity == Gravity.END
                    ? Math.abs(h.getEndAfterPadding() - h.getDecoratedEnd(child))
                    : Math.abs(h.getDecoratedStart(child) - h.getStartAfterPadding());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    private OrientationHelper helper(RecyclerView.LayoutManager layoutManager) {
        if (helper == null)
            helper = OrientationHelper.createHorizontalHelper(layoutManager);
        return helper;
    }
}
