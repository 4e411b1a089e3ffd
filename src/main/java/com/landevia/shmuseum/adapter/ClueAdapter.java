/*
 * Runs a swipeable card stack of Event items. loadData keeps the full list in templist and shows
 * only its first item; orderNumber points to the next card to reveal. Each swipe reported through
 * onItemDismiss removes the card and appends the next one. When no cards remain, a dialog offers
 * to reload through the fragment or to start again from the first card. Swipes toward END add the
 * event id to the shared Common.clue_event_ids string, and a delayed saveEventIDS posts the
 * collected ids to the server.
 */
package com.landevia.shmuseum.adapter;

import com.landevia.shmuseum.config.Constants;
import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.controller.tabclue.ClueFragment;
import com.landevia.shmuseum.controller.tabclue.ClueItemTouchAdapter;
import com.landevia.shmuseum.controller.tabclue.ClueOnStartDragListener;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_me_fav2;
import com.landevia.shmuseum.object.Event;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

public class ClueAdapter extends RecyclerView.Adapter<ClueAdapter.ItemViewHolder> implements ClueItemTouchAdapter {
    private final ClueOnStartDragListener mDragStartListener;
    private Context context;
    private AppCompatActivity activity;
    /**
     * Cards currently shown; after loadData it holds at most one, and each dismiss removes one
     * before adding at most one.
     */
    private ArrayList<Event> eventlist = new ArrayList<Event>();
    /**
     * Copy of the last loaded data, which the stack draws from in order.
     */
    private ArrayList<Event> templist = new ArrayList<Event>();
    private ClueFragment fragment;
    /**
     * Starts at 1 and rises with each dismiss; binding animates cards only after the first swipe,
     * and loadData does not reset it.
     */
    private int count=1;
    /**
     * Index in templist of the next card to reveal.
     */
    private int orderNumber=0;
    AsyncHttpClient client = null;
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public final ImageView image;
        public final TextView title;
        public final TextView location;
        public final FrameLayout profilContainer;
        public final TextView  brief;
        public ItemViewHolder(View itemView) {
            super(itemView);
            title=(TextView)itemView.findViewById(R.id.name);
            location=(TextView)itemView.findViewById(R.id.location);
            profilContainer=(FrameLayout) itemView.findViewById(R.id.profilContainer);
            brief=(TextView)itemView.findViewById(R.id.brief);
            image = (ImageView) itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final Event itemData= (Event) v.getTag();
            // The event comes from the tag set during binding.
            Common.OpenActivity(context,itemData.eve_id,3);
        }
    }

    /**
     * The activity serves both as the context for resources and as the host of the dialog.
     */
    public ClueAdapter(AppCompatActivity act, ClueFragment fragment,ClueOnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
        this.context=act;
        this.activity=act;
        this.fragment=fragment;
    }

    /**
     * For example, 5 events give templist 5 items, eventlist [e0] and orderNumber 1.
     */
    public void loadData(ArrayList<Event> data) {
        orderNumber=0;
        templist.clear();
        eventlist.clear();
        templist.addAll(data);
        if(templist.size()>0){
            eventlist.add(templist.get(0));
            orderNumber++;
        }

        notifyDataSetChanged();
    }
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_clue_list, parent, false);
        return new ItemViewHolder(view);
    }
    /**
     * Jumps the view up by 30dp within 10ms and holds it there. After a 50ms delay, it fades from
     * 0.5 to 1 alpha, slides back down by the same distance and scales from 0.93 to 1 about its
     * center, all over 500ms. The result is a card that drops into place.
     */
    private void animationCardIn(View viewToAnimate){
        int distance=30;
        int animDuration=500;
        int animDelay=50;
        // Converts 30dp to pixels; for example, this gives 90px at density 3.
        int translationY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, distance, context.getResources().getDisplayMetrics());
        TranslateAnimation translatePre=new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,-translationY);
        translatePre.setDuration(10);
        translatePre.setStartOffset(0);
        translatePre.setFillAfter(true);
        AlphaAnimation alphaAnim=new AlphaAnimation(0.5f,1f);
        alphaAnim.setDuration(animDuration);
        alphaAnim.setStartOffset(animDelay);
        alphaAnim.setFillAfter(true);
        TranslateAnimation translateAnim=new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,Animation.ABSOLUTE,translationY);
        translateAnim.setDuration(animDuration);
        translateAnim.setStartOffset(animDelay);
        translateAnim.setFillAfter(true);

        float start=0.93f,end=1f;
        ScaleAnimation scaleAnim=new ScaleAnimation(start,end,start,end, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnim.setDuration(animDuration);
        scaleAnim.setStartOffset(animDelay);
        scaleAnim.setFillAfter(true);

        // false lets each animation keep its own interpolator.
        AnimationSet animSet=new AnimationSet(false);
        animSet.addAnimation(translatePre);
        animSet.addAnimation(alphaAnim);
        animSet.addAnimation(translateAnim);
        animSet.addAnimation(scaleAnim);

        viewToAnimate.startAnimation(animSet);
    }
    @Override
    public int getItemCount() {
        return eventlist.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning false refuses every reorder, so the cards can only be swiped away.
        return false;
    }

    @Override
    public void onItemDismiss(final int position,int direction) {

        count++;
        //liked
        if(direction==ItemTouchHelper.END){
            // Builds a comma-separated list; an empty string becomes "12", then "12,34".
            if(Common.clue_event_ids.length()==0){
                Common.clue_event_ids=String.valueOf(eventlist.get(position).eve_id);
            }else{
                Common.clue_event_ids+=","+eventlist.get(position).eve_id;
            }
            // Each like schedules its own save 15 seconds later. The first save to run sends
            // everything gathered so far; for example, likes at 0s and 5s are both sent at 15s,
            // and the 20s run finds nothing to send.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    saveEventIDS();
                }
            }, 15000);
        }
        eventlist.remove(position);
        // With 5 cards, the fifth dismiss finds orderNumber 5 and opens the dialog instead of
        // showing another card.
        if(orderNumber>=templist.size()) {
            try {
                final MaterialDialog mMaterialDialog = new MaterialDialog(activity);
                mMaterialDialog.setTitle(activity.getString(R.string.app_name));
                mMaterialDialog.setMessage(activity.getString(R.string.msg_clue_reload));
                mMaterialDialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        // Reloading goes through the fragment, which is expected to call loadData
                        // again.
                        fragment.doGetList();
                    }
                });
                mMaterialDialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        // Cancel restarts the stack from the first card, just as loadData does.
                        orderNumber=0;
                        eventlist.add(templist.get(orderNumber));
                        notifyItemRemoved(position);
                        notifyItemInserted(eventlist.size()-1);
                        orderNumber++;
                    }
                });
                mMaterialDialog.show();
            }catch (Exception e){e.printStackTrace();}



        }else {
            eventlist.add(templist.get(orderNumber));
            // With one card shown, this removes slot 0 and inserts a new slot 0, which rebinds it
            // and plays the card-in animation.
            notifyItemRemoved(position);
            notifyItemInserted(eventlist.size()-1);
            // Advanced after use, so it again points at the next card to reveal.
            orderNumber++;
        }

    }
    public void onBindViewHolder(ItemViewHolder holder, int position) {


        holder.title.setText(eventlist.get(position).title);
        holder.brief.setText(String.format(context.getString(R.string.brief_text),eventlist.get(position).eve_brief));
        holder.location.setText(String.format(context.getString(R.string.event_location_with_address), eventlist.get(position).mus_title, Common.formatDistance(context, eventlist.get(position).distance)));

        // Glide loads the image asynchronously into the recycled view.
        Glide.with(context).load(eventlist.get(position).image).into(holder.image);
        if(count>1){
            animationCardIn(holder.profilContainer);
        }
        // onClick reads the event back from this tag.
        holder.itemView.setTag(eventlist.get(position));
    }
    private void saveEventIDS(){
        if(Common.clue_event_ids.length()!=0){
            // The ids are copied and the shared string is cleared before the request, so likes
            // made while it runs go into the next batch.
            final String ids=Common.clue_event_ids;
            Common.clue_event_ids="";
            client = new AsyncHttpClient();
            // Posts the batched ids with "1" to the fav2 endpoint; the response is parsed into
            // Data_me_fav2, and its code and data fields go to prepareHandler.
            client.post(context, Constants.SERVER_URL + "/api/me/fav2", Requests.params_me_fav2(context, ids, "1"), new MyAsyncHttpResponseHandler(activity) {
                @Override
                public void init() {
                    super.init();
                    setQuiteLoading(2);
                }

                @Override
                public void handleResponse(String response) {
                    Gson gson =new Gson();
                    Data_me_fav2 result = gson.fromJson(response, new TypeToken<Data_me_fav2>(){}.getType());
                    if(prepareHandler(result.code,result.data.msg, result.data.count_newmsg)){

                    }
                }
            });
        }

    }
}
