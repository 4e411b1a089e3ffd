/*
 * Shows a three-tab story screen, where three clickable layouts act as tabs over a
 * NestingViewPager that holds one child fragment per tab. A tab click highlights that tab, moves
 * the pager without animation and asks the matching child fragment to reload. It finds that
 * fragment through the tag FragmentPagerAdapter gives it. The title is read from a resource in
 * onCreate and later passed to DashBoardActivity by DisplayTitle. initTab must have run before the
 * tab listener or DisplayData is used, since both rely on the views and the pager it sets.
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

import com.landevia.museum.dialog.AlertDialogManager;
import com.landevia.museum.infiniteviewpager.NestingViewPager;
import com.landevia.museum.utils.Debug;
import com.landevia.shmuseum.DashBoardActivity;
import com.landevia.shmuseum.R;

public class StoryFragment extends Fragment {

	String TAG = getClass().getName();
	AlertDialogManager		alert	= new AlertDialogManager();
	LinearLayout lay_MyStories, lay_Latest, lay_TopVotes;
	TextView txt_MyStories, txt_Latest, txt_TopVotes;
	ImageView img_MyStories, img_Latest, img_TopVotes;
	String title;
	/**
	 * Pager stories
	 */
	private NestingViewPager pager;
	private MyStoryAdapter adapter;

	public void setTitle(String title) {
		try {
			this.title = title;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.e(TAG, "onCreate");

		// getActivity() must be non-null here. The title is only stored, and DisplayTitle pushes
		// it to the host later.
		setTitle(getActivity().getString(R.string.Stories));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Debug.e(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_story, container, false);
		// An exception in initTab is printed and the inflated view is still returned, so the view
		// fields may be left unset.
		try {
			initTab(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	private void initTab(View gv) {
		lay_MyStories = (LinearLayout) gv.findViewById(R.id.lay_MyStories);
		lay_Latest = (LinearLayout) gv.findViewById(R.id.lay_Latest);
		lay_TopVotes = (LinearLayout) gv.findViewById(R.id.lay_TopVotes);

		txt_MyStories = (TextView) gv.findViewById(R.id.txt_MyStories);
		txt_Latest = (TextView) gv.findViewById(R.id.txt_Latest);
		txt_TopVotes = (TextView) gv.findViewById(R.id.txt_TopVotes);

		img_MyStories = (ImageView) gv.findViewById(R.id.img_MyStories);
		img_Latest = (ImageView) gv.findViewById(R.id.img_Latest);
		img_TopVotes = (ImageView) gv.findViewById(R.id.img_TopVotes);

		// The three tabs share one listener, which tells them apart by comparing the clicked view
		// with each layout.
		lay_MyStories.setOnClickListener(onPageChangeListener);
		lay_Latest.setOnClickListener(onPageChangeListener);
		lay_TopVotes.setOnClickListener(onPageChangeListener);

		pager = (NestingViewPager) gv.findViewById(R.id.pager_stories);
		adapter = new MyStoryAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		// The limit equals the page count (3), so every child fragment stays alive and the tag
		// lookups in the reload methods can find it after the first layout.
		pager.setOffscreenPageLimit(adapter.getCount());
		// With paging turned off, page changes come from the setCurrentItem calls in the tab
		// listener.
		pager.setPagingEnabled(false);

	}

	/**
	 * Each branch paints the clicked tab in the indicator colour and the other two in the divider
	 * colour, and shows only the clicked tab's image. It then jumps to that page without smooth
	 * scrolling. For example, tapping Latest selects page 1 and calls callStoriesLatestData.
	 */
	View.OnClickListener onPageChangeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == lay_MyStories) {
				lay_MyStories.setBackgroundColor(getActivity().getResources().getColor(R.color.pstsindicatorcolorcategories));
				lay_Latest.setBackgroundColor(getActivity().getResources().getColor(R.color.pstsdividercolor));
				lay_TopVotes.setBackgroundColor(getActivity().getResources().getColor(R.color.pstsdividercolor));
				img_MyStories.setVisibility(View.VISIBLE);
				img_Latest.setVisibility(View.INVISIBLE);
				img_TopVotes.setVisibility(View.INVISIBLE);

				pager.setCurrentItem(0, false);
				displayMyStoryData();
			} else if (v == lay_Latest) {
				lay_Latest.setBackgroundColor(getActivity().getResources().getColor(R.color.pstsindicatorcolorcategories));
				lay_MyStories.setBackgroundColor(getActivity().getResources().getColor(R.color.pstsdividercolor));
				lay_TopVotes.setBackgroundColor(getActivity().getResources().getColor(R.color.pstsdividercolor));
				img_Latest.setVisibility(View.VISIBLE);
				img_MyStories.setVisibility(View.INVISIBLE);
				img_TopVotes.setVisibility(View.INVISIBLE);

				pager.setCurrentItem(1, false);
				callStoriesLatestData();
			} else if (v == lay_TopVotes) {
				lay_TopVotes.setBackgroundColor(getActivity().getResources().getColor(R.color.pstsindicatorcolorcategories));
				lay_MyStories.setBackgroundColor(getActivity().getResources().getColor(R.color.pstsdividercolor));
				lay_Latest.setBackgroundColor(getActivity().getResources().getColor(R.color.pstsdividercolor));
				img_TopVotes.setVisibility(View.VISIBLE);
				img_MyStories.setVisibility(View.INVISIBLE);
				img_Latest.setVisibility(View.INVISIBLE);
				pager.setCurrentItem(2, false);

				callTopVotesStoriesData();
			}

		}
	};

	/**
	 * Pager Adapter
	 * 
	 */
	public class MyStoryAdapter extends FragmentPagerAdapter {

		/**
		 * The titles are read through the outer fragment's getString when the adapter is built, so
		 * the fragment must be attached by then. Their count (3) fixes getCount and so the valid
		 * positions 0 to 2.
		 */
		private final String[]	TITLES	= { getString(R.string.MyStories), getString(R.string.Latest),
				getString(R.string.TopVotes), };

		public MyStoryAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			Debug.e(TAG, "position:" + position);
			// Positions 0, 1 and 2 map to My Stories, Latest and Top Votes. Any other position
			// yields null, but getCount keeps the pager within 0 to 2.
			return (position == 0) ? new StoryMyFragment() : (position == 1) ? new StoryLatestFragment() : (position == 2) ? new StoryTopVotesFragment() : null;
		}
	}

	private void callStoriesLatestData() {
		// FragmentPagerAdapter tags each page "android:switcher:<viewId>:<itemId>", and itemId
		// defaults to the position, so ":1" finds the Latest page. If that page has not been
		// created yet, the lookup returns null and nothing reloads.
		StoryLatestFragment storyLatestFragment = (StoryLatestFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_stories + ":1");
		if (storyLatestFragment != null)
			storyLatestFragment.callStoriesLatestData();
	}

	private void callTopVotesStoriesData() {
		// Same lookup for position 2, the Top Votes page.
		StoryTopVotesFragment storyTopVotesFragment = (StoryTopVotesFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_stories + ":2");
		if (storyTopVotesFragment != null)
			storyTopVotesFragment.callTopVotesStoriesData();
	}

	public void DisplayTitle() {
		Debug.e(TAG, "DisplayTitle");
		try {
			// The title is shown only when the host is a DashBoardActivity. Other hosts are left
			// as they are.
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

	private void displayMyStoryData() {
		// Same lookup for position 0, the My Stories page.
		StoryMyFragment storyMyFragment = (StoryMyFragment) getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_stories + ":0");
		if (storyMyFragment != null)
			storyMyFragment.callMyStoriesData();
	}

	public void DisplayData() {
		Debug.e(TAG, "DisplayData");
		// Only the My Stories page is refreshed here. The other pages reload when their tab is
		// clicked.
		if (pager.getCurrentItem() == 0) {
			displayMyStoryData();
		}
	}

}
