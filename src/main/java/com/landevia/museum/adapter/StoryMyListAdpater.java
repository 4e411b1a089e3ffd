/*
 * Lists the user's own stories, each row showing a cover image, story name, page count, museum
 * name and a status icon. addAll replaces the backing list and notifies the view; getView reuses
 * rows through a ViewHolder and rewrites every field on each call so nothing from a recycled row
 * remains. The cover can be a web address or a local file path, which is turned into a file URI
 * for the ImageLoader. The status icon is chosen from the length of tag_id.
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
import com.landevia.shmuseum.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class StoryMyListAdpater extends BaseAdapter {

	private ArrayList<CategoriesStories> data = new ArrayList<CategoriesStories>();

	private Context mContext;

	private LayoutInflater inflater;

	private ImageLoader imageLoader;

	public StoryMyListAdpater(Context c, ImageLoader imageloader) {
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
		return position;
	}

	/**
	 * Caches the five child views of a row so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {

		ImageView img_row_story_status, img_row_story_photo;
		TextView txt_row_story_title, txt_row_story_date, txt_row_story_from;
	}

	/**
	 * Clears before adding, so each call replaces the list; a null argument is logged and the view
	 * is notified with an empty list.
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
			convertView = inflater.inflate(R.layout.row_my_story_list, null);
			holder = new ViewHolder();

			holder.img_row_story_photo = (ImageView) convertView
					.findViewById(R.id.img_row_story_photo);

			holder.txt_row_story_title = (TextView) convertView
					.findViewById(R.id.txt_row_story_title);
			holder.txt_row_story_date = (TextView) convertView
					.findViewById(R.id.txt_row_story_date);
			holder.txt_row_story_from = (TextView) convertView
					.findViewById(R.id.txt_row_story_from);
			holder.img_row_story_status = (ImageView) convertView
					.findViewById(R.id.img_row_story_status);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {

			{// Page Count

				// page_count is appended by string concatenation, so its value is shown as it is
				// with no missing-value check.
				holder.txt_row_story_date.setText(mContext
						.getString(R.string.Page_count)
						+ " : " + data.get(position).page_count);

			}

			{// Museum Name

				// A missing museum name leaves only the label and separator.
				if (data.get(position).titleMuseum != null
						&& data.get(position).titleMuseum.length() != 0
						&& !data.get(position).titleMuseum
								.equalsIgnoreCase("null")) {

					holder.txt_row_story_from.setText(mContext
							.getString(R.string.Museum_name)
							+ " : "
							+ data.get(position).titleMuseum);

				} else {
					holder.txt_row_story_from.setText(mContext
							.getString(R.string.Museum_name) + " : ");
				}

			}

			{// Stories Title

				if (data.get(position).sto_name != null
						&& data.get(position).sto_name.length() != 0
						&& !data.get(position).sto_name
								.equalsIgnoreCase("null")) {

					holder.txt_row_story_title
							.setText(data.get(position).sto_name);

				} else {
					holder.txt_row_story_title.setText("");
				}

			}

			{// Title

				// Sets the same text from sto_name as the block above, so the title ends up the
				// same.
				if (data.get(position).sto_name != null
						&& data.get(position).sto_name.length() != 0
						&& !data.get(position).sto_name
								.equalsIgnoreCase("null")) {

					holder.txt_row_story_title
							.setText(data.get(position).sto_name);

				} else {
					holder.txt_row_story_title.setText("");
				}

			}

			{// Cover Icon

				// Placeholder first so a recycled row does not show the previous cover while
				// loading.
				holder.img_row_story_photo
						.setImageResource(R.drawable.ic_nopic);

				try {

					if (data.get(position).sto_cover != null
							&& data.get(position).sto_cover.length() != 0
							&& !data.get(position).sto_cover
									.equalsIgnoreCase("null")) {

						if (data.get(position).sto_cover.startsWith("http")) {

							imageLoader.displayImage(
									data.get(position).sto_cover,
									holder.img_row_story_photo);

						} else {

							imageLoader.displayImage("file://"
									+ data.get(position).sto_cover,
									holder.img_row_story_photo);

						}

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

			{// story_status

				// A tag_id longer than two characters shows the view icon and anything else the
				// edit icon, e.g. null, "" or "12"; the "null" check matters because that text has
				// four characters.
				if (data.get(position).tag_id != null
						&& data.get(position).tag_id.length() != 0
						&& data.get(position).tag_id.length() > 2
						&& !data.get(position).tag_id.equalsIgnoreCase("null")) {

					holder.img_row_story_status
							.setImageResource(R.drawable.ic_story_viewgrey);

				} else {
					holder.img_row_story_status
							.setImageResource(R.drawable.ic_story_edit);
				}

			}

		} catch (Exception e) {
			// Any exception is only logged, and the partly filled row is still returned.
			e.printStackTrace();

		}

		return convertView;
	}
}
