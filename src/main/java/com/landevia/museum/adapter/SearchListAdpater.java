/*
 * Backs a searchable list of CategoriesItems, showing an icon, title and brief per row. addAll
 * fills both the shown list and a master copy. The filter from getFilter matches titles against
 * the typed text in the background, then publishResults swaps the shown list and reports the new
 * count to the AsyncListener. getCount, getItem and getView read only the shown list, so positions
 * refer to the current filter result, and rows are recycled through a ViewHolder.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.landevia.museum.objects.CategoriesItems;
import com.landevia.shmuseum.AsyncListener;
import com.landevia.shmuseum.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("InflateParams")
public class SearchListAdpater extends BaseAdapter implements Filterable {

 /**
  * Items currently shown, a filtered subset of originalList or all of it.
  */
 private ArrayList < CategoriesItems > data = new ArrayList < CategoriesItems > ();
 /**
  * Master list kept so each filter pass starts from every item rather than from the previous
  * result.
  */
 private ArrayList < CategoriesItems > originalList = new ArrayList < CategoriesItems > ();

 private Context mContext;

 private LayoutInflater inflater;

 private ImageLoader imageLoader;
 /**
  * Optional callback told the item count after each filter result; it may be null.
  */
 private AsyncListener mAsyncListener;

 public SearchListAdpater(Context c, ImageLoader imageloader, AsyncListener masyncListener) {
  inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  mContext = c;

  imageLoader = imageloader;
  mAsyncListener = masyncListener;

 }

 @Override
 public Filter getFilter() {
  // Created on first use and then reused, so repeated calls return the same filter.
  if (filter == null) {
   filter = new TagListFilter();
  }
  return filter;
 }

 public int getCount() {

  return data.size();
 }

 public CategoriesItems getItem(int position) {
  return data.get(position);
 }

 public long getItemId(int position) {
  return position;
 }

 public class ViewHolder {
  ImageView img_Service_icon;
  TextView txt_Tag_title, txt_Tag_memo;
 }

 /**
  * Replaces both lists; a search text already typed is not reapplied, so the full list shows until
  * the filter runs again.
  */
 public void addAll(ArrayList < CategoriesItems > files) {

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

 public View getView(int position, View convertView, ViewGroup parent) {

  ViewHolder holder;
  if (convertView == null) {
   convertView = inflater.inflate(R.layout.row_museum_tag_list, null);
   holder = new ViewHolder();
   holder.img_Service_icon = (ImageView) convertView.findViewById(R.id.img_row_taglist_serviceicon);
   holder.txt_Tag_title = (TextView) convertView.findViewById(R.id.txt_row_taglist_tagtitle);
   holder.txt_Tag_memo = (TextView) convertView.findViewById(R.id.txt_row_taglist_tagmemo);

   convertView.setTag(holder);
  } else {
   holder = (ViewHolder) convertView.getTag();
  }

  try {

   {// Icon

    // Placeholder first so a recycled row does not keep the old icon; unlike the text fields,
    // tag_image is passed to the loader without a missing-value check.
    holder.img_Service_icon.setImageResource(R.drawable.ic_nopic);

    try {

     imageLoader.displayImage(data.get(position).tag_image, holder.img_Service_icon);

    } catch (Exception e) {
     e.printStackTrace();
     holder.img_Service_icon.setImageResource(R.drawable.ic_nopic);
    }
   }

   {// Title

    // Only null or empty counts as missing here; the text "null" is shown as it is.
    if (data.get(position).tag_title != null && data.get(position).tag_title.length() != 0) {
     holder.txt_Tag_title.setText(data.get(position).tag_title);
    } else {
     holder.txt_Tag_title.setText(mContext.getString(R.string.no_title));
    }

   }

   {// Brief

    if (data.get(position).tag_brief != null && data.get(position).tag_brief.length() != 0) {
     holder.txt_Tag_memo.setText(data.get(position).tag_brief);
    } else {
     holder.txt_Tag_memo.setText(mContext.getString(R.string.no_title));
    }

   }

  } catch (Exception e) {
   e.printStackTrace();

  }
  return convertView;
 }

 private TagListFilter filter;

 private class TagListFilter extends Filter {

  @Override
  protected FilterResults performFiltering(CharSequence constraint) {

   // Uppercasing both sides with a fixed locale makes the match case-insensitive and independent
   // of the device language.
   String str = constraint == null ? "" : constraint.toString();
   str = str.toUpperCase(Locale.US);
   FilterResults result = new FilterResults();
   // Nonempty text keeps only items whose title contains it, e.g. "vase" becomes "VASE" and
   // matches "Blue Vase"; an item with a null title never matches.
   if (constraint != null && constraint.toString().length() > 0) {
    ArrayList < CategoriesItems > filteredItems = new ArrayList < CategoriesItems > ();

    final int l = originalList.size();

    for (int i = 0; i < l; i++) {
     CategoriesItems tag = originalList.get(i);

     if (tag.tag_title != null && tag.tag_title.toString().toUpperCase(Locale.US).contains(str)) {
      filteredItems.add(tag);
     }

    }

    result.count = filteredItems.size();
    result.values = filteredItems;
   } else {
    // Null or empty text returns the master list itself as the result, so every item shows again.
    synchronized(this) {
     result.values = originalList;
     result.count = originalList.size();
    }
   }
   return result;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void publishResults(CharSequence constraint, FilterResults results) {
   // Android runs this on the UI thread after performFiltering has run on a worker thread. The
   // result is a fresh list or originalList, never data itself, so clearing data first does not
   // empty what is copied in.
   data.clear();
   data.addAll((ArrayList < CategoriesItems > ) results.values);
   notifyDataSetChanged();

   // Both branches report the same count, zero included.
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
