/*
 * Shows a list of plans: each row has the title, the museum location, a memo built from the
 * formatted plan date and the participant count, and an image. The Plan is stored as the row's
 * tag, so a tap reads it without a position and opens it through Common.OpenActivity with its
 * pla_id and 1. loadData replaces the list, and addData appends to it.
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
import com.landevia.shmuseum.object.Plan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds the plans in dataList; each bind reads the row's Plan from it.
 */
public class PlanListAdapter extends RecyclerView.Adapter<PlanListAdapter.ItemViewHolder> {

    private ArrayList<Plan> dataList = new ArrayList<>();

    private LayoutInflater mInflater;
    private Context context;

    /**
     * The context is used for string resources, image loading and opening a plan.
     */
    public PlanListAdapter(Context ctx) {
        context = ctx;
        mInflater = LayoutInflater.from(context);
    }

    public void loadData(ArrayList<Plan> data) {
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Plan> data) {
        dataList.addAll(data);
        notifyDataSetChanged();
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_plan_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        holder.name.setText(dataList.get(position).title);

        // Fills the museum title into the event_location format string.
        holder.location.setText(String.format(context.getString(R.string.event_location), dataList.get(position).mus_title));

        Integer schedule_date = dataList.get(position).schedule_date;
        Integer pla_date = dataList.get(position).pla_date;

        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.day_tag_format), Locale.CHINA);
        SimpleDateFormat sdf2 = new SimpleDateFormat(context.getString(R.string.event_date2), Locale.CHINA);
        String mStrDate = null;

        try {

            // The memo format receives the plan date from Common.getFormatDate and count_user. If
            // formatting throws, mStrDate stays null and the memo is left empty.
            mStrDate =String.format(context.getString(R.string.plan_memo),Common.getFormatDate(context, pla_date,false), dataList.get(position).count_user);

        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.memo.setText(mStrDate);

        // picture
        Glide.with(context)
                .load(dataList.get(position).image)
                .placeholder(R.drawable.default_news)
                .into(holder.image);

        // The click handler reads this tag.
        holder.itemView.setTag(dataList.get(position));
    }

    @Override
    public int getItemCount() {

        // Returns 0 when the list is null.
        return ((dataList != null) ?  dataList.size() : 0) ;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private TextView name,memo,location;

        private ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            memo = (TextView) itemView.findViewById(R.id.memo);
            location = (TextView) itemView.findViewById(R.id.location);
        }

        @Override
        public void onClick(View v) {
            // Opens the tapped plan by its id, taken from the row's tag.
            Plan itemData = (Plan) v.getTag();
            Common.OpenActivity(context,itemData.pla_id,1);
        }
    }
}
