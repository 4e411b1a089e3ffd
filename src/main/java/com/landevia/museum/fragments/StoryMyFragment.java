/*
 * Shows the signed-in user's own stories in a pull-to-refresh list. callMyStoriesData is the entry
 * point: it loads the stories from the local database on a background task, then syncs them from
 * the server when the last sync is at least 24 hours old or none was ever recorded, and writes the
 * result back to the database. Tapping a story whose cover is still a remote URL downloads the
 * cover and every page image to local files and records their paths before the dashboard opens the
 * story editor; a story with a local cover opens the editor at once. With no stored user id, the
 * list is hidden and a login panel is shown. The list dataitems and the single HTTP client field
 * are shared by these steps, and setProgress routes every progress signal to either the
 * pull-to-refresh spinner or a modal HUD.
 */
package com.landevia.museum.fragments;

import com.landevia.shmuseum.config.Constants;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landevia.museum.adapter.StoryMyListAdpater;
import com.landevia.museum.database.DBAdapter;
import com.landevia.museum.dialog.AlertDialogManager;
import com.landevia.museum.dialog.ProgressHUD;
import com.landevia.museum.objects.CategoriesPages;
import com.landevia.museum.objects.CategoriesStories;
import com.landevia.museum.objects.PageData;
import com.landevia.museum.objects.StoriesData;
import com.landevia.museum.utils.Debug;
import com.landevia.museum.utils.Utils;
import com.landevia.museum.views.ScrollableListView;
import com.landevia.pulltorefresh.PullToRefreshBase;
import com.landevia.pulltorefresh.PullToRefreshScrollView;
import com.landevia.shmuseum.DashBoardActivity;
import com.landevia.shmuseum.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class StoryMyFragment extends Fragment{
	/**
	 * The runtime class name, used as the log tag for every Debug.e call in this class.
	 */
	String TAG = getClass().getName();
	AlertDialogManager alert = new AlertDialogManager();
	ProgressHUD progress_bar;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	/**
	 * One client serves both server requests, so starting either request cancels whatever the
	 * other still had running.
	 */
	AsyncHttpClient clientPhotos;
	private com.landevia.museum.views.ScrollableListView scrollableListView;
	/**
	 * Backing list for the adapter. loadLocalStories fills it on a worker thread, and it reaches
	 * the adapter only through addAll on the main thread.
	 */
	public ArrayList<CategoriesStories> dataitems = new ArrayList<CategoriesStories>();
	private StoryMyListAdpater storyMyListAdpater;
	ImageLoader imageLoader;
	LinearLayout lay_login;
	ImageView btn_splash_login,btn_create_story;
	public StoryMyFragment() {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.e(TAG, "onCreate");
		// The loader must exist before the adapter is built, because the adapter receives it in
		// its constructor.
		initImageLoader();
		storyMyListAdpater = new StoryMyListAdpater(getActivity(), imageLoader);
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
		View rootView = inflater.inflate(R.layout.fragment_story_my, container, false);
		// If any view lookup or listener setup throws, the exception is printed and the layout is
		// still returned, with the remaining views left unwired.
		try {
			initTab(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}
	private void initTab(View view) {
		mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Setting this flag before the reload makes setProgress use the pull indicator
				// instead of the HUD.
				ispulltorefresh = true;
				// Pushing the now empty list to the adapter clears the old rows while the reload
				// runs.
				dataitems.clear();
				storyMyListAdpater.addAll(dataitems);
				callMyStoriesData();
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		lay_login = (LinearLayout) view.findViewById(R.id.lay_login);
		// The panel starts hidden; callMyStoriesData later chooses between it and the list.
		lay_login.setVisibility(View.GONE);
		btn_splash_login = (ImageView) view.findViewById(R.id.btn_splash_login);
		btn_splash_login.setOnClickListener(mLoginClickListner);
		btn_create_story = (ImageView) view.findViewById(R.id.btn_create_story);
		btn_create_story.setOnClickListener(mCreateStoryClickListner);
		scrollableListView = (ScrollableListView) view.findViewById(R.id.list_my_stories);
		scrollableListView.setAdapter(storyMyListAdpater);
		scrollableListView.setOnItemClickListener(monStoryItemClickListener);
	}
	AdapterView.OnItemClickListener monStoryItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Debug.e(TAG, "position::" + position);
			try {
				CategoriesStories categories =storyMyListAdpater.getItem(position);
				if (categories != null) {
					// A cover starting with "http" means the images are not stored locally yet, so
					// they are downloaded before the editor opens. Any other cover opens the
					// editor directly with the story's name, id and rel_tid.
					if(categories.sto_cover.startsWith("http")){
						getStroyPagesByTid(categories);
					}else{
						try {
							if (getActivity() instanceof DashBoardActivity) {
								DashBoardActivity dashboard = (DashBoardActivity) getActivity();
								if (dashboard != null && dashboard != null) {
									dashboard.openEditStoryActivity(categories.sto_name,categories.sto_id,categories.rel_tid,false);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	View.OnClickListener mLoginClickListner = new View.OnClickListener() {
		 @Override
		 public void onClick(View view) {
			 Debug.e(TAG, "mLoginClickListner");
			 try {
				if (getActivity() instanceof DashBoardActivity) {
					DashBoardActivity dashboard = (DashBoardActivity) getActivity();
					if(dashboard != null){
						dashboard.openLoginActivity();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }
	};
	View.OnClickListener mCreateStoryClickListner = new View.OnClickListener() {
		 @Override
		 public void onClick(View view) {
			 Debug.e(TAG, "mCreateStoryClickListner");
			 // A stored id of 0, which is also the default, means nobody is signed in, so the tap
			 // leads to login instead of story creation.
			 int user_id  = Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID, "" + 0));
			 if(user_id != 0){
				 try {
						if (getActivity() instanceof DashBoardActivity) {
							DashBoardActivity dashboard = (DashBoardActivity) getActivity();
							if(dashboard != null){
								dashboard.CreateStoryActivity();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			 }else{
				 try {
						if (getActivity() instanceof DashBoardActivity) {
							DashBoardActivity dashboard = (DashBoardActivity) getActivity();
							if(dashboard != null){
								dashboard.openLoginActivity();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			 }
		 }
	};
	/**
	 * A nonzero user id enables pulling from the start, shows the list, hides the login panel and
	 * starts a fresh load. A zero id disables pulling, shows the login panel, and hides and
	 * empties the list.
	 */
	public void callMyStoriesData() {
		Debug.e(TAG, "DisplayData");
		int user_id  = Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID, "" + 0));
		if(user_id != 0){
			mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			if(lay_login.getVisibility() == View.VISIBLE){
				lay_login.setVisibility(View.GONE);
			}
			if(scrollableListView.getVisibility() == View.GONE){
				scrollableListView.setVisibility(View.VISIBLE);
			}
			dataitems.clear();
			storyMyListAdpater.addAll(dataitems);
			// dataitems was cleared just above, so its size is 0 here and the else branch runs:
			// every call starts the local database load.
			if(dataitems.size() > 0){
				storyMyListAdpater.addAll(dataitems);
			}else{
				GetMyStoriesCall();
			}
			
		}else{
			mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
			if(lay_login.getVisibility() == View.GONE){
				lay_login.setVisibility(View.VISIBLE);
			}
			if(scrollableListView.getVisibility() == View.VISIBLE){
				scrollableListView.setVisibility(View.GONE);
				dataitems.clear();
				storyMyListAdpater.addAll(dataitems);
			}
		}
	}
	/**
	 * True only while a pull-to-refresh load is running. setProgress resets it on the first hide
	 * request.
	 */
	boolean ispulltorefresh = false;
	/**
	 * In pull mode, show requests are ignored and the first hide ends the refresh and clears the
	 * flag, so later calls take the HUD path. Example: after a pull, the local task's
	 * setProgress(true) does nothing, and its setProgress(false) ends the refresh; the server
	 * request's onStart then shows a HUD. In HUD mode, show dismisses any existing HUD before
	 * creating a new cancelable one.
	 */
	public void setProgress(boolean isShow) {
		if (ispulltorefresh) {
			if (!isShow && ispulltorefresh) {
				ispulltorefresh = false;
				mPullRefreshScrollView.onRefreshComplete();
			}
		} else {
			if (isShow) {
				try {
					if (progress_bar != null) {
						progress_bar.dismiss();
						progress_bar = null;
					}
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
						progress_bar = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Cancelling only dismisses the HUD and drops the reference; the request or task it was shown
	 * for keeps running.
	 */
	DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(final DialogInterface dialogInterface) {
			try {
				if (progress_bar != null) {
					progress_bar.dismiss();
					progress_bar = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Runs on a worker thread. It replaces dataitems with the stored stories for the current user
	 * id, then fills each story's page_count and titleMuseum with two more lookups while the
	 * database stays open, and closes it at the end.
	 */
	public void loadLocalStories(){
		int user_id  = Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID, "" + 0));
		dataitems.clear();
		DBAdapter dbAdapter = new DBAdapter(getActivity());
		dbAdapter.open();
		dataitems.addAll(dbAdapter.getLocalUserStoryListByUserUid(""+user_id));
		if(dataitems.size() > 0){
			for(int i=0;i<dataitems.size();i++){
				dataitems.get(i).page_count = dbAdapter.getPageCountByStoryID(dataitems.get(i).sto_id);
				dataitems.get(i).titleMuseum = dbAdapter.getMuseumsName(dataitems.get(i).rel_tid);
			}
		}
		dbAdapter.close();
	}
	/**
	 * Local load: progress is shown before the database read, the read runs off the main thread,
	 * and afterwards the adapter is refreshed and GetStoriesCall decides whether a server sync is
	 * due.
	 */
	private class AsyncLoadTaskRunner extends AsyncTask<String, String, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgress(true);
		}
		@Override
		protected Void doInBackground(String... params) {
			loadLocalStories();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setProgress(false);
			// Called here and not in doInBackground, so the adapter is touched only on the main
			// thread.
			storyMyListAdpater.addAll(dataitems);
			GetStoriesCall();
		}
	}
	public void GetStoriesCall() {
		// The stored time is written only after a successful story download. Example: saved at
		// 1,000,000 ms and now at 87,400,000 ms gives 86,400,000 ms, exactly 24 hours, so the sync
		// runs; one millisecond less skips it. A stored 0, which is also the default, always
		// syncs.
		long lastmodified = Long.parseLong(Utils.getPref(getActivity(), "shmuseumsaveStoryTime", "0"));
		if (lastmodified != 0){
			Debug.e(TAG, "lastmodified:" + lastmodified);
			long timeInterval = System.currentTimeMillis() - lastmodified;
			Debug.e(TAG, "timeInterval:" + timeInterval);
			if(timeInterval >= (24*60*60*1000)){
				Debug.e(TAG, "More than 24 hour");
				GetMyStoriesonlineCall();
			}
		} else {
			GetMyStoriesonlineCall();
		}
	}
	
	public void GetMyStoriesCall() {
		new AsyncLoadTaskRunner().execute();
	}
	public void GetMyStoriesonlineCall() {
		// Builds the request from the device language, the user id and the token. Without a
		// connection, a dialog pointing to settings is shown instead.
		if (Utils.isInternetConnected(getActivity())) {
			try {
				int user_id  = Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID, "" + 0));
				String user_token = Utils.getPref(getActivity(),Utils.C_ACCESS_TOKEN, "");
				String storyPath = Constants.SERVER_URL + "/client/shmuseum/getmystories?app_id=YOUR_APP_ID&app_key=YOUR_APP_KEY&lang="+ Locale.getDefault().getLanguage() + "&uid=" + user_id + "&token=" + user_token;
				// log the path without the access token
				Debug.e(TAG, "storyPath:" + storyPath.substring(0, storyPath.indexOf("&token=")));
				// The previous request is cancelled, with interruption allowed, before the field
				// gets a new client.
				if (clientPhotos != null) {
					clientPhotos.cancelRequests(getActivity(), true);
				}
				if (clientPhotos != null) {
					clientPhotos.cancelRequests(getActivity(), true);
				}
				clientPhotos = new AsyncHttpClient();
				// 3 × 60 × 1000 = 180,000 ms, a three-minute timeout.
				clientPhotos.setTimeout(3 * 60 * 1000);
				clientPhotos.get(getActivity(), storyPath,new MyPhotosResponseHandler());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			alert.showNointernetSettingDialog(getActivity(),getString(R.string.connection_title), getString(R.string.connection_not_available));
		}
	}
	/**
	 * Progress is shown on start and hidden in onFinish and onFailure.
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
				String response = new String(bytes, "UTF-8");
				Debug.e(TAG, "response::" + response);
				if (response != null && response.length() > 0) {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.has("code")) {
						int code = jsonObject.getInt("code");
						// Code 1 is parsed as a story list. Code 20 shows a toast, clears two sets
						// of stored user info and reruns callMyStoriesData. Code 100, code 403 and
						// any other code each show a toast. A body without "code" is ignored.
						if (code == 1) {
							Type infoType = new TypeToken<StoriesData>() {
							}.getType();
							StoriesData storiesData = new Gson().fromJson(response,infoType);
							Debug.e(TAG, "storiesData.code::"+ storiesData.code);
							// An empty story list changes nothing: the database, the saved sync
							// time and the screen stay as they were.
							if (storiesData.code == 1 && storiesData != null
									&& storiesData.data != null
									&& storiesData.data.categoriesStories.size()>0) {
								int user_id  = Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID, "" + 0));
								DBAdapter dbAdapter = new DBAdapter(getActivity());
								dbAdapter.open();
								dbAdapter.updateUserStories(""+user_id,storiesData.data.categoriesStories);
								// The sync time is saved before the reload. The reload's
								// GetStoriesCall then sees an interval near zero and makes no new
								// request, which prevents an endless load-and-sync loop.
								Utils.setPref(getActivity(),"shmuseumsaveStoryTime", "" + System.currentTimeMillis());
								callMyStoriesData();
							}

						} else if (code == 20) {
							alert.showAlertToast(getActivity(),
									getString(R.string.msg_access_error));
							Utils.clearTagBookUserInfo(getActivity());
							Utils.clearWechatUserInfo(getActivity());
							callMyStoriesData();
						} else if (code == 100) {
							alert.showAlertToast(getActivity(),
									getString(R.string.msg_data_wrong));
						} else if (code == 403) {
							alert.showAlertToast(getActivity(),
									getString(R.string.msg_authfailed));
						} else {
							alert.showAlertToast(getActivity(),
									getString(R.string.msg_internet_connection_error));
						}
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
	 * Fetches the page list of one story by its tid; on success, the pages go to
	 * AsyncImageSaveTaskRunner together with the same story.
	 */
	public void getStroyPagesByTid(CategoriesStories categories) {
		if (Utils.isInternetConnected(getActivity())) {
			try {
				int user_id = Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID, "" + 0));
				String user_token = Utils.getPref(getActivity(),Utils.C_ACCESS_TOKEN, "");
				String storyPagePath = Constants.SERVER_URL + "/client/shmuseum/getstorypages?app_id=YOUR_APP_ID&app_key=YOUR_APP_KEY&lang="
						+ Locale.getDefault().getLanguage()
						+ "&uid="
						+ user_id
						+ "&token="
						+ user_token
						+ "&tid="
						+ categories.tid;
				// log the path without the access token
				Debug.e(TAG, "storyPagePath:" + storyPagePath.substring(0, storyPagePath.indexOf("&token=")));
				if (clientPhotos != null) {
					clientPhotos.cancelRequests(getActivity(), true);
				}
				if (clientPhotos != null) {
					clientPhotos.cancelRequests(getActivity(), true);
				}
				clientPhotos = new AsyncHttpClient();
				clientPhotos.setTimeout(3 * 60 * 1000);
				clientPhotos.get(getActivity(), storyPagePath,new MyPhotosPagesResponseHandler(categories));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			alert.showNointernetSettingDialog(getActivity(),getString(R.string.connection_title), getString(R.string.connection_not_available));
		}
	}
	/**
	 * Progress is hidden at the start of onSuccess, and onFinish makes no setProgress call, so
	 * onFinish does not dismiss the HUD that the image-save task opens during onSuccess.
	 */
	private class MyPhotosPagesResponseHandler extends AsyncHttpResponseHandler {
		CategoriesStories categories;
		public MyPhotosPagesResponseHandler(CategoriesStories categories){
			this.categories = categories;
		}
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
							Type infoType = new TypeToken<PageData>() {
							}.getType();
							PageData pageData = new Gson().fromJson(response,infoType);
							Debug.e(TAG, "storiesData.code::"+ pageData.code);
							if (pageData.code == 1 && pageData != null
									&& pageData.data != null
									&& pageData.data.categoriesPages.size()>0) {
								int user_id  = Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID, "" + 0));
								// execute runs the task's onPreExecute right away on this thread,
								// which shows progress again before the downloads start.
								new AsyncImageSaveTaskRunner(categories,""+user_id,pageData.data.categoriesPages).execute();
							}

						} else if (code == 20) {
							alert.showAlertToast(getActivity(),
									getString(R.string.msg_access_error));
							Utils.clearTagBookUserInfo(getActivity());
							Utils.clearWechatUserInfo(getActivity());
							callMyStoriesData();
						} else if (code == 100) {
							alert.showAlertToast(getActivity(),
									getString(R.string.msg_data_wrong));
						} else if (code == 403) {
							alert.showAlertToast(getActivity(),
									getString(R.string.msg_authfailed));
						} else {
							alert.showAlertToast(getActivity(),
									getString(R.string.msg_internet_connection_error));
						}
					}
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
		public void onFailure(int statusCode, Header[] headers, byte[] bytes,
				Throwable error) {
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
	 * Downloads the cover and the page images of one story into its local directory, stores the
	 * resulting paths and page data, then opens the editor.
	 */
	private class AsyncImageSaveTaskRunner extends AsyncTask<String, String, Void> {
		CategoriesStories categories;
		String user_id;
		ArrayList<CategoriesPages> categoriesPages;
		public AsyncImageSaveTaskRunner(CategoriesStories categories,String user_id,ArrayList<CategoriesPages> categoriesPages){
			this.categories = categories;
			this.user_id = user_id;
			this.categoriesPages = categoriesPages;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				setProgress(true);
			} catch (Exception e) {
			}
		}
		@Override
		protected Void doInBackground(String... params) {
			DBAdapter dbAdapter = new DBAdapter(getActivity());
			dbAdapter.open();
			/**
			 * Download and save cover photo to local directory
			 */
			String filename = "cover.jpg";
			// Every file goes into a directory named after sto_id, and the cover is always saved
			// as "cover.jpg".
			String filedir = categories.sto_id+"";
			Bitmap thumb = getBitmapFromURL(categories.sto_cover);
			String file;
			// If the cover cannot be downloaded or saved, the database keeps the remote cover URL,
			// so the next tap on this story takes the download path again.
			if(thumb != null){
				file = storeImageresult(thumb,filename,filedir);
				if(file != null && file.length() != 0){
					dbAdapter.updateStoryCoverByStoID(categories.sto_id,file);
				}
			}
			/**
			 * Download and save pages photo to local directory
			 */
			for(int i=0;i<categoriesPages.size();i++){
				// Example: pag_level 2 gives "2.jpg" in the story's directory.
				filename = categoriesPages.get(i).pag_level+".jpg";
				filedir = categories.sto_id+"";
				thumb = getBitmapFromURL(categoriesPages.get(i).pag_photo);
				file = null;
				if(thumb != null){
					file = storeImageresult(thumb,filename,filedir);
				}
				// When the download or save fails, pag_photo keeps its remote URL, and that URL is
				// stored for the page.
				if(file != null && file.length() != 0){
					categoriesPages.get(i).pag_photo = file;
				}
				// The stored level is the list index, not the server's pag_level. Example: if the
				// first page has pag_level 1, its file is "1.jpg" but its stored level is "0".
				String pag_level = String.valueOf(i);
				dbAdapter.updatePageByStoID(categories.sto_id,categoriesPages.get(i).pag_photo,""+pag_level,""+categoriesPages.get(i).pag_title,""+categoriesPages.get(i).pag_brief,""+categoriesPages.get(i).pag_date,categoriesPages.get(i).pag_photo_small);
			}
			dbAdapter.close();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				setProgress(false);
			} catch (Exception e) {
			}
			// The editor opens after the loop ends, even if some images could not be saved.
			try {
				if (getActivity() instanceof DashBoardActivity) {
					DashBoardActivity dashboard = (DashBoardActivity) getActivity();
					if (dashboard != null && dashboard != null) {
						dashboard.openEditStoryActivity(categories.sto_name,categories.sto_id,categories.rel_tid,false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * A blocking download, so it is only called from a worker thread. It returns null when the URL
	 * is malformed, the connection fails or the data cannot be decoded as an image.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Writes the bitmap as JPEG at quality 90 into the file given by Utils.getOutputMediaFile,
	 * replacing any earlier file of that name. It returns the absolute path, or null when no file
	 * is given or the write fails.
	 */
	private String storeImageresult(Bitmap image, String filename, String filedir) {
		String file = null;
		File pictureFile = Utils.getOutputMediaFile(filedir,filename,getActivity());
		try {
			if (pictureFile == null) {
				Debug.e(TAG, "file null");
			} else {
				FileOutputStream fos = new FileOutputStream(pictureFile);
				image.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
				file = ""+pictureFile.getAbsolutePath();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Debug.e(TAG, "FileNotFoundException " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Debug.e(TAG, "IOException " + e.getMessage());
		}
		return file;
	}
}
