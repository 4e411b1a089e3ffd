/*
 * Shows a simple list of stories, each row an image from tag_image and a title from tag_title,
 * backed by a list that addAll replaces wholesale before notifying the view. getView inflates a
 * row once, caches its two child views in a ViewHolder in the row's tag, and on reuse resets the
 * image to a placeholder before loading the new one. A missing value, meaning null, empty or the
 * text "null", falls back to the placeholder image or the no-title string.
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

@SuppressLint({ "InflateParams", "DefaultLocale" })
public class StoryListAdapter extends BaseAdapter {

	// Public, so other code can change this list directly; notifyDataSetChanged must then be
	// called for the view to update.
	public ArrayList<CategoriesStories> data = new ArrayList<CategoriesStories>();

	public Context mContext;

	public LayoutInflater inflater;

	public ImageLoader imageLoader;

	public StoryListAdapter(Context c, ImageLoader imageLoader) {
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = c;

		this.imageLoader = imageLoader;

	}

	public int getCount() {

		return data.size();
	}

	public CategoriesStories getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so it is not stable across addAll calls.
		return position;
	}

	public class ViewHolder {

		ImageView img_row_stories;
		TextView txt_row_story_title;
	}

	// Clearing before adding makes each call a replacement; a null argument is logged and leaves
	// the list empty, and the view is still notified.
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
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_item_stories, null);
			holder.txt_row_story_title = (TextView) convertView
					.findViewById(R.id.txt_row_story_title);
			holder.img_row_stories = (ImageView) convertView
					.findViewById(R.id.img_row_stories);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {

			{// Stories ICon

				// Placeholder first so a reused row shows it, not the previous image, while the
				// loader fetches.
				holder.img_row_stories.setImageResource(R.drawable.ic_nopic);

				try {

					if (data.get(position).tag_image != null
							&& data.get(position).tag_image.length() != 0
							&& !data.get(position).tag_image
									.equalsIgnoreCase("null")) {

						imageLoader.displayImage(data.get(position).tag_image,
								holder.img_row_stories);

					} else {
						holder.img_row_stories
								.setImageResource(R.drawable.ic_nopic);
					}

				} catch (Exception e) {
					e.printStackTrace();
					holder.img_row_stories.setImageResource(R.drawable.ic_nopic);
				}
			}

			{// Stories Title

				if (data.get(position).tag_title != null
						&& data.get(position).tag_title.length() != 0
						&& !data.get(position).tag_title
								.equalsIgnoreCase("null")) {
					// The title text is shown unchanged; missing titles get the no-title string
					// below.
					holder.txt_row_story_title.setText(data.get(position).tag_title);
				} else {
					holder.txt_row_story_title.setText(mContext
							.getString(R.string.no_title));
				}

			}

		} catch (Exception e) {
			// Errors are only logged; the row is returned however far it was filled.
			e.printStackTrace();

		}
		return convertView;

	}
}
