/*
 * Shows a paged list of stories for one museum, identified by the "tid" extra, fetched as JSON
 * from the server and enriched with museum names and icons from the local database. Pull-down
 * resets to page 1; pull-up loads the next page while canLoadMore allows it. The fields page,
 * canLoadMore, ispulltorefresh and dataitems are shared between the refresh listener,
 * GetStoriesCall and the response handler. The create button opens a title dialog for logged-in
 * users, or the login screen when the stored user id is 0. A confirmed title is written to the
 * local database and opened in EditStoryActivity, and returning from there with RESULT_OK reloads
 * the list.
 */
package com.landevia.shmuseum;

import com.landevia.shmuseum.config.Constants;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;

public class MuseumStoryViewActivity extends FragmentActivity {

	/**
	 * Runtime class name, used as the tag for every Debug log line in this activity.
	 */
	String TAG = getClass().getName();
	ImageLoader imageLoader;
	String tid;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Stories from all pages loaded since the last reset; cleared before any page-1 load and
	 * handed whole to the adapter.
	 */
	public ArrayList<CategoriesStories> dataitems = new ArrayList<CategoriesStories>();

	ImageView btn_create_story, img_back, img_Delete, img_Share;
	StoryLatestListAdpater storyLatestListAdpater;
	PullToRefreshListView list_latest_story;
	ProgressHUD progress_bar;
	TextView txtNoSearch_Resault;
	TextView txt_Title_Bar;
	AsyncHttpClient clientPhotos;
	String tag_id, tag_title;
	MaterialDialog materialDialog;
	private EditText edt_story_title;

