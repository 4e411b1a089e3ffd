/*
 * Builds the about screen: onCreateView inflates the layout, and initTab fills the version label
 * from the installed package and wires the more-info text to a click listener. That listener reads
 * a tag id from preferences under "shmuseumabout". Only when that id is non-empty does it open
 * WebviewNewsActivity for it, with the app name as both title and brief.
 */
package com.landevia.museum.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevia.museum.utils.Debug;
import com.landevia.museum.utils.Utils;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.WebviewNewsActivity;

public class AboutusFragment extends Fragment {
	String TAG = this.getClass().getName();
	TextView txt_appmore, txt_version;
	View.OnClickListener monMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With an empty default, a missing preference fails the length check below, so the tap
			// does nothing until the key has been stored.
			String tag_id = Utils.getPref(getActivity(),
					"shmuseumabout", "");
			if (tag_id != null && tag_id.length() != 0) {
				Intent intent = new Intent(getActivity(),
						WebviewNewsActivity.class);
				intent.putExtra("tag_id", "" + tag_id);
				intent.putExtra("tag_title",
						"" + getActivity().getString(R.string.app_name));
				intent.putExtra("tag_brief",
						"" + getActivity().getString(R.string.app_name));
				intent.putExtra("isrefresh", false);
				// REORDER_TO_FRONT brings an existing WebviewNewsActivity in the task forward
				// instead of stacking a second instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.e(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Debug.e(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.activity_aboutus, container,
				false);
		try {
			initTab(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	private void initTab(View rootView) {
		txt_appmore = (TextView) rootView.findViewById(R.id.txt_appmore);
		txt_appmore.setOnClickListener(monMoreClickListener);
		txt_version = (TextView) rootView.findViewById(R.id.txt_version);
		// If the package lookup fails, the error is caught here, the version label is left
		// unchanged and the view is still returned.
		try {
			PackageInfo pInfo = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0);
			// A leading space is prepended, so a version name of 1.2 is shown as " 1.2".
			txt_version.setText(" " + pInfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
