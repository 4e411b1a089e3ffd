/*
 * Hosts the app's five-tab main screen, keeps its shared title bar in step with the selected tab,
 * and routes results that come back from other screens or from the WeChat SDK. MyPagerAdapter
 * builds the Home, Museums, Stories, Favorites and Settings fragments, and the activity reaches
 * each one through the pager's fragment tag to refresh its title or data. Selecting a tab calls
 * DisplayTitle, which sets the search, delete and back controls for that page and then asks the
 * page's fragment to redraw. A story search runs from dialog input, through a tag check and an
 * HTTP request, to a JSON reply that opens the story web view. Login, story creation and story
 * editing use request codes 111, 999 and 333, which onActivityResult maps back to page refreshes.
 */
package com.landevia.shmuseum;

import com.landevia.shmuseum.config.Constants;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.museum.dialog.AlertDialogManager;
import com.landevia.museum.dialog.ProgressHUD;
import com.landevia.museum.fragments.FavoriteFragment;
import com.landevia.museum.fragments.HomeFragment;
import com.landevia.museum.fragments.MuseumFragment;
import com.landevia.museum.fragments.SettingPageFragment;
import com.landevia.museum.fragments.StoryFragment;
import com.landevia.museum.infiniteviewpager.NestingViewPager;
import com.landevia.museum.infiniteviewpager.PagerSlidingTabStrip;
import com.landevia.museum.objects.CategoriesStories;
import com.landevia.museum.objects.SearchStoriesData;
import com.landevia.museum.utils.Debug;
import com.landevia.museum.utils.ExitStrategy;
import com.landevia.museum.utils.OtherConstants;
import com.landevia.museum.utils.Utils;
import com.landevia.shmuseum.wxapi.WXEntryActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.AddCardToWXCardPackage;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class DashBoardActivity extends FragmentActivity {
    String TAG = getClass().getName();
    /**
     * Supplies the pages to both the pager and the tab strip, so tab icons, tab labels and page
     * fragments all come from this one object.
     */
    private MyPagerAdapter adapter;
    private PagerSlidingTabStrip tabs;
    private NestingViewPager pager;

    /**
     * Shared title bar. Pages change its text through DisplayTitleString and its buttons through
     * DisplayTitle, so what it shows always reflects the page selected last.
     */
    TextView txt_Title_Bar;
    ImageView img_Delete, img_search, img_back, img_Share;
    TextView txt_title_bar_back;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * The one story-search dialog that may be open at a time. It is kept so a new dialog can
     * dismiss the old one and so a valid search can close it.
     */
    MaterialDialog materialDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dashboard);

        txt_Title_Bar = (TextView) findViewById(R.id.txt_title_bar);
        txt_Title_Bar.setText(getString(R.string.app_name));

        txt_title_bar_back = (TextView) findViewById(R.id.txt_title_bar_back);
        img_Delete = (ImageView) findViewById(R.id.img_title_delete);
        img_search = (ImageView) findViewById(R.id.img_title_search);
        img_back = (ImageView) findViewById(R.id.img_title_setting_back);
        img_Share = (ImageView) findViewById(R.id.img_title_share);
        // Every title-bar control starts hidden, which matches page 0 (Home), the page shown
        // first. DisplayTitle only runs on later page changes, so this initial state is what page
        // 0 gets until the user switches tabs.
        img_search.setVisibility(View.GONE);
        img_Delete.setVisibility(View.GONE);
        img_back.setVisibility(View.GONE);
        txt_title_bar_back.setVisibility(View.GONE);
        img_Share.setVisibility(View.GONE);
        img_Delete.setOnClickListener(monDeleteClickListener);
        img_search.setOnClickListener(monSearchClickListener);
        img_back.setOnClickListener(monBackClickListener);
        // The back arrow and the back-label text share one listener, so tapping either one behaves
        // exactly like the hardware back key.
        txt_title_bar_back.setOnClickListener(monBackClickListener);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (NestingViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);
        // Sets the offscreen limit to the page count (5), so every page stays loaded and switching
        // tabs does not rebuild a page. This also lets the tag lookups in the display helpers find
        // each page's fragment.
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setPagingEnabled(false);
        // The page-change listener is handed to the tab strip rather than the pager, and it is
        // registered before setViewPager binds the strip to the pager.
        tabs.setOnPageChangeListener(onPageChangeListener);
        tabs.setViewPager(pager);
        // OtherConstants.bUpgrade is read once, when the activity is created. If it is set, the
        // user is asked whether to open OtherConstants.url_upgrade in a browser, and NO simply
        // closes the prompt.
        if (OtherConstants.bUpgrade) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

            alertDialog.setTitle(getString(R.string.msg_upgrade));
            alertDialog.setMessage(getString(R.string.msg_upgrade_now));
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

            alertDialog.setPositiveButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(OtherConstants.url_upgrade));
                    startActivity(browserIntent);
                    dialog.cancel();
                }
            });

            alertDialog.setNegativeButton(getString(R.string.NO), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialog.show();
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * The search icon is visible only on pages 1 and 2 (see DisplayTitle), so the code branches on
     * just those two. Museums opens SearchActivity, reusing an existing instance if there is one,
     * and Stories opens the tag-search dialog.
     */
    View.OnClickListener monSearchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int current_page = pager.getCurrentItem();
            if (current_page == 1) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } else if (current_page == 2) {
                showSearch_StoryDialog(getActivity());
            }
        }
    };

    /**
     * isClearmsg is true while the clear-history confirmation is open, so repeated taps cannot
     * stack several confirmation dialogs. Each way of closing the dialog resets it.
     */
    View.OnClickListener monDeleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isClearmsg) {
                Clear_All_Message();
            }
        }
    };
    View.OnClickListener monBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Builds the tag-search dialog and wires it to onClickSearch_Story. autoDismiss(false) keeps
     * the dialog open when input is rejected, and onClickSearch_Story dismisses it only after
     * input passes validation. cancelable(false) makes NO the only way to close it without
     * searching.
     */
    public void showSearch_StoryDialog(Activity activity) {
        try {
            if (materialDialog != null) {
                materialDialog.dismiss();
            }
            // Any dialog already open is dismissed above before this field is replaced, so a stale
            // dialog is never left on screen.
            materialDialog = new MaterialDialog.Builder(Utils.GetDialogContext(activity))
                    .title(getString(R.string.Search_Story))
                    .autoDismiss(false)
                    .cancelable(false)
                    .customView(R.layout.dialog_search_story, true)
                    .positiveText(R.string.YES)
                    .negativeText(R.string.NO)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            try {
                                onClickSearch_Story();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).build();

            // edt_story_name is re-bound to the new dialog's field each time. onClickSearch_Story
            // reads this field, so this method must have run before that one is called.
            edt_story_name = (EditText) materialDialog.getCustomView().findViewById(R.id.edt_story_name);
            edt_story_name.setText("");
            edt_story_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    // An Enter key event or the keyboard's Done action submits the search the same
                    // way the YES button does. Returning false still lets the editor apply its
                    // default action handling.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                            || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        Debug.e(TAG, "Enter pressed");
                        onClickSearch_Story();
                    }
                    return false;
                }
            });
            materialDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Points at the text field of the dialog built most recently. It is null until
     * showSearch_StoryDialog runs.
     */
    private EditText edt_story_name;

    /**
     * Validates the tag typed into the dialog and starts the server search. The trimmed text is
     * written back into the field and the cursor moved to its end, so for input "  ab12 " the
     * field shows "ab12" with the cursor at 4. Empty input and input that Utils.checkTag rejects
     * both give the same failure toast and keep the dialog open. Valid input closes the dialog and
     * calls GetSearchStoriesCall with "ab12". With no connection, only an alert dialog is shown.
     */
    public void onClickSearch_Story() {
        Utils.hideKeyBoard(getActivity(), edt_story_name);
        if (Utils.isInternetConnected(getActivity())) {
            edt_story_name.setText(edt_story_name.getText().toString().trim());
            int pos = edt_story_name.getText().length();
            edt_story_name.setSelection(pos);
            if (edt_story_name.getText().toString().trim().length() == 0) {
                alert.showAlertToast(getActivity(), getResources().getString(R.string.msg_searchStory_failed));
                edt_story_name.requestFocus();
            } else if (!Utils.checkTag(edt_story_name.getText().toString().trim())) {
                alert.showAlertToast(getActivity(), getResources().getString(R.string.msg_searchStory_failed));
                edt_story_name.requestFocus();
            } else {
                if (materialDialog != null) {
                    materialDialog.dismiss();
                }
                String tag_id = edt_story_name.getText().toString().trim();
                GetSearchStoriesCall(tag_id);
            }
        } else {
            alert.showAlertDialog(getActivity(), getResources().getString(R.string.connection_not_available));
        }
    }

    /**
     * Inner (non-static) class, so getString reads the activity's resources. TITLES is therefore
     * built when the adapter is constructed in onCreate.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTextTabProvider {
        /**
         * ICONS and TITLES are parallel arrays indexed by page position. getCount uses the length
         * of ICONS, so both arrays and the branches in getItem must stay in step at five entries.
         */
        private final int[] ICONS = new int[]{
                R.drawable.ic_tab_home_new,
                R.drawable.ic_tab_home,
                R.drawable.ic_tab_stories,
                R.drawable.ic_tab_heart,
                R.drawable.ic_tab_setting
        };
        private final String[] TITLES = new String[]{
                getString(R.string.Home),
                getString(R.string.Museums),
                getString(R.string.Stories),
                getString(R.string.Favorites),
                getString(R.string.SettingPage)
        };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getPageIconResId(int position) {
            return ICONS[position];
        }

        @Override
        public String getPageTextResId(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return ICONS.length;

        }

        /**
         * Gives positions 0 to 4 the fragments that the display helpers later look up by the same
         * positions, using the tag "android:switcher:<pager id>:<position>". Changing the order
         * here means changing those helper casts as well. Any other position returns null.
         */
        @Override
        public Fragment getItem(int position) {
            Debug.e(TAG, "position:" + position);
            if (position == 0) {
                return new HomeFragment();
            } else if (position == 1) {
                return new MuseumFragment();
            } else if (position == 2) {
                return new StoryFragment();
            } else if (position == 3) {
                return new FavoriteFragment();
            } else if (position == 4) {
                return new SettingPageFragment();
            }
            return null;
        }
    }

    /**
     * Hands back navigation to the Settings fragment at position 4. onBackPressed calls it only
     * while the back arrow is visible on that page.
     */
    private void SettingPageBack() {
        SettingPageFragment settingPageFragment = (SettingPageFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + 4);
        if (settingPageFragment != null) {
            settingPageFragment.SettingPageBack();
        }
    }

    /**
     * Set while the clear-history confirmation is showing. It is cleared by YES, by NO and by
     * cancel.
     */
    boolean isClearmsg = false;

    /**
     * Handles back in a fixed order. First, a Settings sub-page returns to the Settings root.
     * Next, any other non-Home page jumps, animated, to page 0. Only on Home does ExitStrategy
     * decide anything. If canExit() is true, the user is sent to the launcher's home screen and
     * this activity is not finished. Otherwise startExitDelay(3000) is called with a 3000 ms
     * delay.
     */
    @Override
    public void onBackPressed() {

        int current_page = pager.getCurrentItem();
        if (img_back.getVisibility() == View.VISIBLE && current_page == 4) {
            SettingPageBack();
        } else if (pager.getCurrentItem() != 0) {
            pager.setCurrentItem(0, true);
        } else {
            if (ExitStrategy.canExit()) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                ExitStrategy.startExitDelay(3000);
            }
        }
    }

    /**
     * Mirrors the Fragment getActivity() name so the same calls work here. It always returns this
     * activity.
     */
    private FragmentActivity getActivity() {
        return DashBoardActivity.this;
    }

    /**
     * Asks for confirmation before emptying the string list stored under the preference key
     * "usersList_plist". YES reads the list, clears it, writes it back, and then refreshes the
     * Favorites page so it stops showing the removed entries.
     */
    public void Clear_All_Message() {
        isClearmsg = true;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.clear_log_title));
        alertDialog.setMessage(getString(R.string.clear_log_message));
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

        alertDialog.setPositiveButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isClearmsg = false;
                //delete_all data
                ArrayList<String> taglist = Utils.getPref(getActivity(), "usersList_plist");
                taglist.clear();
                Utils.setPref(getActivity(), "usersList_plist", taglist);
                dialog.cancel();
                displayHistoryData();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.NO), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isClearmsg = false;
                dialog.cancel();
            }
        });

        alertDialog.show().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isClearmsg = false;
            }
        });
    }

    /**
     * A null title falls back to the app name, so callers can pass null to reset the bar.
     */
    public void DisplayTitleString(String title) {
        if (title != null) {
            txt_Title_Bar.setText(title);
        } else {
            txt_Title_Bar.setText(getString(R.string.app_name));
        }
    }

    /**
     * Sets the title-bar controls for the page just selected and then lets that page's fragment
     * refresh itself. Search shows only on pages 1 and 2, and delete is hidden on every page. The
     * back arrow and back label are hidden on pages 0 to 3, while on page 4 displaySettingPageBack
     * decides them from the fragment's current title. Pages 2, 3 and 4 also reload their data.
     * Each visibility is changed only when it differs from the target state.
     */
    public void DisplayTitle(int position) {
        if (position == 0) {
            if (img_search.getVisibility() == View.VISIBLE) {
                img_search.setVisibility(View.GONE);
            }
            if (img_Delete.getVisibility() == View.VISIBLE) {
                img_Delete.setVisibility(View.GONE);
            }
            if (img_back.getVisibility() == View.VISIBLE) {
                img_back.setVisibility(View.GONE);
            }
            if (txt_title_bar_back.getVisibility() == View.VISIBLE) {
                txt_title_bar_back.setVisibility(View.GONE);
            }
            displayHomeTitle();
        } else if (position == 1) {
            if (img_search.getVisibility() == View.GONE) {
                img_search.setVisibility(View.VISIBLE);
            }
            if (img_Delete.getVisibility() == View.VISIBLE) {
                img_Delete.setVisibility(View.GONE);
            }
            if (img_back.getVisibility() == View.VISIBLE) {
                img_back.setVisibility(View.GONE);
            }
            if (txt_title_bar_back.getVisibility() == View.VISIBLE) {
                txt_title_bar_back.setVisibility(View.GONE);
            }
            displayMuseumTitle();
        } else if (position == 2) {
            if (img_search.getVisibility() == View.GONE) {
                img_search.setVisibility(View.VISIBLE);
            }
            if (img_Delete.getVisibility() == View.VISIBLE) {
                img_Delete.setVisibility(View.GONE);
            }
            if (img_back.getVisibility() == View.VISIBLE) {
                img_back.setVisibility(View.GONE);
            }
            if (txt_title_bar_back.getVisibility() == View.VISIBLE) {
                txt_title_bar_back.setVisibility(View.GONE);
            }
            displayStoryTitle();
            displayStoryData();
        } else if (position == 3) {
            if (img_search.getVisibility() == View.VISIBLE) {
                img_search.setVisibility(View.GONE);
            }
            if (img_Delete.getVisibility() == View.VISIBLE) {
                img_Delete.setVisibility(View.GONE);
            }
            if (img_back.getVisibility() == View.VISIBLE) {
                img_back.setVisibility(View.GONE);
            }
            if (txt_title_bar_back.getVisibility() == View.VISIBLE) {
                txt_title_bar_back.setVisibility(View.GONE);
            }
            displayHistoryTitle();
            displayHistoryData();
        } else if (position == 4) {
            if (img_search.getVisibility() == View.VISIBLE) {
                img_search.setVisibility(View.GONE);
            }
            if (img_Delete.getVisibility() == View.VISIBLE) {
                img_Delete.setVisibility(View.GONE);
            }
            //setting return back
            displaySettingPageBack();
            displaySettingPageTitle();
            displaySettingPageData();
        }
    }

    /**
     * Reads which Settings screen is showing from the fragment's title, ignoring case. The
     * Settings root hides the back controls. The About screen shows the arrow, labelled with the
     * Settings title. Any other title leaves the controls as they are, and nothing changes while
     * the fragment has not been created.
     */
    public void displaySettingPageBack() {
        SettingPageFragment settingPageFragment = (SettingPageFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + 4);
        if (settingPageFragment != null) {
            String title = settingPageFragment.getTitle();
            if (title.equalsIgnoreCase(getString(R.string.SettingPage))) {
                if (img_back.getVisibility() == View.VISIBLE) {
                    img_back.setVisibility(View.GONE);
                }
                if (txt_title_bar_back.getVisibility() == View.VISIBLE) {
                    txt_title_bar_back.setVisibility(View.GONE);
                }
            } else if (title.equalsIgnoreCase(getString(R.string.About))) {
                if (img_back.getVisibility() == View.GONE) {
                    img_back.setVisibility(View.VISIBLE);
                }
                txt_title_bar_back.setText(getString(R.string.SettingPage));
                if (txt_title_bar_back.getVisibility() == View.GONE) {
                    txt_title_bar_back.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Like the other display helpers, this finds a page's fragment through FragmentPagerAdapter's
     * default tag, which ends in the page position (here 0). It does nothing if that page has not
     * been created yet.
     */
    private void displayHomeTitle() {
        HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + 0);
        if (homeFragment != null) {
            homeFragment.DisplayTitle();
        }
    }

    private void displayMuseumTitle() {
        MuseumFragment museumFragment = (MuseumFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + 1);
        if (museumFragment != null) {
            museumFragment.DisplayTitle();
        }
    }


    /**
     * Stories is position 2. Both this helper and displayStoryTitle depend on that page holding a
     * StoryFragment.
     */
    private void displayStoryData() {
        StoryFragment storyFragment = (StoryFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + 2);
        if (storyFragment != null) {
            storyFragment.DisplayData();
        }
    }

    private void displayStoryTitle() {
        StoryFragment storyFragment = (StoryFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + 2);
        if (storyFragment != null) {
            storyFragment.DisplayTitle();
        }
    }

    private void displayHistoryTitle() {
        FavoriteFragment favoriteFragment = (FavoriteFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + 3);
        if (favoriteFragment != null) {
            favoriteFragment.DisplayTitle();
        }
    }

    /**
     * Favorites is position 3. This helper also runs after the history list is cleared, so that
     * page redraws without the deleted entries.
     */
    private void displayHistoryData() {
        FavoriteFragment favoriteFragment = (FavoriteFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + 3);
        if (favoriteFragment != null) {
            favoriteFragment.DisplayData();
        }
    }

    private void displaySettingPageTitle() {
        SettingPageFragment settingPageFragment = (SettingPageFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + 4);
        if (settingPageFragment != null) {
            settingPageFragment.DisplayTitle();
        }
    }

    private void displaySettingPageData() {
        SettingPageFragment settingPageFragment = (SettingPageFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + 4);
        if (settingPageFragment != null) {
            settingPageFragment.DisplayData();
        }
    }

    /**
     * Used only for request code 444 while the Museums page (position 1) is current.
     */
    private void displayNearmeMapData() {
        MuseumFragment museumFragment = (MuseumFragment) getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + 1);
        if (museumFragment != null) {
            museumFragment.displayNearmeMapData();
        }
    }

    /**
     * Request code 111. A RESULT_OK reply makes onActivityResult call updateLoginData. No
     * transition animation is played.
     */
    public void openLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 111);
        overridePendingTransition(0, 0);
    }

    /**
     * The four extras are read by EditStoryActivity. Request code 333 means a RESULT_OK reply
     * refreshes the Stories page through updateStoryData.
     */
    public void openEditStoryActivity(String sto_name, String sto_id, String rel_tid, boolean isNew) {
        Intent intent = new Intent(getActivity(), EditStoryActivity.class);
        intent.putExtra("sto_name", sto_name);
        intent.putExtra("sto_id", sto_id);
        intent.putExtra("rel_tid", rel_tid);
        intent.putExtra("is_new", isNew);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 333);
        overridePendingTransition(0, 0);
    }

    /**
     * First step of creating a story, using request code 999. If the chooser returns RESULT_OK
     * with sto_id, rel_tid and sto_name, onActivityResult opens the editor with isNew true, and
     * the editor's own result (333) then refreshes Stories.
     */
    public void CreateStoryActivity() {
        Intent intent = new Intent(getActivity(), ChooseMuseumActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 999);
        overridePendingTransition(0, 0);
    }


    /**
     * Refreshes only the page on screen, if it is 2, 3 or 4. Pages not showing pick up the new
     * login state the next time they are selected, through DisplayTitle.
     */
    public void updateLoginData() {
        if (pager.getCurrentItem() == 4) {
            displaySettingPageData();
        } else if (pager.getCurrentItem() == 3) {
            displayHistoryData();
        } else if (pager.getCurrentItem() == 2) {
            displayStoryData();
        }
    }

    public void updateStoryData() {
        if (pager.getCurrentItem() == 2) {
            displayStoryData();
        }
    }

    /**
     * Dispatches by request code: 444 reloads the near-me map, 111 refreshes after login, 999
     * chains on to the story editor, and 333 refreshes stories. Any other code makes the returned
     * Intent this activity's intent and hands it to the WeChat event handler, if Utils.api exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 444) {
            Debug.e(TAG, "onActivityResult");
            if (pager.getCurrentItem() == 1) {
                displayNearmeMapData();
            }
        } else if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                updateLoginData();
            }
        } else if (requestCode == 999) {
            if (resultCode == RESULT_OK && data != null) {
                if (data.hasExtra("sto_id") && data.hasExtra("rel_tid") && data.hasExtra("sto_name")) {
                    String sto_id = data.getStringExtra("sto_id");
                    String rel_tid = data.getStringExtra("rel_tid");
                    String sto_name = data.getStringExtra("sto_name");
                    openEditStoryActivity(sto_name, sto_id, rel_tid, true);
                }
            }
        } else if (requestCode == 333) {
            if (resultCode == RESULT_OK) {
                updateStoryData();
            }
        } else {
            setIntent(data);
            if (Utils.api != null) {
                Debug.e(TAG, "registerWechatResponcehandle");
                Utils.api.handleIntent(getIntent(), iwxapiEventHandler);
            }
        }
    }

    /**
     * Only selection matters here. Each newly selected page goes to DisplayTitle, which keeps the
     * title bar and the page's content in step.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            DisplayTitle(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * Holds the HUD shown most recently, so setProgress(false) and the cancel listener know what
     * to dismiss.
     */
    ProgressHUD progress_bar;

    /**
     * true shows a cancelable loading HUD and false dismisses the stored one. Failures in either
     * direction are caught and only printed.
     */
    public void setProgress(boolean visibility) {
        if (visibility) {
            try {
                progress_bar = ProgressHUD.show(getActivity(), getString(R.string.msg_loading), true, true, onCancelListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (progress_bar != null) {
                    progress_bar.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancelling the HUD only dismisses it. The request in clientPhotos keeps running, and its
     * handler still acts on the reply.
     */
    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            try {
                if (progress_bar != null) {
                    progress_bar.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * One client per story search. Requests tied to this activity are cancelled before a new
     * search starts, so a reply from an earlier search does not also open a story page.
     */
    AsyncHttpClient clientPhotos;

    /**
     * Builds the story query from Constants.SERVER_URL, the device language code and the
     * upper-cased tag. For tag "ab12" on a Chinese-language device it ends with
     * "&lang=zh&tag_id=AB12". The request timeout is 180000 ms (three minutes). With no
     * connection, a settings dialog is shown instead of sending the request.
     */
    public void GetSearchStoriesCall(String tag_id) {
        if (Utils.isInternetConnected(getActivity())) {
            try {
                String storyPath = Constants.SERVER_URL + "/client/shmuseum/getstories?app_id=YOUR_APP_ID&app_key=YOUR_APP_KEY&lang="
                        + Locale.getDefault().getLanguage() + "&tag_id=" + tag_id.toUpperCase();
                Debug.e(TAG, "storyPath tag_id:" + tag_id.toUpperCase());
                if (clientPhotos != null) clientPhotos.cancelRequests(getActivity(), true);
                if (clientPhotos != null) clientPhotos.cancelRequests(getActivity(), true);
                clientPhotos = new AsyncHttpClient();
                clientPhotos.setTimeout(180000);
                clientPhotos.get(getActivity(), storyPath, new MyPhotosResponseHandler());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }
    }

    /**
     * Drives the loading HUD over the request's life: onStart shows it, and onSuccess and
     * onFailure both hide it before reading the body.
     */
    private class MyPhotosResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
            setProgress(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                setProgress(false);
                String response = new String(bytes, "UTF-8");
                Debug.e(TAG, "response::" + response);
                if (response != null && response.length() > 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            Type infoType = new TypeToken<SearchStoriesData>() {
                            }.getType();
                            SearchStoriesData storiesData = new Gson().fromJson(response, infoType);
                            if (storiesData.code == 1 && storiesData != null && storiesData.data != null) {
                                try {
                                    CategoriesStories categories = storiesData.data.categoriesStories;
                                    if (categories != null) {
                                        Intent intent = new Intent(getActivity(), WebviewStoryActivity.class);
                                        // Concatenating with "" turns each value into a string, so
                                        // a null field arrives as the text "null" rather than a
                                        // missing extra.
                                        intent.putExtra("tag_id", "" + categories.tag_id);
                                        intent.putExtra("tag_title", "" + categories.tag_title);
                                        intent.putExtra("tag_image", "" + categories.tag_image);
                                        intent.putExtra("isrefresh", false);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        getActivity().startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (storiesData.code == 100) {
                                alert.showAlertToast(getActivity(), getResources().getString(R.string.msg_invalid_tag_id));
                            }
                        } else {
                            alert.showAlertToast(getActivity(), getResources().getString(R.string.msg_searchStory_failed));
                        }
                    }
                } else {
                    alert.showAlertToast(getActivity(), getResources().getString(R.string.msg_searchStory_failed));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
            setProgress(false);
            try {
                Utils.SetTimeOutException(getActivity(), statusCode, error, true);
                String content = new String(bytes, "UTF-8");
                Debug.e(TAG, "GetCategories::" + content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only when Utils.api already exists. It then replaces that object with a new WeChat API,
     * registers the app id with it, and sends the current intent through iwxapiEventHandler.
     */
    public void registerWechatResponcehandle() {
        if (Utils.api != null) {
            Debug.e(TAG, "registerWechatResponcehandle");
            Utils.api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
            Utils.api.registerApp("YOUR_WECHAT_APP_ID");
            Utils.api.handleIntent(getIntent(), iwxapiEventHandler);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because the WeChat handler reads getIntent() and would
        // otherwise get the intent the activity was first started with.
        setIntent(intent);
        if (Utils.api != null) {
            Debug.e(TAG, "registerWechatResponcehandle");
            Utils.api.handleIntent(getIntent(), iwxapiEventHandler);
        }
    }

    /**
     * Receives WeChat SDK callbacks dispatched by handleIntent from onNewIntent, onActivityResult
     * and registerWechatResponcehandle. Requests are shown as alert dialogs. Responses either
     * continue the login flow or report a share or card result.
     */
    IWXAPIEventHandler iwxapiEventHandler = new IWXAPIEventHandler() {

        @Override
        public void onReq(BaseReq baseReq) {
            Debug.e(TAG, "onReq");
            // Only three request types are handled, and each one shows an alert built from the
            // request's fields. Any cast or field access that fails is caught and printed, so
            // nothing is shown in that case.
            switch (baseReq.getType()) {
                case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                    try {
                        GetMessageFromWX.Req temp = (GetMessageFromWX.Req) baseReq;
                        String strTitle = String.format("????App????");
                        String strMsg = String.format("openID: %s", temp.openId);

                        alert.showAlertDialog(getActivity(), strTitle, strMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                    try {
                        ShowMessageFromWX.Req temp = (ShowMessageFromWX.Req) baseReq;
                        WXMediaMessage msg = temp.message;

                        // The media object is cast to WXAppExtendObject and thumbData's length is
                        // read. A message of another type, or one without a thumbnail, ends in the
                        // catch below.
                        WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;

                        String strTitle = String.format("????App????");
                        String strMsg = String.format("openID: %s, ???%s \n???%s \n?????%s \n???:%s bytes\n????:%s\n",
                                temp.openId, msg.title, msg.description, obj.extInfo, msg.thumbData.length + "", msg.messageExt);
                        alert.showAlertDialog(getActivity(), strTitle, strMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ConstantsAPI.COMMAND_LAUNCH_BY_WX:
                    try {
                        LaunchFromWX.Req temp = (LaunchFromWX.Req) baseReq;
                        String strTitle = String.format("?????");
                        String strMsg = String.format("openID: %s, messageExt:%s", temp.openId, temp.messageExt);
                        alert.showAlertDialog(getActivity(), strTitle, strMsg);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onResp(BaseResp baseResp) {
            Debug.e(TAG, "onResp");
            // Only three response types are handled, and any other type is ignored.
            switch (baseResp.getType()) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    try {
                        // The auth code is stored under Utils.Wx_Code before getAccess_token runs,
                        // because that method reads the code back from preferences rather than
                        // taking it as an argument.
                        SendAuth.Resp tempauth = (SendAuth.Resp) baseResp;
                        String wxCode = tempauth.code;
                        Utils.setPref(getActivity(), Utils.Wx_Code, wxCode);
                        getAccess_token();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    try {
                        String strTitle = String.format(getString(R.string.Result_from_Share_by_WeChat));
                        String strMsg = String.format("errcode: %s", baseResp.errCode);
                        // ERR_OK and ERR_USER_CANCEL get localized messages. Any other result
                        // keeps the raw "errcode: N" text.
                        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                            strMsg = String.format(getString(R.string.Sucess));
                        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                            strMsg = String.format(getString(R.string.Cancel));
                        }
                        alert.showAlertDialog(getActivity(), strTitle, strMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ConstantsAPI.COMMAND_ADD_CARD_TO_EX_CARD_PACKAGE:
                    try {
                        AddCardToWXCardPackage.Resp temp = (AddCardToWXCardPackage.Resp) baseResp;
                        StringBuffer cardStr = new StringBuffer();
                        // Builds one "cardid … cardext … cardstate" line per returned card, so a
                        // reply with three cards gives three lines in the dialog.
                        for (int i = 0; i < temp.cardArrary.size(); i++) {
                            cardStr.append(String.format("cardid:%s cardext:%s" + "cardstate:%s\n", temp.cardArrary.get(i).cardId,
                                    temp.cardArrary.get(i).cardExtMsg, temp.cardArrary.get(i).cardState + ""));
                        }
                        String strTitle = String.format("add card resp");
                        String strMsg = String.format("openID: %s, messageExt:%s", temp.openId, cardStr);
                        alert.showAlertDialog(getActivity(), strTitle, strMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Reads back the code stored under Utils.Wx_Code, defaulting to "" when none is saved, and
     * passes it to WXEntryActivity.keepStoriesLogin with null as the third argument.
     */
    public void getAccess_token() {
        WXEntryActivity.keepStoriesLogin(getActivity(), Utils.getPref(getActivity(), Utils.Wx_Code, ""), null);
    }
}
