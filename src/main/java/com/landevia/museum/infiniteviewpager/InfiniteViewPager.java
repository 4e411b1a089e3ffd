package com.landevia.museum.infiniteviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager for an InfinitePagerAdapter: it starts in the middle of the endless pages, and its
 * current item is the real page index.
 */
public class InfiniteViewPager extends ViewPager {

	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		setCurrentItem(0);
	}

	@Override
	public void setCurrentItem(int item) {
		setCurrentItem(item, false);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		int count = getRealCount();
		if (count == 0) {
			super.setCurrentItem(item, smoothScroll);
			return;
		}
		int offset = getOffsetAmount();
		super.setCurrentItem(offset + item % count, smoothScroll);
	}

	@Override
	public int getCurrentItem() {
		int count = getRealCount();
		return count == 0 ? super.getCurrentItem() : super.getCurrentItem() % count;
	}

	private int getRealCount() {
		PagerAdapter adapter = getAdapter();
		return adapter instanceof InfinitePagerAdapter ? ((InfinitePagerAdapter) adapter).getRealCount() : 0;
	}

	/** A multiple of the real count near the middle, so that page 0 has endless pages on both sides. */
	private int getOffsetAmount() {
		int count = getRealCount();
		return count * (100000 / count);
	}
}
