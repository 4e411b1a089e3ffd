/*
 * Drives a swipeable list of favourite stories. Each row shows a story photo and title, a museum
 * image and title, a date and an author. addAll fills both the shown list and a full copy that the
 * filter searches. generateView builds row views and fillValues populates them, and the two share
 * the holder field. When a delete listener is supplied, each row's swipe layout carries the
 * story's tag_id. Filter results replace the shown rows and report the count to the AsyncListener.
 */
package com.landevia.museum.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevia.museum.objects.CategoriesStories;
import com.landevia.museum.utils.Utils;
import com.landevia.shmuseum.AsyncListener;
import com.landevia.shmuseum.R;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;
import com.landevia.swipe.adapters.BaseSwipeAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("InflateParams")
public class FavouriteListAdpater extends BaseSwipeAdapter implements Filterable {

	private ArrayList<CategoriesStories> data = new ArrayList<CategoriesStories>();
	/**
	 * Starts at -1 until ChangeAdapterdata sets it.
	 */
	int tag_delete_id_position = -1;
	private LayoutInflater inflater;
	private Context mContext;
	private ImageLoader imageLoader;
	private AsyncListener mAsyncListener;
	private ArrayList<CategoriesStories> originalList = new ArrayList<CategoriesStories>();
	private TagListFilter filter;
	/**
	 * May be null; in that case fillValues hides the swipe and delete views.
	 */
	private SwipeLayout.SwipeListener mDeleteFavouriteTag;

