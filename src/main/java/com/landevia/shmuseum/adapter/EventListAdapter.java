/*
 * Binds a list of Event records to the rows of a RecyclerView. loadData and clearData replace the
 * adapter's own copy of the list and redraw every row. onBindViewHolder fills each row from the
 * event at that position: a status text worked out from the start and end dates, a page-view count
 * or a distance depending on the mode given at construction, two image loads and an optional
 * corner label. Each row's view carries its Event as a tag, and the holder's click handler reads
 * it back to open the event with Common.OpenActivity.
 */
package com.landevia.shmuseum.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.PositionedCropTransformation;
import com.landevia.shmuseum.helper.view.TriangleLabelView;
import com.landevia.shmuseum.object.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.ItemViewHolder> {

    private LayoutInflater mInflater;
    private Context context;
    private int nType = 0; // 0: page view count; otherwise: distance
    private ArrayList<Event> eventlist = new ArrayList<>();

    public EventListAdapter(Context cxt, int type) {
        this.context = cxt;
        // nType is set only here, so every row of one adapter takes the same branch in
        // onBindViewHolder.
        this.nType = type;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given items into the adapter's own list, so the caller's later changes to its
     * list are not seen until the next load; notifyDataSetChanged then redraws all rows.
     */
    public void loadData(ArrayList<Event> eventlist) {
        this.eventlist.clear();
        this.eventlist.addAll(eventlist);
        notifyDataSetChanged();
    }

    public void clearData(){
        this.eventlist.clear();
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.name.setText(eventlist.get(position).title);
        holder.brief.setText(String.format(context.getString(R.string.brief_text), eventlist.get(position).eve_brief));
        holder.location.setText(String.format(context.getString(R.string.event_location), eventlist.get(position).mus_title));
        // Events whose eve_type is 1 get an empty date line, and every other type gets a status
        // text built from its dates. The text is set on both paths, so a recycled row never keeps
        // the previous event's status.
        if(eventlist.get(position).eve_type != 1) {
            Integer start_date = eventlist.get(position).start_date;
            Integer end_date = eventlist.get(position).end_date;
            // start_date and end_date are integers read as yyyyMMdd; String.valueOf turns each one
            // into the 8-digit text this pattern parses.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            new SimpleDateFormat(context.getString(R.string.event_date2), Locale.CHINA);
            Date today = new Date();
            String eve_date = null;
            try {
                Date date1 = sdf.parse(String.valueOf(start_date));
                Date date2 = sdf.parse(String.valueOf(end_date));
                // Both offsets are measured from today by Common.daysOfTwo, and the branches are
                // tried in order. A positive offset to the start shows day_not_start. Otherwise a
                // positive offset to the end fills day_left with that count, zero shows last_day
                // and a negative offset shows day_past.
                int days = Common.daysOfTwo(today, date2);
                int days_coming = Common.daysOfTwo(today, date1);
                if (days_coming > 0) {
                    eve_date = context.getString(R.string.day_not_start);
                } else if (days > 0) {
                    eve_date = String.format(context.getString(R.string.day_left), days);
                } else if (days == 0) {
                    eve_date = context.getString(R.string.last_day);
                } else {
                    eve_date = context.getString(R.string.day_past);
                }
            } catch (Exception e) {
                // If either date fails to parse, eve_date stays null and the date line is given
                // that null.
                e.printStackTrace();
            }
            holder.evedate.setText(eve_date);
        }else{
            holder.evedate.setText("");
        }
        // Mode 0 shows count_pageview as plain text. Any other mode shows the distance through
        // Common.formatDistance with a place icon on its left. Because the mode never changes, the
        // icon never has to be taken off a recycled row.
        if(nType == 0) {
            holder.pageview.setText(String.valueOf(eventlist.get(position).count_pageview));
        }else{
            holder.pageview.setText(Common.formatDistance(context, eventlist.get(position).distance));
            holder.pageview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_place,0, 0, 0);
        }
        // The same image URL is loaded twice: into cover through a PositionedCropTransformation
        // with the default_event placeholder, and into image unchanged with the default_news
        // placeholder.
        Glide.with(context).load(eventlist.get(position).image)
                .transform(new BitmapTransformation[]{new PositionedCropTransformation(context, 1f, 0.0f)})
                .placeholder(R.drawable.default_event)
                .into(holder.cover);
        Glide.with(context).load(eventlist.get(position).image)
                .placeholder(R.drawable.default_news)
                .into(holder.image);
        // ItemViewHolder.onClick reads this tag back to learn which event was tapped.
        holder.itemView.setTag(eventlist.get(position));
        // Types 7 to 10 each show the triangle label with their own colour and pair of texts,
        // while null or any other type hides it. Every path sets the visibility, because a
        // recycled row may still show the label of an earlier event.
        if(eventlist.get(position).type != null){
            switch (eventlist.get(position).type){
                case 7:
                    holder.labelType.setVisibility(View.VISIBLE);
                    holder.labelType.setTriangleBackgroundColor(ContextCompat.getColor(context, R.color.colorAccentDark));
                    holder.labelType.setPrimaryText(context.getString(R.string.label_end));
                    holder.labelType.setSecondaryText(context.getString(R.string.label_soon));
                    break;
                case 8:
                    holder.labelType.setVisibility(View.VISIBLE);
                    holder.labelType.setTriangleBackgroundColor(ContextCompat.getColor(context, R.color.colorBlue));
                    holder.labelType.setPrimaryText(context.getString(R.string.label_start));
                    holder.labelType.setSecondaryText(context.getString(R.string.label_soon));
                    break;
                case 9:
                    holder.labelType.setVisibility(View.VISIBLE);
                    holder.labelType.setTriangleBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen));
                    holder.labelType.setPrimaryText(context.getString(R.string.label_event));
                    holder.labelType.setSecondaryText(context.getString(R.string.label_latest));
                    break;
                case 10:
                    holder.labelType.setVisibility(View.VISIBLE);
                    holder.labelType.setTriangleBackgroundColor(ContextCompat.getColor(context, R.color.colorOrange));
                    holder.labelType.setPrimaryText(context.getString(R.string.label_recommend));
                    holder.labelType.setSecondaryText(context.getString(R.string.label_special));
                    break;
                default:
                    holder.labelType.setVisibility(View.GONE);
                    break;
            }
        }else{
            holder.labelType.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return (eventlist != null) ? eventlist.size() : 0;
    }

    /**
     * Looks up the row's views once per inflated row and acts as the click listener for the whole
     * row.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image, cover;
        private TextView name, brief, location, evedate, pageview;
        private TriangleLabelView labelType;

        private ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            image = (ImageView) itemView.findViewById(R.id.image);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            name = (TextView) itemView.findViewById(R.id.name);
            brief = (TextView) itemView.findViewById(R.id.brief);
            location = (TextView) itemView.findViewById(R.id.location);
            evedate = (TextView) itemView.findViewById(R.id.evedate);
            pageview = (TextView) itemView.findViewById(R.id.pageview);
            labelType = (TriangleLabelView) itemView.findViewById(R.id.labelType);
        }

        @Override
        public void onClick(View v) {
            // Reads the Event stored as the row's tag in onBindViewHolder and opens it by eve_id
            // with type code 3.
            Event itemData = (Event)v.getTag();
            Common.OpenActivity(context, itemData.eve_id, 3);
        }
    }
}
