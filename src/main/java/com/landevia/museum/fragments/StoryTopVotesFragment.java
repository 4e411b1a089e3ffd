/*
 * Shows a pull-to-refresh list of "top" stories fetched page by page from the server, and opens
 * the tapped story in WebviewStoryActivity. Pulling from the start clears the list and requests
 * page 1; pulling from the end requests the next page only while canLoadMore is true.
 * GetStoriesCall builds the request URL and sends it, and MyPhotosResponseHandler parses the reply
 * with Gson, fills each story's museum icon and name from the local database, and appends the
 * stories to dataitems before displayStoriesData refreshes the adapter. The page, canLoadMore and
 * ispulltorefresh fields are shared by the refresh listener, the handler and setProgress, which
 * ends the pull animation during a pull and otherwise shows or hides a HUD.
 */
package com.landevia.museum.fragments;

import com.landevia.shmuseum.config.Constants;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.museum.adapter.StoryLatestListAdpater;
import com.landevia.museum.database.DBAdapter;
import com.landevia.museum.dialog.AlertDialogManager;
import com.landevia.museum.dialog.ProgressHUD;
import com.landevia.museum.objects.CategoriesStories;
import com.landevia.museum.objects.StoriesData;
import com.landevia.museum.utils.Debug;
import com.landevia.museum.utils.Utils;
import com.landevia.pulltorefresh.PullToRefreshBase;
import com.landevia.pulltorefresh.PullToRefreshBase.Mode;
import com.landevia.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.landevia.pulltorefresh.PullToRefreshListView;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.WebviewStoryActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;

public class StoryTopVotesFragment extends Fragment {

	String TAG = this.getClass().getName();

	AlertDialogManager alert = new AlertDialogManager();

	ImageLoader imageLoader;

	PullToRefreshListView list_topvotes_story;
	StoryLatestListAdpater storyLatestListAdpater;

	TextView txtNoSearch_Resault;

	ListView actualListView;
	/**
	 * Holds every page loaded since the last reset; displayStoriesData hands the whole list to the
	 * adapter each time.
	 */
	public ArrayList<CategoriesStories> dataitems = new ArrayList<CategoriesStories>();

