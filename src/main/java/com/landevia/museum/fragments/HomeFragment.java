/*
 * Drives the home screen: a looping cover slider of up to five randomly chosen museums, a
 * horizontal story strip and a vertical news list. onCreate creates the story and news adapters.
 * initTab, called from onCreateView, binds those adapters to their views and then calls loadData.
 * loadData reads museums and news from the local database, builds the slider and fills the stories
 * from a cached home.json file. A network path through getStoriesData and GetStroryHandler parses
 * the same JSON shape from the server, and the ispulltorefresh flag and progress_bar are shared to
 * end whichever loading indicator is active.
 */
package com.landevia.museum.fragments;

import com.landevia.shmuseum.config.Constants;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.museum.adapter.NewsListAdpater;
import com.landevia.museum.adapter.StoryListAdapter;
import com.landevia.museum.adapter.ViewSliderPagerAdapter;
import com.landevia.museum.database.DBAdapter;
import com.landevia.museum.dialog.AlertDialogManager;
import com.landevia.museum.dialog.ProgressHUD;
import com.landevia.museum.hlistview.widget.HListView;
import com.landevia.museum.infiniteviewpager.InfinitePagerAdapter;
import com.landevia.museum.objects.CategoriesInfo;
import com.landevia.museum.objects.CategoriesItems;
import com.landevia.museum.objects.CategoriesNews;
import com.landevia.museum.objects.CategoriesStories;
import com.landevia.museum.utils.Debug;
import com.landevia.museum.utils.Utils;
import com.landevia.museum.views.ScrollableListView;
import com.landevia.pulltorefresh.PullToRefreshBase;
import com.landevia.pulltorefresh.PullToRefreshScrollView;
import com.landevia.shmuseum.DashBoardActivity;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.WebviewNewsActivity;
import com.landevia.shmuseum.WebviewStoryActivity;
import com.landevia.shmuseum.WebviewTagActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;

