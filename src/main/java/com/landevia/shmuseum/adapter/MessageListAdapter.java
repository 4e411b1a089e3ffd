/*
 * Shows Message items as rows with a title, a formatted date and an optional image. loadData,
 * addData and clearData change the adapter's own list and redraw every row, and getData hands out
 * that same list. Each row keeps its Message as a tag, which the click handler uses to open the
 * message's target object.
 */
package com.landevia.shmuseum.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.object.Message;

import java.util.ArrayList;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ItemViewHolder> {

    private Context context;
    private ArrayList<Message> dataList = new ArrayList<>();
    private LayoutInflater mInflater;

    public MessageListAdapter(Context cxt) {
        this.context = cxt;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live list, so any change a caller makes to it is not announced to the
     * RecyclerView until a notify call follows.
     */
    public ArrayList<Message> getData(){
        return this.dataList;
    }

    public void clearData() {
        this.dataList.clear();
        notifyDataSetChanged();
    }

    public void loadData(ArrayList<Message> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current items and redraws every row.
     */
    public void addData(ArrayList<Message> dataList) {
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_msg_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.txtTitle.setText(dataList.get(position).title);
        holder.txtDate.setText(Common.getFormatDate(context, dataList.get(position).date, false));
        // Only image strings longer than 10 characters are loaded. Null or shorter values leave
        // the image empty.
        if(dataList.get(position).image != null && dataList.get(position).image.length() > 10) {
            Glide.with(context)
                    .load(dataList.get(position).image)
                    .placeholder(R.drawable.default_news)
                    .into(holder.image);
        } else {
            // Glide.clear cancels any load still pending for this recycled view, so an image meant
            // for the row it showed before cannot arrive late. The drawable is then emptied.
            Glide.clear(holder.image);
            holder.image.setImageDrawable(null);
        }
        holder.itemView.setTag(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return (dataList != null) ? dataList.size() : 0;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image;
        private TextView txtTitle, txtDate;

        /**
         * Views are looked up once per inflated row, and the holder itself handles clicks on the
         * whole row.
         */
        private ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            image = (ImageView) itemView.findViewById(R.id.image);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
        }

        @Override
        public void onClick(View v) {
            Message itemData = (Message)v.getTag();
            // Opens the message's object by its id and type. For type 5 the title is also shown in
            // a short toast.
            Common.OpenActivity(context, itemData.object_id, itemData.object_type);
            if(itemData.object_type == 5){
                    Toast.makeText(context, itemData.title, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
