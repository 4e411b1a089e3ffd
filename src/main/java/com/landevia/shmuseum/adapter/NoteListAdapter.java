/*
 * Backs a RecyclerView of a plan's notes for PlanActivity: each row shows the note's thumbnail,
 * author, avatar, text and like count, and tapping a row opens a full-screen viewer over every
 * note's image. dataList is the shared state, and the positions passed to edit, delete and update
 * all index into it. Edits, deletions and likes are sent as POSTs through AsyncHttpClient. Edits
 * and deletions change dataList only after prepareHandler reports no error. A like is shown at
 * once and taken back if the server refuses it or the request fails.
 */
package com.landevia.shmuseum.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.controller.PlanActivity;
import com.landevia.shmuseum.helper.Preference;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.helper.view.ImageOverlayView;
import com.landevia.shmuseum.model.Data_me_like;
import com.landevia.shmuseum.model.Data_plan_delnote;
import com.landevia.shmuseum.model.Data_plan_editnote;
import com.landevia.shmuseum.object.Note;
import com.loopj.android.http.AsyncHttpClient;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import me.drakeet.materialdialog.MaterialDialog;

public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.ItemViewHolder> {

    /**
     * Supplies the plan (pla_id and owner uid) for requests and permission checks, and is told
     * through setTabName after a deletion.
     */
    public PlanActivity activity;

    private ArrayList<Note> dataList = new ArrayList<>();

    /**
     * Replaced with a new client on each request.
     */
    AsyncHttpClient client = null;

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Refers to this adapter so inner classes can pass it to ImageOverlayView.
     */
    private final NoteListAdapter adapter;
    /**
     * The open edit dialog; kept so the delete confirmation and the cancel button can dismiss it.
     */
    private AlertDialog dialog;
    private ImageOverlayView overlayView;
    public ImageViewer imageViewer;
    /**
     * Built by getCustomImages and read by position in the image change listener, so it must stay
     * in step with the list given to the viewer.
     */
    private List<CustomImage> images;

    /**
     * The activity serves both as the context for inflating and loading images and as the source
     * of plan data.
     */
    public NoteListAdapter(PlanActivity act) {
        this.activity = act;
        this.context = act;
        this.adapter = this;
        mInflater = LayoutInflater.from(context);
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
    /**
     * Removes a row with a removal animation rather than a full refresh, then has the activity
     * refresh its tab name.
     */
    public void delData(int position) {
        dataList.remove(position);
        notifyItemRemoved(position);
        activity.setTabName();
    }
    public void updateData(int position) {
        notifyItemChanged(position);
    }
    /**
     * Rebuilds the viewer list in dataList order, so index i in the viewer is note i. For example,
     * plan 12 and note 345 give the filename "PIC-12-345.jpg".
     */
    public List<CustomImage> getCustomImages(){
        images = new ArrayList<>();
        for (int i=0;i<dataList.size();i++)
            images.add(new CustomImage(dataList.get(i).image,dataList.get(i).text,String.format("PIC-%d-%d.jpg", activity.plan.pla_id,dataList.get(i).not_id)));

        return images;
    }
    /**
     * One viewer entry: the full image URL, the note text as caption, and a filename handed to the
     * overlay.
     */
    public class CustomImage
    {
        private String url;
        private String description;
        private String filename;

        public CustomImage(String url, String description, String filename) {
            this.url = url;
            this.description = description;
            this.filename = filename;
        }

        public String getUrl() {
            return url;
        }

        public String getDescription() {
            return description;
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_note_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // The edit button is shown to the plan's owner and to the note's author; 0 is passed as
        // the fallback argument.
        final int uid = Preference.getPref(activity, Constants.PREF_UID, 0);

        if (uid== activity.plan.uid || uid==dataList.get(position).uid){
            holder.editnote.setVisibility(View.VISIBLE);
            holder.editnote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // use the current position, rows may have shifted after a removal
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        onEditNote(currentPosition);
                    }
                }
            });

        }else
            holder.editnote.setVisibility(View.GONE);

        // Text shorter than two characters hides the text view: "a" is hidden, while "ok" is
        // shown.
        if (dataList.get(position).text.length()<2)
            holder.text.setVisibility(View.GONE);
        else {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(dataList.get(position).text);
        }
        holder.name.setText(dataList.get(position).name);

        holder.like.setText(String.valueOf(dataList.get(position).count_like));
        if (dataList.get(position).state_like==1)
            holder.like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_love_red, 0, 0, 0);
        else {
            holder.like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_love_gray, 0, 0, 0);
        }
        // The Note is kept in the tag so the click handler changes the bound note object itself
        // rather than looking it up by a position that may be stale.
        holder.like.setTag(dataList.get(position));
        // A reused row may have been disabled by a like on the note it showed before.
        holder.like.setEnabled(true);
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Note itemData=(Note)view.getTag();
                // Only an unliked note reacts to a tap. For example, a count of 5 becomes 6 and
                // the icon turns red, and the button stays disabled until the row is bound again.
                if (itemData.state_like!=1){
                    Integer newint = itemData.count_like;
                    itemData.count_like=itemData.count_like+1;
                    itemData.state_like =1;

                    holder.like.setTag(itemData);

                    holder.like.setEnabled(false);

                    holder.like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_love_red, 0, 0, 0);
                    holder.like.setText(String.valueOf(itemData.count_like));
                    doLikeNote(itemData.not_id,"1");
                }
            }
        });
        // Rows load the small image, image_s; the viewer and the edit dialog use the full image.
        Glide.with(context)
                .load(dataList.get(position).image_s)
                .placeholder(R.drawable.default_news)
                .fitCenter()
                .into(holder.image);
        Glide.with(context).load(dataList.get(position).avatar).bitmapTransform(new CropCircleTransformation(context)).into(holder.avatar);
        // The row tag lets ItemViewHolder.onClick find which note was tapped.
        holder.itemView.setTag(dataList.get(position));
    }

    @Override
    public int getItemCount() {

        // Returns 0 when the list is null.
        return ((dataList != null) ?  dataList.size() : 0) ;
    }

    /**
     * Holds one row's views; a tap on the whole row opens the image viewer.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image,avatar;
        private TextView text,name,like;
        private ImageButton editnote;
        private ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            image = (ImageView) itemView.findViewById(R.id.image);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            text= (TextView) itemView.findViewById(R.id.text);
            name = (TextView) itemView.findViewById(R.id.name);
            like  = (TextView) itemView.findViewById(R.id.like);

            editnote  = (ImageButton) itemView.findViewById(R.id.editnote);
        }

        @Override
        public void onClick(View v) {
            // Finds the tapped note's index by not_id so the viewer opens on its image. If no id
            // matches, the viewer starts at index 0.
            Note itemData = (Note) v.getTag();
            int nPosition=0;

            for (int i=0;i<dataList.size();i++){
                int not_id =dataList.get(i).not_id;
                if (itemData.not_id==not_id){
                    nPosition =i;
                    break;
                }
            }

            // A new overlay and list are made for each opening, so the viewer shows the notes as
            // they are at the moment of the tap.
            images = getCustomImages();
            overlayView = new ImageOverlayView(context, adapter);
            imageViewer =  new ImageViewer.Builder<CustomImage>(context, images)
                    .setStartPosition(nPosition)
                    .setFormatter(getCustomFormatter())
                    .setImageChangeListener(getImageChangeListener())
                    .setOverlayView(overlayView)
                    .show();
        }
        private ImageViewer.Formatter<CustomImage> getCustomFormatter() {
            return new ImageViewer.Formatter<CustomImage>() {
                @Override public String format(CustomImage customImage) {
                    // Each image is loaded by its full URL.
                    return customImage.getUrl();
                }
            };
        }
        private ImageViewer.OnImageChangeListener getImageChangeListener() {
            return new  ImageViewer.OnImageChangeListener() {
                // Copies the caption, URL and filename of the image now shown into the overlay.
                @Override public void onImageChange(int position) {
                    CustomImage image = images.get(position);
                    overlayView.setDescription(image.getDescription());
                    overlayView.setImageURL((image.url));
                    overlayView.setFilename((image.filename));
                }
            };
        }
    }
    /**
     * Sends the deletion of the note at position; a negative position returns without a request.
     * Only a response with no error removes the row through delData.
     */
    private void doDeletePost(int position){

        if (position<0)
            return;

        client = new AsyncHttpClient();
        client.post(activity, Constants.SERVER_URL + "/api/plan/delnote",
                Requests.params_plan_delnote(activity, String.valueOf(activity.plan.pla_id), String.valueOf(dataList.get(position).not_id)), new MyAsyncHttpResponseHandler(activity) {
                    @Override
                    public void handleResponse(final String str) {
                        // Parses the body into Data_plan_delnote; prepareHandler is given its
                        // code, message and count_newmsg.
                        Data_plan_delnote post_response  = (new Gson()).fromJson(str, new TypeToken<Data_plan_delnote>() {}.getType());

                        boolean bError = prepareHandler(post_response.code, post_response.data.msg, post_response.data.count_newmsg);

                        if (!bError) {
                            delData(position);
                        }
                    }
                });
    }
    /**
     * Opens a dialog with the note's full image and editable text. Save sends the trimmed text
     * through doUpdate, and Delete asks for confirmation before doDeletePost.
     */
    private void onEditNote( final int position ){

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogForm = li.inflate(R.layout.dialog_post_photo, null, false);

        final ImageView image = (ImageView) dialogForm.findViewById(R.id.image);

        TextView title= (TextView) dialogForm.findViewById(R.id.title);

        TextView btnDelete= (TextView) dialogForm.findViewById(R.id.btnDelete);
        btnDelete.setVisibility(View.VISIBLE);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    final MaterialDialog mMaterialDialog = new MaterialDialog(activity);
                    mMaterialDialog.setTitle(activity.getString(R.string.app_name));
                    mMaterialDialog.setMessage(activity.getString(R.string.msg_confirm_delete));
                    // OK sends the deletion, then closes both the confirmation and the edit dialog
                    // behind it.
                    mMaterialDialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            doDeletePost(position);

                            mMaterialDialog.dismiss();
                            dialog.dismiss();
                        }
                    });
                    mMaterialDialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                        }
                    });
                    mMaterialDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        title.setText(context.getString(R.string.update_photo));

        Glide.with(context)
                .load(dataList.get(position).image)
                .placeholder(R.drawable.default_news)
                .into(image);

        final EditText editText = (EditText) dialogForm.findViewById(R.id.editText);
        editText.setText(dataList.get(position).text);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(dialogForm );

        builder.setPositiveButton(activity.getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The text is trimmed first, so "  hi  " is sent as "hi".
                doUpdate(position, editText.getText().toString().trim());

            }
        });
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                NoteListAdapter.this.dialog.dismiss();
            }
        });
        // Create the AlertDialog object

        builder.create();

        dialog = builder.create();
        // Only the dialog's buttons close it; a touch outside does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }
    /**
     * Sends the new text for the note at position. Only after a response with no error is the text
     * written into the Note and the row rebound, which again applies the two-character rule.
     */
    private void doUpdate( final int position , final String text){

        client = new AsyncHttpClient();
        client.post(activity, Constants.SERVER_URL + "/api/plan/editnote",
                Requests.params_plan_editnote(activity,String.valueOf(activity.plan.pla_id), String.valueOf(dataList.get(position).not_id),text), new MyAsyncHttpResponseHandler(activity) {
                    @Override
                    public void handleResponse(final String str) {
                        Data_plan_editnote post_response  = (new Gson()).fromJson(str, new TypeToken<Data_plan_editnote>() {}.getType());

                        boolean bError = prepareHandler(post_response.code, post_response.data.msg, post_response.data.count_newmsg);

                        if (!bError) {

                            dataList.get(position).text =text;
                            updateData(position);
                        }
                    }
                });
    }
    /**
     * Sends a like for not_id with the given method and the fixed arguments shown. The row has
     * already been changed by the tap, so this handler only confirms the like or reverts it.
     */
    void doLikeNote(Integer not_id,final String method){
        client = new AsyncHttpClient();
        client.post(context, Constants.SERVER_URL + "/api/me/like",
                Requests.params_me_like(context, String.valueOf(not_id), "7",method), new MyAsyncHttpResponseHandler(activity) {
                    @Override
                    public void handleResponse(final String str) {
                        Data_me_like like_response  = (new Gson()).fromJson(str, new TypeToken<Data_me_like>() {}.getType());

                        boolean bError = prepareHandler(like_response.code, like_response.data.msg, like_response.data.count_newmsg);

                        if (!bError) {

                            delayHideDialog(500);

                            Toast.makeText(activity, like_response.data.msg,Toast.LENGTH_SHORT).show();

                        } else {
                            // A refused like takes back the count and icon the tap showed.
                            takeBackLike(not_id);
                        }
                    }

                    @Override
                    public void handleFailure() {
                        // So does a like that fails on the way.
                        takeBackLike(not_id);
                    }
                });
    }

    /**
     * Undoes the optimistic like on every row with this not_id: the count goes down by one,
     * state_like goes back to 0, and the row is rebound. intValue unboxes the id so the comparison
     * is numeric.
     */
    private void takeBackLike(Integer not_id) {
        for (int i=0;i<dataList.size();i++)
            if (dataList.get(i).not_id==not_id.intValue()){
                dataList.get(i).count_like=dataList.get(i).count_like-1;
                dataList.get(i).state_like=0;
                updateData(i);
            }
    }


}
