/*
 * Shows a plan's photos (Note objects) as rows with checkboxes for PlanPhotoPickerActivity, where
 * up to 18 can be selected. Selection lives in each Note's is_selected, so it survives rebinding.
 * Each change is counted again and sent to activity.updateTitle. getSelectedIDS turns the
 * selection into a comma-separated id string. A tap on the checkbox and a tap on the card run the
 * same toggle, and bFinished hides the checkboxes.
 */
package com.landevia.shmuseum.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.controller.PlanPhotoPickerActivity;
import com.landevia.shmuseum.object.Note;

import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

public class PlanPhotoListAdapter extends RecyclerView.Adapter<PlanPhotoListAdapter.ItemViewHolder> {

    private PlanPhotoPickerActivity activity;

    private ArrayList<Note> dataList = new ArrayList<>();

    private LayoutInflater mInflater;
    private Context context;
    /**
     * When true, bind hides the checkbox.
     */
    private boolean bFinished=false;
    public PlanPhotoListAdapter(PlanPhotoPickerActivity act,boolean isFinished) {
        this.context = act;
        this.activity = act;
        this.bFinished=isFinished;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Takes effect on rows bound after the call.
     */
    public void setFinishedState(boolean isFinished){
        this.bFinished=isFinished;
    }
    public ArrayList<Note> getData(){
        return this.dataList;
    }

    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void loadData(ArrayList<Note> data) {
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Note> data) {
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_photo_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        Glide.with(context)
                .load(dataList.get(position).image_s)
                .placeholder(R.drawable.default_news)
                .fitCenter()
                .into(holder.image);

        // The box shows the model's state, so a reused row doesn't keep the previous photo's
        // check.
        holder.checkPhoto.setChecked(dataList.get(position).is_selected);
        holder.checkPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Selecting is refused once 18 photos are chosen. Deselecting still works: with 18
                // selected, tapping a chosen photo brings the count to 17, while tapping an
                // unchosen one shows the max_photos_18 dialog.
                if (getSelectedItems()>=18 && dataList.get(position).is_selected==false){

                    try {

                        final MaterialDialog mMaterialDialog = new MaterialDialog(activity);
                        mMaterialDialog.setTitle(activity.getString(R.string.app_name));
                        mMaterialDialog.setMessage(activity.getString(R.string.max_photos_18));
                        mMaterialDialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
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

                    // Flips the model first, then sets the box from it, and reports the new count
                    // to the activity.
                    dataList.get(position).is_selected =!dataList.get(position).is_selected ;
                    holder.checkPhoto.setChecked(dataList.get(position).is_selected);

                    updateTitle();
                }
            }
        });

        if (bFinished)
            holder.checkPhoto.setVisibility(View.GONE);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Same rule as the checkbox: a card tap toggles the photo unless that would select
                // a 19th.
                if (getSelectedItems()>=18 && dataList.get(position).is_selected==false){

                    try {

                        final MaterialDialog mMaterialDialog = new MaterialDialog(activity);
                        mMaterialDialog.setTitle(activity.getString(R.string.app_name));
                        mMaterialDialog.setMessage(activity.getString(R.string.max_photos_18));
                        mMaterialDialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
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

                    dataList.get(position).is_selected =!dataList.get(position).is_selected ;
                    holder.checkPhoto.setChecked(dataList.get(position).is_selected);

                    updateTitle();
                }
            }
        });
    }
    @Override
    public int getItemCount() {

        return ((dataList != null) ?  dataList.size() : 0) ;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private CheckBox checkPhoto;
        private CardView card;
        private ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            image = (ImageView) itemView.findViewById(R.id.image);
            checkPhoto = (CheckBox) itemView.findViewById(R.id.checkPhoto);
            card  = (CardView) itemView.findViewById(R.id.card);
        }

        @Override
        public void onClick(View v) {

        }

    }

    /**
     * Counts selected notes and hands the number to the activity's title.
     */
    public void updateTitle(){
        int count=0;
        for (int i=0;i<dataList.size();i++){
            if (dataList.get(i).is_selected)
                count = count + 1;
        }

        this.activity.updateTitle(count);
    }
    /**
     * Joins the selected note ids with commas in list order. For example, selected ids 4, 9 and 15
     * give "4,9,15"; with none selected the result is "".
     */
    public String getSelectedIDS(){

        String ids="";

        int count=0;
        for (int i=0;i<dataList.size();i++){
            if (dataList.get(i).is_selected){


                if (count==0)
                    ids = String.valueOf(dataList.get(i).not_id);
                else
                    ids = ids + ","+ dataList.get(i).not_id;

                count = count + 1;
            }
        }
        return ids;
    }
    /**
     * Counts selected notes for the 18-photo limit; the list is scanned on every call.
     */
    public int getSelectedItems(){

        int count=0;
        for (int i=0;i<dataList.size();i++){
            if (dataList.get(i).is_selected){
                count = count + 1;
            }
        }
        return count;
    }
}
