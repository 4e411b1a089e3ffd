/*
 * Shows a list of story pages as swipeable rows, each with a photo, a title line and a brief line.
 * The base swipe adapter builds rows through generateView and binds them through fillValues;
 * generateView stores a ViewHolder in the row's tag, and fillValues reads it back, so each row
 * must come from generateView first. addAll replaces the whole list and redraws it. The swipe
 * listener and the click listener come from the caller; swipe is turned off on every row.
 */
package com.landevia.museum.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevia.museum.objects.CategoriesPages;
import com.landevia.museum.utils.Utils;
import com.landevia.shmuseum.R;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;
import com.landevia.swipe.adapters.BaseSwipeAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class StoryPageListAdpater extends BaseSwipeAdapter {

    /**
     * Backing list for getCount, getItem and fillValues; addAll replaces it rather than adding to
     * it.
     */
    private ArrayList<CategoriesPages> data = new ArrayList<CategoriesPages>();

    private LayoutInflater inflater;

    private Context mContext;

    private SwipeLayout.SwipeListener mDeleteFavouriteTag;

    private View.OnClickListener monDeleteClickListener;

    /**
     * Shared by generateView and fillValues and overwritten on every call, so it only holds the
     * row handled most recently.
     */
    private ViewHolder holder;

    private ImageLoader imageLoader;

    int tag_delete_id_position = -1;

    /**
     * Fallback row width, replaced in the constructor by the value from Utils.getDeviceWidth.
     */
    int width = 720;

    public StoryPageListAdpater(Context context, ImageLoader imageloader, SwipeLayout.SwipeListener mdeletefavouriteTag, View.OnClickListener monDeleteClickListener) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.imageLoader = imageloader;
        this.mDeleteFavouriteTag = mdeletefavouriteTag;
        this.monDeleteClickListener = monDeleteClickListener;
        this.width = Utils.getDeviceWidth(mContext);
    }

    @Override
    public int getCount() {
        return (data.size());
    }

    @Override
    public CategoriesPages getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once the list is replaced.
        return (position);
    }

    /**
     * Clears the list before copying, so the call replaces the contents. A null argument makes
     * addAll throw after the clear; the catch swallows it, which leaves the list empty, and the
     * redraw still runs.
     */
    public void addAll(ArrayList<CategoriesPages> files) {
        try {
            data.clear();
            data.addAll(files);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the given position and redraws every row.
     */
    public void ChangeAdapterdata(int delete_position) {
        tag_delete_id_position = delete_position;
        notifyDataSetChanged();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = inflater.inflate(R.layout.row_my_story_pages_list, null);

        holder = new ViewHolder();
        holder.swipelayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        holder.swipelayout.setDragEdge(SwipeLayout.DragEdge.Right);
        // Swipe starts off for every row; only code outside this adapter could turn it on.
        holder.swipelayout.setSwipeEnabled(false);

        holder.lay_Tag_bg = (LinearLayout) v.findViewById(R.id.lay_row_taglist_bg);

        // Sets the row background to the device width. The catch keeps a missing view or missing
        // layout params from failing the inflate.
        try {
            android.view.ViewGroup.LayoutParams params = holder.lay_Tag_bg.getLayoutParams();
            params.width = width;
            holder.lay_Tag_bg.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.lay_swipe = (LinearLayout) v.findViewById(R.id.lay_swipe);

        holder.txt_Tag_delete = (TextView) v.findViewById(R.id.txt_row_taglist_delete);

        holder.img_row_story_status = (ImageView) v.findViewById(R.id.img_row_story_status);
        holder.img_row_story_photo = (ImageView) v.findViewById(R.id.img_row_story_photo);
        holder.txt_row_story_title = (TextView) v.findViewById(R.id.txt_row_story_title);
        holder.txt_row_story_date = (TextView) v.findViewById(R.id.txt_row_story_date);

        v.setTag(holder);

        return v;
    }

    @Override
    public void fillValues(int position, View v) {
        holder = (ViewHolder) v.getTag();

        if (mDeleteFavouriteTag != null) {
            holder.lay_swipe.setVisibility(View.VISIBLE);
            holder.txt_Tag_delete.setVisibility(View.VISIBLE);
            // Tagging the swipe layout with its page lets the swipe listener find which page the
            // row shows.
            holder.swipelayout.setTag(data.get(position));
            // Rows are reused, so the listener is removed before it is added; otherwise one row
            // would gather many copies of it.
            holder.swipelayout.removeSwipeListener(mDeleteFavouriteTag);
            holder.swipelayout.addSwipeListener(mDeleteFavouriteTag);
            holder.swipelayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        } else {
            holder.lay_swipe.setVisibility(View.GONE);
            holder.txt_Tag_delete.setVisibility(View.GONE);
        }

        try {
            // The status icon carries the swipe layout in its tag. The click listener can reach
            // the layout through it, and the page through the layout's tag when a swipe listener
            // was given.
            holder.img_row_story_status.setTag(holder.swipelayout);
            holder.img_row_story_status.setOnClickListener(monDeleteClickListener);

            // Resets a reused row to the placeholder before any new image loads, so an old photo
            // never shows.
            holder.img_row_story_photo.setImageResource(R.drawable.ic_nopic);

            try {
                if (data.get(position).pag_photo != null && data.get(position).pag_photo.length() != 0 && !data.get(position).pag_photo.equalsIgnoreCase("null")) {
                    imageLoader.displayImage("file://" + data.get(position).pag_photo, holder.img_row_story_photo);
                } else {
                    holder.img_row_story_photo.setImageResource(R.drawable.ic_nopic);
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.img_row_story_photo.setImageResource(R.drawable.ic_nopic);
            }

            // Null, empty or "null" titles still show the label and the colon, with nothing after
            // them.
            if (data.get(position).pag_title != null && data.get(position).pag_title.length() != 0 && !data.get(position).pag_title.equalsIgnoreCase("null")) {
                holder.txt_row_story_title.setText(mContext.getString(R.string.Page_title) + " : " + data.get(position).pag_title);
            } else {
                holder.txt_row_story_title.setText(mContext.getString(R.string.Page_title) + " : ");
            }

            // The date text view shows the page brief, not a date.
            if (data.get(position).pag_brief != null && data.get(position).pag_brief.length() != 0 && !data.get(position).pag_brief.equalsIgnoreCase("null")) {
                holder.txt_row_story_date.setText(mContext.getString(R.string.Page_brief) + " : " + data.get(position).pag_brief);
            } else {
                holder.txt_row_story_date.setText(mContext.getString(R.string.Page_brief) + " : ");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the row's child views so fillValues can skip calling findViewById on every bind.
     */
    public class ViewHolder {
        SwipeLayout swipelayout;

        LinearLayout lay_Tag_bg;

        LinearLayout lay_swipe;

        TextView txt_Tag_delete;

        ImageView img_row_story_photo;

        ImageView img_row_story_status;

        TextView txt_row_story_title;

        TextView txt_row_story_date;

    }

}
