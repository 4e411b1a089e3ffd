/*
 * Shows users in a RecyclerView whose row controls depend on the mode set by setMode. Mode 2 shows
 * a follow button, 3 a selection checkbox, 4 either follow or an SMS invite depending on uid, and
 * 5 edit and delete controls for a plan owner. Two lists are kept: dataList holds the rows on
 * screen, and allUserList holds every loaded row, which UserFilter searches before rewriting
 * dataList on the UI thread. Follow, edit and delete each post to the server. Edit and delete
 * change a row only after the reply passes prepareHandler, finding the user again by indexOf.
 * setMode, setOwner and pla_id are read at bind or request time, so they must be set before those
 * happen.
 */
package com.landevia.shmuseum.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.Preference;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_me_follow;
import com.landevia.shmuseum.model.Data_plan_edituser;
import com.landevia.shmuseum.object.User;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import me.drakeet.materialdialog.MaterialDialog;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ItemViewHolder> implements Filterable {

    private Context context;
    private AppCompatActivity activity;
    /**
     * Holds the dialog built by doUserSetting; both of its button handlers dismiss it through this
     * field.
     */
    AlertDialog dialog;
    private LayoutInflater mInflater;
    /**
     * The rows on screen, which are all of allUserList until a filter pass replaces them with the
     * matches.
     */
    private ArrayList<User> dataList;
    /**
     * Every loaded row; the same object is handed to UserFilter, so it must be changed in place
     * and never reassigned.
     */
    private ArrayList<User> allUserList;
    /**
     * Chooses which row section onBindViewHolder fills; for 0, the default, none of the mode
     * branches runs.
     */
    private int nMode = 0;
    /**
     * In mode 5 the edit and delete section shows only when this is true.
     */
    private boolean bOwner = false;
    private UserFilter userFilter;
    /**
     * Plan id sent with every edituser request; it stays 0 until a caller sets it.
     */
    public int pla_id = 0;

    public UserListAdapter(AppCompatActivity act) {
        context = act;
        activity = act;
        dataList = new ArrayList<User>();
        allUserList = new ArrayList<User>();
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Refills both lists from the same data so that filtering searches exactly the rows just
     * loaded.
     */
    public void loadData(ArrayList<User> data) {
        dataList.clear();
        dataList.addAll(data);
        allUserList.clear();
        allUserList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Neither setter notifies, so the new value shows only on rows bound afterwards.
     */
    public void setOwner(boolean bOwner) {
        this.bOwner = bOwner;
    }
    public void setMode(int nMode) {
        this.nMode = nMode;
    }

    public void clearData() {
        dataList.clear();
        allUserList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to both lists so a later filter pass also searches the added rows.
     */
    public void addData(ArrayList<User> data) {
        dataList.addAll(data);
        allUserList.addAll(data);
        notifyDataSetChanged();
    }
    /**
     * The live list; in mode 3 a caller reads the selection from its is_checked flags, and after a
     * filter pass it holds only the matching users.
     */
    public ArrayList<User> getData() {
        return dataList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_user_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        holder.txtName.setText(dataList.get(position).name);

        // A null or empty slogan empties the text view.
        if(dataList.get(position).slogan!=null && dataList.get(position).slogan.length()>0) {
            holder.txtSlogan.setText(dataList.get(position).slogan);
        } else {
            holder.txtSlogan.setText("");
        }
        // Ten characters or fewer count as no avatar: null or "" loads the empty_avatar drawable
        // instead. Both branches crop the image to a circle.
        if(dataList.get(position).avatar!=null && dataList.get(position).avatar.length()>10) {
            Glide.with(context).load(dataList.get(position).avatar).bitmapTransform(new CropCircleTransformation(context)).placeholder(R.drawable.empty_avatar).into(holder.imgAvatar);
        } else {
            Glide.with(context).load(R.drawable.empty_avatar).bitmapTransform(new CropCircleTransformation(context)).into(holder.imgAvatar);
        }

        // Read back by ItemViewHolder.onClick to find the tapped user.
        holder.itemView.setTag(dataList.get(position));
        // check box, SELECT USER
        if(nMode==3) {
            // The checkbox shows the User's is_checked, and a click writes it back, so a ticked
            // row stays ticked when the view is reused.
            holder.checkSelection.setChecked(dataList.get(position).is_checked);
            holder.checkSelection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dataList.get(position).is_checked = holder.checkSelection.isChecked();
                }
            });
            holder.sectionCheck.setVisibility(View.VISIBLE);
        }

        // Following
        if(nMode==2) {
            holder.sectionFollow.setVisibility(View.VISIBLE);
            holder.btnFollow.setTag(dataList.get(position));
            // Both branches set every button property, because a reused view may still carry the
            // other state from its last row.
            if(dataList.get(position).following==1) {
                holder.btnFollow.setEnabled(false);
                holder.btnFollow.setBackgroundColor(ContextCompat.getColor(context, R.color.colorLightDark));
                holder.btnFollow.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                holder.btnFollow.setText(context.getString(R.string.followed));
            } else {
                holder.btnFollow.setEnabled(true);
                holder.btnFollow.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                holder.btnFollow.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                holder.btnFollow.setText(context.getString(R.string.follow));
            }
            holder.btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The followed look is applied and the button disabled before the request goes
                    // out, so repeated taps send one request.
                    holder.btnFollow.setEnabled(false);
                    holder.btnFollow.setBackgroundColor(ContextCompat.getColor(context, R.color.colorLightDark));
                    holder.btnFollow.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.btnFollow.setText(context.getString(R.string.followed));
                    User item = (User)view.getTag();
                    doFollow(item.uid);
                }
            });
        }

        // Member
        if(nMode==4) {
            holder.sectionFollow.setVisibility(View.VISIBLE);
            // A uid above 0 gets the follow button; 0 or below gets the invite button instead, and
            // each branch hides the other.
            if (dataList.get(position).uid > 0) {
                holder.btnFollow.setTag(dataList.get(position));

                holder.btnInvite.setVisibility(View.GONE);
                holder.btnFollow.setVisibility(View.VISIBLE);

                if (dataList.get(position).following == 1) {
                    holder.btnFollow.setEnabled(false);
                    holder.btnFollow.setBackgroundColor(ContextCompat.getColor(context, R.color.colorLightDark));
                    holder.btnFollow.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.btnFollow.setText(context.getString(R.string.followed));
                } else {
                    holder.btnFollow.setEnabled(true);
                    holder.btnFollow.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    holder.btnFollow.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.btnFollow.setText(context.getString(R.string.follow));
                }

                holder.btnFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.btnFollow.setEnabled(false);
                        holder.btnFollow.setBackgroundColor(ContextCompat.getColor(context, R.color.colorLightDark));
                        holder.btnFollow.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                        holder.btnFollow.setText(context.getString(R.string.followed));
                        User item = (User) view.getTag();
                        doFollow(item.uid);
                    }
                });
            } else {
                holder.btnFollow.setVisibility(View.GONE);
                holder.btnInvite.setVisibility(View.VISIBLE);

                holder.btnInvite.setTag(dataList.get(position));
                holder.btnInvite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button is greyed and disabled before the SMS app opens, so one tap
                        // sends one invite per bind.
                        holder.btnInvite.setEnabled(false);
                        holder.btnInvite.setBackgroundColor(ContextCompat.getColor(context, R.color.colorLightDark));
                        holder.btnInvite.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

                        User item = (User) view.getTag();
                        // ACTION_SENDTO with a smsto: URI built from the row's phone opens an SMS
                        // app addressed to that number, with invite_msg filled in as the body.
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                        sendIntent.setData(Uri.parse("smsto:"+item.phone));
                        sendIntent.putExtra("sms_body", activity.getString(R.string.invite_msg));
                        activity.startActivity(sendIntent);
                    }
                });
            }
        }

        // is Plan User Edit
        if(nMode==5) {
            // The signed-in uid comes from preferences, defaulting to 0, so an owner gets no
            // controls on their own row.
            int uid = Preference.getPref(activity, Constants.PREF_UID, 0);
            if(bOwner && dataList.get(position).uid != uid) {
                holder.sectionPlan.setVisibility(View.VISIBLE);
                // gro_state 1 shows the active camera icon; any other value shows the eye icon.
                if(dataList.get(position).gro_state==1)
                    holder.btnEdit.setImageResource(R.drawable.ic_camera_active);
                else
                    holder.btnEdit.setImageResource(R.drawable.ic_eye);

                holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // use the current position, rows may have shifted after a removal
                        int currentPosition = holder.getAdapterPosition();
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            doUserSetting(currentPosition);
                        }
                    }
                });
                holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Asks for confirmation first; OK dismisses and then deletes the row
                            // at the holder's current position.
                            final MaterialDialog mMaterialDialog = new MaterialDialog(activity);
                            mMaterialDialog.setTitle(activity.getString(R.string.app_name));
                            mMaterialDialog.setMessage(activity.getString(R.string.msg_confirm_delete_user));
                            mMaterialDialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                    // If the row has left the adapter this passes NO_POSITION,
                                    // which is -1, and doDeleteUser ignores any negative position.
                                    doDeleteUser(holder.getAdapterPosition());
                                }
                            });
                            mMaterialDialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            });
                            mMaterialDialog.show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                // A non-owner, or the owner on their own row, gets the plan section hidden.
                holder.sectionPlan.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count follows dataList, so after filtering it is the number of matches.
        return dataList.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView imgAvatar;
        private TextView txtName;
        private TextView txtSlogan;
        private CheckBox checkSelection;
        private LinearLayout sectionCheck, sectionFollow, sectionPlan;
        private Button btnFollow, btnInvite;
        private ImageButton btnEdit, btnDelete;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per created row, and the holder listens to the whole row
            // for taps.
            itemView.setOnClickListener(this);
            imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtSlogan = (TextView)itemView.findViewById(R.id.txtSlogan);
            checkSelection = (CheckBox) itemView.findViewById(R.id.checkSelection);
            sectionCheck = (LinearLayout) itemView.findViewById(R.id.sectionCheck);
            sectionFollow = (LinearLayout) itemView.findViewById(R.id.sectionFollow);
            sectionPlan = (LinearLayout) itemView.findViewById(R.id.sectionPlan);
            btnFollow = (Button) itemView.findViewById(R.id.btnFollow);
            btnInvite = (Button) itemView.findViewById(R.id.btnInvite);
            btnEdit = (ImageButton) itemView.findViewById(R.id.btnEdit);
            btnDelete = (ImageButton) itemView.findViewById(R.id.btnDelete);
        }

        @Override
        public void onClick(View v) {
            // In mode 3 row taps are ignored so that the checkbox is the only control; rows with
            // uid 0 also open nothing.
            if(nMode!=3) {
                User itemData = (User) v.getTag();
                if (itemData.uid != 0) {
                    Common.OpenActivity(context, itemData.uid, 4);
                }
            }
        }
    }

    /**
     * Posts the target uid to /api/me/follow, parses the reply into Data_me_follow, and when
     * prepareHandler returns false clears Common.bLoadFollowing and shows the server's msg as a
     * toast.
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

    @Override
    public Filter getFilter() {
        if (userFilter == null) {
            // Built only once. It searches allUserList itself, which holds every loaded row,
            // so later loadData or addData calls change the rows that filtering searches.
            userFilter = new UserFilter(this, allUserList);
        }
        return userFilter;
    }

    /**
     * Static so that it holds only the adapter it is given; the shared full list and its own
     * result list belong to it.
     */
    private static class UserFilter extends Filter {
        private final UserListAdapter adapter;
        private final ArrayList<User> originalList;
        /**
         * Reused by every pass: cleared at the start and copied out at the end.
         */
        private final ArrayList<User> filteredList;

        private UserFilter(UserListAdapter adapter, ArrayList<User> originalList) {
            this.adapter = adapter;
            this.originalList = originalList;
            this.filteredList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // performFiltering runs on the Filter worker thread, so it reads the adapter's full list
            // and fills only the filter's own list. dataList is changed in publishResults, which
            // runs on the UI thread.
            filteredList.clear();
            final FilterResults results = new FilterResults();
            // An empty constraint restores every original row. Otherwise the pattern is lowercased
            // and trimmed, then matched as a substring of phone (where the row has one) or
            // lowercased name. For example, " Ann" becomes "ann" and matches "Joanna".
            if (constraint.length() == 0) {
                filteredList.addAll(originalList);
            } else {
                final String filterPattern = constraint.toString().toLowerCase().trim();
                for (final User item : originalList) {
                    // The lowercased pattern is matched against the phone as it stands and against
                    // the lowercased name. Example: "555" matches phone "05551234", and "BOB"
                    // becomes "bob" and matches "Bobby".
                    if ((item.phone != null && item.phone.contains(filterPattern)) || item.name.toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }
            // A copy, as the next pass clears filteredList while publishResults may still read it.
            results.values = new ArrayList<>(filteredList);
            // The count is taken from the same list that was copied into values, so the two agree.
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only dataList is replaced; allUserList is left intact, so an empty constraint later
            // brings back every loaded row.
            adapter.dataList.clear();
            adapter.dataList.addAll((ArrayList<User>) results.values);
            adapter.notifyDataSetChanged();
        }
    }

    // remove User
    private void delUser(int position) {
        dataList.remove(position);
        // notifyItemRemoved redraws only the removed row and shifts the ones below it, rather than
        // rebinding the whole list.
        notifyItemRemoved(position);
    }

    private void doDeleteUser(final int position) {
        // A negative position, such as NO_POSITION from a detached holder, sends nothing.
        if(position >= 0) {
            // The User object is kept so that the reply can find its row by identity instead of by
            // the old index.
            final User user = dataList.get(position);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(activity,
                    Constants.SERVER_URL + "/api/plan/edituser",
                    Requests.params_plan_edituser(activity, String.valueOf(pla_id),
                            String.valueOf(user.uid), "10"),
                    new MyAsyncHttpResponseHandler(activity) {
                        @Override
                        public void handleResponse(String response) {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<Data_plan_edituser>() {
                            }.getType();
                            Data_plan_edituser result = gson.fromJson(response, type);
                            // The row is removed only after the reply passes prepareHandler.
                            // The user's row is looked up again, as rows may have moved or gone
                            // since the request was sent.
                            if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                                Toast.makeText(activity, result.data.msg, Toast.LENGTH_SHORT).show();
                                int row = dataList.indexOf(user);
                                if (row >= 0)
                                    delUser(row);
                            }
                        }
                    }
            );
        }
    }

    // edit User
    public void doUserSetting(final int position) {
        // Inflated with no parent because the AlertDialog supplies the container once setView is
        // called.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogForm = inflater.inflate(R.layout.dialog_setup_user, null, false);

        final Switch optionPost = (Switch)dialogForm.findViewById(R.id.optionPost);
        // Kept so that the OK handler can find this user's row again after the dialog has been
        // open a while.
        final User user = dataList.get(position);
        // The switch starts checked only when gro_state is 1; any other value leaves it unchecked.
        if(dataList.get(position).gro_state==1) {
            optionPost.setChecked(true);
        } else {
            optionPost.setChecked(false);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogForm);
        builder.setPositiveButton(activity.getString(R.string.ok),
            new DialogInterface.OnClickListener() {
                public void onClick (DialogInterface dialogInterface, int which) {
                    int state;
                    // Checked maps to state 1 and unchecked to 2. The row itself changes only once
                    // the server reply arrives in doEditUser. The user's row is looked up again, as
                    // rows may have moved or gone while the dialog was open.
                    if(optionPost.isChecked()) {
                        state = 1;
                    } else {
                        state = 2;
                    }
                    int row = dataList.indexOf(user);
                    if (row >= 0)
                        doEditUser(row, state);
                    dialog.dismiss();
                }
            }
        );
        builder.setNegativeButton(activity.getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
                public void onClick (DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                }
            }
        );
        builder.create();
        // This instance is the one stored in the field, shown, and dismissed by both buttons.
        dialog = builder.create();
        // Touching outside does not close it, so the dialog closes only through a button or back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sends the chosen state for this user and plan. On an accepted reply the row's gro_state is
     * updated, so in mode 5 its icon changes; for example state 1 gives the camera icon.
     */
    private void doEditUser(final int position, final int state) {
        if(position >= 0) {
            final User user = dataList.get(position);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(activity,
                    Constants.SERVER_URL + "/api/plan/edituser",
                    Requests.params_plan_edituser(activity, String.valueOf(pla_id),
                            String.valueOf(user.uid), String.valueOf(state)),
                    new MyAsyncHttpResponseHandler(activity) {
                        @Override
                        public void handleResponse(String response) {
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<Data_plan_edituser>() {
                            }.getType();
                            Data_plan_edituser result = gson.fromJson(response, type);
                            if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                                Toast.makeText(activity, result.data.msg, Toast.LENGTH_SHORT).show();
                                // The user's row now, as rows may have moved or gone meanwhile.
                                int row = dataList.indexOf(user);
                                if (row >= 0)
                                    editUser(row, state);
                            }
                        }
                    }
            );
        }
    }

    /**
     * notifyItemChanged rebinds only this row, which redraws its edit icon from the new gro_state.
     */
    private void editUser(int position, int state) {
        dataList.get(position).gro_state = state;
        notifyItemChanged(position);
    }
}
