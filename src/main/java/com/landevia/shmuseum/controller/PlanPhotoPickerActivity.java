/*
 * Lets the user choose 10 to 18 photos from a list of notes for a print order, submit that choice
 * to the server, and then copy the order number. onCreate reads the order id, order number,
 * finished flag, a JSON note list and the order info from the launching Intent. initView then
 * fills the grid adapter in one of two ways: with every note if the order is still open, or with
 * only the notes named in the stored order. The build button confirms and submits while the order
 * is open, or opens the order-number dialog once it is finished. A successful submit calls
 * setOrderFinished, which switches the title, button and adapter to finished mode. The delete menu
 * action asks for confirmation, posts a delete request and closes the screen.
 */
package com.landevia.shmuseum.controller;

import com.landevia.shmuseum.config.Constants;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.adapter.PlanPhotoListAdapter;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_plan_checkorder;
import com.landevia.shmuseum.model.Data_plan_delorder;
import com.landevia.shmuseum.model.Data_plan_submitorder;
import com.landevia.shmuseum.object.Note;
import com.loopj.android.http.AsyncHttpClient;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

public class PlanPhotoPickerActivity extends AppCompatActivity  {

    private SuperRecyclerView recycler;
    private PlanPhotoListAdapter adapter;
    private AlertDialog dialog;
    /**
     * Replaced by a new client on each delete or submit request.
     */
    AsyncHttpClient client = null;
    private TextView ptitle;
    /**
     * Sent to the server in delete and submit requests; a value of 0 makes onCreate close the
     * activity.
     */
    private Integer ord_id;
    /**
     * Shown in the title and in the build dialog, and copied to the clipboard; a value of 0 also
     * closes the activity.
     */
    private Integer ord_number;
    /**
     * Decides the adapter mode, the button label, the title and what a button click does;
     * setOrderFinished sets it to true and nothing sets it back.
     */
    private boolean bFinished = false;          // flag for order made
    private Data_plan_checkorder.OrderInfo orderinfo;
    /**
     * The source that findNote searches by not_id.
     */
    private ArrayList<Note> notelist = new ArrayList<>();       // for photo showing after select
    /**
     * Holds the notes whose ids appear in an order id string, in that string's order.
     */
    private ArrayList<Note> newlist = new ArrayList<>();        // for order finished showing

