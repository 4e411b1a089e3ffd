/*
 * Shows every museum loaded from the local database in a list that filters as the user types, and
 * opens a detail page when a row is tapped. onCreate must call initImageLoader before initTab,
 * because initTab hands imageLoader to the new adapter. The loaded rows can only be pushed into
 * that adapter after initTab has created it. The isEnable flag is toggled by the search icon, and
 * the cancel text forwards to that icon; enableSearch then switches the edit field between an
 * active state with focus and keyboard and an inert one. The adapter reports filtered counts back
 * through mAsyncListener to DisplayData.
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

public class SearchActivity extends FragmentActivity {

	/**
	 * Log tag passed to every Debug call in this class.
	 */
	String TAG = this.getClass().getName();

	/**
	 * Lets the anonymous listeners below pass this activity as a Context.
	 */
	public FragmentActivity getActivity() {
		return this;
	}

	private TextView txt_Cancel;
	private EditText edtSearch;

	TextView txt_Title_Bar, txt_total_museum, txtNoSearch_Resault;

	ImageView img_Delete, img_back, img_Share;

	private ImageView imgsearch;

	ListView listView;
	ImageLoader imageLoader;
	SearchListAdpater adapter;
	/**
	 * Full unfiltered result set; loadData clears and refills it, and onCreate copies it into the
	 * adapter.
	 */
	public ArrayList<CategoriesItems> dataitems = new ArrayList<CategoriesItems>();
	/**
	 * True only while the search field is active; read by the edit-text click handler and the
	 * search icon toggle.
	 */
	boolean isEnable = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_list);
		initImageLoader();
		initTab();

		// Data is loaded only after initTab, so the adapter exists when addAll runs on the next
		// line.
		loadData();
		adapter.addAll(dataitems);
		DisplayData(dataitems.size());
	}// end Oncreat
	
	
	/*
	 * This function help to load data from sqlite database
	 * and set all to list 
	 */
	public void loadData()
	{
		// Clearing first keeps a repeated call from duplicating rows.
		dataitems.clear();
		DBAdapter dbAdapter = new DBAdapter(getActivity());
		// The database is opened just for this query and closed straight after it.
		dbAdapter.open();
		dataitems.addAll(dbAdapter.getAllMuseums());
		dbAdapter.close();
	}
	
	// set ImageLoader
	private void initImageLoader() {
		// If getInstance throws, imageLoader stays null and that null is what the adapter
		// receives.
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// show or hide the no data message and show the result count
	public void DisplayData(int ndata) {
		Debug.e(TAG, "DisplayData");
		// Until initTab has set listView, calls change nothing.
		if (listView != null) {
			if (ndata > 0) {
				displaydata(false);
			} else {
				displaydata(true);
			} // end if
			// The count fills the found_result format string; for example, 3 matching rows pass 3
			// to String.format.
			txt_total_museum.setText(String.format(
					getString(R.string.found_result), ndata));
		}
	}// end DisplayData

	
	// display no data message
	public void displaydata(boolean isShow) {
		if (isShow) {
			// Visibility changes only between GONE and VISIBLE; a view left INVISIBLE is not
			// touched by either branch.
			if (txtNoSearch_Resault.getVisibility() == View.GONE) {
				txtNoSearch_Resault.setVisibility(View.VISIBLE);
			}
		} else {
			if (txtNoSearch_Resault.getVisibility() == View.VISIBLE) {
				txtNoSearch_Resault.setVisibility(View.GONE);
			}
		} // end isShow if
	}// end displaydata

	// set tab visibility
	private void initTab() {
		txt_Title_Bar = (TextView) findViewById(R.id.txt_title_bar);
		txt_Title_Bar.setText(getString(R.string.SearchPage));

		img_Delete = (ImageView) findViewById(R.id.img_title_delete);
		img_back = (ImageView) findViewById(R.id.img_title_setting_back);
		img_Share = (ImageView) findViewById(R.id.img_title_share);

		img_Delete.setVisibility(View.GONE);
		img_back.setVisibility(View.VISIBLE);
		img_Share.setVisibility(View.GONE);

		img_back.setOnClickListener(monBackClickListener);

		txtNoSearch_Resault = (TextView) findViewById(R.id.txtNoSearch_Resault);
		// Hidden at first; the DisplayData call in onCreate shows it when the database returns no
		// rows.
		txtNoSearch_Resault.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.list_tag_museum_item);
		txt_total_museum = (TextView) findViewById(R.id.txt_total_museum);
		
		imgsearch =  (ImageView) findViewById(R.id.img_listheader_Search);
		imgsearch.setOnClickListener(mSearchClickListner);
		edtSearch = (EditText) findViewById(R.id.edt_listheader_search);
		// The hint stays empty until enableSearch switches the field on.
		edtSearch.setHint("");
		
		txt_Cancel = (TextView) findViewById(R.id.txt_listheader_Cancel);
		txt_Cancel.setVisibility(View.VISIBLE);
		txt_Cancel.setOnClickListener(mCancelClickListner);
		
		
		edtSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Debug.e(TAG, "click edtSearch");
				// A tap on the field starts the search icon's toggle only while search is
				// inactive.
				if (isEnable == false){
					imgsearch.performClick();
				}
			}
		});
		// Starting inactive clears the text, hint and focus. Because the TextWatcher is only
		// attached later in this method, this setText("") does not reach adapter.getFilter() while
		// adapter is still null.
		isEnable = false; 
		enableSearch(); 
		adapter = new SearchListAdpater(getActivity(), imageLoader,
				mAsyncListener);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(mItemClickListener);
		listView.setTextFilterEnabled(true);
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit refilters the adapter, including the setText("") in enableSearch; the
				// adapter then reports its count through mAsyncListener.
				adapter.getFilter().filter(s.toString());

			}
		});

	}// end initTab

	/**
	 * Receives the filtered row count from the adapter and forwards it to DisplayData, which
	 * updates the empty message and the total.
	 */
	AsyncListener mAsyncListener = new AsyncListener() {

		@Override
		public void displayData(int nTotal) {
			DisplayData(nTotal);
		}
	};

	// back click
	View.OnClickListener monBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};// end monBackClickListener


	/**
	 * Cancel does not clear anything itself; it runs the same toggle as the search icon.
	 */
	View.OnClickListener mCancelClickListner = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			Debug.e(TAG,"mCancelClickListner");
			imgsearch.performClick();
		}
		
	};
	
	/*
	 * when click cancel button, display searchview
	 * and hide it  if click again.
	 * set enable search when click search button 
	 * */
	View.OnClickListener mSearchClickListner = new View.OnClickListener(){

		@Override
		public void onClick(final View v) {
			
			// When search is active, the flag is cleared at once and the line_translate1 animation
			// plays. The flag is cleared again when the animation ends.
			if (isEnable == true){
				isEnable = false;
				enableSearch();
				Animation translateAnimation	= AnimationUtils.loadAnimation(getActivity(), R.anim.line_translate1);
		        // setFillAfter keeps the icon at the animation's final position instead of
		        // snapping back.
		        translateAnimation.setFillAfter(true);
		        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isEnable = false;
						enableSearch();
					}
				});
		        imgsearch.startAnimation(translateAnimation);
			}else{
				// When search is inactive, the field stays inert while line_translate plays;
				// isEnable becomes true only in onAnimationEnd, so the keyboard appears after the
				// motion finishes.
				isEnable = false;
				enableSearch();
				Animation translateAnimation	= AnimationUtils.loadAnimation(getActivity(), R.anim.line_translate);
		        translateAnimation.setFillAfter(true);
		        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isEnable = true;
						enableSearch();
					}
				});
		        imgsearch.startAnimation(translateAnimation);
			}	
		}
		
	};
	
	/*
	 * item click listener 
	 * 
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Debug.e(TAG, "position::" + position);
			CategoriesItems item = adapter
					.getItem(position);
			if (item != null) {
				Intent i = new Intent(getActivity(),
						WebviewTagActivity.class);
				// Each extra is built by string concatenation, so a null field arrives as the text
				// "null".
				i.putExtra("tid", "" + item.tid);
				i.putExtra("tag_id", "" + item.tag_id);
				i.putExtra("tag_title", "" + item.tag_title);
				i.putExtra("tag_brief", "" + item.tag_brief);
				i.putExtra("tag_image", "" + item.tag_image);
				i.putExtra("tag_cover", "" + item.tag_cover);
				
				i.putExtra("isrefresh", false);
				// REORDER_TO_FRONT brings an existing WebviewTagActivity in the task forward
				// instead of stacking a new one.
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
				
			} // end if item != null

		}// end onitemclick
	};



	/**
	 * Both branches clear the text, which refilters the list through the TextWatcher. Only the
	 * active branch makes the field focusable, colours cancel blue and shows the keyboard.
	 */
	public void enableSearch(){
		if (isEnable == true){
			edtSearch.setText("");
			edtSearch.setHint(getString(R.string.Search));
			txt_Cancel.setTextColor(getResources().getColor(R.color.blue));	
			edtSearch.setFocusable(true);
			edtSearch.setFocusableInTouchMode(true);
			edtSearch.setClickable(true);
			edtSearch.requestFocus();
			Utils.showKeyBoard(getActivity(), edtSearch);
		}else{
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
	

}
