/*
 * Lists the user's favourites in swipeable rows, and dragging a row from the right reveals a
 * delete button. The list given to the constructor is kept and changed in place, so the caller,
 * getData and the rows all work on the same list. Pressing delete posts a removal request to the
 * server's /api/me/fav endpoint. The item is found by fav_id and taken out of the list only after
 * the reply is handled and prepareHandler does not return true. Tapping a row opens the favourited
 * object by its id and type.
 */
package com.landevia.shmuseum.adapter;

import com.landevia.shmuseum.config.Constants;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_me_fav;
import com.landevia.shmuseum.object.Favorite;
import com.loopj.android.http.AsyncHttpClient;
import com.malinskiy.superrecyclerview.swipe.BaseSwipeAdapter;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;

import java.util.ArrayList;

public class FavoriteListAdapter extends BaseSwipeAdapter<FavoriteListAdapter.ItemViewHolder> {

    private Context context;
    private ArrayList<Favorite> dataList;
    private LayoutInflater mInflater;
    private AppCompatActivity activity;
    /**
     * Each doDelFav call replaces this with a new client, so only the latest one is held.
     */
    AsyncHttpClient client = null;

    public FavoriteListAdapter(AppCompatActivity act, ArrayList<Favorite> data) {
        this.context = act;
        this.activity = act;
        this.dataList = data;
        mInflater = LayoutInflater.from(context);
    }

    public void clearData() {
        this.dataList.clear();
    }

    public void loadData(ArrayList<Favorite> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Favorite> dataList) {
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public ArrayList<Favorite> getData() {
        return this.dataList;
    }

    @Override
    public FavoriteListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fav_list, parent, false);
        final ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        // Swipe setup and the delete listener are done once per inflated row, not once per bind.
        // The listener finds its item through the button's tag, which onBindViewHolder updates, so
        // a recycled row deletes whatever item it currently shows.
        final SwipeLayout swipeLayout = itemViewHolder.swipeLayout;
        swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        itemViewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the row at once; the item itself stays in the list until the server's
                // reply has been handled.
                swipeLayout.close();
                Favorite fav = (Favorite) v.getTag();
                doDelFav(fav.fav_id, fav.object_id, fav.object_type);
            }
        });
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(FavoriteListAdapter.ItemViewHolder holder, int position) {
        holder.txtTitle.setText(dataList.get(position).title);
        // txtDate holds the object type's display name from Common.getObjectTypeName, placed
        // inside the object_type format string, not a date.
        holder.txtDate.setText(String.format(context.getString(R.string.object_type), Common.getObjectTypeName(context, dataList.get(position).object_type)));
        Glide.with(context)
                .load(dataList.get(position).image)
                .placeholder(R.drawable.default_news)
                .into(holder.iconFav);
        holder.itemView.setTag(dataList.get(position));
        holder.btnDelete.setTag(dataList.get(position));
        // A new listener is set on every bind. It reads the Favorite from the tag rather than
        // using position, so it follows the row's current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Favorite fav = (Favorite)view.getTag();
                Common.OpenActivity(context, fav.object_id, fav.object_type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void doDelFav(final Integer fav_id, final Integer object_id, final Integer object_type) {
        client = new AsyncHttpClient();
        // Sends object_id and object_type as strings together with the fixed value "2" through
        // Requests.params_me_fav. fav_id is not sent; it is used only locally once the reply
        // arrives.
        client.post(activity, Constants.SERVER_URL + "/api/me/fav", Requests.params_me_fav(activity, String.valueOf(object_id), String.valueOf(object_type), "2"), new MyAsyncHttpResponseHandler(activity) {
            @Override
            public void handleResponse(String str) {
                Data_me_fav result = new Gson().fromJson(str, new TypeToken<Data_me_fav>() {}.getType());
                // The item is removed only when prepareHandler returns false for the reply's code,
                // message and new-message count.
                if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                    removeItem(fav_id);
                }
            }
        });
    }

    /**
     * Removes the first entry whose fav_id equals the given one and announces only that position
     * with notifyItemRemoved. A null id, or an id not in the list, leaves everything unchanged.
     */
    public void removeItem(Integer fav_id) {
        for (int i=0; i<dataList.size(); i++) {
            if (fav_id != null && fav_id.equals(dataList.get(i).fav_id)) {
                dataList.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    public class ItemViewHolder extends BaseSwipeAdapter.BaseSwipeableViewHolder {

        private ImageView iconFav;
        private TextView txtTitle, txtDate;
        /**
         * Public so that onCreateViewHolder can attach the delete listener to it.
         */
        public Button btnDelete;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconFav = (ImageView) itemView.findViewById(R.id.iconFav);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            btnDelete = (Button) itemView.findViewById(R.id.btnDelete);
        }
    }
}
