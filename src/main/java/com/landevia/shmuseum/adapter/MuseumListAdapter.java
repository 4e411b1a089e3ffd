/*
 * Lists museums with an icon, a title and a brief, and narrows them by title through a Filter. Two
 * lists are kept: dataList holds everything from the last loadData, and filteredMuseumList holds
 * what the rows show and is refilled by the filter. getFilter creates one MuseumFilter on its
 * first call, bound to this adapter and to dataList. The filter matches titles in performFiltering
 * on a background thread, then publishResults replaces filteredMuseumList and redraws. Tapping a
 * row opens that museum by mus_id with type code 2.
 */
package com.landevia.shmuseum.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.object.Museum;

import java.util.ArrayList;

public class MuseumListAdapter extends RecyclerView.Adapter<MuseumListAdapter.ItemViewHolder> implements Filterable {

    private Context context;
    private ArrayList<Museum> dataList;
    private ArrayList<Museum> filteredMuseumList;
    private LayoutInflater mInflater;
    private MuseumFilter museumFilter;

    public MuseumListAdapter(Context cxt, ArrayList<Museum> datalist) {
        this.context = cxt;
        // Both lists start empty, so rows appear only after loadData.
        this.dataList = new ArrayList<>();
        this.filteredMuseumList = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
    }

    public void loadData(ArrayList<Museum> museumList) {
        this.dataList.clear();
        this.dataList.addAll(museumList);
        // The shown list is refilled with the same items, so a new load drops any earlier filter
        // result until the filter runs again.
        filteredMuseumList.clear();
        filteredMuseumList.addAll(museumList);
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_museum_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // Rows are read from filteredMuseumList, the list that getItemCount counts, never from
        // dataList.
        holder.mus_title.setText(filteredMuseumList.get(position).title);
        holder.mus_brief.setText(filteredMuseumList.get(position).brief);
        Glide.with(context)
                .load(filteredMuseumList.get(position).image)
                .placeholder(R.drawable.default_news)
                .into(holder.iconMuseum);
        holder.itemView.setTag(filteredMuseumList.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.OpenActivity(context, filteredMuseumList.get(position).mus_id, 2);
            }
        });
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconMuseum;
        private TextView mus_title, mus_brief;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconMuseum = (ImageView) itemView.findViewById(R.id.iconMuseum);
            mus_title = (TextView) itemView.findViewById(R.id.mus_title);
            mus_brief = (TextView) itemView.findViewById(R.id.mus_brief);
        }
    }

    // Shows at most 20 items
    @Override
    public int getItemCount() {
        // With 35 matches this returns 20; with 7 matches it returns 7.
        return filteredMuseumList.size() <= 20 ? filteredMuseumList.size() : 20;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused, so every search runs through the same filter and
        // its shared filteredList.
        if (museumFilter == null) {
            museumFilter = new MuseumFilter(this, dataList);
        }
        return museumFilter;
    }

    private static class MuseumFilter extends Filter{

        private final MuseumListAdapter adapter;
        private final ArrayList<Museum> originalList;
        private final ArrayList<Museum> filteredList;

        private MuseumFilter(MuseumListAdapter adapter, ArrayList<Museum> originalList) {
            super();
            this.adapter = adapter;
            // Searches the list passed in (the adapter's dataList), so later loads are searched too.
            this.originalList = originalList;
            this.filteredList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            filteredList.clear();
            final FilterResults results = new FilterResults();

            // An empty constraint restores every museum. Otherwise the text is lowercased and
            // trimmed, and a museum is kept if that text occurs anywhere in its lowercased title,
            // so " Art" keeps "Modern art hall" but not "History Museum".
            if (constraint.length() == 0) {
                filteredList.addAll(originalList);
            } else {
                final String filterPattern = constraint.toString().toLowerCase().trim();
                for (final Museum museum : originalList) {
                    if (museum.title.toLowerCase().contains(filterPattern)) {
                        filteredList.add(museum);
                    }
                }
            }
            // A copy, as the next pass clears filteredList while publishResults may still read it.
            results.values = new ArrayList<>(filteredList);
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread, where the shown list is replaced with the new
            // matches and every row is redrawn.
            adapter.filteredMuseumList.clear();
            adapter.filteredMuseumList.addAll((ArrayList<Museum>)results.values);
            adapter.notifyDataSetChanged();
        }
    }
}
