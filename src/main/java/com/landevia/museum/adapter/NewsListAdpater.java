/*
 * Feeds a list view with news rows built from CategoriesNews items, each row showing a photo,
 * title, source tag and formatted date. addAll replaces the whole backing list and notifies the
 * view, after which the framework calls getCount and getView for the visible positions. getView
 * reuses recycled rows through a ViewHolder kept in the row's tag, resets each field to a
 * placeholder or fallback, then fills it from the item. A value that is null, empty or the literal
 * text "null" counts as missing, and the last row hides its separator.
 */
package com.landevia.museum.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevia.museum.objects.CategoriesNews;
import com.landevia.museum.utils.Utils;
import com.landevia.shmuseum.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class NewsListAdpater extends BaseAdapter {

	/**
	 * Backing list read by getCount, getItem and getView; only addAll replaces its contents.
	 */
	private ArrayList<CategoriesNews> data = new ArrayList<CategoriesNews>();

	private Context mContext;

	private LayoutInflater inflater;

	private ImageLoader imageLoader;

	public NewsListAdpater(Context c, ImageLoader imageloader) {
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = c;

		imageLoader = imageloader;

	}

	public int getCount() {

		return data.size();
	}

	/**
	 * A position outside 0 to getCount() minus one throws IndexOutOfBoundsException, as
	 * ArrayList.get does.
	 */
	public CategoriesNews getItem(int position) {
		return data.get(position);
	}

	/**
	 * The id is just the position, so the same item can get a different id after addAll.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {

		ImageView img_row_news_seprator, img_row_news_photo;
		TextView txt_row_news_title, txt_row_news_date, txt_row_news_from;
	}

	/**
	 * Clearing before adding makes each call a replacement, not an append; if adding throws, for
	 * example on a null list, the exception is logged and the view is still notified with an empty
	 * list.
	 */
	public void addAll(ArrayList<CategoriesNews> files) {

		try {
			data.clear();
			data.addAll(files);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			// With a null parent the root layout params from the XML are not applied; the lint
			// warning for this is suppressed on the class.
			convertView = inflater.inflate(R.layout.stories_row_news_list, null);
			holder = new ViewHolder();
			holder.img_row_news_seprator = (ImageView) convertView
					.findViewById(R.id.img_row_news_seprator);
			holder.img_row_news_photo = (ImageView) convertView
					.findViewById(R.id.img_row_news_photo);
			holder.txt_row_news_title = (TextView) convertView
					.findViewById(R.id.txt_row_news_title);
			holder.txt_row_news_date = (TextView) convertView
					.findViewById(R.id.txt_row_news_date);
			holder.txt_row_news_from = (TextView) convertView
					.findViewById(R.id.txt_row_news_from);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {

			{// News Photo

				// A recycled row still holds the previous item's image, so the placeholder is set
				// first and stays while the loader fetches or when no URL is present.
				holder.img_row_news_photo
						.setImageResource(R.drawable.ic_nopic);

				try {

					// Missing means null, empty, or the text "null" in any case, such as "NULL".
					if (data.get(position).news_photo != null
							&& data.get(position).news_photo.length() != 0
							&& !data.get(position).news_photo
									.equalsIgnoreCase("null")) {

						imageLoader.displayImage(
								data.get(position).news_photo,
								holder.img_row_news_photo);

					} else {
						holder.img_row_news_photo
								.setImageResource(R.drawable.ic_nopic);
					}

				} catch (Exception e) {
					e.printStackTrace();
					holder.img_row_news_photo
							.setImageResource(R.drawable.ic_nopic);
				}
			}

			{// News Title

				if (data.get(position).news_title != null
						&& data.get(position).news_title.length() != 0
						&& !data.get(position).news_title
								.equalsIgnoreCase("null")) {
					holder.txt_row_news_title.setText(data.get(position).news_title);
				} else {
					holder.txt_row_news_title.setText(mContext
							.getString(R.string.no_title));
				}

			}

			{// News From

				if (data.get(position).tag_title != null
						&& data.get(position).tag_title.length() != 0
						&& !data.get(position).tag_title
								.equalsIgnoreCase("null")) {
					holder.txt_row_news_from.setText(mContext
							.getString(R.string.From)
							+ " : "
							+ data.get(position).tag_title);
				} else {
					holder.txt_row_news_from.setText(mContext
							.getString(R.string.From)
							+ " : "
							+ mContext.getString(R.string.no_title));
				}

			}

			{// News Date

				long lin_update = 0;

				if (data.get(position).news_date != null
						&& data.get(position).news_date.length() != 0
						&& !data.get(position).news_date
								.equalsIgnoreCase("null")) {
					// The date is stored as text and parsed to a long; a non-numeric value throws
					// NumberFormatException, which the outer catch logs, leaving the date and
					// separator steps for this row undone.
					lin_update = Long.parseLong(data.get(position).news_date);
				} else {
					lin_update = 0;
				}

				// Zero, whether from a missing value or a stored "0", shows the no-title text
				// after the Date label instead of a formatted date.
				if (lin_update != 0) {

					String strTime = Utils.getFormatDate(lin_update, mContext,
							true);

					holder.txt_row_news_date.setText(mContext
							.getString(R.string.Date)
							+ " : "
							+ strTime);

				} else {
					holder.txt_row_news_date.setText(mContext
							.getString(R.string.Date)
							+ " : "
							+ mContext.getString(R.string.no_title));
				}

			}

			// Hide the separator on the last row
			if (data.size() >= 1 && position == data.size() - 1) {
				holder.img_row_news_seprator.setVisibility(View.GONE);
			} else {
				// Rows are recycled, so a row that once hid its separator must show it again; with
				// 3 items only position 2 hides it.
				holder.img_row_news_seprator.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			// Any failure while filling the row is only logged, and the partly filled row is still
			// returned.
			e.printStackTrace();

		}

		return convertView;
	}
}
