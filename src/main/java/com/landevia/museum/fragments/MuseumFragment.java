/*
 * Shows two child pages, Categories and Near Me, in a NestingViewPager whose swiping is turned
 * off, so the page changes only through two tab layouts that share one click listener.
 * onCreateView inflates the layout and calls initTab, which binds the tab views, pager and adapter
 * into fields; the listener, displayNearmeMapData and callNearmeData rely on those fields, so they
 * work only after the view exists. The Near Me page is refreshed by finding its child fragment
 * under the tag that FragmentPagerAdapter gives it and calling DisplayData. The title is set in
 * onCreate and passed to DashBoardActivity by DisplayTitle.
 */
package com.landevia.museum.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevia.museum.infiniteviewpager.NestingViewPager;
import com.landevia.museum.utils.Debug;
import com.landevia.shmuseum.DashBoardActivity;
import com.landevia.shmuseum.R;

public class MuseumFragment extends Fragment {
    /**
     * Holds the runtime class name, so log lines from this fragment and from its adapter (which
     * reads this field) carry the same tag.
     */
    String TAG=this.getClass().getName();

    String title;

    /********************************************
     * This method is used to set the title
     * *********************************************
     */
    public void setTitle(String title) {
        try {
            this.title = title;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /********************************************
     * This method will return the title
     * @return
     **********************************************
     */
    public String getTitle() {
        return title;
    }
    /********************************************
     * This method is used to set the tab
     * *********************************************
     */

    View.OnClickListener onPageChangeListener = new View.OnClickListener() {

        // Compares the clicked view by identity with the two tab layouts; a click from any other
        // view does nothing. Each branch highlights its own tab, dims the other, swaps the
        // indicator images and jumps to its page with no animation. Only the Near Me branch also
        // refreshes that page's data.
        @Override
        public void onClick(View v) {

            if (v == lay_categories) {
                lay_categories.setBackgroundColor(getActivity().getResources().getColor(
                        R.color.pstsindicatorcolorcategories));
                lay_near_me.setBackgroundColor(getActivity().getResources().getColor(
                        R.color.pstsdividercolor));
                img_categories.setVisibility(View.VISIBLE);
                img_near_me.setVisibility(View.INVISIBLE);
                pager.setCurrentItem(0, false);

            } else if (v == lay_near_me) {
                lay_near_me.setBackgroundColor(getActivity().getResources().getColor(
                        R.color.pstsindicatorcolorcategories));
                lay_categories.setBackgroundColor(getActivity().getResources().getColor(
                        R.color.pstsdividercolor));
                img_near_me.setVisibility(View.VISIBLE);
                img_categories.setVisibility(View.INVISIBLE);

                pager.setCurrentItem(1, false);
                callNearmeData();
            }

        }
    };

    LinearLayout lay_categories, lay_near_me;
    TextView txt_categories, txt_near_me;
    ImageView img_categories, img_near_me;

    private MyMuseumPagerAdapter adapter;

    private NestingViewPager pager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.e(TAG, "onCreate");
        // getActivity() is set by now because onCreate runs after the fragment is attached, so the
        // title is ready before DisplayTitle can be called.
        setTitle(getActivity().getString(R.string.Museums));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.e(TAG, "onCreateView");
        final View rootView = inflater.inflate(R.layout.fragment_museum, container, false);

        try {
            initTab(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /********************************************
     * This method used to display title of this
     * fragment class.
     **********************************************
     */
    public void DisplayTitle() {
        Debug.e(TAG, "DisplayTitle");
        try {
            // The title is sent only when the host is a DashBoardActivity; in any other host the
            // call has no effect.
            if (getActivity() instanceof DashBoardActivity) {
                DashBoardActivity dashboard = (DashBoardActivity) getActivity();
                if (dashboard != null) {
                    dashboard.DisplayTitleString(getTitle());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /********************************************
     * This method is used to set the tab
     * @param gv
     **********************************************
     */
    private void initTab(View gv) {

        lay_categories = (LinearLayout) gv.findViewById(R.id.lay_categories);
        lay_near_me = (LinearLayout) gv.findViewById(R.id.lay_near_me);

        txt_categories = (TextView) gv.findViewById(R.id.txt_categories);
        txt_near_me = (TextView) gv.findViewById(R.id.txt_near_me);

        img_categories = (ImageView) gv.findViewById(R.id.img_categories);
        img_near_me = (ImageView) gv.findViewById(R.id.img_near_me);

        lay_categories.setOnClickListener(onPageChangeListener);
        lay_near_me.setOnClickListener(onPageChangeListener);

        pager = (NestingViewPager) gv.findViewById(R.id.pager_categories);
        // The child fragment manager makes the page fragments children of this one, and
        // callNearmeData looks them up in that same manager.
        adapter = new MyMuseumPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // The limit equals the page count of 2, so both child fragments stay alive while either
        // page shows, and the Near Me fragment can still be found by its tag.
        pager.setOffscreenPageLimit(adapter.getCount());

        /**
         * Pages are switched only through the tab buttons, not by swiping
         */
        pager.setPagingEnabled(false);

    }

    /********************************************
     * This method is used to create Adapter
     **********************************************
     */
    public class MyMuseumPagerAdapter extends FragmentPagerAdapter {
        /**
         * Titles of the Categories and Near me tabs
         */
        private final String[] TITLES = {getString(R.string.Categories), getString(R.string.Nearme)};

        public MyMuseumPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only positions 0 and 1 are valid; any other index throws
            // ArrayIndexOutOfBoundsException.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            // This count of 2 also sets the pager's offscreen limit in initTab.
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 gives CategoriesFragment and 1 gives NearMeFragment; any other position
            // returns null, but the pager asks only for positions below getCount.
            Fragment frg = null;
            Debug.e(TAG, "position:" + (position));
            if (position == 0) {
                frg = new CategoriesFragment();
            } else if (position == 1) {
                frg = new NearMeFragment();
            }

            return frg;
        }
    }

    /********************************************
     * This method is used to display near me map
     * **********************************************
     */
    public void displayNearmeMapData() {
        // The refresh runs only while the Near Me page, index 1, is showing; while Categories
        // shows, nothing happens.
        if (pager.getCurrentItem() == 1) {
            callNearmeData();
        }
    }

    /********************************************
     * This method is used to display near me ,
     * data of fragment NearMeFragment class
     * **********************************************
     */
    public void callNearmeData() {
        try {
            // FragmentPagerAdapter tags each page as "android:switcher:" + pager view id + ":" +
            // position, so this finds the fragment for position 1. If that page has not been
            // created yet the lookup returns null and nothing is refreshed; any exception, such as
            // a failed cast, is printed and ignored.
            NearMeFragment nearFragment = (NearMeFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_categories + ":" + 1);
            if (nearFragment != null)
                nearFragment.DisplayData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
