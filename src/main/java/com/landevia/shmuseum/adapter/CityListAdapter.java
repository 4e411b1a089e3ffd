/*
 * Shows a list of City rows in a RecyclerView. loadData replaces the list, addData appends to it
 * and clearData empties it, and each one triggers a full refresh. Binding writes the city name,
 * adds a pending note when state is 0, and stores the City as the row's tag. A click reads that
 * tag back: a pending city gets a one-button notice dialog, and any other city passes its code to
 * the owning activity's chooseCity.
 */
package com.landevia.shmuseum.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.controller.CityListActivity;
import com.landevia.shmuseum.object.City;

import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.ItemViewHolder> {
    private Context context;
    private ArrayList<City> dataList = new ArrayList<>();
    private CityListActivity activity;
    private LayoutInflater mInflater;

    public CityListAdapter(Context ctx, CityListActivity act) {
        this.context=ctx;
        activity=act;
        mInflater=LayoutInflater.from(context);
    }
    /**
     * Returns the backing list itself, so changes made through it appear only after a notify call.
     */
    public ArrayList<City> getData() { return dataList; }

    public void clearData(){
        dataList.clear();
        notifyDataSetChanged();
    }
    public void loadData(ArrayList<City> data) {
        // Clearing first makes this a replace rather than an append.
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }
    public void addData(ArrayList<City> data) {
        dataList.addAll(data);
        notifyDataSetChanged();
    }
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_city_list, parent, false);
        return new ItemViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.txtTitle.setText(dataList.get(position).city);
        if(dataList.get(position).state==0){
            holder.txtMemo.setText(context.getString(R.string.city_pending));
        }else {
            // Holders are recycled, so the note is cleared explicitly; otherwise a pending note
            // could remain on a non-pending city.
            holder.txtMemo.setText("");
        }

        // onClick reads the City from this tag, so the click always acts on the item bound most
        // recently.
        holder.itemView.setTag(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private TextView txtTitle;
        private TextView txtMemo;
        private ItemViewHolder(View itemView) {
            super(itemView);
            // The holder is its own click listener, so each row view gets one listener for its
            // whole lifetime.
            itemView.setOnClickListener(this);
            image = (ImageView) itemView.findViewById(R.id.image);
            txtTitle=(TextView)itemView.findViewById(R.id.txtTitle);
            txtMemo=(TextView)itemView.findViewById(R.id.txtMemo);
        }

        @Override
        public void onClick(View v) {
            final City itemData= (City) v.getTag();

            if(itemData.state==0){
                // Any exception while building or showing the dialog is printed, and the click has
                // no other effect.
                try {
                    final MaterialDialog mMaterialDialog = new MaterialDialog(context);
                    mMaterialDialog.setTitle(context.getString(R.string.app_name));
                    mMaterialDialog.setMessage(context.getString(R.string.msg_confirm_city_pending));
                    mMaterialDialog.setPositiveButton(context.getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                        }
                    });
                    mMaterialDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                // Only non-pending cities reach the activity.
                activity.chooseCity(itemData.code);
            }

        }
    }
}
