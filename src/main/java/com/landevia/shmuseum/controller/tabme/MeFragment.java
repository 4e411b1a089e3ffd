/*
 * Builds the "me" tab: a header filled from the user getinfo endpoint, a pager of three child
 * pages (plans, favorites, messages), a dialog with a QR code for the user's id, and a banner set
 * by outside code. onSelected loads the profile once, and onResume reloads it whenever the shared
 * Common.bLoadProfile flag has been cleared after that first load. Each profile response stores
 * the user, and refreshPage then fills the header and asks the plan page to load. Tab changes call
 * onSelect on the matching child, and the invalid*List methods let other code reset a child's
 * paging. The unread-message count kept in Common drives the badge on the message tab.
 */
package com.landevia.shmuseum.controller.tabme;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.controller.MainActivity;
import com.landevia.shmuseum.controller.WebviewActivity;
import com.landevia.shmuseum.helper.Common;
import com.landevia.shmuseum.helper.Preference;
import com.landevia.shmuseum.helper.network.MyAsyncHttpResponseHandler;
import com.landevia.shmuseum.helper.network.Requests;
import com.landevia.shmuseum.model.Data_me_getplanlist;
import com.landevia.shmuseum.model.Data_user_getinfo;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Lint's ValidFragment check is suppressed because MainActivity builds it through the constructor
 * that takes the activity; the system re-creates it through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class MeFragment extends Fragment {

    final String TAG = "meFragment";
    MainActivity activity;

    /**
     * Pixel colours for the QR bitmap: a set module is opaque black and an unset one is opaque
     * light grey.
     */
    private static final int WHITE = 0xFFEEEEEE;
    private static final int BLACK = 0xFF000000;

    private ImageView cover;
    private TextView txtName;
    private TextView txtSlogan;
    private TextView txtFollowing;
    private ImageView iconAvatar;
    private ImageView iconFemale;
    private ImageView iconMale;
    private ImageView btnQRCode;
    private ImageView btnBanner;

    /**
     * Created lazily by setBadge on the first positive count, then reused.
     */
    private Badge badge;

    private TabLayout tabLayout;
    private ArrayList<String> pageTitle;
    /**
     * Holds this fragment so MeAdapter's constructor can pass it to the plan page; it must be set
     * before the adapter is built.
     */
    private MeFragment meFragment = null;
    /**
     * These three fields point at the pages the pager shows; MeAdapter fills them, and
     * instantiateItem re-points them at restored pages.
     */
    private MePlanFragment planFragment = null;
    private MeFavoriteFragment favoriteFragment = null;
    private MeMessageFragment messageFragment = null;

    /**
     * Null until the first profile response; refreshPage reads it and is only reached after it is
     * set.
     */
    private Data_user_getinfo.User user;
    AsyncHttpClient client;
    /**
     * Becomes true on the first onSelected and gates both the first load and the reloads from
     * onResume.
     */
    boolean bLoaded = false;
    /**
     * The last QR bitmap produced; showQRCode shows it even when encoding fails, in which case it
     * keeps its earlier value.
     */
    Bitmap bitmap = null;
    /**
     * Kept in a field so the OK button's listener can dismiss the dialog that is built after the
     * listener.
     */
    private AlertDialog dialog;

    public MeFragment(MainActivity act) {
        this.activity = act;
    }

    /**
     * The system re-creates the fragment through this constructor; onAttach then gives it its activity.
     */
    public MeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any activity passed to the constructor; the cast requires the host to be
        // MainActivity.
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // Must come before MeAdapter is created below, because its constructor passes meFragment
        // to the plan page.
        meFragment = this;

        cover = (ImageView) view.findViewById(R.id.cover);
        txtName = (TextView) view.findViewById(R.id.txtName);
        txtFollowing = (TextView) view.findViewById(R.id.txtFollowing);
        txtSlogan = (TextView) view.findViewById(R.id.txtSlogan);
        iconAvatar = (ImageView) view.findViewById(R.id.iconAvatar);
        iconFemale = (ImageView) view.findViewById(R.id.iconFemale);
        iconMale = (ImageView) view.findViewById(R.id.iconMale);
        btnQRCode = (ImageView) view.findViewById(R.id.btnQRCode);
        btnBanner = (ImageView) view.findViewById(R.id.btnBanner);

        // Both gender icons start hidden; refreshPage shows the one that matches the user's
        // gender.
        iconFemale.setVisibility(View.GONE);
        iconMale.setVisibility(View.GONE);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout_me);

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        MeAdapter adapter = new MeAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // The limit equals the page count (3), so all three pages stay created while the user
        // swipes and the page fields keep pointing at live fragments.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        // Creates one tab per page; getPageTitle returns null, so the tabs take their titles from
        // the custom views set below.
        tabLayout.setupWithViewPager(viewPager);

        btnQRCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showQRCode();
            }
        });

        pageTitle = new ArrayList<>();
        pageTitle.add(getString(R.string.my_plan));
        pageTitle.add(getString(R.string.my_fav));
        pageTitle.add(getString(R.string.my_message));

        // The tab count comes from the pager (3) and matches the three titles added above, in the
        // same order as the pages.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(getTitleTabView(pageTitle.get(i)));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions follow the page order in MeAdapter: 0 plans, 1 favorites, 2 messages.
                // Reselecting the current tab reaches onTabReselected, which does nothing, so no
                // reload happens then.
                switch (tab.getPosition()) {
                    case 0:
                        planFragment.onSelect();
                        break;
                    case 1:
                        favoriteFragment.onSelect();
                        break;
                    case 2:
                        messageFragment.onSelect();
                        break;
                    default:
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

        return view;
    }

    private View getTitleTabView(String titleString) {
        // Inflated with no parent, so the TabLayout supplies the layout params for the custom
        // view.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_tab_me, null);
        TextView name = (TextView) v.findViewById(R.id.titleTabName);
        name.setText(titleString);

        return v;
    }

    @Override
    public void onResume()  {
        super.onResume();

        // Reloads only after the first load has happened and something has cleared the shared
        // flag; setting the flag first gives one reload per clearing.
        if (!Common.bLoadProfile && bLoaded){
            Common.bLoadProfile = true;
            doLoadMe();
        }
    }

    public void onSelected() {
        // The badge is refreshed every time the tab is selected, before any network work.
        setBadge();

        if (!bLoaded) {
            bLoaded = true;
            doLoadMe();
        }

    }

    private void doLoadMe() {

        // The request asks for the uid stored in preferences, or for 0 if none is stored.
        String dest_uid = String.valueOf(Preference.getPref(this.activity, Constants.PREF_UID,0));
        client = new AsyncHttpClient();
        client.post(
                activity,
                Constants.SERVER_URL + "/api/user/getinfo",
                Requests.params_user_getinfo(activity, String.valueOf(dest_uid)),
                new MyAsyncHttpResponseHandler(activity) {
                    public void handleResponse(String response) {

                        Data_user_getinfo result = new Gson().fromJson(response, new TypeToken<Data_user_getinfo>() {
                        }.getType());

                        // When prepareHandler returns true the response is dropped and the header
                        // keeps its old values.
                        if (prepareHandler(result.code, result.data.msg, result.data.count_newmsg)) {
                            return;
                        }

                        user = result.data.user;

                        // Marks the shared profile as current, so onResume does not reload it
                        // until the flag is cleared again.
                        Common.bLoadProfile = true;
                        // Defers refreshPage by 10 ms to a later pass of this thread's message
                        // loop instead of running it inside the callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshPage();
                            }
                        }, 10);
                    }
                });
    }

    private void refreshPage() {
        // The same avatar image feeds both views: cropped to a circle for the avatar and blurred
        // with radius 20 for the cover.
        Glide.with(this).load(user.avatar).bitmapTransform(new CropCircleTransformation(activity)).into(iconAvatar);
        Glide.with(this).load(user.avatar).bitmapTransform(new BlurTransformation(activity, 20)).into(cover);

        txtName.setText(user.name);
        txtSlogan.setText(user.slogan);
        // The format string takes the following count first and the follower count second.
        txtFollowing.setText(String.format(getString(R.string.follwing_info), user.count_following, user.count_follower));
        // Gender 1 shows the male icon and 2 shows the female icon; any other value leaves both
        // icons as they are.
        if (user.gender == 1)
        {
            iconMale.setVisibility(View.VISIBLE);
        }
        if (user.gender == 2)
        {
            iconFemale.setVisibility(View.VISIBLE);
        }

        // Loading the profile also loads the first page of the plan list.
        if (planFragment != null)
            planFragment.onSelect();
    }

    /**
     * These three methods reset a child's paging; each does nothing while the pager has not
     * created that child.
     */
    public void invalidPlanList() {
        if (planFragment != null)
            planFragment.invalidList();
    }

    public void invalidFavoriteList() {
        if (favoriteFragment != null)
            favoriteFragment.invalidList();
    }

    public void invalidMessageList() {
        if (messageFragment != null)
            messageFragment.invalidList();
    }

    public void setBadge() {
        // Reads the unread-message count from Common; a positive count is shown, and zero or less
        // hides any badge already made.
        int newmsg = Common.count_newmsg;
        if (newmsg > 0) {
            if (badge == null) {
                // Bound to the custom view of tab 2, the messages tab, so it needs onCreateView to
                // have set those views; the offset is given in dp.
                badge = new QBadgeView(activity).bindTarget(tabLayout.getTabAt(2).getCustomView());
                badge.setGravityOffset(0, -2, true);
            }
            badge.setBadgeNumber(newmsg);
        }
        else {
            if(badge != null) {
                badge.hide(true);
            }
        }
    }

    /**
     * Serves the three child pages in a fixed order; the size of the list sets the page count.
     */
    public class MeAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();

        public MeAdapter(FragmentManager fm) {
            super(fm);
            // All three pages are created up front, so on a first run getItem finds the fields
            // already set.
            planFragment = new MePlanFragment(activity, meFragment);
            favoriteFragment = new MeFavoriteFragment(activity);
            messageFragment = new MeMessageFragment(activity);
            fragments.add(planFragment);
            fragments.add(favoriteFragment);
            fragments.add(messageFragment);
        }


        @Override
        public CharSequence getPageTitle(int arrayPos) {
            // The titles come from the tabs' custom views instead.
            return null;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Where the child fragment manager kept the pages, the pager shows those instead of calling
         * getItem, so the fields are pointed at the pages it shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    planFragment = (MePlanFragment) fragment;
                    break;
                case 1:
                    favoriteFragment = (MeFavoriteFragment) fragment;
                    break;
                case 2:
                    messageFragment = (MeMessageFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null for any position outside 0 to 2.
            Fragment ret_fragment = null;

            switch (position) {
                case 0:
                    // A page is built here only when its field is null; otherwise the existing
                    // page is handed to the pager.
                    if (planFragment == null)
                        planFragment = new MePlanFragment(activity, meFragment);
                    ret_fragment =   planFragment;
                    break;
                case 1:
                    if (favoriteFragment == null)
                        favoriteFragment = new MeFavoriteFragment(activity);
                    ret_fragment =   favoriteFragment;
                    break;
                case 2:
                    if (messageFragment == null)
                        messageFragment = new MeMessageFragment(activity);
                    ret_fragment =    messageFragment;
                    break;
            }
            return ret_fragment;
        }

    }

    /**
     * Draws a barcode as a bitmap in one pass over the matrix. Null contents, or contents the
     * writer rejects with IllegalArgumentException, give null, while a WriterException is thrown
     * to the caller.
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
        String contentsToEncode = contents;
        if (contentsToEncode == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        // Hints are passed only when a character needs UTF-8; otherwise the writer runs with no
        // hints and uses its default character set.
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        try {
            result = writer.encode(contentsToEncode, format, img_width, img_height, hints);

        } catch (IllegalArgumentException iae) {
            return null;
        }
        // The bitmap size is taken from the matrix the writer returns, not from the requested
        // size.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row: pixel (x, y) sits at y * width + x, so with a width of
            // 1080 the pixel (3, 2) is at index 2163.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns "UTF-8" as soon as one character is above 0xFF, the top of Latin-1; for "abc" it
     * returns null and no hint is set.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    private void showQRCode() {
        LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogForm = factory.inflate(R.layout.dialog_profile_qrcode, null, false);
        ImageView image = (ImageView) dialogForm.findViewById(R.id.qrcode);

        // The code is drawn at screen width by half the screen height; on a 1080 by 1920 screen
        // the request is 1080 by 960.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels / 2;

        try {
            // Encodes a fixed web prefix followed by the stored uid, or 0 when none is stored.
            bitmap = encodeAsBitmap("http://www.gallery-guide.example/i/USER." + Preference.getPref(activity, Constants.PREF_UID, 0), BarcodeFormat.QR_CODE, width, height);
        } catch (Exception e) {
            // On failure the stack trace is printed and the dialog still opens with whatever
            // bitmap the field holds.
            e.printStackTrace();
        }
        image.setImageBitmap(bitmap);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogForm);
        builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });

        builder.create();

        dialog = builder.create();
        // Touches outside the dialog do not close it; the OK button dismisses it through the
        // dialog field.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Takes a banner of the plan-list response type; a null banner changes nothing, and any other
     * banner shows the button and wires it to the banner's link.
     */
    public void setBanner(final Data_me_getplanlist.Banner banner) {
        if (banner ==null)
            return;

        this.btnBanner.setVisibility(View.VISIBLE);
        // Shows the default banner image until the remote image has loaded.
        Glide.with(this).load(banner.image).placeholder(R.drawable.default_banner).into(btnBanner);
        this.btnBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the banner's url in WebviewActivity under the extra key "url".
                Intent intent = new Intent(activity, WebviewActivity.class);
                intent.putExtra("url", banner.url);
                startActivity(intent);
            }
        });
    }
} //Class MeFragment
