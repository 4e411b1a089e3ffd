/*
 * Shows the museums of one category, read from the local database by the category id passed in the
 * launching intent, as a list the user can filter by typing. onCreate must run initImageLoader,
 * initTab and loadData in that order: initTab builds the adapter with the image loader, and the
 * adapter is filled only after loadData has copied the rows into dataitems. Each edit in the
 * search box goes to the adapter's filter, and the adapter reports the resulting count through
 * mAsyncListener to DisplayData, which toggles the empty-result label and rewrites the total line.
 * The search icon animates and flips isEnable to switch the text box between an editable and an
 * inert state, and tapping a row opens WebviewTagActivity with that row's fields.
 */
package com.landevia.shmuseum;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landevia.museum.adapter.SearchListAdpater;
import com.landevia.museum.database.DBAdapter;
import com.landevia.museum.objects.CategoriesItems;
import com.landevia.museum.utils.Debug;
import com.landevia.museum.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public class CategoriesListActivity extends FragmentActivity {
	String TAG = getClass().getName();

	TextView txt_Title_Bar, txtNoSearch_Resault, txt_total_museum;
	ImageView img_back, img_Delete, img_Share;
	
	private ImageView imgsearch;
	private EditText edtSearch;
	private TextView txt_Cancel;

	ListView listView;
	ImageLoader imageLoader;
	public ArrayList<CategoriesItems> dataitems = new ArrayList<CategoriesItems>();
	
	int ca_id;
	String ca_name;

	boolean isEnable = false;

	SearchListAdpater adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_categories_list);
		
		Intent intent = getIntent();
		// Both "ca_id" and "ca_name" extras are required; if either is missing the activity
		// finishes without building any views.
		if (intent == null || intent.getExtras() == null
				|| !intent.getExtras().containsKey("ca_id")
				|| !intent.getExtras().containsKey("ca_name")) {

			finish();

		} else {

			// The id arrives as a string, so a non-numeric value throws NumberFormatException
			// here.
			ca_id = Integer.parseInt(intent.getStringExtra("ca_id"));
			ca_name = intent.getStringExtra("ca_name");

			initImageLoader();
			initTab();
			loadData();
			// The adapter exists only once initTab has run, and dataitems holds rows only after
			// loadData.
			adapter.addAll(dataitems);
			DisplayData(dataitems.size());

		}

	}

	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the contents of dataitems with the museums whose category is ca_id, opening the
	 * database for this one query and closing it right after.
	 */
	public void loadData() {

		dataitems.clear();
		DBAdapter dba = new DBAdapter(getActivity());
		dba.open();
		dataitems.addAll(dba.getCategoriesMuseumsByCatid(ca_id));
		dba.close();
	}

	/**
	 * Called once from onCreate and again with each filtered count from the adapter; the listView
	 * null check makes it do nothing before initTab has run.
	 */
	public void DisplayData(int size) {
		Debug.e(TAG, "DisplayData");
		if (listView != null) {
			// A count of 0 shows the no-result label; any positive count hides it.
			if (size > 0) {
				displaydata(false);
			} else {
				displaydata(true);
			}

			// For example, size 3 and ca_name "Art" give categories_count + " 3 " +
			// categories_museums + " Art", upper-cased with Locale.US so the casing does not
			// depend on the device language.
			String data = getString(R.string.categories_count) + " " + size + " " + getString(R.string.categories_museums) + " " + ca_name;
			txt_total_museum.setText(data.toUpperCase(Locale.US));
		}

	}

	/**
	 * True shows the no-result label and false hides it; visibility changes only between GONE and
	 * VISIBLE.
	 */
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
		// A null or empty category name falls back to the app name as the title.
		if (ca_name != null && ca_name.length() != 0) {
			txt_Title_Bar.setText(ca_name);
		} else {
			txt_Title_Bar.setText(getString(R.string.app_name));
		}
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
		// While search is off, tapping the inert box replays the search icon's click so the
		// opening animation runs.
		edtSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Debug.e(TAG, "click edtSearch");
				if (!isEnable) {
					imgsearch.performClick();
				}
			}
		});

		// Search starts off: the box is cleared, not focusable and the keyboard is hidden.
		isEnable = false;
		enableSearch();
		
		adapter = new SearchListAdpater(getActivity(), imageLoader, mAsyncListener);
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

			// The whole current text is the filter query; enableSearch clearing the box also lands
			// here, resetting the filter to an empty query.
			public void afterTextChanged(Editable s) {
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

			// Both branches first force the off state, then animate the icon; setFillAfter keeps
			// the icon at its end position.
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

				// isEnable becomes true only when the opening animation ends, so the box turns
				// editable after the icon has moved.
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
			// Cancel replays the search icon's click, so what it does follows isEnable just as the
			// icon does.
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

			// The row's fields are turned into string extras; because of the "" prefix, a null
			// field arrives as the text "null".
			CategoriesItems selected_item = adapter.getItem(position);
			if (selected_item != null) {
				Intent intent = new Intent(CategoriesListActivity.this, WebviewTagActivity.class);
				intent.putExtra("tid", "" + selected_item.tid);
				intent.putExtra("tag_id", "" + selected_item.tag_id);
				intent.putExtra("tag_title", "" + selected_item.tag_title);
				intent.putExtra("tag_brief", "" + selected_item.tag_brief);
				intent.putExtra("tag_image", "" + selected_item.tag_image);
				intent.putExtra("tag_cover", "" + selected_item.tag_cover);
				intent.putExtra("isrefresh", false);
				
				// If WebviewTagActivity is already in the task, it is brought to the front rather
				// than started as a new instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}

		}
	};

	// //////////// SearchEnable Call
	public void enableSearch() {
		// On: hint shown, cancel text blue, box focused and keyboard shown. Off: box cleared and
		// made non-focusable, cancel greyed, keyboard hidden.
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

	public FragmentActivity getActivity() {
		return CategoriesListActivity.this;
	}

}
