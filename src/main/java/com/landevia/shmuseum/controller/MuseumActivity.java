/*
 * Shows one museum's detail page, identified by the "mus_id" extra. onCreate wires the list and
 * buttons and calls doLoadMuseum; its reply fills the museum and eventlist fields before
 * refreshPage draws them into the views, the options menu and the adapter. That museum object then
 * backs later actions: doAddFav and doLike send the opposite of its fav or like state and flip it
 * locally on success. Plan creation goes from showCreateDialog to today's date or doPickDate, and
 * then doCreatePlan posts the date with eve_id and opens the new plan.
 */
package com.landevia.shmuseum.controller;

import com.landevia.shmuseum.config.Constants;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.adapter.EventListAdapter;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_me_fav;
import com.landevia.shmuseum.model.Data_me_like;
import com.landevia.shmuseum.model.Data_museum_getinfo;
import com.landevia.shmuseum.model.Data_plan_create;
import com.landevia.shmuseum.object.Event;
import com.loopj.android.http.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import me.drakeet.materialdialog.MaterialDialog;

public class MuseumActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView cover, iconMuseum;
    private TextView mus_title, mus_address, mus_brief, countPageview, countPlan;
    private FloatingActionButton btnCreate, btnLike;
    private LinearLayout bottomBar;

    /**
     * Stays 0 until refreshPage finds an event with eve_type 1; doPickDate does nothing while it
     * is 0.
     */
    private Integer eve_id = 0;
    private DatePickerDialog datePickerDialog;
    AsyncHttpClient client = null;

    /**
     * mus_id comes from the intent extra; pla_id is set from the plan create reply before viewPlan
     * opens it.
     */
    Integer mus_id = 0, pla_id = 0;
    /**
     * Null until the getinfo reply arrives; refreshPage, doAddFav and doLike all read it.
     */
    private Data_museum_getinfo.Museum museum;
    /**
     * Captured in onCreateOptionsMenu; refreshPage and the fav reply look up the favorite item
     * through it.
     */
    private Menu menu;
    private ArrayList<Event> eventlist;
    /**
     * The four s_ fields are copied from the loaded museum and passed to the share helpers;
     * selectedDate holds a yyyyMMdd string for doCreatePlan.
     */
    private String s_title, s_brief, s_image, s_url, selectedDate = "";
    EventListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_museum);

        eventlist = new ArrayList<Event>();
        ActionBar actionBar = getSupportActionBar();         //toolbar
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.msg_loading));
        }

        mus_address = (TextView)findViewById(R.id.mus_address);
        mus_brief = (TextView)findViewById(R.id.mus_brief);
        mus_title = (TextView)findViewById(R.id.mus_title);
        iconMuseum = (ImageView)findViewById(R.id.iconMuseum);
        cover = (ImageView)findViewById(R.id.cover);
        countPageview = (TextView)findViewById(R.id.countPageview);
        countPlan = (TextView)findViewById(R.id.countPlan);

        Intent mIntent = getIntent();
        // Without a mus_id extra there is nothing to load, so the activity finishes at once.
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("mus_id")){
            mus_id = mIntent.getExtras().getInt("mus_id");
            // The adapter receives events only later, through loadData in refreshPage.
            adapter = new EventListAdapter(this,0);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            RecyclerView rView = (RecyclerView)findViewById(R.id.recyclerView);
            rView.setHasFixedSize(false);
            rView.setLayoutManager(layoutManager);
            rView.setNestedScrollingEnabled(false);
            rView.setAdapter(adapter);

            btnCreate = (FloatingActionButton)findViewById(R.id.btnCreate);
            btnCreate.setColorNormalResId(R.color.colorAccent);
            btnCreate.setColorPressedResId(R.color.colorAccentDark);
            btnCreate.setIcon(R.drawable.ic_plus);
            btnCreate.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    showCreateDialog();
                }
            });
            btnCreate.setVisibility(View.GONE);

            btnLike = (FloatingActionButton)findViewById(R.id.btnLike);
            btnLike.setSize(FloatingActionButton.SIZE_MINI);
            btnLike.setColorNormalResId(R.color.colorAccentLight);
            btnLike.setColorPressedResId(R.color.colorAccentDark);
            btnLike.setIcon(R.drawable.ic_like_white);
            btnLike.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    doLike();
                }
            });

            // The toolbar keeps the loading title until refreshPage replaces it.
            doLoadMuseum();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_content, menu);
        // Saved for later lookups of the favorite item; refreshPage and the fav reply use it
        // without a null check, so this must have run before they do.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    // log out if no longer signed in
    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen checks the sign-in state and calls Common.Logout when the
        // check fails.
        if (Common.isLogin(this) == false){
            Common.Logout(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.sharebycircle:
                // Every share action passes the s_ fields, which stay null until the museum has
                // loaded.
                Common.shareByCircle(this,s_title,s_brief,s_image,s_url);
                break;
            case R.id.sharebyfriend:
                Common.shareByFriend(this,s_title,s_brief,s_image,s_url);
                break;
            case R.id.sharebyemail:
                Common.shareByEmail(this,s_title,s_brief,s_image,s_url);
                break;
            case R.id.favorite:
                doAddFav();
                break;
            case R.id.report:
                Intent intent = new Intent(this, ReportActivity.class);
                // The report screen gets object_type 2 and this museum's id.
                intent.putExtra("object_type", 2);
                intent.putExtra("object_id", mus_id);
                startActivity(intent);
                break;
        }
        // Returns true for every item, consuming it here.
        return true;
    }

    public void doLoadMuseum() {
        client = new AsyncHttpClient();
        // On failure the handler shows a connection toast and closes the screen, since the page
        // has no data to show without this reply.
        client.post(this,Constants.SERVER_URL + "/api/museum/getinfo",Requests.params_museum_getinfo(this,String.valueOf(mus_id)),new MyAsyncHttpResponseHandler(this){
            @Override
            public void handleFailure(){
                super.handleFailure();
                Toast.makeText(activity,activity.getString(R.string.msg_connection_required),Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void handleResponse(String str) {
                Data_museum_getinfo result;
                Gson gson = new Gson();
                result = gson.fromJson(str, new TypeToken<Data_museum_getinfo>(){}.getType());
                // When prepareHandler returns true, the server message is shown and OK closes the
                // activity; otherwise the reply is taken as the page data.
                if (prepareHandler(result.code,result.data.msg,result.data.count_newmsg)==true){
                    final MaterialDialog mMaterialDialog = new MaterialDialog(activity);
                    mMaterialDialog.setTitle(activity.getString(R.string.app_name));
                    mMaterialDialog.setMessage(result.data.msg);
                    mMaterialDialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                            // 直接離開
                            finish();
                        }
                    });
                    mMaterialDialog.show();
                }else{
                    // eventlist is cleared before the new events are added, so a repeated load
                    // replaces the list rather than appending to it.
                    eventlist.clear();
                    eventlist.addAll(result.data.eventlist);
                    museum = result.data.museum;

                    s_title = museum.title;
                    s_brief = museum.brief;
                    s_image = museum.image;
                    s_url = museum.url;

                    // refreshPage is posted to run 50 ms later through a new Handler instead of
                    // being called directly.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            refreshPage();
                        }
                    }, 50);
                }
            }
        });
    }

    private void refreshPage() {
        countPageview.setText(String.valueOf(museum.count_pageview));
        countPlan.setText(String.valueOf(museum.count_plan));
        // brief_text and museum_address are format strings; the address one takes the street
        // address and the city name looked up from museum.citycode.
        mus_brief.setText(String.format(getString(R.string.brief_text), museum.brief));
        mus_address.setText(String.format(getString(R.string.museum_address), museum.address, Common.getCityName(this, museum.citycode)));
        mus_title.setText(museum.title);

        // The favorite item is made visible only once data is present, and its title follows
        // state_fav: 1 offers removal, any other value offers adding.
        MenuItem item = menu.findItem(R.id.favorite);
        item.setVisible(true);
        if (museum.state_fav == 1){
            item.setTitle(getString(R.string.del_favorite));
        }
        else{
            item.setTitle(getString(R.string.add_favorite));
        }

        // like
        if (museum.state_like == 1) {
            // State 1 hides the button and any other value shows it, so doLike can only be
            // triggered while state_like is not 1.
            btnLike.setVisibility(View.GONE);
        } else {
            btnLike.setVisibility(View.VISIBLE);
        }

        // take the eve_id of the last event whose eve_type is 1
        if (eventlist != null) {
            // The loop does not stop at the first match, so with events of types 1, 2, 1 eve_id
            // ends up as the third event's id; if no event has type 1, eve_id keeps its previous
            // value.
            for (int i=0; i<eventlist.size(); i++) {
                if (eventlist.get(i).eve_type == 1) {
                    eve_id = eventlist.get(i).eve_id;
                }
            }
        }

        adapter.loadData(eventlist);
        // The cover is blurred with radius 10 and the icon is cropped to a circle; both load
        // asynchronously through Glide.
        Glide.with(this)
                .load(museum.cover)
                .bitmapTransform(new BlurTransformation(this, 10))
                .into(cover);
        Glide.with(this)
                .load(museum.image)
                .bitmapTransform(new CropCircleTransformation(this))
                .into(iconMuseum);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(getString(R.string.museum_detail));
        }
    }

    /**
     * Empty: the two buttons on this screen use their own listeners, set in onCreate.
     */
    @Override
    public void onClick(View view) {
    }

    public void doAddFav() {
        // The request asks for the opposite of the current state: state_fav 0 sends "1", and any
        // other value sends "2".
        String state = "1";
        if (museum.state_fav != 0)
            state = "2";

        client = new AsyncHttpClient();
        client.post(this,Constants.SERVER_URL + "/api/me/fav",Requests.params_me_fav(this,String.valueOf(mus_id),"2",state),new MyAsyncHttpResponseHandler(this){
            @Override
            public void handleResponse(String str){
                Data_me_fav result;
                Gson gson = new Gson();
                result = gson.fromJson(str, new TypeToken<Data_me_fav>(){}.getType());
                // The local state is flipped only on a false prepareHandler result, so a failed
                // request leaves state_fav and the menu title as they were.
                if(prepareHandler(result.code, result.data.msg, result.data.count_newmsg)==false) {
                    MenuItem item = menu.findItem(R.id.favorite);
                    if (museum.state_fav == 0){
                        museum.state_fav = 1;
                        item.setTitle(getString(R.string.del_favorite));
                    }
                    else{
                        museum.state_fav = 0;
                        item.setTitle(getString(R.string.add_favorite));
                    }
                    delayHideDialog(500);
                    // Refreshes the favorite list on the activity held in the static
                    // Common.mainActivity, so that reference must be set when this reply arrives.
                    Common.mainActivity.updateFavList();
                    Toast.makeText(activity,result.data.msg,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 寫進 like
    public void doLike() {
        // Same scheme as doAddFav: state_like 0 sends "1", and any other value sends "2".
        String state = "1";
        if (museum.state_like != 0)
            state = "2";

        client = new AsyncHttpClient();
        client.post(this,Constants.SERVER_URL + "/api/me/like",Requests.params_me_like(this,String.valueOf(mus_id),"2",state),new MyAsyncHttpResponseHandler(this){
            @Override
            public void handleResponse(String str){
                Data_me_like result;
                Gson gson = new Gson();
                result = gson.fromJson(str, new TypeToken<Data_me_like>(){}.getType());
                if(prepareHandler(result.code, result.data.msg, result.data.count_newmsg)==false) {
                    // On success the local state and count_like change together; for example,
                    // state 0 with count 4 becomes state 1 with count 5 and the like button is
                    // hidden.
                    if (museum.state_like == 0){
                        museum.state_like = 1;
                        museum.count_like++;
                        btnLike.setVisibility(View.GONE);
                    }
                    else{
                        museum.state_like = 0;
                        museum.count_like--;
                    }
                    delayHideDialog(500);
                    Toast.makeText(activity, result.data.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public void doPickDate() {
        // With no event of type 1 (eve_id 0), no dialog is shown and nothing happens.
        if (eve_id != 0) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            final Calendar cal = Calendar.getInstance();
            // selectedDate is set to today first, so a formatted date exists even before the user
            // touches the picker.
            selectedDate = sdf.format(cal.getTime());
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed without
            // adjustment.
            int date = cal.get(Calendar.DATE);
            datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear arrives zero-based like Calendar.MONTH, so it is set
                            // back without adjustment.
                            Calendar calset = Calendar.getInstance();
                            calset.set(Calendar.YEAR, year);
                            calset.set(Calendar.MONTH, monthOfYear);
                            calset.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            selectedDate = sdf.format(calset.getTime());
                        }
                    }, year, month, date);

            // A custom header replaces the default title, and its dateRange text is hidden.
            View dialogHeader = getLayoutInflater().inflate(R.layout.view_datepicker_header, null);
            TextView tv =(TextView)dialogHeader.findViewById(R.id.dateRange);
            tv.setVisibility(View.GONE);
            datePickerDialog.setCustomTitle(dialogHeader);

            // 設定AlertDialog 顯示按鈕
            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The date is read straight from the picker, so selectedDate matches what is
                    // shown whether or not onDateSet has run, and only then is doCreatePlan
                    // called.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        DatePicker dp = datePickerDialog.getDatePicker();
                        Calendar calset = Calendar.getInstance();
                        calset.set(Calendar.YEAR, dp.getYear());
                        calset.set(Calendar.MONTH, dp.getMonth());
                        calset.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
                        selectedDate = sdf.format(calset.getTime());
                        // 將日期帶入下一個活動
                        doCreatePlan();
                        datePickerDialog.dismiss(); //触发dialog消失的事件

                    }
                }
            });
            datePickerDialog.show();
        }
    }

    // generate new plan and get pla_id
    public void doCreatePlan() {
        if (selectedDate == ""){
            Toast.makeText(this, getString(R.string.msg_select_date), Toast.LENGTH_SHORT).show();
        }
        else{
            // The plan create request carries eve_id, the yyyyMMdd date and a fixed "0".
            client = new AsyncHttpClient();
            client.post(this,Constants.SERVER_URL + "/api/plan/create",Requests.params_plan_create(this,String.valueOf(eve_id),selectedDate,"0"),new MyAsyncHttpResponseHandler(this){
                @Override
                public void handleResponse(String str){
                    Data_plan_create result;
                    Gson gson = new Gson();
                    result = gson.fromJson(str, new TypeToken<Data_plan_create>(){}.getType());
                    if (prepareHandler(result.code,result.data.msg,result.data.count_newmsg)==false){
                        // reload the plan
                        Common.bLoadEntry = false;
                        Common.bLoadPlan = false;
                        //create成功之後，則可使用pla_id 進入activity_plan
                        pla_id = result.data.pla_id;
                        // pla_id has just been set from the reply, and viewPlan reads it when this
                        // runs 50 ms later.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                viewPlan();
                            }
                        }, 50);
                    }

                }
            });
        }
    }

    private void viewPlan() {
        // Opens the plan through Common.OpenActivity with the pla_id from the last successful
        // create and a fixed 1.
        Common.OpenActivity(this, pla_id,1);
    }

    // 新增PlanDialog
    private void showCreateDialog() {
        try {
            String[] items = { getString(R.string.create_1), getString(R.string.create_2) };
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.create_plan_title));
            builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int item ) {
                    // Position 0 (create_1) creates a plan for today without asking; any other
                    // position opens the date picker.
                    if (item==0) {
                        doCreateTodayPlan();
                    } else {
                        doPickDate();
                    }
                    dialog.dismiss();
                }
            } );
            final AlertDialog dialog = builder.create();
            dialog.show();

        } catch (Exception e) {
            // Any exception while building the list dialog is printed, and no dialog appears.
            e.printStackTrace();
        }
    }

    private void doCreateTodayPlan() {
        // Formats today as yyyyMMdd and hands off to doCreatePlan with whatever eve_id currently
        // holds.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        final Calendar cal = Calendar.getInstance();
        selectedDate = sdf.format(cal.getTime());
        doCreatePlan();
    }

}
