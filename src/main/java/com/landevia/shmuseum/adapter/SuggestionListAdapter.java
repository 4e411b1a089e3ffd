/*
 * Shows suggested users as RecyclerView rows, each with an avatar, a name and a follow button,
 * backed by one list that loadData replaces and addData extends. Binding stores each row's User as
 * a tag on the row and on its button, and both click handlers read the User back from that tag.
 * Tapping a row passes the user's uid to Common.OpenActivity. Tapping follow turns the button grey
 * and disabled at once, then doFollow posts the request and shows the server's message when
 * prepareHandler returns false.
 */
package com.landevia.shmuseum.adapter;

import com.landevia.shmuseum.config.Constants;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_me_follow;
import com.landevia.shmuseum.object.User;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;

public class SuggestionListAdapter extends RecyclerView.Adapter<SuggestionListAdapter.ItemViewHolder> {

    private Context context;
    private AppCompatActivity activity;
    private LayoutInflater mInflater;
    /**
     * Backing list for the rows, created once and never replaced, so every method changes this
     * same object.
     */
    private ArrayList<User> dataList = new ArrayList<>();

    public SuggestionListAdapter(AppCompatActivity act) {
        activity = act;
        context = act;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes reach the screen only after
     * a later notify.
     */
    public ArrayList<User> getData() {
        return dataList;
    }

    /**
     * Unlike loadData and addData, this sends no change notification, so the rows on screen change
     * only at the next notify.
     */
    public void clearData() {
        dataList.clear();
    }

    /**
     * Clears the list and then copies in the new rows, then redraws every row; passing an empty
     * list leaves no rows.
     */
    public void loadData(ArrayList<User> data) {
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current rows, so a duplicate User shows twice; the whole list is redrawn,
     * not only the new range.
     */
    public void addData(ArrayList<User> data) {
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_suggestion_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        holder.txtName.setText(dataList.get(position).name);
        Glide.with(context).load(dataList.get(position).avatar).placeholder(R.drawable.empty_avatar).into(holder.imgAvatar);

        // Read back by ItemViewHolder.onClick to find which user the tapped row shows.
        holder.itemView.setTag(dataList.get(position));
        //follow
        holder.btnFollow.setTag(dataList.get(position));
        // A reused row gets the normal look back; only a tap gives it the followed look.
        holder.btnFollow.setEnabled(true);
        holder.btnFollow.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        holder.btnFollow.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        holder.btnFollow.setText(context.getString(R.string.follow));
        holder.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button before the request is sent stops a second tap from posting
                // another follow for the same user.
                holder.btnFollow.setEnabled(false);
                holder.btnFollow.setBackgroundColor(ContextCompat.getColor(context, R.color.colorLightDark));
                holder.btnFollow.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                holder.btnFollow.setText(context.getString(R.string.followed));
                // The User comes from the button's tag, which binding resets on each reuse, not
                // from the position captured by this listener.
                User item = (User)view.getTag();
                doFollow(item.uid);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is set at construction, so in practice this is its size; an empty list gives 0
        // rows.
        return dataList != null ? dataList.size() : 0;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView imgAvatar;
        private TextView txtName;
        private Button btnFollow;

        private ItemViewHolder(View itemView) {
            super(itemView);
            // The holder listens to the whole row, so tapping outside the button opens the user.
            itemView.setOnClickListener(this);
            imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            btnFollow = (Button)itemView.findViewById(R.id.btnFollow);
        }

        @Override
        public void onClick(View v) {
            // The tag was set by onBindViewHolder, and a row is tappable only once it has been
            // bound.
            User itemData = (User)v.getTag();
            Common.OpenActivity(context, itemData.uid, 4);
        }
    }

    /**
     * Posts to the server's /api/me/follow path with parameters built by Requests.params_me_follow
     * from the target uid. The reply is parsed with Gson into Data_me_follow, and when
     * prepareHandler returns false, Common.bLoadFollowing is cleared and the server's msg is shown
     * as a toast.
     */
    private void doFollow(Integer dest_uid) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(activity,
                Constants.SERVER_URL + "/api/me/follow",
                Requests.params_me_follow(activity, "", String.valueOf(dest_uid)),
                new MyAsyncHttpResponseHandler(activity) {
                    @Override
                    public void handleResponse(String response) {
                        Gson gson = new Gson();
                        // A TypeToken supplies the full Type that Gson needs to build
                        // Data_me_follow.
                        java.lang.reflect.Type type = new TypeToken<Data_me_follow>(){}.getType();
                        Data_me_follow result = gson.fromJson(response, type);
                        if(!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)){
                            Common.bLoadFollowing = false;
                            Toast.makeText(activity, result.data.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }
}
