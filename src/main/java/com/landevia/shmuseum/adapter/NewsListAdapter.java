/*
 * Binds a list of News records into RecyclerView rows. Each row shows a title, a brief, a
 * formatted date, a colored dot picked by object type and an optional image loaded with Glide.
 * Callers replace the rows with loadData or append to them with addData. Each bound row stores its
 * News in the row view's tag, and the holder's click listener reads that tag back to open the
 * matching screen through Common.OpenActivity with the item's object id and type.
 */
package com.landevia.shmuseum.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.object.News;

import java.util.ArrayList;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ItemViewHolder> {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Backing list owned by the adapter; loadData and addData copy the given elements into it
     * rather than keeping the caller's list.
     */
    private ArrayList<News> dataList = new ArrayList<>();

    public NewsListAdapter(Context cxt)
    {
        context = cxt;
        mInflater = LayoutInflater.from(context);
    }

    public void clearData(){
        dataList.clear();
    }

    /**
     * Clearing first means a second call with the same data shows it once, not twice; the full
     * refresh then redraws every visible row.
     */
    public void loadData(ArrayList<News> data){
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows, so passing the same page twice shows duplicates; the whole
     * list is redrawn, not only the new range.
     */
    public void addData(ArrayList<News> data){
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_news_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.txtTitle.setText(dataList.get(position).title);
        holder.txtBrief.setText(dataList.get(position).brief);

        int color;
        // Types 1 to 4 each get their own color; any other value, such as 0 or 5, falls back to
        // colorDark.
        switch (dataList.get(position).object_type){
            case 1: color = ContextCompat.getColor(context, R.color.colorAccent); break;
            case 2: color = ContextCompat.getColor(context, R.color.colorGreen); break;
            case 3: color = ContextCompat.getColor(context, R.color.colorBlue); break;
            case 4: color = ContextCompat.getColor(context, R.color.colorOrange); break;
            default: color = ContextCompat.getColor(context, R.color.colorDark);
        }
        holder.dotColor.setCardBackgroundColor(color);

        holder.txtDate.setText(Common.getFormatDate(context, dataList.get(position).date, false));

        // The length test treats short strings as no image: a null or a value of ten characters or
        // fewer hides the view instead of starting a load.
        if (dataList.get(position).image != null && dataList.get(position).image.length() > 10) {
            // a recycled holder may have had its image hidden
            holder.imgNews.setVisibility(View.VISIBLE);
            Glide.with(context)
                .load(dataList.get(position).image)
                    .placeholder(R.drawable.default_news)
                .into(holder.imgNews);
        }
        else {
            holder.imgNews.setVisibility(View.GONE);
        }

        // The tag lets onClick find this row's News without keeping a position, and it stays
        // correct after the holder is rebound to another row.
        holder.itemView.setTag(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    //*********************** View Holder ********************************//
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtDate, txtTitle, txtBrief;
        private ImageView imgNews;
        private CardView dotColor;

        private ItemViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            imgNews = (ImageView) itemView.findViewById(R.id.imgNews);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtBrief = (TextView) itemView.findViewById(R.id.txtBrief);
            dotColor = (CardView) itemView.findViewById(R.id.dotColor);
        }

        @Override
        public void onClick(View v) {
            // Relies on the tag set in onBindViewHolder, which always runs before the row can be
            // clicked.
            News itemData = (News) v.getTag();
            Common.OpenActivity(context, itemData.object_id, itemData.object_type);
        }
    }
}
