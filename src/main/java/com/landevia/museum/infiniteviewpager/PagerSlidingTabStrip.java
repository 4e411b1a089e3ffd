/*
 * Builds one equal-width TextView tab per adapter page, with the page's text and its icon above
 * it, and draws a bar along the bottom edge under the current page's tab. setViewPager installs
 * the strip's own page listener on the pager and rebuilds the tabs. That listener forwards every
 * page event to the one given to setOnPageChangeListener, so callers register there and not on the
 * pager. A swipe or a tab tap that selects a page runs updateTabs, which marks the matching tab
 * and redraws the bar. The adapter must implement IconTextTabProvider, or the cast in setViewPager
 * throws.
 */
package com.landevia.museum.infiniteviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevia.shmuseum.R;

/**
 * A row of tabs for a ViewPager, each with its page's icon and title, and a line under the
 * selected one. A tap on a tab shows its page.
 */
public class PagerSlidingTabStrip extends LinearLayout {

	/** Gives each page's icon and title. */
	public interface IconTextTabProvider {
		int getPageIconResId(int position);

		String getPageTextResId(int position);
	}

	/**
	 * Null until setViewPager; onDraw checks it before drawing the bar.
	 */
	private ViewPager pager;
	/**
	 * Receives each page event after the strip has handled it; may stay null.
	 */
	private ViewPager.OnPageChangeListener delegatePageListener;
	private final Paint indicatorPaint = new Paint();
	/**
	 * Bar thickness in pixels: 3 dp, so 9 px at density 3.0.
	 */
	private int indicatorHeight;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// LinearLayout skips onDraw by default; without this the bar would never appear.
		setWillNotDraw(false);
		indicatorPaint.setColor(getResources().getColor(R.color.pstsindicatorcolorcategories));
		indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Replaces any listener already on the pager.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (delegatePageListener != null)
					delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			public void onPageSelected(int position) {
				updateTabs();
				if (delegatePageListener != null)
					delegatePageListener.onPageSelected(position);
			}

			public void onPageScrollStateChanged(int state) {
				if (delegatePageListener != null)
					delegatePageListener.onPageScrollStateChanged(state);
			}
		});
		// Clears the tabs of an earlier call so a repeated setViewPager does not duplicate them.
		removeAllViews();
		IconTextTabProvider provider = (IconTextTabProvider) pager.getAdapter();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Final copy so each click listener keeps its own page index.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(provider.getPageTextResId(i));
			tab.setCompoundDrawablesWithIntrinsicBounds(0, provider.getPageIconResId(i), 0, 0);
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the strip evenly: four pages give each tab a quarter.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		updateTabs();
	}

	/**
	 * Selects tab i only when i equals the current page, then invalidates so onDraw moves the bar.
	 */
	private void updateTabs() {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setSelected(i == pager.getCurrentItem());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Child index equals page index because tabs were added in adapter order; getChildAt gives
		// null when no such child exists, as with an empty adapter.
		View tab = pager == null ? null : getChildAt(pager.getCurrentItem());
		if (tab != null)
			canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
	}
}