	public FavouriteListAdpater(Context context, ImageLoader imageloader,
			SwipeLayout.SwipeListener mdeletefavouriteTag, AsyncListener masyncListener) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		this.imageLoader = imageloader;
		this.mDeleteFavouriteTag = mdeletefavouriteTag;
		this.mAsyncListener = masyncListener;
	}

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
	public CategoriesStories getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Resets both lists, which drops any earlier filter. The lists are cleared first, so a null
	 * argument leaves them empty, and the redraw runs either way.
	 */
	public void addAll(ArrayList<CategoriesStories> files) {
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

	/**
	 * Records the position and then redraws every row.
	 */
	public void ChangeAdapterdata(int delete_position) {
		this.tag_delete_id_position = delete_position;
		notifyDataSetChanged();
	}

	/**
	 * Returns the same id for every row; generateView also uses it to find the SwipeLayout.
	 */
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	/**
	 * Inflates a new row and caches its child views in a ViewHolder set as the view's tag;
	 * fillValues later reads that tag rather than this field.
	 */
	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = inflater.inflate(R.layout.row_favourite_story_list, null);
		holder = new ViewHolder();
		holder.swipelayout = (SwipeLayout) v
				.findViewById(getSwipeLayoutResourceId(position));
		// Rows open by dragging from the right edge.
		holder.swipelayout.setDragEdge(SwipeLayout.DragEdge.Right);
		holder.lay_Tag_bg = (LinearLayout) v
				.findViewById(R.id.lay_row_taglist_bg);
		holder.lay_swipe = (LinearLayout) v.findViewById(R.id.lay_swipe);
		holder.txt_Tag_delete = (TextView) v
				.findViewById(R.id.txt_row_taglist_delete);
		holder.img_row_story_tag_image = (ImageView) v
				.findViewById(R.id.img_row_story_tag_image);
		holder.txt_row_story_tag_title = (TextView) v
				.findViewById(R.id.txt_row_story_tag_title);
		holder.img_row_story_photo = (ImageView) v
				.findViewById(R.id.img_row_story_photo);
		holder.txt_row_story_title = (TextView) v
				.findViewById(R.id.txt_row_story_title);
		holder.txt_row_story_date = (TextView) v
				.findViewById(R.id.txt_row_story_date);
		holder.txt_row_story_from = (TextView) v
				.findViewById(R.id.txt_row_story_from);
		v.setTag(holder);
		return v;
	}

	/**
	 * Shared by generateView and fillValues, it points only at the row last built or filled; each
	 * row's own holder lives in its view tag.
	 */
	private ViewHolder holder;

	@Override
	public void fillValues(int position, View convertView) {
		holder = (ViewHolder) convertView.getTag();
		if (mDeleteFavouriteTag != null) {
			holder.lay_swipe.setVisibility(View.VISIBLE);
			holder.txt_Tag_delete.setVisibility(View.VISIBLE);
			// Stores the story's tag_id on the swipe layout, so a listener that receives this
			// layout can read which story it belongs to.
			holder.swipelayout.setTag(data.get(position).tag_id);
			// Removing the listener before adding it keeps a recycled row from holding the same
			// listener more than once.
			holder.swipelayout.removeSwipeListener(mDeleteFavouriteTag);
			holder.swipelayout.addSwipeListener(mDeleteFavouriteTag);
			holder.swipelayout.setShowMode(SwipeLayout.ShowMode.PullOut);
		} else {
			holder.lay_swipe.setVisibility(View.GONE);
			holder.txt_Tag_delete.setVisibility(View.GONE);
		}

		try {
			// Resets to the placeholder first, so a recycled row does not keep the previous
			// story's photo.
			holder.img_row_story_photo.setImageResource(R.drawable.ic_nopic);
			try {
				// The literal text "null" counts as a missing value, here and for every field
				// below.
				if (data.get(position).tag_image != null
						&& data.get(position).tag_image.length() != 0
						&& !data.get(position).tag_image
								.equalsIgnoreCase("null")) {

					imageLoader.displayImage(data.get(position).tag_image,
							holder.img_row_story_photo);
				} else {
					holder.img_row_story_photo
							.setImageResource(R.drawable.ic_nopic);
				}
			} catch (Exception e) {
				e.printStackTrace();
				holder.img_row_story_photo.setImageResource(R.drawable.ic_nopic);
			}

			holder.img_row_story_tag_image.setImageResource(R.drawable.ic_nopic);
			try {
				if (data.get(position).imageMuseum != null
						&& data.get(position).imageMuseum.length() != 0
						&& !data.get(position).imageMuseum
								.equalsIgnoreCase("null")) {

					imageLoader.displayImage(data.get(position).imageMuseum,
							holder.img_row_story_tag_image);
				} else {
					holder.img_row_story_tag_image
							.setImageResource(R.drawable.ic_nopic);
				}
			} catch (Exception e) {
				e.printStackTrace();
				holder.img_row_story_tag_image.setImageResource(R.drawable.ic_nopic);
			}

			if (data.get(position).titleMuseum != null
					&& data.get(position).titleMuseum.length() != 0
					&& !data.get(position).titleMuseum.equalsIgnoreCase("null")) {
				holder.txt_row_story_tag_title
						.setText((data.get(position).titleMuseum));
			} else {
				holder.txt_row_story_tag_title.setText("");
			}
			
			if (data.get(position).tag_title != null
					&& data.get(position).tag_title.length() != 0
					&& !data.get(position).tag_title.equalsIgnoreCase("null")) {
				holder.txt_row_story_title
						.setText((data.get(position).tag_title));
			} else {
				holder.txt_row_story_title.setText("");
			}

			// tag_date holds a number as text. A non-numeric value makes parseLong throw, and the
			// outer catch then skips the author line, which keeps whatever the recycled row last
			// showed.
			long lin_update = 0;
			if (data.get(position).tag_date != null
					&& data.get(position).tag_date.length() != 0
					&& !data.get(position).tag_date.equalsIgnoreCase("null")) {
				lin_update = Long.parseLong(data.get(position).tag_date);
			} else {
				lin_update = 0;
			}

			// A zero or missing date still shows the Date label and " : ", with nothing after it.
			if (lin_update != 0) {
				String strTime = Utils.getFormatDate(
						(lin_update), mContext, true);
				holder.txt_row_story_date.setText(mContext
						.getString(R.string.Date) + " : " + strTime);
			} else {
				holder.txt_row_story_date.setText(mContext
						.getString(R.string.Date) + " : ");
			}

			// A missing author likewise keeps the label with an empty value after the colon.
			if (data.get(position).sli_author != null
					&& data.get(position).sli_author.length() != 0
					&& !data.get(position).sli_author.equalsIgnoreCase("null")) {
				holder.txt_row_story_from.setText(mContext
						.getString(R.string.sto_author) + " : "
						+ data.get(position).sli_author);
			} else {
				holder.txt_row_story_from.setText(mContext
						.getString(R.string.sto_author) + " : ");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public class ViewHolder {
		ImageView img_row_story_photo, img_row_story_tag_image;
		TextView txt_row_story_title, txt_row_story_date,
				txt_row_story_from, txt_row_story_tag_title;
		TextView txt_Tag_delete;
		LinearLayout lay_swipe, lay_Tag_bg;
		SwipeLayout swipelayout;
	}

	/*
	 * Filters the list by story title or museum title
	 */
	private class TagListFilter extends Filter {
		/**
		 * Matches on story title or museum title, case-insensitive in Locale.US; a null field
		 * matches nothing. A null or empty query returns the whole list.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			String str = constraint == null ? "" : constraint.toString();
			str = str.toUpperCase(Locale.US);
			FilterResults result = new FilterResults();
			if (constraint != null && constraint.toString().length() > 0) {
				ArrayList<CategoriesStories> filteredItems = new ArrayList<CategoriesStories>();
				for (int i = 0, l = originalList.size(); i < l; i++) {
					CategoriesStories tag = originalList.get(i);
					String strTitle = tag.tag_title == null ? "" : tag.tag_title.toString().toUpperCase(
							Locale.US);

					String strBrief = tag.titleMuseum == null ? "" : tag.titleMuseum.toString().toUpperCase(
							Locale.US);

					// A story matches if either its own title or its museum title contains the
					// query; for example, "ART" matches a story titled "Modern art" whatever its
					// museum.
					if (strTitle.contains(str)
							|| strBrief.contains(str)) {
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
			// Copies the results into data. The source list is separate, so clearing data leaves
			// it intact, even when the results are originalList itself.
			data.clear();
			data.addAll((ArrayList<CategoriesStories>) results.values);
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
