/*
 * Shows NewsEvent items in a RecyclerView, each with a circular avatar, a name, title and brief, a
 * formatted date and an optional picture. loadData replaces the adapter's own list and addData
 * appends to it, and each one redraws every row afterwards, so further pages can be added after a
 * first load. Tapping a row reads the item stored in its tag and opens it with
 * Common.OpenActivity.
 */
package com.landevia.shmuseum.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.object.NewsEvent;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class EventNewsListAdapter extends RecyclerView.Adapter<EventNewsListAdapter.ItemViewHolder> {

    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<NewsEvent> dataList = new ArrayList<>();

    public EventNewsListAdapter(Context cxt) {
        this.context = cxt;
        mInflater = LayoutInflater.from(context);
    }

    public void clearData() {
        this.dataList.clear();
    }

    public void loadData(ArrayList<NewsEvent> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current items without checking for duplicates, so an item passed twice
     * appears twice.
     */
    public void addData(ArrayList<NewsEvent> dataList) {
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event_news_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.txtName.setText(dataList.get(position).name);
        holder.txtTitle.setText(dataList.get(position).title);
        holder.txtBrief.setText(dataList.get(position).brief);
        // The avatar is cropped to a circle by CropCircleTransformation, and no placeholder is set
        // for it.
        Glide.with(context)
                .load(dataList.get(position).avatar)
                .bitmapTransform(new CropCircleTransformation(context))
                .into(holder.imgAvatar);
        holder.txtDate.setText(Common.getFormatDate(context, dataList.get(position).date, false));
        // Only image strings longer than 10 characters count as a picture. Null or shorter ones
        // set imgNews to GONE, so the row closes up. Visibility is set on both paths because rows
        // are recycled.
        if(dataList.get(position).image != null && dataList.get(position).image.length() > 10) {
            holder.imgNews.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(dataList.get(position).image)
                    .placeholder(R.drawable.default_news)
                    .into(holder.imgNews);
        }else{
            holder.imgNews.setVisibility(View.GONE);
        }
        // ItemViewHolder.onClick reads this tag back to find the tapped item.
        holder.itemView.setTag(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return (dataList != null) ? dataList.size() : 0;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imgNews, imgAvatar;
        private TextView txtDate, txtName, txtTitle, txtBrief;

        private ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imgNews = (ImageView) itemView.findViewById(R.id.imgNews);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtBrief = (TextView) itemView.findViewById(R.id.txtBrief);
            imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
        }

        @Override
        public void onClick(View v) {
            // Opens the tapped item by its uid with type code 4.
            NewsEvent itemData = (NewsEvent)v.getTag();
            Common.OpenActivity(context, itemData.uid, 4);
        }
    }
}