	@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_museum_storyview);

		Intent mIntent = getIntent();
		// Each extra is read only when present; a missing "tid" leaves it null, which string
		// concatenation puts into the request URL as "null".
		if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("tid")) {
			tid = mIntent.getStringExtra("tid");
		}
		if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("tag_id")) {
			tag_id = mIntent.getStringExtra("tag_id");
		}
		// The app name is the fallback title, replaced only when a "tag_title" extra is supplied.
		tag_title = "" + getString(R.string.app_name);
		if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("tag_title")) {
			tag_title = mIntent.getStringExtra("tag_title");
		}

		txt_Title_Bar = (TextView) findViewById(R.id.txt_title_bar);
		txt_Title_Bar.setText(getText(R.string.Stories) + " : " + tag_title);

		img_Delete = (ImageView) findViewById(R.id.img_title_delete);
		img_back = (ImageView) findViewById(R.id.img_title_setting_back);
		img_Share = (ImageView) findViewById(R.id.img_title_share);

		img_Delete.setVisibility(View.GONE);
		img_back.setVisibility(View.VISIBLE);
		img_Share.setVisibility(View.GONE);

		img_back.setOnClickListener(monBackClickListener);

		initImageLoader();
		// The adapter is built with imageLoader, so initImageLoader must run first.
		storyLatestListAdpater = new StoryLatestListAdpater(getActivity(), imageLoader);

		list_latest_story = (PullToRefreshListView) findViewById(R.id.list_latest_story);
		list_latest_story.setShowIndicator(false);
		// BOTH enables pull-down and pull-up; onSuccess narrows this to PULL_FROM_START once an
		// empty page arrives, and each reset restores BOTH.
		list_latest_story.setMode(Mode.BOTH);
		list_latest_story.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Marks the request as gesture-driven so setProgress completes the pull animation
				// instead of showing the loading HUD.
				ispulltorefresh = true;
				Debug.e(TAG, "" + refreshView.getCurrentMode());
				if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
					Debug.e(TAG, "ispulltorefresh:" + ispulltorefresh);
					canLoadMore = false;
					page = 1;
					dataitems.clear();
					list_latest_story.setMode(Mode.BOTH);
					GetStoriesCall(0);
				} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
					Debug.e(TAG, "ispulltorefresh:" + ispulltorefresh);
					// canLoadMore is false while a request is in flight or after an empty page;
					// then the pull is only ended via setProgress(false).
					if (canLoadMore) {
						GetStoriesCall(1);
					} else {
						setProgress(false);
					}
				}
			}
		});

		// The header row holds the create button and the no-results text, so both scroll with the
		// list.
		View header = getActivity().getLayoutInflater().inflate(R.layout.listview_storyview_header, null);
		btn_create_story = (ImageView) header.findViewById(R.id.btn_create_story);
		btn_create_story.setOnClickListener(mCreateStoryClickListner);
		txtNoSearch_Resault = (TextView) header.findViewById(R.id.txtNoSearch_Resault);
		txtNoSearch_Resault.setVisibility(View.GONE);

		actualListView = list_latest_story.getRefreshableView();
		actualListView.addHeaderView(header);
		actualListView.setAdapter(storyLatestListAdpater);
		actualListView.setOnItemClickListener(mItemClickListener);

		callStoriesLatestData();
	}

	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	View.OnClickListener mCreateStoryClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Debug.e(TAG, "mCreateStoryClickListner");
			// The user id preference defaults to "0", which is treated as not logged in.
			int user_id = Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID, "0"));
			if (user_id != 0) {
				try {
					showTitle_StoryDialog(getActivity(), tag_title, tid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// onActivityResult acts only on request 333, so returning from login does not
					// reload the list.
					startActivityForResult(intent, 111);
					overridePendingTransition(0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	public void showTitle_StoryDialog(Activity activity, String tag_title, final String tid) {
		try {
			if (materialDialog != null) {
				materialDialog.dismiss();
			}
			// autoDismiss(false) keeps the dialog open on button presses; onNegative dismisses it
			// itself and onPositive does so through onClickSearch_Story.
			materialDialog = new MaterialDialog.Builder(Utils.GetDialogContext(activity)).title(tag_title).autoDismiss(false).cancelable(false)
					.customView(R.layout.dialog_story_title, true).positiveText(R.string.YES).negativeText(R.string.NO)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							try {
								onClickSearch_Story(tid);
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

			// The field edt_story_title is later read by onClickSearch_Story, so this dialog must
			// have been built before that method runs.
			edt_story_title = (EditText) materialDialog.getCustomView().findViewById(R.id.edt_story_name);
			edt_story_title.setText("");

			edt_story_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// event is null for plain IME actions, so either a hardware Enter or the Done
					// action submits; returning false leaves default handling in place.
					if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
						Debug.e(TAG, "Enter pressed");
						onClickSearch_Story(tid);

					}
					return false;
				}
			});

			materialDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClickSearch_Story(String tid) {
		Utils.hideKeyBoard(getActivity(), edt_story_title);
		if (materialDialog != null) {
			materialDialog.dismiss();
		}
		// The title is trimmed; an empty title is passed on as is.
		String story_title = edt_story_title.getText().toString().trim();
		GetTitleStoriesCall(tid, story_title);
	}

	public void GetTitleStoriesCall(String tid, String story_title) {
		int user_id = Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID, "0"));
		Utils.getPref(getActivity(), Utils.C_ACCESS_TOKEN, "");
		String user_name = Utils.getPref(getActivity(), Utils.C_NAME, "");

		// The first open writes the story; the second reads back the last story id and its name,
		// relying on getLastStoryID returning the row just written.
		DBAdapter dbAdapter = new DBAdapter(getActivity());
		dbAdapter.open();
		dbAdapter.updateStoryByStoryName(story_title, "" + user_id, "" + tid, user_name);
		dbAdapter.close();

		dbAdapter.open();
		String sto_id = dbAdapter.getLastStoryID();
		String rel_tid = tid;
		String sto_name = dbAdapter.getStoryNameBySto_id(sto_id);
		dbAdapter.close();

		openEditStoryActivity(sto_name, sto_id, rel_tid, true);
	}

	public void openEditStoryActivity(String sto_name, String sto_id, String rel_tid, boolean isNew) {
		Intent intent = new Intent(getActivity(), EditStoryActivity.class);
		intent.putExtra("sto_name", sto_name);
		intent.putExtra("sto_id", sto_id);
		intent.putExtra("rel_tid", rel_tid);
		intent.putExtra("is_new", isNew);
		// REORDER_TO_FRONT brings an existing EditStoryActivity forward instead of stacking a
		// second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(intent, 333);
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed return from EditStoryActivity (request 333) reloads the stories from
		// page 1.
		if (requestCode == 333 && resultCode == Activity.RESULT_OK) {
			callStoriesLatestData();
		}
	}

	View.OnClickListener monBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	boolean canLoadMore = false;
	ListView actualListView;
	OnItemClickListener mItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Debug.e(TAG, "position::" + position);
			// The first two rows are the pull-to-refresh header and the list header
			if (position >= 2) {
				try {
					// Subtracting the two header rows maps list position to adapter index, e.g.
					// position 2 is item 0.
					CategoriesStories categories = storyLatestListAdpater.getItem(position - 2);
					if (categories != null) {
						Intent intent = new Intent(getActivity(), WebviewStoryActivity.class);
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

			}
		}
	};

	public Activity getActivity() {
		return this;
	}

	/**
	 * Resets paging and clears the adapter; since dataitems was just cleared, the size check
	 * always passes and page 1 is always requested.
	 */
	public void callStoriesLatestData() {
		canLoadMore = false;
		page = 1;
		dataitems.clear();

		storyLatestListAdpater.addAll(dataitems);
		list_latest_story.setMode(Mode.BOTH);
		if (dataitems.size() == 0) {
			GetStoriesCall(0);
		}
	}

	/**
	 * Ends a pending pull gesture, then shows the header's no-results text only when dataitems is
	 * empty before refreshing the adapter.
	 */
	public void displayStoriesData() {
		if (ispulltorefresh) {
			ispulltorefresh = false;
			list_latest_story.onRefreshComplete();
		}
		if (dataitems.size() == 0) {
			txtNoSearch_Resault.setVisibility(View.VISIBLE);
			list_latest_story.setVisibility(View.VISIBLE);
		} else {
			txtNoSearch_Resault.setVisibility(View.GONE);
			list_latest_story.setVisibility(View.VISIBLE);
		}
		storyLatestListAdpater.addAll(dataitems);
	}

	boolean ispulltorefresh = false;
	DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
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
	 * During a pull gesture no HUD is shown and only a hide request matters, ending the gesture;
	 * otherwise true shows the HUD and false dismisses it.
	 */
	public void setProgress(boolean visibility) {
		if (ispulltorefresh) {
			if (!visibility && ispulltorefresh) {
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
					if (progress_bar != null) {
						progress_bar.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * One-based page index; GetStoriesCall state 1 advances it, -1 steps back, 0 resets it to 1,
	 * and failed responses roll it back.
	 */
	int page = 1;
	String StoriesLatest = "latest";

	/**
	 * Builds the request for the current page and replaces any earlier client; without a
	 * connection only the settings dialog is shown and page is left unchanged.
	 */
	public void GetStoriesCall(int state) {
		if (Utils.isInternetConnected(getActivity())) {
			try {
				// Cleared before sending so no further pull-up load starts, and so onSuccess will
				// accept this response.
				canLoadMore = false;
				if (state == 1) {
					page++;
				} else if (state == -1) {
					page--;
				} else if (state == 0) {
					page = 1;
				}
				// For example, an English default locale on page 3 ends the query with
				// "&lang=en&type=latest&rel_tid=<tid>&_page=3".
				String storyPath = Constants.SERVER_URL + "/client/shmuseum/getstories?app_id=YOUR_APP_ID&app_key=YOUR_APP_KEY&lang="
						+ Locale.getDefault().getLanguage() + "&type=" + StoriesLatest + "&rel_tid=" + tid + "&_page=" + page;
				Debug.e(TAG, "storyPath:" + storyPath);

				// Cancels outstanding requests tied to this activity so an older page cannot
				// arrive after the new one.
				if (clientPhotos != null) {
					clientPhotos.cancelRequests(getActivity(), true);
				}
				if (clientPhotos != null) {
					clientPhotos.cancelRequests(getActivity(), true);
				}

				clientPhotos = new AsyncHttpClient();
				// Timeout in milliseconds, i.e. 180 seconds.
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

				// A response is parsed only while canLoadMore is false, which GetStoriesCall set
				// before sending.
				if (!canLoadMore) {
					if (response != null && response.length() > 0) {
						Type infoType = new TypeToken<StoriesData>() {
						}.getType();
						StoriesData storiesData = new Gson().fromJson(response, infoType);
						// A page is accepted only when the JSON code is 1 and a data section is
						// present; anything else takes the rollback branch.
						if (storiesData.code == 1 && storiesData != null && storiesData.data != null) {
							if (storiesData.data.categoriesStories.size() > 0) {

								DBAdapter dbAdapter = new DBAdapter(getActivity());
								dbAdapter.open();

								// Each story gets its museum icon and name from the local
								// database, looked up by its rel_tid, before being appended to
								// dataitems.
								for (int i = 0; i < storiesData.data.categoriesStories.size(); i++) {
									storiesData.data.categoriesStories.get(i).imageMuseum = dbAdapter
											.getMuseumsIcon(storiesData.data.categoriesStories.get(i).rel_tid);
									storiesData.data.categoriesStories.get(i).titleMuseum = dbAdapter
											.getMuseumsName(storiesData.data.categoriesStories.get(i).rel_tid);
									dataitems.add(storiesData.data.categoriesStories.get(i));
								}

								dbAdapter.close();
								// A non-empty page allows the next pull-up to request page + 1.
								canLoadMore = true;
							} else {
								// An empty page means no more data, so pull-up is disabled until a
								// reset restores BOTH.
								canLoadMore = false;
								list_latest_story.setMode(Mode.PULL_FROM_START);
							}
							displayStoriesData();
						} else {
							// A rejected response steps page back so the next pull-up retries it,
							// e.g. a failed page 3 leaves page at 2 and the retry requests 3
							// again.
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
			// Runs after success or failure, so the HUD or pull gesture is always ended here.
			setProgress(false);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			setProgress(false);
			// Same rollback as an invalid response: loading more is re-enabled and page returns to
			// the last good value, never below 1.
			canLoadMore = true;
			if (page > 1)
				page--;
			try {
				Utils.SetTimeOutException(getActivity(), statusCode, error, true);
				// Converting a null response body throws, which the catch block absorbs after the
				// timeout handling has run.
				String content = new String(responseBody, "UTF-8");
				Debug.e(TAG, "GetCategories::" + content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
