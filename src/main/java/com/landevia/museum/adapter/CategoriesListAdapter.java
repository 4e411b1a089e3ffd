/*
 * Binds a list of Categories to rows that show a name and an icon. addAll replaces the backing
 * list and triggers a redraw. getView reuses row views through a ViewHolder stored as the view's
 * tag, and falls back to placeholder text and images when fields are empty. The icon comes from
 * the shared ImageLoader when ca_image is set, and otherwise from a bundled drawable chosen by
 * ca_id.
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

import com.landevia.museum.objects.Categories;
import com.landevia.museum.utils.Debug;
import com.landevia.shmuseum.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint({ "InflateParams", "DefaultLocale" })
public class CategoriesListAdapter extends BaseAdapter {
	String TAG = this.getClass().getName();
	// Backing list read by getCount, getItem and getView. It is public, so a caller that changes
	// it directly must call notifyDataSetChanged itself.
	public ArrayList<Categories> data = new ArrayList<Categories>();
	public LayoutInflater inflater;
	public Context mContext;
	ImageLoader imageLoader;
	

	public CategoriesListAdapter(Context c, ImageLoader imageLoader) {
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = c;
		this.imageLoader = imageLoader;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Categories getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	// Replaces the current rows rather than appending to them. The list is cleared first, so a
	// null argument leaves it empty, and the redraw runs either way.
	public void addAll(ArrayList<Categories> files) {
		try {
			data.clear();
			data.addAll(files);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only on first use; a recycled view already carries its ViewHolder, which avoids
		// repeating the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_item_categories, null);
			holder.txt_categories = (TextView) convertView
					.findViewById(R.id.txt_categories);
			holder.img_categories = (ImageView) convertView
					.findViewById(R.id.img_categories);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {

			if (data.get(position).ca_name != null
					&& data.get(position).ca_name.length() != 0) {
				holder.txt_categories
						.setText(data.get(position).ca_name);
			} else {
				holder.txt_categories.setText(mContext.getString(R.string.no_title));
			}
			
			// Resets a recycled row to the placeholder first, so the previous category's picture
			// is not left showing while the new one loads or if the lookup fails.
			holder.img_categories.setImageBitmap(null);

			holder.img_categories.setImageResource(R.drawable.ic_nopic);
			try {
				if (data.get(position).ca_image != null
						&& data.get(position).ca_image.length() != 0) {
					imageLoader.displayImage(data.get(position).ca_image,
							holder.img_categories);
				} else {
					Debug.e(TAG, "caticon_"+(data.get(position).ca_id%17));
					// Picks a bundled icon by the remainder of ca_id divided by 17: ca_id 20 gives
					// "caticon_3", and ca_id 17 gives "caticon_0".
					String image_name = "caticon_"+(data.get(position).ca_id%17);
					holder.img_categories
					.setImageResource(mContext.getResources().getIdentifier(image_name,"drawable",mContext.getPackageName()));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while choosing or loading the image falls back to the placeholder.
				holder.img_categories.setImageResource(R.drawable.ic_nopic);
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder {
		TextView txt_categories;
		ImageView img_categories;
	}

}