public class HomeFragment extends Fragment {
	String TAG = this.getClass().getName();
	AlertDialogManager alert = new AlertDialogManager();
	private AsyncHttpClient clientPhotos;
	private ViewPager _mViewPager;
	private ViewSliderPagerAdapter slider_cover_adapter;
	private ImageView img_slider_cover_round;
	private TextView txt_slider_cover_title;
	private HListView hListView;
	private ScrollableListView scrollableListView;
	ImageLoader imageLoader;
	private StoryListAdapter storyListAdapter;
	private NewsListAdpater newsListAdpater;
	private String title;
	/**
	 * Holds all museums from the database, shuffled in loadData; dirListCover keeps the first five
	 * or fewer of them, and the slider and DisplayTitle(int) index into dirListCover.
	 */
	private ArrayList<CategoriesItems> dirList = new ArrayList<CategoriesItems>();
	private ArrayList<CategoriesItems> dirListCover = new ArrayList<CategoriesItems>();
	private ArrayList<CategoriesNews> newsList = new ArrayList<CategoriesNews>();
	private ArrayList<CategoriesStories> storiesList = new ArrayList<CategoriesStories>();
	ScrollView mScrollView;
	PullToRefreshScrollView mPullRefreshScrollView;

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Uses the pager's current item rather than the callback's position to choose the
			// caption and badge.
			Debug.e(TAG, "position:" + _mViewPager.getCurrentItem());
			DisplayTitle(_mViewPager.getCurrentItem());
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	};
	View.OnClickListener monPagerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Depends on the clicked page view carrying its CategoriesItems as a tag; a view
			// without one does nothing.
			CategoriesItems categories = (CategoriesItems) v.getTag();
			if (categories != null) {
				Intent intent = new Intent(getActivity(),
						WebviewTagActivity.class);
				intent.putExtra("tid", "" + categories.tid);
				intent.putExtra("tag_id", "" + categories.tag_id);
				intent.putExtra("tag_title", "" + categories.tag_title);
				intent.putExtra("tag_brief", "" + categories.tag_brief);
				intent.putExtra("tag_image", "" + categories.tag_image);
				intent.putExtra("tag_cover", "" + categories.tag_cover);
				intent.putExtra("isrefresh", false);
				// REORDER_TO_FRONT brings an existing WebviewTagActivity forward instead of
				// creating another, and isrefresh is passed as false, as for every detail screen
				// opened here.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		}
	};

	com.landevia.museum.hlistview.widget.AdapterView.OnItemClickListener monStoryItemClickListener = new com.landevia.museum.hlistview.widget.AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(
				com.landevia.museum.hlistview.widget.AdapterView<?> parent,
				View view, final int position, long id) {
			// The story is read from the adapter at the tapped position, and its id, title and
			// image go to WebviewStoryActivity.
			CategoriesStories categories = storyListAdapter.getItem(position);
			if (categories != null) {
				Intent intent = new Intent(getActivity(),
						WebviewStoryActivity.class);
				intent.putExtra("tag_id", "" + categories.tag_id);
				intent.putExtra("tag_title", "" + categories.tag_title);
				intent.putExtra("tag_image", "" + categories.tag_image);
				intent.putExtra("isrefresh", false);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				getActivity().startActivity(intent);
			}
		}
	};

	android.widget.AdapterView.OnItemClickListener monNewsItemClickListener = new android.widget.AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view,
				final int position, long id) {
			Debug.e(TAG, "position::" + position);
			CategoriesNews categoriesNews = newsListAdpater.getItem(position);
			if (categoriesNews != null) {
				Intent intent = new Intent(getActivity(),
						WebviewNewsActivity.class);
				// The detail screen gets an id that Utils.getTagid derives from the article URL,
				// not a stored id field.
				intent.putExtra("tag_id", "" + Utils.getTagid(categoriesNews.news_url));
				intent.putExtra("tag_title", "" + categoriesNews.news_title);
				intent.putExtra("tag_image", "" + categoriesNews.news_photo);
				intent.putExtra("isrefresh", false);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				getActivity().startActivity(intent);
			}
		}
	};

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

	/**
	 * Sends the stored title, set to the app name in onCreate, to the host's title area; nothing
	 * happens when another activity hosts the fragment.
	 */
	public void DisplayTitle() {
		Debug.e(TAG, "DisplayTitle");
		// To change the big title of the current activity
		try {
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

	/**
	 * The three lists are cleared first, so each call starts again from the database contents.
	 */
	public void loadData() {
		dirList.clear();
		newsList.clear();
		dirListCover.clear();

		DBAdapter dbAdapter = new DBAdapter(getActivity());
		dbAdapter.open();
		dirList.addAll(dbAdapter.getAllMuseums());
		newsList.addAll(dbAdapter.getNews());
		dbAdapter.close();

		// Shuffling before taking the first entries gives a different random set of cover museums
		// on each load.
		Collections.shuffle(dirList);

		// limit the cover slider to 5 museums
		if (dirList.size() > 0) {
			// Worked example: 8 museums give 5 cover pages, and 3 museums give 3.
			for (int i = 0; i < Math.min(5, dirList.size()); i++) {
				dirListCover.add(dirList.get(i));
			}
		}

		slider_cover_adapter = new ViewSliderPagerAdapter(getActivity(),
				imageLoader, dirListCover, monPagerClickListener);
		// The slider adapter is wrapped in InfinitePagerAdapter so the slider loops; the offscreen
		// limit equals the cover count, which keeps every cover page alive at once.
		_mViewPager.setAdapter(new InfinitePagerAdapter(
				slider_cover_adapter));
		_mViewPager.setOffscreenPageLimit(slider_cover_adapter.getCount());
		_mViewPager.setOnPageChangeListener(onPageChangeListener);
		// The first cover's caption is shown directly, because ViewPager does not report the
		// initial page to onPageSelected.
		DisplayTitle(0);
		newsListAdpater.addAll(newsList);
		scrollFocousUp();
		// On this path the stories come from the cached file, not from the network.
		loadStoriesData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.e(TAG, "onCreate");
		// getString needs the fragment to be attached, which is true by onCreate.
		setTitle(getString(R.string.app_name));
		initImageLoader();
		// Both adapters are created before onCreateView, so initTab can bind them and loadData can
		// fill them.
		storyListAdapter = new StoryListAdapter(getActivity(), imageLoader);
		newsListAdpater = new NewsListAdpater(getActivity(), imageLoader);
	}

	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Debug.e(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.stories_fragment_home, container,
				false);
		try {
			initTab(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	private void initTab(View rootView) {
		_mViewPager = (ViewPager) rootView.findViewById(R.id.slider_cover);
		img_slider_cover_round = (ImageView) rootView
				.findViewById(R.id.img_slider_cover_round);
		txt_slider_cover_title = (TextView) rootView
				.findViewById(R.id.txt_slider_cover_title);
		hListView = (HListView) rootView.findViewById(R.id.list_story);
		hListView.setAdapter(storyListAdapter);
		hListView.setOnItemClickListener(monStoryItemClickListener);

		scrollableListView = (ScrollableListView) rootView
				.findViewById(R.id.list_news);
		scrollableListView.setAdapter(newsListAdpater);
		scrollableListView.setOnItemClickListener(monNewsItemClickListener);

		mPullRefreshScrollView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The flag is set before reloading, so the methods that end loading
						// indicators finish the refresh gesture instead of touching the progress
						// dialog.
						ispulltorefresh = true;
						loadData();
					}
				});
		// The pull mode is set to DISABLED immediately after the listener is registered.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);

		// Fetched before loadData runs, because loadData calls scrollFocousUp, which uses
		// mScrollView.
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		loadData();
	}

	public void scrollFocousUp() {
		// Scroll back to the top
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	public void DisplayTitle(int position) {
		// The position must be a valid index in dirListCover. Worked example: position 2 shows the
		// third cover's title and looks up a drawable named more3, by name, in the app package.
		txt_slider_cover_title.setText(dirListCover.get(position).tag_title);
		String image_name = "more" + (position + 1);
		img_slider_cover_round.setImageResource(getResources().getIdentifier(
				image_name, "drawable", getActivity().getPackageName()));
	}

	/**
	 * During a pull-to-refresh only the hide call has an effect: it clears the flag and ends the
	 * gesture, and the show call is ignored. Otherwise, true shows a cancelable ProgressHUD with
	 * the loading message, and false dismisses it if one was created.
	 */
	public void setProgress(boolean visibility) {
		if (ispulltorefresh) {
			if (!visibility) {
				if (ispulltorefresh) {
					ispulltorefresh = false;
					mPullRefreshScrollView.onRefreshComplete();
				}
			}
		} else {
			if (visibility) {
				try {
					progress_bar = ProgressHUD.show(getActivity(),
							getString(R.string.msg_loading), true, true,
							onCancelListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					if (progress_bar != null)
						progress_bar.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Callbacks run as onStart, then onSuccess or onFailure, then onFinish, so the progress shown
	 * in onStart is hidden at the end in both cases; onFailure also hides it earlier.
	 */
	private class GetStroryHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			setProgress(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			try {
				// The body is decoded as UTF-8 and parsed by Gson into CategoriesInfo, the same
				// shape that loadStoriesData reads from home.json.
				String response = new String(bytes, "UTF-8");
				Debug.e(TAG, "GetStroryHandler::" + response);
				if (response != null && response.length() > 0) {
					Type infoType = new TypeToken<CategoriesInfo>() {
					}.getType();

					CategoriesInfo categoriesInfo = new Gson().fromJson(
							response, infoType);
					// The stories replace the current list only when the code is 1 and a stories
					// array is present; any other reply leaves the strip unchanged.
					if (categoriesInfo != null && categoriesInfo.code == 1
							&& categoriesInfo.categories_data.stories != null) {
						storiesList.clear();
						storiesList.addAll(categoriesInfo.categories_data.stories);
						displayStoriesData();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			setProgress(false);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes,
				Throwable error) {
			try {
				setProgress(false);
				// The status and error are passed to Utils.SetTimeOutException before the body is
				// decoded for logging.
				Utils.SetTimeOutException(getActivity(), statusCode, error,
						true);
				String content = new String(bytes, "UTF-8");
				Debug.e(TAG, "GetNews::" + content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the stories from home.json in the app's internal files directory. A missing or
	 * unreadable file yields an empty string, so parsing is skipped and the strip keeps its
	 * current items.
	 */
	public void loadStoriesData() {
		try {
			String response = readFromFile("home.json");
			Debug.e(TAG, "GetStroryHandler::" + response);
			if (response != null && response.length() > 0) {
				Type infoType = new TypeToken<CategoriesInfo>() {
				}.getType();

				CategoriesInfo categoriesInfo = new Gson().fromJson(response,
						infoType);
				if (categoriesInfo != null && categoriesInfo.code == 1
						&& categoriesInfo.categories_data.stories != null) {
					storiesList.clear();
					storiesList.addAll(categoriesInfo.categories_data.stories);
					displayStoriesData();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getStoriesData() {
		if (Utils.isInternetConnected(getActivity())) {
			try {
				// The device's default language code, for example en, is appended as the lang
				// parameter.
				String storyPath = Constants.SERVER_URL + "/client/shmuseum?app_id=YOUR_APP_ID&app_key=YOUR_APP_KEY&lang="
						+ Locale.getDefault().getLanguage();
				Debug.e(TAG, "storyPath:" + storyPath);
				// Any request still pending from an earlier call is cancelled before a new client
				// is created.
				if (clientPhotos != null) {
					clientPhotos.cancelRequests(getActivity(), true);
				}
				clientPhotos = new AsyncHttpClient();
				// 180000 ms is a timeout of three minutes.
				clientPhotos.setTimeout(180000);
				clientPhotos.get(getActivity(), storyPath,
						new GetStroryHandler());

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// With no connection, no request is sent, so the pull-to-refresh gesture is ended here
			// before the alert is shown.
			if (ispulltorefresh) {
				ispulltorefresh = false;
				mPullRefreshScrollView.onRefreshComplete();
			}
			alert.showAlertDialog(getActivity(), getResources()
					.getString(R.string.connection_not_available));
		}
	}

	/**
	 * Ends a pending pull-to-refresh once the stories are ready, then passes storiesList to the
	 * adapter.
	 */
	public void displayStoriesData() {
		if (ispulltorefresh) {
			ispulltorefresh = false;
			mPullRefreshScrollView.onRefreshComplete();
		}
		storyListAdapter.addAll(storiesList);
	}

	ProgressHUD progress_bar;

	/**
	 * Cancelling the HUD only dismisses it; no HTTP request is cancelled here.
	 */
	DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialogInterface) {
			try {
				if (progress_bar != null)
					progress_bar.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Set only by the refresh listener. It is cleared by setProgress(false), displayStoriesData or
	 * the offline branch of getStoriesData, and each of these checks it first so onRefreshComplete
	 * runs once per refresh.
	 */
	boolean ispulltorefresh = false;

	private String readFromFile(String filename) {
		// The path is the app's internal files directory joined with the name, for example
		// .../files/home.json.
		String strPath = this.getActivity().getApplicationContext()
				.getFilesDir().getAbsolutePath()
				+ File.separator
				+ filename;
		String ret = "";

		try {
			File myFile = new File(strPath);
			FileInputStream fIn = new FileInputStream(myFile);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(
					fIn));
			String aDataRow = "";
			String aBuffer = "";
			while ((aDataRow = myReader.readLine()) != null) {
				// Each line gets a trailing newline, so a file with the lines a and b returns
				// "a\nb\n".
				aBuffer += aDataRow + "\n";
			}
			ret = aBuffer;
			myReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
}
