/*
 * Wraps a ScrollView that fills the viewport. Views added to this layout, such as inflated XML
 * children, go into the ScrollView, while the ScrollView and the two labels stay direct children.
 * A pull from the start is ready at scroll 0, and one from the end once the content's bottom is
 * reached.
 */
package com.landevia.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull to refresh around a ScrollView; the layout's children go into the ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context);
		scrollView.setFillViewport(true);
		return scrollView;
	}

	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		// Only the ScrollView and the labels stay in this layout; a ScrollView takes a single
		// child, so the content must be one view.
		if (mRefreshableView != null && child != mRefreshableView && child != mHeaderLayout && child != mFooterLayout) {
			mRefreshableView.addView(child, params);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View child = mRefreshableView.getChildAt(0);
		// 2000 px of content in an 800 px view is ready from scrollY 1200.
		return child == null || mRefreshableView.getScrollY() >= child.getHeight() - mRefreshableView.getHeight();
	}
}
