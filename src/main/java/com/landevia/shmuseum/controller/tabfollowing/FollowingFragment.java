/*
 * Hosts three list pages (news feed, accounts followed, followers) in a ViewPager under a
 * TabLayout, all owned by the child fragment manager. The inner adapter builds the three pages and
 * keeps the outer fields pointing at the instances the pager really shows. Selecting a tab calls
 * onSelect on the matching page, and that call starts the page's loading. onSelected lets the host
 * trigger the first page the same way. The hosting activity must be set, by the constructor or by
 * onAttach, before onCreateView runs, because the titles and the pages are built from it.
 */
package com.landevia.shmuseum.controller.tabfollowing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landevia.shmuseum.R;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The hosting activity is passed in through the constructor, or given by onAttach when the system
 * re-creates the fragment, and kept for string lookups and to hand on to the child pages.
 */
@SuppressLint("ValidFragment")
public class FollowingFragment extends Fragment {

    AsyncHttpClient client;
    FragmentManager fragManager;

    private TabLayout tabLayout;
    /**
     * Tab titles by position. getPageTitle reads them by index, so their order must match the page
     * order 0, 1, 2.
     */
    private ArrayList<String> pageTitle = new ArrayList<String>();

    /**
     * Set in the adapter's constructor and reassigned in instantiateItem. onTabSelected and
     * onSelected call the pages through these fields.
     */
    private MyNewsfeedFragment newsfeedFragment = null;
    private MyFollowingFragment followingFragment = null;
    private MyFollowerFragment followerFragment = null;

    AppCompatActivity activity;

    public FollowingFragment(AppCompatActivity act) {
        this.activity = act;
    }

    public FollowingFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces the activity given to the constructor with the attaching context. The cast
        // fails unless the host is an AppCompatActivity.
        activity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_following, container, false);

        // Added in page order: news feed at 0, following at 1, follower at 2.
        pageTitle.add(activity.getString(R.string.newsfeed));
        pageTitle.add(activity.getString(R.string.following));
        pageTitle.add(activity.getString(R.string.follower));

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout_following);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // With the child fragment manager, the pages belong to this fragment and not to the
        // activity.
        FollowingAdapter adapter = new FollowingAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // A limit of 3 for three pages keeps every page alive while swiping, so each one keeps its
        // loaded list.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        // Builds one tab per adapter page, titled through getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // This listener reacts only to changes of selection. Tab 0 is already selected when it is
        // added, so page 0 gets onSelect here only when the user comes back from another tab.
        // onSelected offers that call directly.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions match the adapter's page order. Each case asks that page to load if
                // its list needs it.
                switch (tab.getPosition()) {
                    case 0: // the first tab
                        newsfeedFragment.onSelect();
                        break;
                    case 1: // the second tab
                        followingFragment.onSelect();
                        break;
                    case 2: // the third tab
                        followerFragment.onSelect();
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

    /**
     * Forwards to the news feed page, which loads if its list is empty or its shared flag is
     * false. onCreateView must have run first, since that is where the pages are built.
     */
    public void onSelected() {
        newsfeedFragment.onSelect();
    }

    private class FollowingAdapter extends FragmentPagerAdapter {
        /**
         * Only its size is used, so getCount returns 3.
         */
        private final List<Fragment> fragments = new ArrayList<>(); //保留實體

        /**
         * All three pages are built up front and also stored in the outer fields. Where the child
         * fragment manager kept the pages, the pager shows those, and instantiateItem points the
         * fields at them, so tab selection calls onSelect on the same instances the pager shows.
         */
        public FollowingAdapter(FragmentManager fm) {

            super(fm);

            newsfeedFragment = new MyNewsfeedFragment(activity);
            followingFragment = new MyFollowingFragment(activity);
            followerFragment = new MyFollowerFragment(activity);

            fragments.add(newsfeedFragment);
            fragments.add(followingFragment);
            fragments.add(followerFragment);
        }

        /**
         * FragmentPagerAdapter calls this only when the fragment manager has no fragment for the
         * position. It returns the pages already built, and creates one only if a field is null.
         */
        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (newsfeedFragment == null) {
                        newsfeedFragment = new MyNewsfeedFragment(activity);
                    }
                    fragment = newsfeedFragment;
                    break;
                case 1:

                    if (followingFragment == null) {
                        followingFragment = new MyFollowingFragment(activity);
                    }
                    fragment = followingFragment;
                    break;
                case 2:

                    if (followerFragment == null) {
                        followerFragment = new MyFollowerFragment(activity);
                    }
                    fragment = followerFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class either finds the page the fragment manager kept from earlier or calls
            // getItem. Storing the result keeps the fields on the fragment actually shown. For
            // example, after the child manager restores its pages, position 1 yields the restored
            // MyFollowingFragment, not the one built in the constructor.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    newsfeedFragment = (MyNewsfeedFragment) fragment;
                    break;
                case 1:
                    followingFragment = (MyFollowingFragment) fragment;
                    break;
                case 2:
                    followerFragment = (MyFollowerFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // pageTitle is filled in onCreateView before this adapter is created.
            return pageTitle.get(position);
        }
    }

}