	/**
	 * False while a request is running or after an empty page, so a pull from the end does not
	 * request more; set true once a page arrives or a request fails.
	 */
	boolean canLoadMore = false;

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Debug.e(TAG, "position::" + position);
			try {
				// The position is shifted down by one before the adapter lookup, so row 1 maps to
				// item 0; any exception from the lookup or the launch is only printed.
				CategoriesStories categories = storyLatestListAdpater
						.getItem(position - 1);
				if (categories != null) {
					Intent intent = new Intent(getActivity(),
							WebviewStoryActivity.class);
					// Each extra is built by string concatenation, so a null field arrives as the
					// text "null".
					intent.putExtra("tag_id", "" + categories.tag_id);
					intent.putExtra("tag_title", "" + categories.tag_title);
					intent.putExtra("tag_image", "" + categories.tag_image);
					intent.putExtra("isrefresh", false);
					// Brings an existing WebviewStoryActivity to the front instead of stacking a
					// new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					getActivity().startActivity(intent);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	ProgressHUD progress_bar;
	boolean ispulltorefresh = false;

	/**
	 * Dismisses the HUD when the user cancels it; the running request is not cancelled here.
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
	 * One-based page number sent as _page; GetStoriesCall moves it and failed or unusable replies
	 * step it back.
	 */
	int page = 1;
	String StoriesTopVotes = "top";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.e(TAG, "onCreate");

		// The loader is fetched before the adapter is created because the adapter receives it; if
		// getInstance throws, the adapter gets null.
		initImageLoader();

		storyLatestListAdpater = new StoryLatestListAdpater(getActivity(),
				imageLoader);

	}

	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Debug.e(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_story_topvotes,
				container, false);

		try {
			initTab(rootView);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return rootView;
	}

	private void initTab(View gv) {
		txtNoSearch_Resault = (TextView) gv
				.findViewById(R.id.txtNoSearch_Resault);
		txtNoSearch_Resault.setVisibility(View.GONE);

		list_topvotes_story = (PullToRefreshListView) gv
				.findViewById(R.id.list_topvotes_story);

		list_topvotes_story.setShowIndicator(false);
		// Both pull directions are enabled; an empty page later narrows this to PULL_FROM_START,
		// and a reset sets BOTH again.
		list_topvotes_story.setMode(Mode.BOTH);

		list_topvotes_story
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.

						ispulltorefresh = true;
						Debug.e(TAG, "" + refreshView.getCurrentMode());

						if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {

							Debug.e(TAG, "ispulltorefresh:" + ispulltorefresh);
							canLoadMore = false;
							page = 1;

							// Cleared before the request so that page 1 replaces the old rows
							// rather than being appended to them.
							dataitems.clear();
							list_topvotes_story.setMode(Mode.BOTH);
							GetStoriesCall(0);

						} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {

							Debug.e(TAG, "ispulltorefresh:" + ispulltorefresh);
							if (canLoadMore) {
								GetStoriesCall(1);
							} else {
								// No more pages: because ispulltorefresh is true, this only ends
								// the pull animation.
								setProgress(false);
							}

						}

					}
				});
		actualListView = list_topvotes_story.getRefreshableView();
		actualListView.setAdapter(storyLatestListAdpater);
		actualListView.setOnItemClickListener(mItemClickListener);

	}

	/**
	 * Resets paging and hands the emptied list to the adapter before requesting page 1.
	 */
	public void callTopVotesStoriesData() {

		canLoadMore = false;
		page = 1;
		dataitems.clear();
		storyLatestListAdpater.addAll(dataitems);
		list_topvotes_story.setMode(Mode.BOTH);

		if (dataitems.size() == 0)
			GetStoriesCall(0);

	}

	/**
	 * Ends any pull animation first, shows the empty-result text when no stories are loaded, then
	 * passes the accumulated list to the adapter.
	 */
	public void displayStoriesData() {

		if (ispulltorefresh) {
			ispulltorefresh = false;
			list_topvotes_story.onRefreshComplete();
		}

		if (dataitems.size() == 0) {
			txtNoSearch_Resault.setVisibility(View.VISIBLE);
			list_topvotes_story.setVisibility(View.VISIBLE);
		} else {
			txtNoSearch_Resault.setVisibility(View.GONE);
			list_topvotes_story.setVisibility(View.VISIBLE);
		}
		storyLatestListAdpater.addAll(dataitems);

	}

	/**
	 * During a pull, only a false call acts, clearing the flag and ending the animation; otherwise
	 * true shows a cancellable HUD and false dismisses it.
	 */
	public void setProgress(boolean visibility) {

		if (ispulltorefresh) {
			if (!visibility)
				if (ispulltorefresh) {
					ispulltorefresh = false;
					list_topvotes_story.onRefreshComplete();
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
					if (progress_bar != null) {
						progress_bar.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	AsyncHttpClient clientPhotos;

	/**
	 * State 1 moves to the next page, -1 to the previous one and 0 back to page 1; any other value
	 * keeps the page. For example, page 2 with state 1 requests _page=3.
	 */
	public void GetStoriesCall(int state) {
		if ((Utils.isInternetConnected(getActivity()))) {

			try {

				String storyPath;

				// Cleared before sending so that further pulls from the end wait, and so that
				// onSuccess accepts the reply.
				canLoadMore = false;

				if (state == 1)
					page++;
				else if (state == -1) {
					page--;
				} else if (state == 0)
					page = 1;

				storyPath = Constants.SERVER_URL + "/client/shmuseum/getstories?app_id=APP_ID&app_key=APP_KEY&lang="
						+ Locale.getDefault().getLanguage() + "&type="
						+ StoriesTopVotes + "&_page=" + page;

				Debug.e(TAG, "storyPath:" + storyPath);

				// Requests started with this activity as context are cancelled, interrupting them
				// if running, before a new client is created.
				if (clientPhotos != null) {
					clientPhotos.cancelRequests(getActivity(), true);
				}
				if (clientPhotos != null) {
					clientPhotos.cancelRequests(getActivity(), true);
				}

				clientPhotos = new AsyncHttpClient();
				// The timeout is given in milliseconds, so this is 180 seconds.
				clientPhotos.setTimeout(180 * 1000);

				clientPhotos.get(getActivity(), storyPath,
						new MyPhotosResponseHandler());

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else {
			alert.showNointernetSettingDialog(getActivity(),
					getString(R.string.connection_title),
					getString(R.string.connection_not_available));
		}
	}

	private class MyPhotosResponseHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			// called before request is started
			super.onStart();
			setProgress(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {

			try {

				String json = new String(response, "UTF-8");
				Debug.e(TAG, "response::" + json);

				// The reply is only handled while canLoadMore is still false, the state that
				// GetStoriesCall set.
				if (!canLoadMore) {

					if (json != null && json.length() > 0) {

						Type infoType = new TypeToken<StoriesData>() {
						}.getType();

						StoriesData storiesData = new Gson()
								.fromJson(json, infoType);

						if (storiesData != null && storiesData.data != null
								&& storiesData.code == 1) {

							if (storiesData.data.categoriesStories.size() > 0) {

								// The database is opened once per page and closed after the loop;
								// each story's museum icon and name are looked up by its rel_tid.
								DBAdapter adapter = new DBAdapter(getActivity());
								adapter.open();

								for (int i = 0; i < storiesData.data.categoriesStories
										.size(); i++) {

									storiesData.data.categoriesStories.get(i).imageMuseum = adapter
											.getMuseumsIcon(storiesData.data.categoriesStories
													.get(i).rel_tid);
									storiesData.data.categoriesStories.get(i).titleMuseum = adapter
											.getMuseumsName(storiesData.data.categoriesStories
													.get(i).rel_tid);

									dataitems
											.add(storiesData.data.categoriesStories
													.get(i));
								}

								adapter.close();

								canLoadMore = true;

							} else {
								canLoadMore = false;
								// An empty page stops loading from the end until a reset sets BOTH
								// again.
								list_topvotes_story
										.setMode(Mode.PULL_FROM_START);
							}

							displayStoriesData();

						} else {
							// A reply without code 1 or data re-enables loading more without
							// updating the list, and steps back so the next pull asks for this page
							// again.
							canLoadMore = true;
							if (page > 1)
								page--;
						}

					} else {
						// An empty body is treated like an unusable reply: the page steps back so
						// the next pull asks for it again.
						canLoadMore = true;
						if (page > 1)
							page--;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			// called when the request has completed, on success or failure
			super.onFinish();
			// Called after either success or failure, so the HUD or the pull animation always ends
			// here.
			setProgress(false);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable e) {
			setProgress(false);
			// For example, if page 3 fails, page becomes 2, so the next pull from the end asks for
			// page 3 again.
			canLoadMore = true;
			if (page > 1)
				page--;

			try {
				// A null error body makes this constructor throw inside the try, where the
				// exception is only printed.
				String json = new String(errorResponse, "UTF-8");
				Debug.e(TAG, "GetCategories::" + json);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
