/*
 * Shows CategoriesItems titles in a list that a text query can narrow. addAll fills both the
 * displayed list and a full copy. The filter returned by getFilter searches that full copy,
 * publishes the matches into the displayed list, and reports the new count to the AsyncListener.
 * Because every pass starts from originalList, a shorter query after a longer one widens the
 * results again. addAll must run first, or the filter has nothing to search.
 */
package com.landevia.museum.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.landevia.museum.objects.CategoriesItems;
import com.landevia.shmuseum.AsyncListener;
import com.landevia.shmuseum.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("InflateParams")
public class ChooseMuseumListAdpater extends BaseAdapter implements Filterable {

	/**
	 * Rows currently shown; each filter result replaces them.
	 */
	private ArrayList<CategoriesItems> data = new ArrayList<CategoriesItems>();
	private LayoutInflater inflater;
	private Context mContext;
	private ImageLoader imageLoader;
	private AsyncListener mAsyncListener;
	/**
	 * Unfiltered source that every filter pass searches; only addAll changes it.
	 */
	private ArrayList<CategoriesItems> originalList = new ArrayList<CategoriesItems>();
	private TagListFilter filter;

	public ChooseMuseumListAdpater(Context context, ImageLoader imageloader,
			AsyncListener masyncListener) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		this.imageLoader = imageloader;
		this.mAsyncListener = masyncListener;
	}

	/**
	 * Creates the filter lazily and returns the same instance on later calls, so repeated queries
	 * share one Filter.
	 */
	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new TagListFilter();
		}
		return filter;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CategoriesItems getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Resets both lists, which drops any earlier filter; all items show until the next query.
	 */
	public void addAll(ArrayList<CategoriesItems> files) {
		try {
			data.clear();
			data.addAll(files);
			originalList.clear();
			originalList.addAll(files);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.stories_row_museum_list, null);
			holder = new ViewHolder();
			holder.txt_Tag_title = (TextView) convertView
					.findViewById(R.id.txt_row_taglist_tagtitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {

			// A null or empty title shows the no_title string instead.
			if (data.get(position).tag_title != null
					&& data.get(position).tag_title.length() != 0) {
				holder.txt_Tag_title.setText(data.get(position).tag_title);
			} else {
				holder.txt_Tag_title.setText(mContext
						.getString(R.string.no_title));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder {
		TextView txt_Tag_title;
	}

	/*
	 * Filters the list by title
	 */
	private class TagListFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// The query and each title are upper-cased in Locale.US, so matching ignores case
			// without depending on the device locale; for example, "vase" matches "Blue Vase".
			String str = constraint == null ? "" : constraint.toString();
			str = str.toUpperCase(Locale.US);
			FilterResults result = new FilterResults();
			// A null or empty query returns the whole source list rather than testing each title.
			if (constraint != null && constraint.toString().length() > 0) {
				ArrayList<CategoriesItems> filteredItems = new ArrayList<CategoriesItems>();
				for (int i = 0, l = originalList.size(); i < l; i++) {
					CategoriesItems tag = originalList.get(i);
					// A null title becomes "", which never contains a non-empty query.
					String strTitle = tag.tag_title == null ? "" : tag.tag_title.toString().toUpperCase(
							Locale.US);
					if (strTitle.contains(str)) {
						filteredItems.add(tag);

					}

				}
				result.count = filteredItems.size();
				result.values = filteredItems;
			} else {
				synchronized (this) {
					result.values = originalList;
					result.count = originalList.size();
				}
			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Copies the results into data instead of swapping references. Because data and
			// originalList are separate lists, clearing data does not empty the source, even when
			// results.values is originalList itself.
			data.clear();
			data.addAll((ArrayList<CategoriesItems>) results.values);
			notifyDataSetChanged();
			// The listener receives the new row count, including zero.
			if (mAsyncListener != null) {
				if (data.size() <= 0) {
					mAsyncListener.displayData(data.size());
				} else {
					mAsyncListener.displayData(data.size());
				}
			}
		}
	}

}
