/*
 * Shows one plan, chosen by the "pla_id" intent extra, and runs every action on it: favorite,
 * like, delete, settings, schedule date, invitation codes, photo notes and the photo-order flow.
 * onCreate builds a two-page ViewPager, wires the floating buttons and calls doLoadPlan, whose
 * response fills plan, userlist, notelist and the share strings, then calls refreshPage 50 ms
 * later to draw the header, avatars, menu items and button visibility. Most handlers dereference
 * plan and menu, so they rely on that load and on onCreateOptionsMenu having run. A photo note
 * goes from doCreate through the permission checks, camera or gallery and onActivityResult, then a
 * square UCrop into directory/filename, a caption dialog and doPost, which uploads that file and
 * reloads the notes. last_id and last_count form the paging cursor shared with the detail
 * fragment, and the dialog and client fields are reused by every dialog and request.
 */
package com.landevia.shmuseum.controller;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.controller.plan.PlanCommentFragment;
import com.landevia.shmuseum.controller.plan.PlanDetailFragment;
import com.landevia.shmuseum.controller.plan.PlanUserFragment;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.Preference;
import com.landevia.shmuseum.helper.UriHelper;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_me_fav;
import com.landevia.shmuseum.model.Data_me_like;
import com.landevia.shmuseum.model.Data_plan_addnote;
import com.landevia.shmuseum.model.Data_plan_checkorder;
import com.landevia.shmuseum.model.Data_plan_createorder;
import com.landevia.shmuseum.model.Data_plan_getinfo;
import com.landevia.shmuseum.model.Data_plan_getinvcode;
import com.landevia.shmuseum.model.Data_plan_getnotelist;
import com.landevia.shmuseum.model.Data_plan_remove;
import com.landevia.shmuseum.model.Data_plan_update;
import com.landevia.shmuseum.object.Note;
import com.landevia.shmuseum.object.User;
import com.loopj.android.http.AsyncHttpClient;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import me.drakeet.materialdialog.MaterialDialog;

