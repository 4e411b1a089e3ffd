/*
 * Shows one event, chosen by the "eve_id" extra, in a web view, with a museum header bar and
 * floating buttons for creating a plan, opening the event's newsfeed and liking the event.
 * onCreate wires the views and starts doLoadEvent. Its response fills event, museum and the share
 * strings, and then refreshPage fills the header, the menu items and the like button and loads the
 * event page. The favorite, like and plan actions each post to the server and, on success, change
 * the in-memory event state or open the new plan. refreshPage reads the stored menu, so
 * onCreateOptionsMenu must have run before it.
 */
package com.landevia.shmuseum.controller;

import com.landevia.shmuseum.config.Constants;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_event_getinfo;
import com.landevia.shmuseum.model.Data_me_fav;
import com.landevia.shmuseum.model.Data_me_like;
import com.landevia.shmuseum.model.Data_plan_create;
import com.landevia.shmuseum.object.Museum;
import com.loopj.android.http.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import me.drakeet.materialdialog.MaterialDialog;

public class EventActivity extends AppCompatActivity implements View.OnClickListener {

    private FloatingActionButton btnCreate;
    private FloatingActionButton btnNews;

    /**
     * Replaced by a new client on every request, so it only refers to the most recent call.
     */
    AsyncHttpClient client = null;

    private Menu menu;
    private WebView webview;
    private RelativeLayout topBar;
    private LinearLayout bottomBar;
    private TextView mus_address;
    private TextView mus_title;
    private ImageView iconMuseum;

    private FloatingActionButton btnLike;
    /**
     * Stays 0 unless the launching intent carries "eve_id"; onCreate finishes the activity when
     * that extra is missing.
     */
    Integer eve_id = 0;
    /**
     * Set only by a successful plan creation and then passed to viewPlan.
     */
    Integer pla_id = 0;

    /**
     * Both stay null until doLoadEvent succeeds, so the like, favorite, museum and date-picker
     * paths that read them depend on that load.
     */
    private Data_event_getinfo.Event event;
    private Museum museum;

    private AppCompatActivity activity;

    /**
     * Passed unchanged to the Common share helpers; they are null until the event has loaded.
     */
    private String s_title;
    private String s_brief;
    private String s_image;
    private String s_url;

    private DatePickerDialog datePickerDialog;
    /**
     * Holds a yyyyMMdd string from the date picker, but doCreatePlan overwrites it before sending.
     */
    private String selectedDate = "";

