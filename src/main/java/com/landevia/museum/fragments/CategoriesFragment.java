/*
 * Lists museum categories read from the local database and opens a category's item list when a row
 * is tapped. onCreate loads the categories into dataitems and creates the adapter, so both exist
 * before onCreateView binds the ListView to them in initTab. displayCategoriesData then switches
 * between the list and a no-results label, depending on whether anything was loaded, and passes
 * the rows to the adapter. Tapping a row sends its ca_id and ca_name to CategoriesListActivity.
 */
package com.landevia.museum.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.landevia.museum.adapter.CategoriesListAdapter;
import com.landevia.museum.database.DBAdapter;
import com.landevia.museum.objects.Categories;
import com.landevia.museum.utils.Debug;
import com.landevia.shmuseum.CategoriesListActivity;
import com.landevia.shmuseum.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment {
	String TAG = this.getClass().getName();
	TextView txtNoSearch_Resault;
	ImageLoader imageLoader;

	ListView listView;
	CategoriesListAdapter categoriesListAdapter;
	/**
	 * Filled in onCreate and read by displayCategoriesData each time the view is built.
	 */
	public ArrayList<Categories> dataitems = new ArrayList<Categories>();

	AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			Debug.e(TAG, "position::" + position);
			// The row is read from the adapter rather than from dataitems, so the tapped entry
			// matches what the list shows.
			Categories categories = categoriesListAdapter.getItem(position);
			if (categories != null) {
				Intent intent = new Intent(getActivity(),
						CategoriesListActivity.class);
				// Concatenating with "" turns each field into a string, and a null field arrives
				// as the text "null".
				intent.putExtra("ca_id", "" + categories.ca_id);
				intent.putExtra("ca_name", "" + categories.ca_name);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				getActivity().startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.e(TAG, "onCreate");
		initImageLoader();
		// The database is opened only around the single read and closed straight after it, so no
		// connection is held past onCreate.
		DBAdapter dbAdapter = new DBAdapter(getActivity());
		dbAdapter.open();
		dataitems.addAll(dbAdapter.getCategories());
		dbAdapter.close();
		// Created without rows; the rows are added later in displayCategoriesData, once the view
		// exists.
		categoriesListAdapter = new CategoriesListAdapter(getActivity(),
				imageLoader);

	}

	private void initImageLoader() {
		// An exception from the singleton lookup is swallowed, which leaves imageLoader null when
		// it is passed to the adapter.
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
		View rootView = inflater.inflate(R.layout.fragment_categories,
				container, false);
		try {
			initTab(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	private void initTab(View rootView) {
		txtNoSearch_Resault = (TextView) rootView
				.findViewById(R.id.txtNoSearch_Resault);
		// Hidden at first; displayCategoriesData sets its final visibility.
		txtNoSearch_Resault.setVisibility(View.GONE);
		listView = (ListView) rootView.findViewById(R.id.list_district);
		listView.setAdapter(categoriesListAdapter);
		listView.setOnItemClickListener(mListItemClickListener);
		displayCategoriesData();
	}

	/**
	 * Requires initTab to have run, because it uses both views. With zero categories the label
	 * shows and the list hides; otherwise the reverse happens.
	 */
	public void displayCategoriesData() {
		if (dataitems.size() == 0) {
			txtNoSearch_Resault.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			txtNoSearch_Resault.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		// The rows are passed to the adapter in both branches, even when the list is empty.
		categoriesListAdapter.addAll(dataitems);
	}
}
