/*
 * Fills a list of recent stories, each row showing a story image, a museum icon and name, the
 * story title, a formatted date and the author. addAll replaces the backing list and notifies the
 * view; getView then fills recycled rows through a ViewHolder. Every field is reset or given a
 * fallback on each call because rows are reused, and values that are null, empty or the text
 * "null" are treated as missing. Images go through the shared ImageLoader, while text fields fall
 * back to an empty string or a bare label.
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

import com.landevia.museum.objects.CategoriesStories;
import com.landevia.museum.utils.Utils;
import com.landevia.shmuseum.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class StoryLatestListAdpater extends BaseAdapter {

	/**
	 * Only addAll changes this list; getCount, getItem and getView read it.
	 */
	private ArrayList<CategoriesStories> data = new ArrayList<CategoriesStories>();

	private Context mContext;

	private LayoutInflater inflater;

	private ImageLoader imageLoader;

	public StoryLatestListAdpater(Context c, ImageLoader imageloader) {
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = c;

		imageLoader = imageloader;

	}

	public int getCount() {

		return data.size();
	}

	public CategoriesStories getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when addAll puts it elsewhere.
		return position;
	}

	/**
	 * Holds the six child views found once per inflated row.
	 */
	public class ViewHolder {

		ImageView img_row_story_tag_image, img_row_story_photo;
		TextView txt_row_story_tag_title, txt_row_story_title,
				txt_row_story_date, txt_row_story_from;
	}

	/**
	 * The list is cleared first, so this replaces rather than appends; a null argument makes
	 * addAll throw, the exception is logged and the view is notified with an empty list.
	 */
	public void addAll(ArrayList<CategoriesStories> files) {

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
			// warning is suppressed on the class.
			convertView = inflater.inflate(R.layout.row_latest_story_list, null);
			holder = new ViewHolder();
			holder.img_row_story_tag_image = (ImageView) convertView
					.findViewById(R.id.img_row_story_tag_image);
			holder.txt_row_story_tag_title = (TextView) convertView
					.findViewById(R.id.txt_row_story_tag_title);
			holder.img_row_story_photo = (ImageView) convertView
					.findViewById(R.id.img_row_story_photo);
			holder.txt_row_story_title = (TextView) convertView
					.findViewById(R.id.txt_row_story_title);
			holder.txt_row_story_date = (TextView) convertView
					.findViewById(R.id.txt_row_story_date);
			holder.txt_row_story_from = (TextView) convertView
					.findViewById(R.id.txt_row_story_from);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {

			{// Story Photo

				// The story picture comes from tag_image; the placeholder is set first so a
				// recycled row never shows the previous story's image while loading.
				holder.img_row_story_photo
						.setImageResource(R.drawable.ic_nopic);

				try {

					if (data.get(position).tag_image != null
							&& data.get(position).tag_image.length() != 0
							&& !data.get(position).tag_image
									.equalsIgnoreCase("null")) {

						imageLoader.displayImage(
								data.get(position).tag_image,
								holder.img_row_story_photo);

					} else {
						holder.img_row_story_photo
								.setImageResource(R.drawable.ic_nopic);
					}

				} catch (Exception e) {
					e.printStackTrace();
					holder.img_row_story_photo
							.setImageResource(R.drawable.ic_nopic);
				}
			}

			{// Tag Icon

				// The small icon shows the museum image from imageMuseum, with the same
				// placeholder rule.
				holder.img_row_story_tag_image
						.setImageResource(R.drawable.ic_nopic);
				try {

					if (data.get(position).imageMuseum != null
							&& data.get(position).imageMuseum.length() != 0
							&& !data.get(position).imageMuseum
									.equalsIgnoreCase("null")) {

						imageLoader.displayImage(
								data.get(position).imageMuseum,
								holder.img_row_story_tag_image);

					} else {
						holder.img_row_story_tag_image
								.setImageResource(R.drawable.ic_nopic);
					}

				} catch (Exception e) {
					e.printStackTrace();
					holder.img_row_story_tag_image
							.setImageResource(R.drawable.ic_nopic);
				}
			}

			{// Tag Title

				if (data.get(position).titleMuseum != null
						&& data.get(position).titleMuseum.length() != 0
						&& !data.get(position).titleMuseum
								.equalsIgnoreCase("null")) {

					holder.txt_row_story_tag_title
							.setText(data.get(position).titleMuseum);

				} else {
					// A missing museum name sets empty text so a recycled row's old name is
					// cleared.
					holder.txt_row_story_tag_title.setText("");
				}
			}

			{// Title

				if (data.get(position).tag_title != null
						&& data.get(position).tag_title.length() != 0
						&& !data.get(position).tag_title
								.equalsIgnoreCase("null")) {

					holder.txt_row_story_title
							.setText(data.get(position).tag_title);

				} else {
					holder.txt_row_story_title.setText("");
				}

			}

			{// Date

				long lin_update = 0;

				if (data.get(position).tag_date != null
						&& data.get(position).tag_date.length() != 0
						&& !data.get(position).tag_date
								.equalsIgnoreCase("null")) {
					// The value is text parsed to a long; a non-numeric value throws
					// NumberFormatException and the outer catch logs it, skipping the author step
					// for this row.
					lin_update = Long.parseLong(data.get(position).tag_date);
				} else {
					lin_update = 0;
				}

				// Zero, from a missing value or a stored "0", shows only the Date label and
				// separator.
				if (lin_update != 0) {

					String strTime = Utils.getFormatDate(lin_update, mContext,
							true);

					holder.txt_row_story_date.setText(mContext
							.getString(R.string.Date)
							+ " : "
							+ strTime);

				} else {
					holder.txt_row_story_date.setText(mContext
							.getString(R.string.Date) + " : ");
				}

			}

			{// Author

				if (data.get(position).sli_author != null
						&& data.get(position).sli_author.length() != 0
						&& !data.get(position).sli_author
								.equalsIgnoreCase("null")) {

					// The line is the author label, " : ", then the name; a missing author leaves
					// the label with nothing after the separator.
					holder.txt_row_story_from.setText(mContext
							.getString(R.string.sto_author)
							+ " : "
							+ data.get(position).sli_author);
				} else {
					holder.txt_row_story_from.setText(mContext
							.getString(R.string.sto_author) + " : ");
				}

			}

		} catch (Exception e) {
			// Any exception is only logged, and the partly filled row is still returned.
			e.printStackTrace();

		}

		return convertView;
	}
}