    /**
     * Set by onPageStarted and cleared by the next progress callback, which uses it to know that a
     * new page began.
     */
    boolean bLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        activity = this;

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.msg_loading));
        }

        webview = (WebView) findViewById(R.id.webview);

        topBar = (RelativeLayout) findViewById(R.id.topBar);
        // Hidden until refreshPage has a museum to show, which also keeps the tap handler from
        // reaching loadMuseum while museum is still null.
        topBar.setVisibility(View.GONE);
        mus_address = (TextView) findViewById(R.id.mus_address);
        mus_title = (TextView) findViewById(R.id.mus_title);
        iconMuseum = (ImageView) findViewById(R.id.iconMuseum);

        btnCreate = (FloatingActionButton) findViewById(R.id.btnCreate);
        btnCreate.setColorNormalResId(R.color.colorAccent);
        btnCreate.setColorPressedResId(R.color.colorAccentDark);
        btnCreate.setIcon(R.drawable.ic_plus);
        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateDialog();
            }
        });

        btnNews = (FloatingActionButton) findViewById(R.id.btnNews);
        btnNews.setColorNormalResId(R.color.colorLightBlue);
        btnNews.setSize(FloatingActionButton.SIZE_MINI);
        btnNews.setColorPressedResId(R.color.colorBlue);
        btnNews.setIcon(R.drawable.ic_news);
        btnNews.setVisibility(View.VISIBLE);
        btnNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EventNewsfeedActivity.class);
                intent.putExtra("eve_id", eve_id);
                startActivity(intent);
            }
        });

        btnLike = (FloatingActionButton) findViewById(R.id.btnLike);
        btnLike.setSize(FloatingActionButton.SIZE_MINI);
        btnLike.setColorNormalResId(R.color.colorAccentLight);
        btnLike.setColorPressedResId(R.color.colorAccentDark);
        btnLike.setIcon(R.drawable.ic_like_white);
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLike();
            }
        });

        Intent mIntent = getIntent();

        // The event id is required: without it nothing is loaded and the activity closes straight
        // away.
        if((mIntent.getExtras() != null) && (mIntent.getExtras().containsKey("eve_id"))) {
            eve_id = mIntent.getExtras().getInt("eve_id");

            topBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The museum screen opens from a posted task 50 ms later rather than inside
                    // the click callback itself.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMuseum();
                        }
                    }, 50);
                }
            });

            webview.setFocusable(true);
            webview.setFocusableInTouchMode(true);

            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setDomStorageEnabled(true);
            webview.getSettings().setDatabaseEnabled(true);
            webview.getSettings().setAppCacheEnabled(true);
            // This client is replaced a few lines below by the one that drives the progress bar.
            webview.setWebChromeClient(new WebChromeClient());
            webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

            final ProgressBar Pbar;
            Pbar = (ProgressBar) findViewById(R.id.pB1);

            //Loading Progress bar for url
            webview.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    // a new page has started loading: reset and show the bar
                    if(bLoading) {
                        Pbar.setProgress(0);
                        Pbar.setVisibility(View.VISIBLE);
                        bLoading = false;
                    }

                    Pbar.setProgress(progress);
                    if (progress == 100) {
                        // loading finished: hide the bar
                        Pbar.setVisibility(View.GONE);
                    }
                }
            });

            webview.setWebViewClient(new WebViewClient() {
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    bLoading = true;
                }

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });

            // Only starts the request; the views are filled later from the response callback.
            doLoadEvent();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_content, menu);
        // Kept so refreshPage and the favorite callback can show items and change their titles
        // after the event loads.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so logging out elsewhere closes this screen
        // when the user returns to it.
        if(!Common.isLogin(this)){
            finish();
        }
    }

    public void loadMuseum() {
        // The third argument selects the kind of screen to open: 2 here, 1 in viewPlan.
        Common.OpenActivity(this, museum.mus_id, 2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.sharebycircle:
                Common.shareByCircle(this, s_title, s_brief, s_image, s_url);
                break;
            case R.id.sharebyfriend:
                Common.shareByFriend(this, s_title, s_brief, s_image, s_url);
                break;
            case R.id.sharebyemail:
                Common.shareByEmail(this, s_title, s_brief, s_image, s_url);
                break;
            case R.id.favorite:
                doAddFav();
                break;
            case R.id.refresh:
                webview.reload();
                break;
            case R.id.report:
                Intent intent = new Intent(this, ReportActivity.class);
                // The object type 3 is the same value that doAddFav and doLike send to the server
                // for this event.
                intent.putExtra("object_type", 3);
                intent.putExtra("object_id", eve_id);
                startActivity(intent);
                break;
        }
        return true;
    }

    /**
     * Posts the event id to the server. On a network failure it shows a toast and closes the
     * activity. On a response it either shows the server message and closes, or stores the event
     * data and schedules refreshPage.
     */
    public void doLoadEvent() {
        client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/event/getinfo", Requests.params_event_getinfo(this, String.valueOf(eve_id)), new MyAsyncHttpResponseHandler(this) {
            @Override
            public void handleFailure() {
                super.handleFailure();

                Toast.makeText(activity, activity.getString(R.string.msg_connection_required), Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            @Override
            public void handleResponse(String response) {
                Data_event_getinfo result = new Gson().fromJson(response, new TypeToken<Data_event_getinfo>(){}.getType());
                // A true result from prepareHandler means the response carries a message instead
                // of event data. The dialog shows it, and its OK button closes the activity.
                if(prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                    final MaterialDialog mMaterialDialog = new MaterialDialog(activity);

                    mMaterialDialog.setTitle(activity.getString(R.string.app_name));
                    mMaterialDialog.setMessage(result.data.msg);
                    mMaterialDialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                            activity.finish();
                        }
                    });
                    mMaterialDialog.show();
                } else {
                    event = result.data.event;
                    museum = result.data.museum;

                    s_title = event.title;
                    s_brief = event.brief;
                    s_image = event.image;
                    s_url = event.url;

                    // The view update runs from a posted task 50 ms later instead of directly
                    // inside the response callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshPage();
                        }
                    }, 50);
                }
            }
        });
    }

    /**
     * Fills the museum header from the loaded museum, for example its address combined with the
     * city name that Common derives from citycode. It then sets the favorite title and like button
     * from the event's state flags, reveals the create button and refresh item, and loads the
     * event URL with an app_id query parameter.
     */
    private void refreshPage() {
        mus_title.setText(museum.title);
        mus_address.setText(String.format(getString(R.string.museum_address), museum.address, Common.getCityName(this, museum.citycode)));
        Glide.with(this).load(museum.image).into(iconMuseum);
        topBar.setVisibility(View.VISIBLE);

        MenuItem item = menu.findItem(R.id.favorite);
        item.setVisible(true);

        // A state of 1 means the event is already a favorite, so the item offers removal; any
        // other value offers adding.
        if(event.state_fav == 1)
            item.setTitle(getString(R.string.del_favorite));
        else
            item.setTitle(getString(R.string.add_favorite));

        // The like button is only shown while the event is not liked; doLike hides it again once a
        // like succeeds.
        if(event.state_like == 1)
            btnLike.setVisibility(View.GONE);
        else
            btnLike.setVisibility(View.VISIBLE);

        btnCreate.setVisibility(View.VISIBLE);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.event_detail));
        }

        webview.loadUrl(event.url + "?app_id=YOUR_APP_ID");
        menu.findItem(R.id.refresh).setVisible(true);
    }

    @Override
    public void onClick(View view) {
    }

    public void doAddFav() {
        // Sends "1" to add the favorite when state_fav is 0 and "2" otherwise; the local state is
        // flipped only after the server accepts the change.
        String action_type = "2";
        if(event.state_fav == 0)
            action_type = "1";

        client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/me/fav", Requests.params_me_fav(this, String.valueOf(eve_id), "3", action_type),
                new MyAsyncHttpResponseHandler(this) {
                    @Override
                    public void handleResponse(String response) {
                        Data_me_fav result = new Gson().fromJson(response, new TypeToken<Data_me_fav>(){}.getType());
                        if(!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                            MenuItem item = menu.findItem(R.id.favorite);
                            // Toggles from the state that was current when the response arrived,
                            // not the one used to build the request.
                            if(event.state_fav == 0) {
                                event.state_fav = 1;
                                item.setTitle(getString(R.string.del_favorite));
                            } else {
                                event.state_fav = 0;
                                item.setTitle(getString(R.string.add_favorite));
                            }

                            delayHideDialog(500);
                            // Also calls updateFavList on the activity held in
                            // Common.mainActivity, which must already be set when a favorite
                            // changes here.
                            Common.mainActivity.updateFavList();

                            Toast.makeText(activity, result.data.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
        });
    }

    public void doLike() {
        // Uses the same "1"/"2" action codes as doAddFav, chosen from state_like.
        String action_type = "2";
        if(event.state_like == 0)
            action_type = "1";

        client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/me/like", Requests.params_me_like(this, String.valueOf(eve_id), "3", action_type),
                new MyAsyncHttpResponseHandler(this) {
                    @Override
                    public void handleResponse(String response) {
                        Data_me_like result = new Gson().fromJson(response, new TypeToken<Data_me_like>(){}.getType());
                        if(!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                            if(event.state_like == 0) {
                                event.state_like = 1;
                                // The like count is kept in step locally: +1 on like, -1 on
                                // unlike. No view is refreshed from it here.
                                event.count_like++;
                                // hide like button
                                btnLike.setVisibility(View.GONE);
                            } else {
                                event.state_like = 0;
                                event.count_like--;
                            }

                            delayHideDialog(500);
                            Toast.makeText(activity, result.data.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
        });
    }

    /**
     * Does nothing while eve_id is 0. Otherwise it opens a date picker that starts on today and,
     * for events with eve_type 2, shows the event's date range in a custom header.
     */
    public void doPickDate() {
        if (eve_id != 0) {
            // Create datePicker dialog
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            final Calendar cal = Calendar.getInstance();
            // Today's date is the default choice if the user never moves the picker.
            selectedDate = sdf.format(cal.getTime());

            datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(
                                DatePicker view, int year,
                                int monthOfYear, int dayOfMonth) {
                            Calendar calset = Calendar.getInstance();
                            calset.set(Calendar.YEAR, year);
                            // The picker's month is zero-based, as is Calendar.MONTH, so the value
                            // is passed through unchanged; for example, 0 means January in both.
                            calset.set(Calendar.MONTH, monthOfYear);
                            calset.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            selectedDate = sdf.format(calset.getTime());
                        }

                    }, cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DATE)
            );

            final View dialogHeader = this.getLayoutInflater().inflate(R.layout.view_datepicker_header, null);

            TextView dateRange = (TextView) dialogHeader.findViewById(R.id.dateRange);

            if (event.eve_type == 2) {
                dateRange.setText(String.format(getString(R.string.event_date_range),
                        Common.convertDayToString(this, event.start_date),
                        Common.convertDayToString(this, event.end_date)));
            } else {
                dateRange.setVisibility(View.GONE);
            }

            datePickerDialog.setCustomTitle(dialogHeader);

            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK re-reads the picker directly rather than relying on onDateSet, then
                    // creates the plan and closes the dialog.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        DatePicker dp = datePickerDialog.getDatePicker();
                        Calendar calset = Calendar.getInstance();
                        calset.set(Calendar.YEAR, dp.getYear());
                        calset.set(Calendar.MONTH, dp.getMonth());
                        calset.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());

                        selectedDate = sdf.format(calset.getTime());
                        doCreatePlan();

                        datePickerDialog.dismiss();
                    }
                }
            });

            datePickerDialog.show();
        }
    }

    /**
     * Posts a plan-create request for this event. On success it stores the new plan id and clears
     * Common.bLoadEntry and Common.bLoadPlan, then opens the plan from a task posted 50 ms later.
     */
    public void doCreatePlan() {
        // the plan is always created with date "0"
        selectedDate = "0";

        client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/plan/create", Requests.params_plan_create(this, String.valueOf(eve_id), selectedDate, "0"),
                new MyAsyncHttpResponseHandler(this) {
                    @Override
                    public void handleResponse(String response) {
                        Data_plan_create result = new Gson().fromJson(response, new TypeToken<Data_plan_create>(){}.getType());
                        if(!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                            pla_id = result.data.pla_id;
                            Common.bLoadEntry = false;
                            Common.bLoadPlan = false;

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    viewPlan();
                                }
                            }, 50);
                        }
                    }
        });
    }

    private void viewPlan() {
        // Opens the screen for the plan id returned by doCreatePlan, using 1 as the screen kind.
        Common.OpenActivity(this, pla_id, 1);
    }

    private void showCreateDialog() {
        // Asks for confirmation before creating a plan. Only OK calls doCreatePlan, and any
        // exception while building the dialog is printed with no dialog shown.
        try {
            final MaterialDialog mMaterialDialog = new MaterialDialog(activity);

            mMaterialDialog.setTitle(activity.getString(R.string.app_name));
            mMaterialDialog.setMessage(activity.getString(R.string.msg_confirm_create_plan));
            mMaterialDialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMaterialDialog.dismiss();
                    doCreatePlan();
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

}
