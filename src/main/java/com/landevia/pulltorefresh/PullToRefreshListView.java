/*
 * Builds the ListView from the layout's own attributes with id android.R.id.list and adds it as
 * the layout's only child. The two labels go inside the list as a non-selectable header and
 * footer, so they scroll with the rows. The readiness checks test whether the first row's top or
 * the last row's bottom lies inside the list.
 */
package com.landevia.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Pull to refresh around a ListView; the loading labels are the list's first header and last
 * footer, so list positions start at 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected void addRefreshableView(ListView listView) {
		listView.addHeaderView(mHeaderLayout, null, false);
		listView.addFooterView(mFooterLayout, null, false);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected boolean isReadyForPullStart() {
		View first = mRefreshableView.getChildAt(0);
		// With no child the list counts as ready; otherwise item 0 must show with its top not
		// above the list's top.
		return first == null || (mRefreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		int count = mRefreshableView.getChildCount();
		View last = mRefreshableView.getChildAt(count - 1);
		// getCount includes the header and footer, so the last visible position must reach the
		// footer.
		return last == null || (mRefreshableView.getLastVisiblePosition() >= mRefreshableView.getCount() - 1
				&& last.getBottom() <= mRefreshableView.getHeight());
	}
}
