/*
 * Shows the "latest" stories in a pull-to-refresh list and loads them page by page from the
 * server. GetStoriesCall sets the page number, cancels the previous client's requests and starts a
 * GET. MyPhotosResponseHandler parses the JSON with Gson and adds each story's museum icon and
 * name from the local database, looked up by rel_tid. It appends the stories to dataitems, and
 * displayStoriesData hands that list to the adapter. The fields page, canLoadMore and
 * ispulltorefresh are shared by the refresh listener, the request method and the handler. A pull
 * from the top reloads from page 1, and a pull from the bottom asks for the next page only while
 * canLoadMore is true.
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

public class StoryLatestFragment extends Fragment {

	String TAG = getClass().getName();
	AlertDialogManager alert = new AlertDialogManager();
	PullToRefreshListView list_latest_story;
	AsyncHttpClient clientPhotos;
	ProgressHUD progress_bar;
	StoryLatestListAdpater storyLatestListAdpater; 
	TextView txtNoSearch_Resault;
	ListView actualListView;
	/**
	 * canLoadMore is set false when a request starts and true after a non-empty page or a failed
	 * reply. It gates both pull-up loading and whether a response is parsed.
	 */
	boolean canLoadMore =  false;
	ImageLoader imageLoader;
	/**
	 * dataitems holds every page loaded since the last reset, and the whole list is passed to the
	 * adapter each time.
	 */
	public ArrayList<CategoriesStories> dataitems = new ArrayList<CategoriesStories>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.e(TAG, "onCreate");
		initImageLoader();
		// The adapter is built before any view exists so that initTab can attach it. imageLoader
		// stays null if getInstance threw.
		storyLatestListAdpater = new StoryLatestListAdpater(getActivity(), imageLoader);
	}
	
	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Debug.e(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_story_latest, container, false);
		try {
			initTab(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}
	
	private void initTab(View gv) {
		txtNoSearch_Resault = (TextView) gv.findViewById(R.id.txtNoSearch_Resault);
		txtNoSearch_Resault.setVisibility(View.GONE);
		
		list_latest_story = (PullToRefreshListView) gv.findViewById(R.id.list_latest_story);
		list_latest_story.setShowIndicator(false);
		// BOTH allows a pull from the top to reload and a pull from the bottom to load the next
		// page.
		list_latest_story.setMode(PullToRefreshBase.Mode.BOTH);
		list_latest_story.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Setting this flag before any request makes setProgress and displayStoriesData
				// end the pull gesture instead of using the progress dialog.
				ispulltorefresh=true;
				Debug.e(TAG,""+refreshView.getCurrentMode());
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					Debug.e(TAG, "ispulltorefresh:"+ispulltorefresh);
					canLoadMore = false;
					// A pull from the top resets to page 1, empties the list and restores BOTH,
					// which undoes the top-only mode set after an empty page.
					page = 1;
					dataitems.clear();
					list_latest_story.setMode(PullToRefreshBase.Mode.BOTH);
					GetStoriesCall(0);
				} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					Debug.e(TAG, "ispulltorefresh:"+ispulltorefresh);
					// With nothing more to load, a pull from the bottom just ends the gesture
					// through setProgress(false).
					if (canLoadMore) {
						GetStoriesCall(1);
					}else{
						setProgress(false);
					}
				}   
            }

        });
		actualListView = list_latest_story.getRefreshableView();
		actualListView.setAdapter(storyLatestListAdpater);
		actualListView.setOnItemClickListener(mItemClickListener);

	}
	
	public void callStoriesLatestData(){
		canLoadMore = false;
		page = 1;
		dataitems.clear();
		// The adapter gets the emptied list before the reload starts.
		storyLatestListAdpater.addAll(dataitems);
		list_latest_story.setMode(PullToRefreshBase.Mode.BOTH);
		// dataitems was just cleared, so this request always starts.
		if(dataitems.size()==0){
		GetStoriesCall(0);
		}
	}
	
	public void displayStoriesData(){
		if (ispulltorefresh) {
			ispulltorefresh = false;
			list_latest_story.onRefreshComplete(); 
		}
		// The no-results text shows only for an empty list, and the list itself stays visible in
		// both cases.
		if(dataitems.size()==0){
			txtNoSearch_Resault.setVisibility(View.VISIBLE);
			list_latest_story.setVisibility(View.VISIBLE);
		}else{
			txtNoSearch_Resault.setVisibility(View.GONE);
			list_latest_story.setVisibility(View.VISIBLE);
		}
		storyLatestListAdpater.addAll(dataitems); 
	}
	
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			Debug.e(TAG, "position::" + position);
			try {
				// The pull-to-refresh header occupies the first list position
				CategoriesStories categories = storyLatestListAdpater.getItem(position - 1);
				if (categories != null) {
					Intent intent = new Intent(getActivity(), WebviewStoryActivity.class);
					// The values are passed as strings by joining them to an empty string, and
					// isrefresh is always false from this list.
					intent.putExtra("tag_id", "" + categories.tag_id);
					intent.putExtra("tag_title", "" + categories.tag_title);
					intent.putExtra("tag_image", "" + categories.tag_image);
					intent.putExtra("isrefresh", false);
					// REORDER_TO_FRONT brings an existing WebviewStoryActivity instance forward
					// instead of stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					getActivity().startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	boolean ispulltorefresh = false;
	/**
	 * Cancelling the loading dialog only dismisses it, and the request is not cancelled here.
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
	 * Page numbers start at 1 and are sent as the _page parameter.
	 */
	int page = 1;
	String StoriesLatest = "latest";
	
	/**
	 * During a pull gesture, a show request is ignored and a hide request ends the gesture.
	 * Otherwise the cancelable loading dialog is shown or dismissed.
	 */
	public void setProgress(boolean visibility) {
		if (ispulltorefresh) {
			if (visibility == false && ispulltorefresh == true) {
				ispulltorefresh = false;
				list_latest_story.onRefreshComplete();
			}
		} else {
			if (visibility) {
				try {
					progress_bar = ProgressHUD.show(getActivity(), getString(R.string.msg_loading), true, true, onCancelListener);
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
	
	public void GetStoriesCall(int state) {
		// When offline, a dialog is shown and page and canLoadMore stay unchanged.
		if (Utils.isInternetConnected(getActivity())) {
			try {
				// A state of 1 moves to the next page, -1 to the one before and 0 back to 1, while
				// any other value keeps the page. For example, page 2 with state 1 requests page
				// 3.
				canLoadMore = false;
				if (state == 1)
					page++;
				else if (state == -1)
					page--;
				else if (state == 0)
					page = 1;

				String storyPath = Constants.SERVER_URL + "/client/shmuseum/getstories?app_id=YOUR_APP_ID&app_key=YOUR_APP_KEY&lang="
						+ Locale.getDefault().getLanguage() + "&type=" + StoriesLatest + "&_page=" + page;
				Debug.e(TAG, "storyPath:" + storyPath);
				// Requests from the previous client are cancelled so a stale page is not appended
				// after the new one.
				if (clientPhotos != null)
					clientPhotos.cancelRequests(getActivity(), true);

				if (clientPhotos != null)
					clientPhotos.cancelRequests(getActivity(), true);

				clientPhotos = new AsyncHttpClient();
				// The timeout is 180000 ms, which is three minutes.
				clientPhotos.setTimeout(180000);
				clientPhotos.get(getActivity(), storyPath, new MyPhotosResponseHandler());

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
		}
	}
	
	private class MyPhotosResponseHandler extends AsyncHttpResponseHandler {
		public void onStart() {
			super.onStart();
			setProgress(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			try {
				String response = new String(bytes, "UTF-8");
				Debug.e(TAG, "response::" + response);
				// A reply is parsed only while canLoadMore is false, and GetStoriesCall sets it so
				// just before each request.
				if (!canLoadMore) {
					if (response != null && response.length() > 0) {
						Type infoType = new TypeToken<StoriesData>() {
						}.getType();
						StoriesData storiesData = new Gson().fromJson(response, infoType);
						if (storiesData.code == 1) {

							if (storiesData != null && storiesData.data != null) {
								// For a non-empty page, each story gets its museum icon and name
								// from the database, is appended, and then canLoadMore turns on
								// for the next pull-up. For example, a page of 10 stories after
								// page 1 grows dataitems from 10 to 20.
								if (storiesData.data.categoriesStories.size() > 0) {
									DBAdapter dbAdapter = new DBAdapter(getActivity());
									dbAdapter.open();
									for (int i = 0; i < storiesData.data.categoriesStories.size(); i++) {
										storiesData.data.categoriesStories.get(i).imageMuseum  = dbAdapter.getMuseumsIcon(storiesData.data.categoriesStories.get(i).rel_tid);
										storiesData.data.categoriesStories.get(i).titleMuseum  = dbAdapter.getMuseumsName(storiesData.data.categoriesStories.get(i).rel_tid);
										dataitems.add(storiesData.data.categoriesStories.get(i));
									}
									dbAdapter.close();
									canLoadMore = true;
								} else {
									// An empty page marks the end. Top-only mode blocks pull-up
									// until a reset restores BOTH.
									canLoadMore = false;
									list_latest_story.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
								displayStoriesData();
							} else {
								// Replies without data, with a code other than 1, or with an empty
								// body turn loading back on, leave the list as it is and step back to
								// the page before, so the next pull-up asks for this page again.
								canLoadMore = true;
								if (page > 1)
									page--;
							}
						} else {
							canLoadMore = true;
							if (page > 1)
								page--;
						}
					} else {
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
			super.onFinish();
			// onFinish runs after success or failure, so the dialog or the pull gesture is always
			// closed.
			setProgress(false);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] bytes, Throwable error) {
			setProgress(false);
			// A failure turns loading back on and steps back to the page before, so a later pull-up
			// requests the same page again.
			canLoadMore = true;
			if (page > 1)
				page--;
			try {
				Utils.SetTimeOutException(getActivity(), statusCode, error, true);
				String content = new String(bytes, "UTF-8");
				Debug.e(TAG, "GetCategories::" + content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
