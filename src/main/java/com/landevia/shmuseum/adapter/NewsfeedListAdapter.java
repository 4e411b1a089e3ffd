/*
 * Renders a social-style feed in which each News entry has a poster header (avatar, name, date,
 * title) and one to three linked items laid out in one of four styles. getItemViewType turns an
 * entry's style and item count into a layout resource id, and onCreateViewHolder inflates that id
 * directly. The holder looks up every view that any of the layouts might contain. onBindViewHolder
 * then fills the header and, per style, the item parts, storing each Item in its clickable view's
 * tag so a shared kind of handler opens it through Common.OpenActivity.
 */
package com.landevia.shmuseum.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.object.Item;
import com.landevia.shmuseum.object.News;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class NewsfeedListAdapter extends RecyclerView.Adapter<NewsfeedListAdapter.ItemViewHolder> {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Live list behind the feed; getData hands out this same reference, so callers that change it
     * must call a notify method themselves.
     */
    private ArrayList<News> dataList = new ArrayList<>();

    public NewsfeedListAdapter(Context cxt)
    {
        context = cxt;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Empties the feed and triggers a full redraw, so the rows vanish at once even when nothing is
     * loaded afterwards.
     */
    public void clearData(){
        dataList.clear();
        notifyDataSetChanged();
    }

    public ArrayList<News> getData(){
        return dataList;
    }

    public void loadData(ArrayList<News> data){
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends a page after the current entries and redraws the whole feed; entries already present
     * are not de-duplicated.
     */
    public void addData(ArrayList<News> data){
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is a layout resource id from getItemViewType, so no mapping table is
        // needed, and holders are reused only between rows that share a layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Both style and itemlist.size() are read for every row, so itemlist must be non-null even
        // for styles that ignore the count.
        int style = dataList.get(position).style;
        int count = dataList.get(position).itemlist.size();

        // Starts at the style 1 layout so that any style outside 1 to 4 still gets a valid layout,
        // though onBindViewHolder fills only its header. Example: style 2 with 3 items picks
        // row_feed_list22, style 2 with 2 items picks row_feed_list21, and style 3 picks
        // row_feed_list3 whatever the count.
        int layout = R.layout.row_feed_list1;
        if (style == 1) layout = R.layout.row_feed_list1;
        else if (style == 2) {
            if (count == 3) layout = R.layout.row_feed_list22;
            else layout = R.layout.row_feed_list21;
        }
        else if (style == 3) layout = R.layout.row_feed_list3;
        else if (style == 4) layout = R.layout.row_feed_list4;

        return layout;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.txtTitle.setText(dataList.get(position).title);

        holder.txtDate.setText(Common.getFormatDate(context, dataList.get(position).date, false));

        holder.txtName.setText(dataList.get(position).name);
        // The poster avatar is cropped into a circle by the transformation before it is shown.
        Glide.with(context)
            .load(dataList.get(position).avatar)
            .bitmapTransform(new CropCircleTransformation(context))
            .into(holder.imgAvatar);

        // for 1st section
        holder.section0.setTag(dataList.get(position).uid);
        // A new listener is attached on every bind. It reads the poster uid from the tag set just
        // above, so uid must be an int or an Integer for the cast to succeed, and it opens the
        // poster with object type 4.
        holder.section0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.OpenActivity(context, (Integer) view.getTag(), 4);
            }
        });


        // Each style branch indexes itemlist directly: style 1 needs at least one item and styles
        // 2 to 4 need at least two, or get throws IndexOutOfBoundsException.
        int style = dataList.get(position).style;
        int count = dataList.get(position).itemlist.size();

        if (style == 1) {
            //*** Common Style
            // -- 1st part
            holder.txtBrief1.setText(dataList.get(position).itemlist.get(0).brief);
            Glide.with(context)
                    .load(dataList.get(position).itemlist.get(0).image)
                    .placeholder(R.drawable.default_news)
                    .into(holder.imgNews1);

            // Tagging the Item rather than capturing it in the listener keeps the click pointed at
            // the current row once the holder is rebound.
            Item item = dataList.get(position).itemlist.get(0);
            holder.section1.setTag(item);
            holder.section1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Item item = (Item) view.getTag();
                    Common.OpenActivity(context, item.object_id, item.object_type);
                }
            });
        }

        // Styles 1 and 2 attach their clicks to the section views, while styles 3 and 4 use the
        // part views.
        if (style == 2) {
            //*** Common Style
            // -- 1st part
            holder.txtBrief1.setText(dataList.get(position).itemlist.get(0).brief);
            Glide.with(context)
                    .load(dataList.get(position).itemlist.get(0).image)
                    .placeholder(R.drawable.default_news)
                    .into(holder.imgNews1);

            holder.section1.setTag(dataList.get(position).itemlist.get(0));
            holder.section1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Item item = (Item) view.getTag();
                    Common.OpenActivity(context, item.object_id, item.object_type);
                }
            });

            // -- 2nd part
            holder.txtBrief2.setText(dataList.get(position).itemlist.get(1).brief);
            Glide.with(context)
                    .load(dataList.get(position).itemlist.get(1).image)
                    .placeholder(R.drawable.default_news)
                    .into(holder.imgNews2);

            holder.section2.setTag(dataList.get(position).itemlist.get(1));
            holder.section2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Item item = (Item) view.getTag();
                    Common.OpenActivity(context, item.object_id, item.object_type);
                }
            });

            // -- 3rd part
            if (count == 3) {
                // Only a count of exactly 3 fills the third section; any other count hides it,
                // items past the third are never shown, and the null check covers layouts whose
                // lookup left section3 null.
                holder.section3.setVisibility(View.VISIBLE);
                holder.txtBrief3.setText(dataList.get(position).itemlist.get(2).brief);
                Glide.with(context)
                        .load(dataList.get(position).itemlist.get(2).image)
                        .placeholder(R.drawable.default_news)
                        .into(holder.imgNews3);

                holder.section3.setTag(dataList.get(position).itemlist.get(2));
                holder.section3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Item item = (Item) view.getTag();
                        Common.OpenActivity(context, item.object_id, item.object_type);
                    }
                });
            } else {
                if (holder.section3 != null)
                    holder.section3.setVisibility(View.GONE);
            }
        }

        // Circle style crops each item image round and uses the empty avatar placeholder instead
        // of the news default.
        if (style == 3) {
            //*** Circle Style
            // -- 1st part
            holder.txtBrief1.setText(dataList.get(position).itemlist.get(0).brief);
            Glide.with(context)
                .load(dataList.get(position).itemlist.get(0).image)
                .placeholder(R.drawable.empty_avatar)
                .bitmapTransform(new CropCircleTransformation(context))
                .into(holder.imgNews1);

            holder.part1.setTag(dataList.get(position).itemlist.get(0));
            holder.part1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Item item = (Item) view.getTag();
                    Common.OpenActivity(context, item.object_id, item.object_type);
                }
            });

            // -- 2nd part
            holder.txtBrief2.setText(dataList.get(position).itemlist.get(1).brief);
            Glide.with(context)
                .load(dataList.get(position).itemlist.get(1).image)
                .placeholder(R.drawable.empty_avatar)
                .bitmapTransform(new CropCircleTransformation(context))
                .into(holder.imgNews2);

            holder.part2.setTag(dataList.get(position).itemlist.get(1));
            holder.part2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Item item = (Item) view.getTag();
                    Common.OpenActivity(context, item.object_id, item.object_type);
                }
            });

            // -- 3rd part
            if (count == 3) {
                // Styles 3 and 4 keep the same layout for two or three items, so a recycled holder
                // may arrive with part3 hidden and must be made visible again.
                holder.part3.setVisibility(View.VISIBLE);
                holder.txtBrief3.setText(dataList.get(position).itemlist.get(2).brief);
                Glide.with(context)
                    .load(dataList.get(position).itemlist.get(2).image)
                    .placeholder(R.drawable.empty_avatar)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(holder.imgNews3);

                holder.part3.setTag(dataList.get(position).itemlist.get(2));
                holder.part3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Item item = (Item) view.getTag();
                        Common.OpenActivity(context, item.object_id, item.object_type);
                    }
                });
            } else {
                if (holder.part3 != null)
                    holder.part3.setVisibility(View.GONE);
            }
        }

        // Thumbnail style sets text only for the first item; the second and third items show just
        // their images.
        if (style == 4) {
            //*** Only Thumbnail Style
            // -- 1st part
            holder.txtBrief1.setText(dataList.get(position).itemlist.get(0).brief);
            Glide.with(context)
                .load(dataList.get(position).itemlist.get(0).image)
                .placeholder(R.drawable.default_news)
                .into(holder.imgNews1);

            holder.part1.setTag(dataList.get(position).itemlist.get(0));
            holder.part1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Item item = (Item) view.getTag();
                    Common.OpenActivity(context, item.object_id, item.object_type);
                }
            });

            // -- 2nd part
            Glide.with(context)
                .load(dataList.get(position).itemlist.get(1).image)
                .placeholder(R.drawable.default_news)
                .into(holder.imgNews2);

            holder.part2.setTag(dataList.get(position).itemlist.get(1));
            holder.part2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Item item = (Item) view.getTag();
                    Common.OpenActivity(context, item.object_id, item.object_type);
                }
            });

            // -- 3rd part
            if (count == 3) {
                // In this style visibility is switched on the third image itself, and it is reset
                // to visible because the same layout serves both two and three items.
                holder.imgNews3.setVisibility(View.VISIBLE);
                Glide.with(context)
                    .load(dataList.get(position).itemlist.get(2).image)
                    .placeholder(R.drawable.default_news)
                    .into(holder.imgNews3);

                holder.part3.setTag(dataList.get(position).itemlist.get(2));
                holder.part3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Item item = (Item) view.getTag();
                        Common.OpenActivity(context, item.object_id, item.object_type);
                    }
                });
            } else {
                if (holder.imgNews3 != null)
                    holder.imgNews3.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    //*********************** View Holder ********************************//
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView txtDate, txtTitle, txtBrief1, txtBrief2, txtBrief3, txtName;
        private ImageView imgNews1, imgNews2, imgNews3, imgAvatar;
        private RelativeLayout section0, section1, section2, section3;
        private LinearLayout part1, part2, part3;

        /**
         * Looks up every view that any feed layout might use. Ids absent from the inflated layout
         * leave their fields null, which is why onBindViewHolder null-checks section3, part3 and
         * imgNews3.
         */
        private ItemViewHolder(View itemView) {
            super(itemView);

            imgNews1 = (ImageView) itemView.findViewById(R.id.imgNews1);
            imgNews2 = (ImageView) itemView.findViewById(R.id.imgNews2);
            imgNews3 = (ImageView) itemView.findViewById(R.id.imgNews3);

            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtBrief1 = (TextView) itemView.findViewById(R.id.txtBrief1);
            txtBrief2 = (TextView) itemView.findViewById(R.id.txtBrief2);
            txtBrief3 = (TextView) itemView.findViewById(R.id.txtBrief3);

            imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);

            section0 = (RelativeLayout) itemView.findViewById(R.id.section0);
            section1 = (RelativeLayout) itemView.findViewById(R.id.section1);
            section2 = (RelativeLayout) itemView.findViewById(R.id.section2);
            section3 = (RelativeLayout) itemView.findViewById(R.id.section3);

            part1 = (LinearLayout) itemView.findViewById(R.id.part1);
            part2 = (LinearLayout) itemView.findViewById(R.id.part2);
            part3 = (LinearLayout) itemView.findViewById(R.id.part3);
        }
    }
}