public class PlanActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kept so anonymous listeners, response handlers and the fragment constructors can reach this
     * activity without qualifying this.
     */
    private PlanActivity activity;
    /**
     * Current user's id from preferences, 0 when none is stored; compared with plan.uid to decide
     * owner-only menu items and which floating buttons show.
     */
    private int uid;
    /**
     * Replaced by a fresh AsyncHttpClient in every request method, so the field only ever refers
     * to the client of the latest request.
     */
    AsyncHttpClient client = null;
    /**
     * Saved in onCreateOptionsMenu; refreshPage and the favorite response call findItem on it, so
     * both need the options menu to exist before they run.
     */
    private Menu menu;

    /**
     * Kept so setTabName can reach the custom view of tab 0 after setup.
     */
    private TabLayout tabLayout;
    /**
     * Created by the PlanAdapter constructor and replaced in instantiateItem by the instance the
     * pager actually shows; the load and note-list responses call addData, clearData and hideMore
     * on it.
     */
    private PlanDetailFragment detailFragment = null;
    private PlanUserFragment userFragment = null;
    private PlanCommentFragment commentFragment = null;
    /**
     * Base labels in adapter order (photos, then invitation); setTabName adds a count to index 0,
     * and onCreate reads one entry per tab.
     */
    private ArrayList<String> pageTitle;

    private Integer pla_id;         //路书ID
    /**
     * Null until a successful getinfo response; setup, schedule and like/favorite handlers read
     * and change its fields in place, so later requests send the edited values.
     */
    public Data_plan_getinfo.Plan plan;
    private DatePickerDialog datePickerDialog;
    /**
     * Filled with addAll in doLoadPlan and never cleared, so every entry here gets an avatar in
     * refreshPage.
     */
    public ArrayList<User> userlist = new ArrayList<>();        //用户列表
    /**
     * Holds only the most recent page of notes, because each load or list response replaces the
     * whole list; detailFragment.addData is called right after it changes.
     */
    public ArrayList<Note> notelist = new ArrayList<>();        //笔记列表

    private TextView title,location,date;
    private ImageView image,cover;
    private FloatingActionButton btnCreate,btnDIY,btnInvite,btnLike;
    private LinearLayout sectionUser;
    private CardView sectionEvent;

    /**
     * Shared by the settings, caption, invitation and order dialogs; each one overwrites it when
     * built, and their button handlers dismiss whatever it holds at that moment.
     */
    private AlertDialog dialog;
    /**
     * Set once in onCreate from pla_id; the crop writes to directory/filename through outputUri,
     * and doPost uploads the file at that same path.
     */
    private String directory,filename;
    /**
     * Crop destination, built in onCreate as a file URI for directory/filename and then replaced
     * with UCrop's reported output after each crop.
     */
    Uri outputUri = null;
    Uri saveUri = null;
    /**
     * Source picture handed to the cropper, set from the camera target file or from the path
     * resolved for a returned content URI.
     */
    File fileUri;
    /**
     * Paging cursor: last_id is the not_id of the last note of the latest page, with 0 meaning
     * start from the first page; last_count is that page's size.
     */
    public Integer last_id = 0;
    public Integer last_count = 0;

    /**
     * Request codes that onActivityResult switches on together with UCrop.REQUEST_CROP, so all of
     * them must stay distinct.
     */
    private final int CAMERA_PICTURE = 0x01;
    private final int CROP_PICTURE = 0x02;
    private final int GALLERY_PICTURE = 0x03;

    /**
     * Filled in doLoadPlan's success branch; before that the share menu items pass nulls to the
     * Common share methods.
     */
    private String s_title,s_brief,s_image,s_url;   //分享用参数

    /**
     * Taken from the checkorder response; ord_id and ord_number come from it or from createorder,
     * and all three are sent to the photo picker.
     */
    private Data_plan_checkorder.OrderInfo orderinfo;
    private Integer ord_id;
    private Integer ord_number;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu and keeps a reference so items can be shown and retitled once the plan
        // arrives.
        getMenuInflater().inflate(R.menu.menu_content, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the pager, header views and floating buttons before any request, so the load
        // response finds every view it writes to.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        activity = this;
        // Read once here; refreshPage reads the same preference again into a local.
        uid = Preference.getPref(this, Constants.PREF_UID, 0);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.plan_detail));
        }

        tabLayout = (TabLayout) findViewById(R.id.tab_layout_plan);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        PlanAdapter adapter = new PlanAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // An offscreen limit equal to the page count keeps every page alive, so the fragment
        // fields stay attached while the user switches tabs.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        // setupWithViewPager creates one tab per adapter page, so the loop below runs getCount
        // times and needs a pageTitle entry for each page.
        tabLayout.setupWithViewPager(viewPager);

        title = (TextView) findViewById(R.id.title);
        location = (TextView) findViewById(R.id.location);
        date = (TextView) findViewById(R.id.date);
        image = (ImageView)findViewById(R.id.image);
        cover = (ImageView)findViewById(R.id.cover);
        sectionUser = (LinearLayout) findViewById(R.id.sectionUser);
        sectionEvent = (CardView) findViewById(R.id.sectionEvent);
        // Tapping the event card opens the plan's event through Common.OpenActivity with
        // plan.eve_id and the code 3.
        sectionEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.OpenActivity(activity, plan.eve_id, 3);
            }
        });

        // Titles go in the same order as the adapter positions, since tab i gets pageTitle.get(i).
        pageTitle = new ArrayList<>();
        pageTitle.add(getString(R.string.plan_photos));
        pageTitle.add(getString(R.string.plan_invitation));
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // A custom view replaces the text label; getPageTitle returns null, so this view is
            // the only label a tab has.
            tab.setCustomView(getTitleTabView(pageTitle.get(i)));
        }

        // Switching tabs decides which floating buttons are visible: the photos tab shows camera,
        // like and DIY according to the plan, and the members tab shows only invite.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // This reads plan, which is set only by a successful doLoadPlan response; before
                // that, tab 0 shows none of the plan's buttons (refreshPage sets them on arrival)
                // and tab 1 loads no members.
                switch (tab.getPosition()) {
                    case 0:
                        detailFragment.onSelect();
                        if (plan != null && plan.state_join == 1) {
                            btnCreate.setVisibility(View.VISIBLE);
                        }
                        if (plan != null && plan.state_like ==0 && plan.uid != uid) {
                            btnLike.setVisibility(View.VISIBLE);
                        }
                        // Invite belongs to the members tab only, so it is hidden on every return
                        // to the photos tab.
                        btnInvite.setVisibility(View.GONE);

                        if (plan != null && plan.uid == uid) {
                            btnDIY.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        // The member list asks for the plan's members, so it waits for the plan.
                        if (plan != null) {
                            userFragment.onSelect();
                        }
                        // The invite button shows for any user on this tab, while the other three
                        // are hidden.
                        btnInvite.setVisibility(View.VISIBLE);
                        btnCreate.setVisibility(View.GONE);
                        btnLike.setVisibility(View.GONE);
                        btnDIY.setVisibility(View.GONE);
                        break;
                    case 2:
                        commentFragment.onSelect();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The screen needs a plan id; without the "pla_id" extra it finishes at once and none of
        // the buttons below are set up.
        Intent mIntent = getIntent();
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("pla_id")) {
            pla_id = mIntent.getExtras().getInt("pla_id");      //路书ID

            //图库中的路径（有存储权限的时候才有意义）
            directory = Common.getAppImageFolder(this);
            // One file name per plan, e.g. pla_id 42 gives "plan_moment_42.jpg", so each new crop
            // for the same plan overwrites the previous file.
            filename = String.format("plan_moment_%d.jpg",pla_id);
            outputUri =  Uri.parse("file://" + directory + File.separator + filename);

            // The four buttons are wired here rather than through the activity's onClick; each
            // listener calls the same action that onClick maps to that view's id.
            btnCreate = (FloatingActionButton)findViewById(R.id.btnCreate);
            btnCreate.setColorNormalResId(R.color.colorAccent);
            btnCreate.setColorPressedResId(R.color.colorAccentDark);
            btnCreate.setIcon(R.drawable.ic_camera_white);
            btnCreate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doCreate();
                }
            });
            btnDIY = (FloatingActionButton)findViewById(R.id.btnDIY);
            btnDIY.setColorNormalResId(R.color.colorPupple);
            btnDIY.setColorPressedResId(R.color.colorPuppleDark);
            btnDIY.setIcon(R.drawable.ic_wizard);
            btnDIY.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDIY();
                }
            });
            btnInvite = (FloatingActionButton)findViewById(R.id.btnInvite);
            btnInvite.setColorNormalResId(R.color.colorAccent);
            btnInvite.setColorPressedResId(R.color.colorAccentDark);
            btnInvite.setIcon(R.drawable.ic_plus);
            btnInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doGetInvitationCode();
                }
            });
            btnLike = (FloatingActionButton)findViewById(R.id.btnLike);
            // The like button uses the library's mini size and a lighter accent than the other
            // buttons.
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

            // Loading starts only after the buttons exist, because refreshPage changes their
            // visibility when the response arrives.
            doLoadPlan();
        } else {
            // Finishing here leaves the button fields null, so nothing that touches them should
            // run without pla_id.
            finish();
        }
    }

    /**
     * Inflates the tab layout and sets its titleTabName text; setTabName later finds the same view
     * id to add the photo count.
     */
    private View getTitleTabView(String titleString) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_tab_plan, null);
        TextView name = (TextView) view.findViewById(R.id.titleTabName);
        name.setText(titleString);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.sharebycircle:
                // The three share targets use s_title, s_brief, s_image and s_url, which
                // doLoadPlan builds from the plan.
                Common.shareByCircle(this, s_title, s_brief, s_image, s_url);
                break;
            case R.id.sharebyfriend:
                Common.shareByFriend(this, s_title, s_brief, s_image, s_url);
                break;
            case R.id.sharebyemail:
                Common.shareByEmail(this, s_title, s_brief, s_image, s_url);
                break;
            case R.id.setup_plan:
                onSetupPlan();
                break;
            case R.id.change_schedule:
                onChangeSchedule();
                break;
            case R.id.invite_friend:
                doGetInvitationCode();
                break;
            case R.id.delete_plan:
                deletePlan();
                break;
            case R.id.favorite:
                doAddFav();
                break;
            case R.id.report:
                // Reports pass object type 1 with the plan id to ReportActivity.
                intent = new Intent(this, ReportActivity.class);
                intent.putExtra("object_type", 1);
                intent.putExtra("object_id", pla_id);
                startActivity(intent);
                break;

        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Common.isLogin(this)) {
            Common.Logout(this);
        }
    }

    public void doLoadPlan() {
        // Requests /api/plan/getinfo for pla_id; the response sets plan, members, the first note
        // page and share data, or closes the screen.
        client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/plan/getinfo", Requests.params_plan_getinfo(this, String.valueOf(pla_id)), new MyAsyncHttpResponseHandler(this) {
            @Override
            public void init() {
                super.init();
                // last_id is above 0 only after notes were loaded, so a repeat load calls
                // setQuiteLoading(2) on the handler instead of keeping its default.
                if (last_id > 0) {
                    setQuiteLoading(2);
                }
            }

            @Override
            public void handleFailure() {
                // Without the plan the screen has nothing to show, so a network failure shows a
                // connection message and closes it.
                super.handleFailure();
                Toast.makeText(activity, activity.getString(R.string.msg_connection_required), Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            @Override
            public void handleResponse(String response) {
                Gson gson = new Gson();
                Type type = new TypeToken<Data_plan_getinfo>() {
                }.getType();
                final Data_plan_getinfo result = gson.fromJson(response, type);
                // prepareHandler returning true means the reply carries no usable plan; its msg is
                // shown and OK closes the screen, while false continues with the data.
                if (prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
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
                    plan = result.data.plan;
                    // Appended rather than replaced, so each successful load adds its member list
                    // to what is already held.
                    userlist.addAll(result.data.userlist);

                    if (result.data.notelist != null) {
                        notelist.addAll(result.data.notelist);
                    }
                    // From here on, notelist is the response's own list. It may be null, which the
                    // next check allows for; an empty list then takes its place.
                    notelist = result.data.notelist;
                    if (notelist != null && notelist.size() > 0) {
                        // E.g. a first page of three notes whose last has not_id 80 gives
                        // last_count 3 and last_id 80, which doGetNoteList sends to fetch the next
                        // page.
                        last_count = notelist.size();
                        last_id = notelist.get(notelist.size() - 1).not_id;
                        detailFragment.addData();
                    } else {
                        notelist = new ArrayList<>();
                        last_count = 0;
                    }

                    // Share text is built once here from the plan's title, brief, image and ids;
                    // the invitation dialog reuses s_image and s_brief.
                    s_title = String.format(getString(R.string.share_plan_title), plan.title);
                    s_brief = plan.brief;
                    s_image = plan.image;
                    s_url = String.format("https://www.exhibit-portal.example/plan/%d-%d", plan.eve_id, plan.pla_id, Locale.CHINA);

                    // refreshPage runs 50 ms later on the main thread through a Handler instead of
                    // inside this callback.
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

    private void refreshPage() {
        // The cover is the plan image blurred with radius 20; the plain image goes into the
        // smaller image view below.
        Glide.with(this).load(plan.image).bitmapTransform(new BlurTransformation(this, 20)).into(cover);
        //是否可以设置收藏
        MenuItem item = menu.findItem(R.id.favorite);
        // The favorite item is made visible and titled by plan.state_fav: 1 offers removal, any
        // other value offers adding.
        item.setVisible(true);
        if (plan.state_fav == 1) {
            item.setTitle(getString(R.string.del_favorite));
        } else {
            item.setTitle(getString(R.string.add_favorite));
        }
        //如果点赞过，就隐藏Like图标
        if (plan.state_like == 1 && plan.uid != uid) {
            btnLike.setVisibility(View.GONE);
        }

        title.setText(plan.title);


        // Location text combines the museum title and its address through the
        // event_location_with_address format.
        location.setText(String.format(getString(R.string.event_location_with_address), plan.mus_title, plan.mus_address));

        // The date line joins the formatted pla_date with the member count; doUpdatePlan later
        // replaces this text with the plan_date format.
        String memo = String.format(getString(R.string.plan_memo), Common.getFormatDate(this, plan.pla_date, false), plan.pla_count_user);

        date.setText(memo);

        //封面图片设置
        Glide.with(this).load(plan.image).placeholder(R.drawable.default_news).into(image);

        //用户头像
        for (int i = 0; i < userlist.size(); i++) {
            // Each member gets a 48x40 dp avatar tile with a circle crop; tapping it opens that
            // user through Common.OpenActivity with dest_uid and the code 4.
            View userView = View.inflate(this, R.layout.row_plan_user, null);
            ImageView imgView = (ImageView) userView.findViewById(R.id.imgAvatar);
            sectionUser.addView(userView, (int) Common.convertDpToPixel(48, activity), (int) Common.convertDpToPixel(40, activity));
            Glide.with(this).load(userlist.get(i).avatar).bitmapTransform(new CropCircleTransformation(this)).into(imgView);

            final int dest_uid = userlist.get(i).uid;
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Common.OpenActivity(activity, dest_uid, 4);
                }
            });
        }
        //如果是管理员，就可以修改路书
        int uid = Preference.getPref(this, Constants.PREF_UID, 0);
        // Only the plan owner gets the settings and invite menu items plus a 40x40 dp invite tile
        // after the avatars.
        if (plan.uid == uid) {
            menu.findItem(R.id.setup_plan).setVisible(true);
            menu.findItem(R.id.invite_friend).setVisible(true);
            View inviteView = View.inflate(this, R.layout.row_plan_invite, null);

            sectionUser.addView(inviteView, (int) Common.convertDpToPixel(40, activity), (int) Common.convertDpToPixel(40, activity));
        }

        //可以删除
        menu.findItem(R.id.delete_plan).setVisible(true);
        // A state_join other than 1 both disables and hides the camera button; joining members see
        // it, and the tab listener shows it again on the photos tab.
        if (plan.state_join != 1) {
            btnCreate.setEnabled(false);
            btnCreate.setVisibility(View.GONE);
        } else {
            btnCreate.setVisibility(View.VISIBLE);
        }

        // The owner never sees the like button; a non-owner sees it only while state_like is 0,
        // having had it hidden above when state_like is 1.
        if (plan.uid == uid) {
            btnLike.setVisibility(View.GONE);
        }
        if ( plan.state_like ==0 && plan.uid != uid ) {
            btnLike.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCreate:        //导入图片
                doCreate();
                break;
            case R.id.btnLike:          //点赞
                doLike();
                break;
            case R.id.imgInvite:        //邀请
                doGetInvitationCode();
                break;
        }
    }

    public void doAddFav() {
        // A plan not yet favored sends "1", otherwise "2", together with pla_id and "1" to
        // /api/me/fav.
        String newState = "";
        if (plan.state_fav == 0) {
            newState = "1";
        } else {
            newState = "2";
        }
        client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/me/fav", Requests.params_me_fav(this, String.valueOf(pla_id), "1", newState), new MyAsyncHttpResponseHandler(this) {
            @Override
            public void handleResponse(String response) {
                Gson gson = new Gson();
                Type type = new TypeToken<Data_me_fav>() {
                }.getType();
                Data_me_fav result = gson.fromJson(response, type);
                if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                    // On success the favorite state is flipped locally and the menu title swapped,
                    // instead of reloading the plan.
                    MenuItem item = menu.findItem(R.id.favorite);
                    if (plan.state_fav == 0) {
                        plan.state_fav = 1;
                        item.setTitle(getString(R.string.del_favorite));
                    } else {
                        plan.state_fav = 0;
                        item.setTitle(getString(R.string.add_favorite));
                    }
                    delayHideDialog(500);
                    // Asks the main screen held in Common.mainActivity to reload its favorites
                    // list, so that reference must be set.
                    Common.mainActivity.updateFavList();
                    Toast.makeText(activity, result.data.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    public void doLike(){
        // Same request shape as favorites: "1" when not yet liked, otherwise "2", posted to
        // /api/me/like.
        String newState = "";
        if ( plan.state_like == 0 ){
            newState = "1";
        }
        else {
            newState = "2";
        }
        client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/me/like", Requests.params_me_like(this, String.valueOf(pla_id), "1", newState), new MyAsyncHttpResponseHandler(this) {
            @Override
            public void handleResponse(String response) {
                Gson gson = new Gson();
                Type type = new TypeToken<Data_me_like>(){}.getType();
                Data_me_like result = gson.fromJson(response, type);
                if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                    if ( plan.state_like == 0 ){
                        // A new like sets state_like to 1, raises pla_count_like by one (e.g. 7 to
                        // 8) and hides the like button; an unlike sets 0 and lowers the count.
                        plan.state_like = 1;
                        plan.pla_count_like ++;
                        btnLike.setVisibility(View.GONE);
                    }
                    else {
                        plan.state_like = 0;
                        plan.pla_count_like --;
                    }
                    delayHideDialog(500);
                    Toast.makeText(activity, result.data.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void deletePlan() {
        // Asks for confirmation first; only OK calls doDeletePlan, and Cancel just closes the
        // dialog.
        try {
            final MaterialDialog mMaterialDialog = new MaterialDialog(activity);
            mMaterialDialog.setTitle(activity.getString(R.string.app_name));
            mMaterialDialog.setMessage(activity.getString(R.string.msg_confirm_delete_plan));
            mMaterialDialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMaterialDialog.dismiss();
                    doDeletePlan();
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

    private void doDeletePlan() {
        // Posts pla_id to /api/plan/remove; on success it shows the server's message, sets
        // Common.bLoadPlan and Common.bLoadEntry to false and finishes.
        client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/plan/remove", Requests.params_plan_remove(this, String.valueOf(pla_id)), new MyAsyncHttpResponseHandler(this) {
            @Override
            public void handleResponse(String response) {
                Gson gson = new Gson();
                Type type = new TypeToken<Data_plan_remove>() {
                }.getType();
                Data_plan_remove result = gson.fromJson(response, type);
                if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                    Toast.makeText(activity, result.data.msg, Toast.LENGTH_SHORT).show();
                    Common.bLoadPlan = false;
                    Common.bLoadEntry = false;
                    finish();
                }

            }
        });
    }

    private void onSetupPlan() {
        // Settings dialog with two switches, each checked only when its plan field equals 1.
        LayoutInflater inflater=(LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogForm = inflater.inflate(R.layout.dialog_setup_plan, null, false);

        final Switch optionPrivate = (Switch)dialogForm.findViewById(R.id.optionPrivate);
        if ( plan.pla_private == 1 ){
            optionPrivate.setChecked(true);
        }
        else {
            optionPrivate.setChecked(false);
        }

        final Switch optionClosed = (Switch)dialogForm.findViewById(R.id.optionClosed);
        if ( plan.pla_closed == 1 ){
            optionClosed.setChecked(true);
        }
        else {
            optionClosed.setChecked(false);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(PlanActivity.this);

        builder.setView(dialogForm);

        builder.setPositiveButton(activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Both fields are written into plan before the request because
                        // doUpdatePlan reads them from plan; newDate 0 leaves the schedule date
                        // untouched.
                        plan.pla_closed = (optionClosed.isChecked()) ? 1 : 0;
                        plan.pla_private = (optionPrivate.isChecked()) ? 1 : 0;
                        doUpdatePlan(0);
                        // Dismisses through the dialog field, which already holds this dialog
                        // because it is assigned below before any button can be pressed.
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create();
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void onChangeSchedule() {
        // plan.schedule_date is stored as an eight-digit yyyyMMdd integer, so it is parsed through
        // its decimal string; on a parse failure the picker starts at today.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        Calendar cal = Calendar.getInstance();
        try {
            Date selectedDate = sdf.parse(String.valueOf(plan.schedule_date));
            cal.setTime(selectedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The date-set callback is left empty; the work is done by the positive button set below,
        // which reads the picker itself.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        if (plan.eve_type == 2) {   //连续性展览
            View dialogHeader = getLayoutInflater().inflate(R.layout.view_datepicker_header, null);
            TextView dateRange = (TextView) dialogHeader.findViewById(R.id.dateRange);
            // For this event type the title shows the event's start and end dates so a date inside
            // the range can be chosen.
            dateRange.setText(String.format(getString(R.string.event_date_range), Common.convertDayToString(this, plan.start_date), Common.convertDayToString(this, plan.end_date)));
            datePickerDialog.setCustomTitle(dialogHeader);
        } else {
            datePickerDialog.setCustomTitle(null);
        }

        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.ok), new DatePickerDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picker month is zero-based like Calendar.MONTH, so the values can be copied
                // straight in before formatting back to yyyyMMdd.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DatePicker dp = datePickerDialog.getDatePicker();
                    Calendar calset = Calendar.getInstance();
                    calset.set(Calendar.YEAR, dp.getYear());
                    calset.set(Calendar.MONTH, dp.getMonth());
                    calset.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());

                    int newDate = Integer.valueOf(sdf.format(calset.getTime()));
                    // Picking the date already scheduled sends no request; any other date is sent
                    // as the new schedule date.
                    if (newDate == plan.schedule_date) {
                        datePickerDialog.dismiss();
                    } else {
                        doUpdatePlan(newDate);
                        datePickerDialog.dismiss();
                    }
                }
            }
        });

        datePickerDialog.show();
    }

    private void doUpdatePlan(final int newDate) {
        // Sends the new date (0 when unchanged) with the plan's current private and closed flags
        // to /api/plan/update.
        client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/plan/update", Requests.params_plan_update(this, String.valueOf(pla_id), String.valueOf(newDate), String.valueOf(plan.pla_private), String.valueOf(plan.pla_closed)), new MyAsyncHttpResponseHandler(this) {
            @Override
            public void handleResponse(String response) {
                Gson gson = new Gson();
                Type type = new TypeToken<Data_plan_update>() {
                }.getType();
                Data_plan_update result = gson.fromJson(response, type);
                if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                    // Only a real date change updates plan.schedule_date and the date line; a
                    // settings-only update leaves them untouched.
                    if (newDate > 0) {
                        plan.schedule_date = newDate;
                        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.day_tag_format), Locale.CHINA);
                        SimpleDateFormat sdf2 = new SimpleDateFormat(getString(R.string.event_date2), Locale.CHINA);
                        try {
                            // The stored integer is parsed with the day_tag_format resource, so
                            // that pattern must match its digits for the text to update.
                            Date sdate = sdf.parse(String.valueOf(plan.schedule_date));
                            String memo = String.format(getString(R.string.plan_date), sdf2.format(sdate));
                            date.setText(memo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Toast.makeText(activity, result.data.msg, Toast.LENGTH_SHORT).show();
                    // Clears Common.bLoadEntry after any successful update.
                    Common.bLoadEntry = false;
                }
            }
        });
    }

    private void showCameraDialog() {
        try {
            // Two choices in fixed order: index 0 opens the camera and any other index opens the
            // gallery.
            String[] items={getString(R.string.take_from_camera), getString(R.string.select_from_gallery)};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.post_photo));
            builder.setAdapter(adapter,new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        imageFromCamera();
                    } else {
                        imageFromGallery();
                    }
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
        catch(Exception e)  {
            e.printStackTrace();
        }
    }
    private void imageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(intent, GALLERY_PICTURE);
    }
    private void imageFromCamera() {
        // Goes straight to the camera when the permission is already held; otherwise
        // onRequestPermissionsResult calls imageFromCameraExecute for REQUEST_CAMERA.
        if ( Common.verifyCameraPermissions(this) ){
            imageFromCameraExecute();
        }
    }
    private void imageFromCameraExecute() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);     //照相
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(android.provider.MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
        Calendar now = Calendar.getInstance();
        // Epoch seconds cast to int give the file a name of the form "PIC<seconds>.jpg".
        int timestamp = (int)(now.getTimeInMillis()/1000);
        fileUri = Common.getCameraFile("PIC" + String.valueOf(timestamp) + ".jpg", this);
        // Before Android N the camera gets a plain file URI; from N on it gets a content URI made
        // by Common.insertCameraEntry for the same name.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileUri));
            startActivityForResult(intent, CAMERA_PICTURE);
        } else {
            Uri uri = Common.insertCameraEntry(this, fileUri, "PIC" + String.valueOf(timestamp) + ".jpg");
            // From Android Q the target file is taken from the inserted URI's resolved path, so
            // the exists() check after capture looks at where the camera wrote.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                fileUri = new File(UriHelper.getPath(this, uri));
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, CAMERA_PICTURE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request code resumes the step that was waiting for its permission; a denial only
        // shows a message.
        if ( requestCode == Common.REQUEST_CAMERA ) {
            if ( grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imageFromCameraExecute();
            } else {
                // Permission Denied
                Toast.makeText(activity, getString(R.string.msg_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
        if ( requestCode == Common.REQUEST_EXTERNAL_STORAGE ) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCameraDialog();
            } else {
                // Permission Denied
                Toast.makeText(activity, getString(R.string.msg_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, which leaves fileUri and outputUri as they
        // were.
        if(resultCode == RESULT_OK){
            switch(requestCode){
                case CAMERA_PICTURE:
                    // When the expected file is missing but the camera returned a URI, its
                    // resolved path is used as the source instead.
                    if ( (fileUri==null || fileUri.exists()==false) && (data != null && data.getData() != null) ) {
                        Uri tmp_fileUri = data.getData();
                        String selectedImagePath = UriHelper.getPath(this, tmp_fileUri);
                        fileUri = new File(selectedImagePath);
                    }

                    // The saved-tips message is filled with a fixed folder name.
                    Toast.makeText(this, String.format(getString(R.string.saved_tips),"EnjoyMuseums"), Toast.LENGTH_SHORT).show();
                    cropImage();
                    break;
                case GALLERY_PICTURE:
                    // A gallery result without data keeps the previous fileUri, and cropImage then
                    // checks whether that file exists.
                    if ( data != null && data.getData() != null) {
                        Uri tmp_fileUri = data.getData();
                        String selectedImagePath = UriHelper.getPath(this, tmp_fileUri);
                        fileUri = new File(selectedImagePath);
                    }
                    cropImage();
                    break;
                case UCrop.REQUEST_CROP:
                    // The crop result replaces outputUri with the URI UCrop reports, which
                    // displayImage then previews.
                    outputUri = UCrop.getOutput(data);
                    displayImage();
                    break;
                default:
                    break;
            }
        }
    }
    private void cropImage(){
        // Crops to a 1:1 square of at most 800x800 pixels, written to outputUri; a missing source
        // only shows a message.
        if ( fileUri != null && fileUri.exists() ) {
            UCrop
                    .of(Uri.parse("file://" + fileUri.getAbsolutePath()), outputUri)
                    .withAspectRatio(1.0f, 1.0f)
                    .withMaxResultSize(800, 800)
                    .start(this);
        } else {
            Toast.makeText(activity, getString(R.string.msg_picture_not_found), Toast.LENGTH_SHORT).show();
        }
    }
    private void displayImage(){
        if ( outputUri == null ) {
            Toast.makeText(activity, getString(R.string.msg_picture_not_found), Toast.LENGTH_SHORT).show();
        }
        else {
            // Shows the cropped image with a caption field; Post sends the trimmed caption, and
            // Cancel dismisses through the shared dialog field.
            LayoutInflater inflater=(LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialogForm = inflater.inflate(R.layout.dialog_post_photo, null, false);
            ImageView image = (ImageView)dialogForm.findViewById(R.id.image);
            image.setImageURI(outputUri);
            final EditText editText = (EditText)dialogForm.findViewById(R.id.editText);

            AlertDialog.Builder builder = new AlertDialog.Builder(PlanActivity.this);
            builder.setView(dialogForm);

            builder.setPositiveButton(activity.getString(R.string.post),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            doPost(editText.getText().toString().trim());
                        }
                    });
            builder.setNegativeButton(activity.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.create();
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private void doPost(String text){
        // Uploads the file at directory/filename, the path outputUri was built from in onCreate,
        // so a post needs the crop to have written there.
        File file = new File(directory, filename);   //事实上，filename已经有了.jpg后缀，这里不用再加
        if ( file != null && file.exists() ) {
            client = new AsyncHttpClient();
            // 30-second limits for the whole request, connecting and the response, since this
            // request carries an image file.
            client.setTimeout(30000);
            client.setConnectTimeout(30000);
            client.setResponseTimeout(30000);
            client.post(this, Constants.SERVER_URL + "/api/plan/addnote", Requests.params_plan_addnote(this, String.valueOf(pla_id), text, file), new MyAsyncHttpResponseHandler(this) {
                @Override
                public void handleResponse(String response) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Data_plan_addnote>() {
                    }.getType();
                    Data_plan_addnote result = gson.fromJson(response, type);
                    if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                        // After a successful post the caption dialog closes and the note list
                        // reloads from the first page.
                        dialog.dismiss();
                        Toast.makeText(activity, result.data.msg, Toast.LENGTH_SHORT).show();
                        refreshNoteList();
                    }
                }
            });
        }
        else {
            Toast.makeText(this, getString(R.string.msg_upload_image), Toast.LENGTH_SHORT).show();
        }
    }

    public void doGetNoteList(){
        // Requests the page of notes after last_id; handleFailure is overridden without calling
        // super, so a failure is silent.
        client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/plan/getnotelist", Requests.params_plan_getnotelist(this, String.valueOf(pla_id), String.valueOf(last_id)), new MyAsyncHttpResponseHandler(this) {
            @Override
            public void handleFailure() {
            }

            @Override
            public void handleResponse(String response) {
                Gson gson = new Gson();
                Type type = new TypeToken<Data_plan_getnotelist>() {
                }.getType();
                Data_plan_getnotelist result = gson.fromJson(response, type);
                if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                    // A cursor of 0 means a fresh start, so the old notes and the fragment's data
                    // are cleared before the new page is added.
                    if ( last_id==0 ){
                        notelist.clear();
                        detailFragment.clearData();
                    }

                    notelist = result.data.notelist;
                    // A non-empty page moves the cursor to its last note's id; an empty page sets
                    // last_count to 0 and leaves last_id unchanged.
                    if ( notelist != null && notelist.size()>0 ) {
                        last_count = notelist.size();
                        last_id = notelist.get(notelist.size()-1).not_id;
                        detailFragment.addData();
                    }
                    else {
                        notelist = new ArrayList<>();
                        last_count = 0;
                    }
                    detailFragment.hideMore();
                }
            }
        });
    }
    public void refreshNoteList() {
        // Setting the cursor to 0 makes doGetNoteList clear the list and fetch the first page.
        activity.last_id = 0;
        activity.last_count = 0;
        activity.doGetNoteList();
    }
    //获取邀请码
    private void doGetInvitationCode(){
        // Posts pla_id to /api/plan/getinvcode and shows the returned code with its expiry date.
        client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/plan/getinvcode", Requests.params_plan_getinvcode(this, String.valueOf(pla_id)), new MyAsyncHttpResponseHandler(this) {
            @Override
            public void handleResponse(String response) {
                Gson gson = new Gson();
                Type type = new TypeToken<Data_plan_getinvcode>() {
                }.getType();
                Data_plan_getinvcode result = gson.fromJson(response, type);
                if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                    showInvitationDialog(result.data.invcode, result.data.expdate);
                }
            }
        });
    }

    /**
     * The local title view shadows the header field; the share actions send an invitation title
     * and link built from the code with the plan's image and brief.
     */
    private void showInvitationDialog(final Integer invcode, Integer expdate){
        LayoutInflater inflater=(LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View dialogForm = inflater.inflate(R.layout.dialog_invcode,null,false);
        final TextView code = (TextView)dialogForm.findViewById(R.id.code);
        final TextView title = (TextView)dialogForm.findViewById(R.id.title);
        final Button btnOK = (Button)dialogForm.findViewById(R.id.buttonOk);

        final String i_url = String.format("https://www.exhibit-portal.example/plan/invcode/%d",invcode);
        final String i_title = String.format(getString(R.string.invitation_title),invcode);
        final String i_image = s_image;
        final String i_brief = s_brief;

        RelativeLayout sharebycircle = (RelativeLayout)dialogForm.findViewById(R.id.sharebycircle);
        RelativeLayout sharebyfriend = (RelativeLayout)dialogForm.findViewById(R.id.sharebyfriend);
        RelativeLayout sharebyemail = (RelativeLayout)dialogForm.findViewById(R.id.sharebyemail);

        AlertDialog.Builder builder = new AlertDialog.Builder(PlanActivity.this);
        builder.setView(dialogForm);
        builder.create();
        dialog = builder.create();
        //定义内容
        code.setText(String.valueOf(invcode));
        String strDate = Common.getFormatDate( this, expdate, true);
        // The expiry date is formatted by Common.getFormatDate with true and placed into the
        // code_title text.
        title.setText(String.format(getString(R.string.code_title), strDate));
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //定义分享事件
        sharebycircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.shareByCircle(activity, i_title, i_brief, i_image, i_url);
            }
        });
        sharebyfriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.shareByFriend(activity, i_title, i_brief, i_image, i_url);
            }
        });
        sharebyemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.shareByEmail(activity, i_title, i_brief, i_image, i_url);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void doCreate(){
        // With storage access already granted the source chooser opens at once; otherwise the
        // REQUEST_EXTERNAL_STORAGE result opens it.
        if ( Common.verifyStoragePermissions(this) ){
            showCameraDialog();
        }
    }
    private void doDIY(){
        client = new AsyncHttpClient();
        // Asks /api/plan/checkorder about this plan's order, with pla_id built through
        // params_plan_getinvcode; the reply's state picks the next step.
        client.post(this, Constants.SERVER_URL + "/api/plan/checkorder", Requests.params_plan_getinvcode(this, String.valueOf(pla_id)), new MyAsyncHttpResponseHandler(this) {
            @Override
            public void handleResponse(String response) {
                Gson gson = new Gson();
                Type type = new TypeToken<Data_plan_checkorder>() {
                }.getType();
                final Data_plan_checkorder result = gson.fromJson(response, type);
                if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                    // orderinfo is replaced even when null, but ord_id and ord_number change only
                    // when it is present.
                    orderinfo = result.data.orderinfo;
                    if ( orderinfo != null ){
                        ord_id = orderinfo.ord_id;
                        ord_number = orderinfo.ord_number;
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkOrderState(result.data.state, result.data.msg);
                        }
                    }, 50);
                }
            }
        });
    }
    private void checkOrderState(int state, String msg){
        // State 0 offers to start an order, 1 opens the picker with flag_finished false, 2 opens
        // it with true, and 3 shows the server's message; other values do nothing.
        switch ( state ){
            case 0:
                showDIYDialog();
                break;
            case 1:
                showPhotoPicker(false);
                break;
            case 2:
                showPhotoPicker(true);
                break;
            case 3:
                showDeletePendingDialog(msg);
                break;
        }
    }
    private void showDIYDialog(){
        // Confirmation dialog for starting an order; the start_diy button dismisses it and calls
        // doStartDIY.
        LayoutInflater inflater=(LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogForm = inflater.inflate(R.layout.dialog_create_order, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(dialogForm);

        builder.setPositiveButton(activity.getString(R.string.start_diy),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                        doStartDIY();
                    }
                });
        builder.setNegativeButton(activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create();
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    private void showDeletePendingDialog(String msg){
        // Shows the server's text with a single OK button that only closes the dialog.
        final MaterialDialog mMaterialDialog = new MaterialDialog(activity);
        mMaterialDialog.setTitle(activity.getString(R.string.app_name));
        mMaterialDialog.setMessage(msg);
        mMaterialDialog.setPositiveButton(activity.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.show();
    }

    private void doStartDIY(){
        // Creates an order for pla_id with "1"; its ids are stored and the picker opens
        // unfinished, while orderinfo keeps the value from the last checkorder.
        client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/plan/createorder", Requests.params_plan_createorder(this, String.valueOf(pla_id),"1"), new MyAsyncHttpResponseHandler(this) {
            @Override
            public void handleResponse(String response) {
                Gson gson = new Gson();
                Type type = new TypeToken<Data_plan_createorder>() {
                }.getType();
                Data_plan_createorder result = gson.fromJson(response, type);
                if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                    ord_id = result.data.ord_id;
                    ord_number = result.data.ord_number;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPhotoPicker(false);
                        }
                    }, 50);
                }
            }
        });
    }

    /**
     * The picker receives the order ids, the photos shown in the grid as JSON, and orderinfo
     * nested in a Bundle under "extra".
     */
    private void showPhotoPicker(boolean bFinished){
        Bundle extra = new Bundle();
        extra.putSerializable("orderinfo", orderinfo);
        Intent intent = new Intent(this, PlanPhotoPickerActivity.class);
        intent.putExtra("flag_finished", bFinished);
        intent.putExtra("ord_id", ord_id);
        intent.putExtra("ord_number", ord_number);
        // Sends detailFragment.getData() as Gson JSON rather than the notelist field, which holds
        // only the last page.
        intent.putExtra("notelist_string", new Gson().toJson(detailFragment.getData()));
        intent.putExtra("extra", extra);
        startActivity(intent);
    }

    public void setTabName(){
        // Tab 0 reads "photos" with no count, or "photos(5)" when the detail fragment reports 5
        // items.
        int count = detailFragment.getCount();
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        TextView name = (TextView) tab.getCustomView().findViewById(R.id.titleTabName);
        if ( count==0 ){
            name.setText(pageTitle.get(0));
        }
        else {
            name.setText(pageTitle.get(0) + "(" + String.valueOf(count) + ")" );
        }
    }
    private class PlanAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds the two pages counted by getCount; the constructor fills it and sets the
         * activity's fragment fields, so they exist as soon as onCreate builds the adapter.
         */
        private List<Fragment> fragments = new ArrayList<>();
        private PlanAdapter(FragmentManager fm) {
            super(fm);
            detailFragment = new PlanDetailFragment(activity);
            userFragment = new PlanUserFragment(activity);
            fragments.add(detailFragment);
            fragments.add(userFragment);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    if (detailFragment == null){
                        detailFragment = new PlanDetailFragment(activity);
                    }
                    fragment = detailFragment;
                    break;
                case 1:
                    if (userFragment == null){
                        userFragment = new PlanUserFragment(activity);
                    }
                    fragment = userFragment;
                    break;
                case 2:
                    if (commentFragment == null){
                        commentFragment = new PlanCommentFragment(activity);
                    }
                    fragment = commentFragment;
                    break;
            }
            return fragment;
        }

        /**
         * A re-created screen shows the pages the system brought back, so the fields point at
         * those.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Position 0 and 1 instances from the state restore replace the fields, so later calls
            // on detailFragment and userFragment reach the pages on screen.
            if (position == 0)
                detailFragment = (PlanDetailFragment) fragment;
            else if (position == 1)
                userFragment = (PlanUserFragment) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            // Page count comes from the list, so setupWithViewPager creates exactly that many
            // tabs.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return null;
                case 1:
                    return null;
                case 2:
                    return null;
            }
            return null;
        }
    }
}
