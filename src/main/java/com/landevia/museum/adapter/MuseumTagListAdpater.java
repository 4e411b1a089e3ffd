/*
 * Lists CategoriesItems as rows with an image, a title and a brief. addAll replaces the rows and
 * redraws. getView reuses views through a ViewHolder tag, shows a grey background until the
 * ImageLoader fills the image, and substitutes the no_title string for empty text. Unlike the
 * filterable adapters, this one keeps a single list.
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

import com.landevia.museum.objects.CategoriesItems;
import com.landevia.shmuseum.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class MuseumTagListAdpater extends BaseAdapter {

	private ArrayList<CategoriesItems> data = new ArrayList<CategoriesItems>();
	private LayoutInflater inflater;
	private Context mContext;
	private ImageLoader imageLoader;

	public MuseumTagListAdpater(Context context, ImageLoader imageloader) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		this.imageLoader = imageloader;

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
	 * Replaces the current rows. The list is cleared first, so a null argument leaves it empty,
	 * and the redraw runs either way.
	 */
	public void addAll(ArrayList<CategoriesItems> files) {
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
		// Inflates only on first use; a recycled view already carries its ViewHolder from its view
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_museum_tag_list, null);
			holder = new ViewHolder();
			holder.img_Service_icon = (ImageView) convertView
					.findViewById(R.id.img_row_taglist_serviceicon);
			holder.txt_Tag_title = (TextView) convertView
					.findViewById(R.id.txt_row_taglist_tagtitle);
			holder.txt_Tag_memo = (TextView) convertView
					.findViewById(R.id.txt_row_taglist_tagmemo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// Shows the grey background first, so a recycled row does not keep the previous image.
			// The background is restored if displayImage throws.
			holder.img_Service_icon.setImageResource(R.drawable.light_grey_bg);
			try {
				imageLoader.displayImage(data.get(position).tag_image,
						holder.img_Service_icon);
			} catch (Exception e) {
				e.printStackTrace();
				holder.img_Service_icon
						.setImageResource(R.drawable.light_grey_bg);
			}
			// A null or empty title shows the no_title string.
			if (data.get(position).tag_title != null
					&& data.get(position).tag_title.length() != 0) {
				holder.txt_Tag_title.setText(data.get(position).tag_title);
			} else {
				holder.txt_Tag_title
						.setText(mContext.getString(R.string.no_title));
			}

			// An empty brief also falls back to no_title, the same string used for a missing
			// title.
			if (data.get(position).tag_brief != null
					&& data.get(position).tag_brief.length() != 0) {
				holder.txt_Tag_memo.setText(data.get(position).tag_brief);
			} else {
				holder.txt_Tag_memo
						.setText(mContext.getString(R.string.no_title));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView img_Service_icon;
		TextView txt_Tag_title, txt_Tag_memo;
	}

}
