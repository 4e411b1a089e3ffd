/*
 * A HorizontalScrollView with a LinearLayout row sits inside the frame. setAdapter registers an
 * observer, and each data change rebuilds the row through fillRow. A click on a child reaches
 * performItemClick with that child's position and adapter id.
 */
package com.landevia.museum.hlistview.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling list: the adapter's rows side by side.
 */
public class HListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private final LinearLayout mRow;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow();
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		HorizontalScrollView scroll = new HorizontalScrollView(context);
		scroll.setHorizontalScrollBarEnabled(false);
		mRow = new LinearLayout(context);
		scroll.addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the old adapter so that its changes stop rebuilding this row.
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		fillRow();
	}

	private void fillRow() {
		// Every child is recreated; passing null as convertView means no view is reused.
		mRow.removeAllViews();
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			// The copy lets the click listener keep this child's position.
			final int position = i;
			final View child = mAdapter.getView(i, null, mRow);
			child.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The id is read from the current adapter when the click happens.
					performItemClick(child, position, mAdapter.getItemId(position));
				}
			});
			mRow.addView(child);
		}
	}
}
