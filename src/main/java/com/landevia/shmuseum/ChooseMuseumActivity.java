/*
 * Lists every museum from the local database so the user can pick one to start a story, then hands
 * the new story back to the caller as an activity result. onCreate builds the views and adapter,
 * loads all museums into dataitems, fills the adapter and shows the count. Search works by
 * toggling isEnable: the icon animates, each edit filters the adapter, and the adapter reports
 * counts through mAsyncListener to DisplayData. Picking a row opens a title dialog; confirming it
 * with the button or with Enter/Done calls onClickSearch_Story, then GetTitleStoriesCall, which
 * writes the story, reads back the latest story id and name, returns them with RESULT_OK and
 * finishes.
 */
package com.landevia.shmuseum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.landevia.museum.adapter.ChooseMuseumListAdpater;
import com.landevia.museum.database.DBAdapter;
import com.landevia.museum.objects.CategoriesItems;
import com.landevia.museum.utils.Debug;
import com.landevia.museum.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChooseMuseumActivity extends FragmentActivity {
	String TAG = getClass().getName();

	TextView txt_Title_Bar, txtNoSearch_Resault, txt_total_museum;
	ImageView img_back, img_Delete, img_Share;
	
	private ImageView imgsearch;
	private EditText edtSearch;
	private TextView txt_Cancel;

	ListView listView;
	ImageLoader imageLoader;
	public ArrayList<CategoriesItems> dataitems = new ArrayList<CategoriesItems>();

	boolean isEnable = false;

	ChooseMuseumListAdpater adapter;

	MaterialDialog materialDialog;
	private EditText edt_story_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_search_list);

		// Order matters: initTab creates the adapter with the image loader, and loadData must fill
		// dataitems before they are added to it.
		initImageLoader();
		initTab();
		loadData();
		adapter.addAll(dataitems);
		DisplayData(dataitems.size());
	}
	
	public FragmentActivity getActivity() {
		return ChooseMuseumActivity.this;
	}

	/**
	 * Unlike a category list, this loads every museum without any filter, replacing whatever
	 * dataitems held.
	 */
	public void loadData() {

		dataitems.clear();
		DBAdapter dba = new DBAdapter(getActivity());
		dba.open();
		dataitems.addAll(dba.getAllMuseums());
		dba.close();
	}

	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void DisplayData(int size) {
		Debug.e(TAG, "DisplayData");
		// Calls made before initTab has set listView do nothing.
		if (listView != null) {
			if (size > 0) {
				displaydata(false);
			} else {
				displaydata(true);
			}
			// The parts are joined with no spaces and no upper-casing; for example, size 5 gives
			// categories_count + "5" + history_museums.
			txt_total_museum.setText(getString(R.string.categories_count) + size + getString(R.string.history_museums));
		}

	}

	public void displaydata(boolean isDisplay) {
		if (isDisplay) {
			if (txtNoSearch_Resault.getVisibility() == View.GONE)
				txtNoSearch_Resault.setVisibility(View.VISIBLE);
		} else {
			if (txtNoSearch_Resault.getVisibility() == View.VISIBLE)
				txtNoSearch_Resault.setVisibility(View.GONE);
		}
	}

	private void initTab() {
		txt_Title_Bar = (TextView) findViewById(R.id.txt_title_bar);
		// The title is fixed here rather than taken from an intent extra.
		txt_Title_Bar.setText(getString(R.string.Choose_Museum));

		img_Delete = (ImageView) findViewById(R.id.img_title_delete);
		img_back = (ImageView) findViewById(R.id.img_title_setting_back);
		img_Share = (ImageView) findViewById(R.id.img_title_share);

		img_Delete.setVisibility(View.GONE);
		img_back.setVisibility(View.VISIBLE);
		img_Share.setVisibility(View.GONE);

		img_back.setOnClickListener(monBackClickListener);

		txtNoSearch_Resault = (TextView) findViewById(R.id.txtNoSearch_Resault);
		txtNoSearch_Resault.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.list_tag_museum_item);
		txt_total_museum = (TextView) findViewById(R.id.txt_total_museum);

		imgsearch = (ImageView) findViewById(R.id.img_listheader_Search);
		imgsearch.setOnClickListener(mSearchClickListner);

		edtSearch = (EditText) findViewById(R.id.edt_listheader_search);
		edtSearch.setHint("");

		txt_Cancel = (TextView) findViewById(R.id.txt_listheader_Cancel);
		txt_Cancel.setVisibility(View.VISIBLE);
		txt_Cancel.setOnClickListener(mCancelClickListner);
		edtSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Debug.e(TAG, "click edtSearch");
				// Replays the icon click so the opening animation runs when the inert box is
				// tapped.
				if (!isEnable) {
					imgsearch.performClick();
				}
			}
		});

		// Search starts off, with the box cleared, not focusable and the keyboard hidden.
		isEnable = false;
		enableSearch();
		adapter = new ChooseMuseumListAdpater(getActivity(), imageLoader, mAsyncListener);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mItemClickListener);
		listView.setTextFilterEnabled(true);

		// filter
		edtSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Each edit sends the full text to the adapter's filter, and the adapter then
				// reports the new count through mAsyncListener.
				adapter.getFilter().filter(s.toString());

			}
		});

	}

	// ///////////////////////////////
	// Search Start
	// //////////////////////////

	View.OnClickListener mSearchClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Both branches first force the off state; the opening branch turns isEnable true only
			// when its animation ends.
			if (isEnable) {

				isEnable = false;
				enableSearch();

				Animation localAnimation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.line_translate1);
				localAnimation.setFillAfter(true);
				localAnimation
						.setAnimationListener(new Animation.AnimationListener() {

							public void onAnimationEnd(Animation animation) {

								isEnable = false;
								enableSearch();
							}

							public void onAnimationRepeat(Animation animation) {
							}

							public void onAnimationStart(Animation animation) {
							}
						});
				imgsearch.startAnimation(localAnimation);
			} else {

				isEnable = false;
				enableSearch();

				Animation localAnimation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.line_translate);
				localAnimation.setFillAfter(true);
				localAnimation
						.setAnimationListener(new Animation.AnimationListener() {
							public void onAnimationEnd(Animation animation) {

								isEnable = true;
								enableSearch();
							}

							public void onAnimationRepeat(Animation animation) {
							}

							public void onAnimationStart(
									Animation animation) {
							}
						});
				imgsearch.startAnimation(localAnimation);
			}

		}
	};

	View.OnClickListener mCancelClickListner = new View.OnClickListener() {
		public void onClick(View view) {
			Debug.e(TAG, "mCancelClickListner");
			// Cancel replays the search icon's click, so its effect depends on isEnable in the
			// same way.
			imgsearch.performClick();
		}
	};

	// //////////////////////////////////// Adapter callback with the item count
	AsyncListener mAsyncListener = new AsyncListener() {
		@Override
		public void displayData(int count) {

			DisplayData(count);
		}
	};

	// //////////// onBackPressed Call
	View.OnClickListener monBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	// //////////// ListView ClickEvent
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Debug.e(TAG, "position::" + position);

			CategoriesItems selected_item = adapter.getItem(position);
			// A selected museum leads to the story-title dialog instead of opening a detail
			// screen.
			if (selected_item != null) {
				
				//Go To Create An Story
				showTitle_StoryDialog(getActivity(), selected_item);
			}

		}
	};

	// //////////// SearchEnable Call
	public void enableSearch() {
		if (isEnable) {
			edtSearch.setText("");
			edtSearch.setHint(getString(R.string.Search));
			txt_Cancel.setTextColor(getResources().getColor(R.color.blue));
			edtSearch.setFocusable(true);
			edtSearch.setFocusableInTouchMode(true);
			edtSearch.setClickable(true);
			edtSearch.requestFocus();
			Utils.showKeyBoard(getActivity(), edtSearch);
		} else {
			edtSearch.setText("");
			edtSearch.setHint("");
			txt_Cancel.setTextColor(getResources().getColor(R.color.grey));
			edtSearch.setFocusable(false);
			edtSearch.setFocusableInTouchMode(false);
			edtSearch.setClickable(false);
			edtSearch.clearFocus();
			
			Utils.hideKeyBoard(getActivity(), edtSearch);
		}
	}

	// /////////////////////////////
	// Search End
	// //////////////////////////
	
	// //////////////////////////// Create An Story
	public void showTitle_StoryDialog(Activity c, final CategoriesItems selected_item) {
		try {
			
			// Only one dialog is kept in materialDialog; any earlier one is dismissed before it is
			// replaced.
			if (materialDialog != null) {
				materialDialog.dismiss();
			}
			// With autoDismiss off, the buttons do not close the dialog themselves: the positive
			// path closes it in onClickSearch_Story and the negative path dismisses it explicitly.
			// Because it is not cancelable, back and outside taps leave it open.
			materialDialog = new MaterialDialog.Builder(Utils.GetDialogContext(c))
					.title(selected_item.tag_title)
					.autoDismiss(false)
					.cancelable(false)
					.customView(R.layout.dialog_story_title, true)
					.positiveText(R.string.YES)
					.negativeText(R.string.NO)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							try {
								onClickSearch_Story(selected_item);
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

			// Story title input; Enter or Done submits it
			edt_story_title = (EditText) materialDialog.getCustomView().findViewById(R.id.edt_story_name);
			edt_story_title.setText("");
			edt_story_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// The event is null for plain IME actions, so either a hardware Enter key or
					// the Done action submits the title.
					if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
							|| (actionId == EditorInfo.IME_ACTION_DONE)) {
						
						Debug.e(TAG, "Enter pressed");
						onClickSearch_Story(selected_item);
					}
					// Returning false leaves the key or action unconsumed, so the default handling
					// still runs.
					return false;
				}
			});
			
			materialDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides the keyboard and closes the dialog, then passes the trimmed title on; an empty field
	 * passes an empty title.
	 */
	public void onClickSearch_Story(CategoriesItems selected_item) {
		
		Utils.hideKeyBoard(getActivity(), edt_story_title);
				
		if (materialDialog != null) {
			materialDialog.dismiss();
		}
		
		String story_title = edt_story_title.getText().toString().trim();
		GetTitleStoriesCall(selected_item, story_title);
	}

	public void GetTitleStoriesCall(CategoriesItems selected_item, String story_title) {

		// The user id defaults to "0" when no preference is stored, and a non-numeric stored value
		// throws NumberFormatException.
		int U_id = Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID,	"0"));
		Utils.getPref(getActivity(), Utils.C_ACCESS_TOKEN, "");
		String u_name = Utils.getPref(getActivity(), Utils.C_NAME, "");
		
		String sto_id, sto_name, rel_tid;
		DBAdapter dba = new DBAdapter(getActivity());
			
		//Updating Story Name
		dba.open();
		// The story is written with the title, user id, museum tid and user name, all passed as
		// strings.
		dba.updateStoryByStoryName(story_title, "" + U_id, "" + selected_item.tid, u_name);
		dba.close();
				
		dba.open();
		// The story id returned is the last one the database reports, read right after the write;
		// its stored name is then read back by that id.
		sto_id = dba.getLastStoryID();
		rel_tid = selected_item.tid;
		sto_name = dba.getStoryNameBySto_id(sto_id);
		dba.close();

		
		// The caller receives sto_id, rel_tid and sto_name as string extras with RESULT_OK, and
		// this screen then finishes.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("sto_id", sto_id);
		resultIntent.putExtra("rel_tid", rel_tid);
		resultIntent.putExtra("sto_name", sto_name);		
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	
	}
	

}