    private Button btnBuild;
    /**
     * Held so the anonymous listeners and callbacks can show Toasts.
     */
    private AppCompatActivity activity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_photo_picker);
        activity = this;
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);//决定左上角的图标是否可以点击
            actionBar.setDisplayShowTitleEnabled(true);//决定左上角图标的右侧是否有本程序的标题
        }

        Intent mIntent = getIntent();
        // The flag tells whether the order was already submitted when this screen opened.
        bFinished = mIntent.getBooleanExtra("flag_finished", false);
        ord_id = mIntent.getIntExtra("ord_id", 0);
        ord_number = mIntent.getIntExtra("ord_number", 0);

        String notelist_string = mIntent.getStringExtra("notelist_string");
        // Replaces the empty initial list with the one parsed from the JSON extra.
        notelist = new Gson().fromJson(notelist_string,new TypeToken<ArrayList<Note>>(){}.getType());

        // 0 is the default of getIntExtra, so a missing id or number ends the activity before any
        // view is set up.
        if (ord_id == 0 || ord_number == 0) {
            finish();       // finish activity
        } else {
            // The order info is read from the Bundle stored under "extra" and is used in initView
            // for its ord_data id string.
            orderinfo = (Data_plan_checkorder.OrderInfo) mIntent.getBundleExtra("extra").getSerializable("orderinfo");
            initView();
        }

    }

    void initView() {
        // Three columns, scrolling vertically.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recycler = (SuperRecyclerView)findViewById(R.id.recyclerView);
        recycler.setLayoutManager(staggeredGridLayoutManager);
        adapter = new PlanPhotoListAdapter(this, bFinished);
        recycler.setAdapter(adapter);
        // In finished mode only the ordered notes are shown. For example, ord_data "12,7,30" with
        // notes 12 and 30 present loads note 12 and then note 30; id 7 is skipped. Each
        // comma-separated piece must parse as an integer.
        if (bFinished) {
            String ids[] = orderinfo.ord_data.split(",");

            for (int i = 0; i < ids.length; i++) {
                Note note = findNote(Integer.valueOf(ids[i]));
                if (note != null) {
                    newlist.add(note);
                }
            }
            adapter.loadData(newlist);
        } else {
            adapter.loadData(notelist);
        }

        ptitle = (TextView) findViewById(R.id.ptitle);
        // The title text is formatted with ord_number, not ord_id.
        ptitle.setText(String.format(getString(R.string.your_photos_id), ord_number));

        btnBuild = (Button) findViewById(R.id.btnBuild);
        if (!bFinished) {
            btnBuild.setText(getString(R.string.build_it_now_ready));
        } else {
            btnBuild.setText(getString(R.string.build_it_now));
        }
        // bFinished is checked at click time, so after a successful submit the same button opens
        // the build dialog.
        btnBuild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!bFinished){
                    submitOrder();
                } else {
                    doBuild();
                }

            }
        });
        // title
        updateTitle(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plan_photo_picker, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for every item, including ones not handled below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 这里的id是toolbar的logo的id，泛指home
        switch (item.getItemId()) {
            case android.R.id.home:
                // 当用户点击home的时候，去定义修改。
                onBackPressed();
                break;
            case R.id.btnDelete:
                onDeleteOrder();
                break;
        }

        return true;
    }

    /**
     * Delete order
     */
    private void onDeleteOrder() {
        // Only the positive button goes on to the network delete; any exception while building the
        // dialog is printed and ignored.
        try {
            final MaterialDialog mMaterialDialog = new MaterialDialog(this);
            mMaterialDialog.setTitle(getString(R.string.app_name));
            mMaterialDialog.setMessage(getString(R.string.msg_confirm_delete_order));
            mMaterialDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMaterialDialog.dismiss();
                    doDeleteOrder();
                }
            });
            mMaterialDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMaterialDialog.dismiss();
                }
            });
            mMaterialDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void doDeleteOrder() {
        // Post http request
        client = new AsyncHttpClient();
        // Posts ord_id to the delete endpoint and parses the reply into Data_plan_delorder. When
        // prepareHandler returns true, nothing more is done here.
        client.post(this, Constants.SERVER_URL + "/api/plan/delorder", Requests.params_plan_delorder(this, String.valueOf(ord_id)), new MyAsyncHttpResponseHandler(this) {
            @Override
            public void handleResponse(String response) {
                final Data_plan_delorder result = new Gson().fromJson(response,new TypeToken<Data_plan_delorder>(){}.getType());
                if (prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {

                } else {
                    // Otherwise, after a 50 ms delay, the server message is shown and the activity
                    // closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, result.data.msg, Toast.LENGTH_SHORT).show();
                            finish();       // exit order page
                        }
                    }, 50);
                }
            }
        });
    }

    /**
     * Update title due to the number of photo selected
     */
    public void updateTitle(int count) {
        // In finished mode count is ignored. Otherwise, for example, count 12 with 40 notes
        // formats photo_picker with 12 and 40.
        if (bFinished) {
            setFinishedTitle();
        } else {
            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null){
                String strTitle = String.format(getString(R.string.photo_picker), count, notelist.size());
                actionBar.setTitle(strTitle);
            }
        }
    }

    /**
     * Update order Title
     */
    public void setFinishedTitle() {
        // The action bar title is left unchanged when there is no action bar.
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            String strTitle = getString(R.string.my_diy_photos);
            actionBar.setTitle(strTitle);
        }
    }

    /**
     * Confirm submit order
     */
    public void submitOrder() {
        // Same confirmation pattern as onDeleteOrder; only OK leads to doSubmitOrder.
        try {
            final MaterialDialog mMaterialDialog = new MaterialDialog(this);
            mMaterialDialog.setTitle(getString(R.string.app_name));
            mMaterialDialog.setMessage(getString(R.string.msg_confirm_submit_order));
            mMaterialDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMaterialDialog.dismiss();
                    doSubmitOrder();
                }
            });
            mMaterialDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMaterialDialog.dismiss();
                }
            });
            mMaterialDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Do submit order for photo selected
     */
    public void doSubmitOrder() {
        // The allowed range is 10 to 18 inclusive. Choosing 9 or 19 shows a Toast and sends no
        // request.
        if (adapter.getSelectedItems() < 10 ||adapter.getSelectedItems() > 18) {
            Toast.makeText(activity, activity.getString(R.string.msg_select_photo), Toast.LENGTH_SHORT).show();
            return;
        }

        // Captured as final for the callback; setOrderFinished later splits this string on commas.
        final String notelist_ids = adapter.getSelectedIDS();

        // Post http request
        client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/plan/submitorder", Requests.params_plan_submitorder(this, String.valueOf(ord_id), notelist_ids), new MyAsyncHttpResponseHandler(this) {
            @Override
            public void handleResponse(String response) {
                final Data_plan_submitorder result = new Gson().fromJson(response,new TypeToken<Data_plan_submitorder>(){}.getType());
                // When prepareHandler returns true, the order stays open and the screen is
                // unchanged.
                if (prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {

                } else {
                    // On success the screen switches to finished mode and the build dialog opens
                    // right away, without another click.
                    Toast.makeText(activity, result.data.msg, Toast.LENGTH_SHORT).show();
                    setOrderFinished(notelist_ids);
                    doBuild();
                }
            }
        });
    }

    /**
     * Popup build order dialog box
     */
    public void doBuild() {
        // The dialog layout is inflated fresh on each call.
        LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogForm = li.inflate(R.layout.dialog_order_now, null, false);
        Button buttonOk = (Button) dialogForm.findViewById(R.id.buttonOk);

        TextView ptitle = (TextView) dialogForm.findViewById(R.id.ptitle);
        ptitle.setText(String.format(getString(R.string.your_photos_id), ord_number));

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dialog refers to the dialog most recently shown by doBuild, so OK closes it
                // before copying.
                dialog.dismiss();

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies ord_number as plain text under the label "id".
                ClipData clip = ClipData.newPlainText("id", String.valueOf(ord_number));
                clipboard.setPrimaryClip(clip);

                Toast.makeText(activity, activity.getString(R.string.order_id_copied), Toast.LENGTH_SHORT).show();
            }
        });

        // show dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogForm);
        builder.create();
        // Kept in a field so the OK listener can dismiss it.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Scans linearly and returns the first note with a matching not_id, or null when none matches.
     */
    private Note findNote(int not_id) {
        // find note from notelist
        for (int i = 0; i < notelist.size(); i++) {
            if (notelist.get(i).not_id == not_id) {
                return notelist.get(i);
            }
        }

        return null;
    }

    /**
     * Applies finished mode in place of reopening the screen: title, flag, button label and
     * adapter state all change. The adapter is then cleared and reloaded with only the submitted
     * notes, using the same lookup as initView. For example, "3,5" with only note 3 present shows
     * a single photo.
     */
    private void setOrderFinished(String notelist_ids) {
        setFinishedTitle();
        bFinished = true;
        btnBuild.setText(getString(R.string.build_it_now));
        adapter.setFinishedState(bFinished);
        adapter.clearData();

        String ids[] = notelist_ids.split(",");
        for (int i = 0; i < ids.length; i++) {
            Note note = findNote(Integer.valueOf(ids[i]));
            if (note != null) {
                newlist.add(note);
            }
        }
        adapter.loadData(newlist);
    }
}
