/*
 * Shows another user's profile, chosen by the "dest_uid" extra. From it the viewer can follow,
 * unfollow or report that user, or open the avatar full screen. onCreate sets up the news list and
 * calls doLoadUser. When the getinfo response arrives, refreshPage fills the header, picks the
 * follow controls and fetches the first news page; later pages are requested by the recycler's
 * more listener. The loaded user, the paging cursor last_id and the last page size last_count are
 * shared between these callbacks, and every request handler acts only when prepareHandler returns
 * false.
 */
package com.landevia.shmuseum.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.adapter.NewsListAdapter;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.Preference;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_me_follow;
import com.landevia.shmuseum.model.Data_me_unfollow;
import com.landevia.shmuseum.model.Data_user_getinfo;
import com.landevia.shmuseum.model.Data_user_getnewslist;
import com.loopj.android.http.AsyncHttpClient;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class UserActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the client of the most recent getinfo, follow or unfollow request; each of those
     * methods replaces it with a new instance.
     */
    AsyncHttpClient client = null;

    private ImageView iconAvatar;
    private LinearLayout bottomFollowBar;
    private LinearLayout bottomUnfollowBar;
    private ImageView btnSetting;
    private ImageView btnQRCode;
    private TextView txtName;
    private TextView txtFollowing;
    private TextView txtSlogan;

    private ImageView iconFemale;
    private ImageView iconMale;
    private ImageView cover;

    /**
     * Options menu kept from onCreateOptionsMenu so that refreshPage and doUnfollow can show or
     * hide the unfollow item.
     */
    private Menu menu;
    /**
     * Null until the getinfo response is parsed; refreshPage, doGetNewsList and viewImage all read
     * it.
     */
    private Data_user_getinfo.User user;
    /**
     * Uid of the profile being shown, read from the launching intent; the getinfo, follow and
     * unfollow requests and the report screen all use it.
     */
    private Integer dest_uid;

    /**
     * Paging cursor: the news_id of the last item received, sent with the next getnewslist
     * request; 0 for the first page.
     */
    Integer last_id = 0;
    /**
     * Size of the last page received; it starts at 0, so a more-request that comes before the
     * first page arrives loads nothing.
     */
    Integer last_count = 0;

    boolean bLoaded = false;
    private NewsListAdapter adapter;
    SuperRecyclerView recycler;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_content, menu);
        this.menu = menu;
        menu.findItem(R.id.share).setVisible(false); //hide share menu

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.user_detail));
        }

        iconAvatar = (ImageView) findViewById(R.id.iconAvatar);
        bottomFollowBar = (LinearLayout) findViewById(R.id.bottomFollowBar);
        bottomFollowBar.setVisibility(View.GONE); //hidden follow button
        bottomUnfollowBar = (LinearLayout) findViewById(R.id.bottomUnfollowBar);
        bottomUnfollowBar.setVisibility(View.GONE); //hidden unfollow button
        btnSetting = (ImageView) findViewById(R.id.btnSetting); //配置文件图标
        btnSetting.setVisibility(View.GONE);
        btnQRCode = (ImageView) findViewById(R.id.btnQRCode); //二维码按钮
        btnQRCode.setVisibility(View.GONE);

        txtName = (TextView) findViewById(R.id.txtName);
        txtFollowing = (TextView) findViewById(R.id.txtFollowing);
        txtSlogan = (TextView) findViewById(R.id.txtSlogan);

        iconFemale = (ImageView) findViewById(R.id.iconFemale);
        iconMale = (ImageView) findViewById(R.id.iconMale);

        cover = (ImageView) findViewById(R.id.cover);
        iconFemale.setVisibility(View.GONE);
        iconMale.setVisibility(View.GONE);

        Intent mIntent = getIntent();
        // The profile needs a target uid; without a "dest_uid" extra the activity finishes at
        // once.
        if ((mIntent.getExtras() != null) && (mIntent.getExtras().containsKey("dest_uid"))) {

            dest_uid = mIntent.getExtras().getInt("dest_uid");

            final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recycler = (SuperRecyclerView) findViewById(R.id.newslist);
            recycler.setLayoutManager(layoutManager);
            // Called by SuperRecyclerView near the end of the list, with threshold 1. A full page
            // is 20 items: after a page of 20 whose last news_id is 137, the next request sends
            // last_id 137; after a page of 7, last_count is 7 and the call only hides the
            // progress.
            recycler.setupMoreListener(new OnMoreListener() {
                @Override
                public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {

                    // fewer than a full page last time: nothing more to load
                    if (last_count < 20) {
                        // Hides the spinner the recycler shows while asking for more, since no
                        // response will come to hide it.
                        if (recycler.isLoadingMore()) {
                            recycler.hideMoreProgress();
                        }
                        return;
                    }

                    doGetNewsList();
                }
            }, 1);

            adapter = new NewsListAdapter(this);
            recycler.setAdapter(adapter);

            // Runs after the adapter is set, because the news request made from refreshPage adds
            // into that adapter.
            doLoadUser();

        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Re-checks the login state each time the screen comes back and logs out if it no longer
        // holds.
        if (!Common.isLogin(this)) Common.Logout(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home: onBackPressed(); break;

            case R.id.unfollow: doUnfollow(); break;

            // Opens the report screen with object type 4 and the shown uid as the object id.
            case R.id.report:
                Intent intent = new Intent(this, ReportActivity.class);
                intent.putExtra("object_type", 4);
                intent.putExtra("object_id",dest_uid);
                startActivity(intent);
                break;
        }
        // Returns true for every item, including ids that match no case.
        return true;
    }

    /**
     * Posts dest_uid to the getinfo endpoint; on a response that prepareHandler accepts, it stores
     * the user and schedules refreshPage.
     */
    public void doLoadUser() {

        client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/user/getinfo",
                Requests.params_user_getinfo(this, String.valueOf(dest_uid)), new MyAsyncHttpResponseHandler(this) {
                    @Override
                    public void handleResponse(String response) {

                        // use GSON to convert to Data_user_getinfo object
                        Data_user_getinfo result = new Gson().fromJson(response, new TypeToken<Data_user_getinfo>() {}.getType());
                        if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                            user = result.data.user;

                            // refreshPage runs 10 ms later through a Handler instead of inside
                            // this callback.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshPage();
                                }
                            }, 10);
                        }
                    }
                });
    }

    /**
     * Fills the header from user and loads the avatar twice: circle-cropped for the icon, and
     * blurred with radius 10 as the cover. It then chooses the follow controls and fetches the
     * first news page.
     */
    private void refreshPage() {

        txtName.setText(user.name);
        txtSlogan.setText(user.slogan);
        txtFollowing.setText(String.format(getString(R.string.follwing_info), user.count_following, user.count_follower));

        // Gender 1 shows the male icon and 2 the female icon; any other value leaves both hidden.
        if (user.gender == 1) iconMale.setVisibility(View.VISIBLE);
        if (user.gender == 2) iconFemale.setVisibility(View.VISIBLE);

        //load user avatar
        Glide.with(this)
                .load(user.avatar).bitmapTransform(new CropCircleTransformation(this))
                .into(iconAvatar);

        //load background cover
        Glide.with(this)
                .load(user.avatar).bitmapTransform(new BlurTransformation(this, 10))
                .into(cover);

        // The viewer's own uid, or 0 if none is stored.
        int uid = Preference.getPref(this, Constants.PREF_UID, 0);
        // One's own profile gets no follow controls. Otherwise following == 0 shows the follow
        // bar, and any other value shows the unfollow menu item.
        if (user.uid != uid) {
            if (user.following == 0) bottomFollowBar.setVisibility(View.VISIBLE); //show follow button
            else {
                MenuItem item = menu.findItem(R.id.unfollow);
                item.setVisible(true); //show unfollow
            }
        }

        // The news list is requested only for a positive uid, and it pages by user.uid rather than
        // dest_uid.
        if (user.uid > 0) doGetNewsList(); //获取uid的新闻动态
    }

    /**
     * Sends clicks, by view id, to follow, unfollow or the full-screen avatar.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnFollow: doFollow();break;
            case R.id.btnUnfollow: doUnfollow();break;
            case R.id.iconAvatar: viewImage(); break;
        }
    }

    /**
     * Follows dest_uid. On success it clears Common.bLoadFollowing, hides the follow bar and shows
     * the server's message.
     */
    private void doFollow() {

        client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/me/follow",
                Requests.params_me_follow(this, "", String.valueOf(dest_uid)), new MyAsyncHttpResponseHandler(this) {
                    @Override
                    public void handleResponse(String response) {

                        // use GSON to convert to Data_me_follow object
                        Data_me_follow result = new Gson().fromJson(response, new TypeToken<Data_me_follow>() {}.getType());
                        if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                            Common.bLoadFollowing = false; //重新载入following列表
                            bottomFollowBar.setVisibility(View.GONE); //hide follow button
                            Toast.makeText(activity, result.data.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Unfollows dest_uid. On success it hides the unfollow menu item and marks the following list
     * for reload; a connection failure shows a message and closes this screen.
     */
    private void doUnfollow() {

        client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/me/unfollow",
                Requests.params_me_unfollow(this, String.valueOf(dest_uid)), new MyAsyncHttpResponseHandler(this) {
                    @Override
                    public void handleFailure() {
                        super.handleFailure();
                        Toast.makeText(activity, activity.getString(R.string.msg_connection_required), Toast.LENGTH_SHORT).show();
                        activity.finish(); //close activity about failure
                    }

                    @Override
                    public void handleResponse(String response) {

                        // use GSON to convert to Data_me_unfollow object
                        Data_me_unfollow result = new Gson().fromJson(response, new TypeToken<Data_me_unfollow>() {}.getType());
                        if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {

                            MenuItem item = menu.findItem(R.id.unfollow);
                            item.setVisible(false); //hide unfollow

                            //重新刷新
                            Common.bLoadFollowing = false;

                            Toast.makeText(activity, result.data.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Requests one page of the user's news after last_id, appends it to the adapter and advances
     * the cursor. It needs user to be loaded first.
     */
    public void doGetNewsList() {

        // A local client, so the field holding the follow and unfollow clients is left untouched.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, Constants.SERVER_URL + "/api/user/getnewslist",
                Requests.params_user_getnewslist(this, String.valueOf(user.uid), String.valueOf(last_id)), new MyAsyncHttpResponseHandler(this) {
                    @Override
                    public void handleResponse(String response) {

                        // use GSON to convert to Data_user_getnewslist object
                        Data_user_getnewslist result = new Gson().fromJson(response, new TypeToken<Data_user_getnewslist>() {}.getType());
                        if (!prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                            last_count = result.data.newslist.size();
                            // The cursor moves only on a non-empty page; an empty page sets
                            // last_count to 0, which stops further more-requests.
                            if (last_count > 0) last_id = result.data.newslist.get(last_count-1).news_id;

                            adapter.addData(result.data.newslist);
                            if (recycler.isLoadingMore()) recycler.hideMoreProgress();
                        }
                    }
                });
    }

    /**
     * Opens the avatar URL in FullscreenActivity; it reads user, so the profile must be loaded.
     */
    public void viewImage() {

        Intent intent = new Intent(this, FullscreenActivity.class);
        intent.putExtra("url",user.avatar);
        startActivity(intent);
    }
}
