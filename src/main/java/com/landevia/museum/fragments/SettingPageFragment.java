/*
 * Hosts the settings tab as a child container that starts with SettingFragment and can stack the
 * about page on top, updating the dashboard title to match. SettingFragment reaches it through the
 * pager to call openAboutusFragment. SettingPageBack reverses that through removeAboutusFragment,
 * which then refreshes the settings header and restores the title. lastFragTag tracks the tag of
 * the fragment last added, and switchFragment needs the mFragmentManager that initTab sets.
 */
package com.landevia.museum.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landevia.museum.utils.Debug;
import com.landevia.shmuseum.DashBoardActivity;
import com.landevia.shmuseum.R;

public class SettingPageFragment extends Fragment {
	
	String TAG = getClass().getName();
	
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	private Fragment mContent;
	/**
	 * Tag of the fragment to hide on the next switch; it is reset to "SettingFragment" when the
	 * about page is removed.
	 */
	private String lastFragTag;

	String title;
	
	public void setTitle(String title) {
		try {
			this.title = title;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * Pushes the current title to the dashboard; does nothing when the host is not a
	 * DashBoardActivity.
	 */
	public void DisplayTitle() {
		Debug.e(TAG, "DisplayTitle");
		try {
			if(getActivity() instanceof DashBoardActivity){
				DashBoardActivity dashboard = (DashBoardActivity) getActivity(); 
				if (dashboard != null) { 
					dashboard.DisplayTitleString(getTitle());
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Debug.e(TAG, "onCreate");
		
		// Reads a string resource, so it needs the attached context available from onCreate
		// onward.
		setTitle(getString(R.string.SettingPage));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		Debug.e(TAG, "onCreateView");
		
		View rootView = inflater.inflate(R.layout.fragment_settingpage, container, false);
		
		try {
			initTab(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rootView;
	}
	
	public void DisplayData(){

		Debug.e(TAG, "DisplayData");
		
		displaySettingData();
		
	}
	
	/**
	 * Initialize All Controls
	 */
	private void initTab(View rootView) {

		try { //Setting
			// The child manager keeps this tab's content and back stack separate from the
			// activity's. replace is not added to the back stack, so SettingFragment stays as the
			// base.
			mFragmentManager = getChildFragmentManager();
			mContent = new SettingFragment();
			lastFragTag = "SettingFragment";
			mFragmentManager.beginTransaction().replace(R.id.frame_container, mContent, lastFragTag).commit();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void switchFragment(Fragment fragment, String newFragTag) {
		
		mFragmentTransaction = mFragmentManager.beginTransaction();
		
		mFragmentTransaction.setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_in_left_rev, R.anim.slide_out_right_rev);
		
		//Skip if the fragment is already on top of the back stack
		if( mFragmentManager.getBackStackEntryCount() >= 1 ){
			String tagfrg = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount()-1).getName();
			if (tagfrg.equalsIgnoreCase(newFragTag)) {
				return;
			}
		}

		/** Hide Last Fragment **/
		final Fragment lastFragment = mFragmentManager.findFragmentByTag(lastFragTag);
	    if (lastFragment != null) {
	    	mFragmentTransaction.hide(lastFragment);
	    }
		
	    if(fragment != null){
			// A fragment that is already added is only shown; a new one is added under its tag and
			// becomes lastFragTag. A null fragment commits nothing.
			if(fragment.isAdded()){
				mFragmentTransaction.show(fragment);
			}else{
				mFragmentTransaction.add(R.id.frame_container, fragment, newFragTag);
				lastFragTag = newFragTag;
			}
				
			mFragmentTransaction.addToBackStack(newFragTag);
			mFragmentTransaction.commit();
	    }
		
	}
	/**
	 * back button = back to the main setting page
	 */
	public void SettingPageBack() {

		Debug.e(TAG, "SettingPageBack");
		
		removeAboutusFragment();
	}
	
	/**
	 * remove the "about us" page
	 * 
	 */
	public void removeAboutusFragment() {

		// The child manager is fetched again here instead of relying on the field that initTab
		// sets.
		mFragmentManager = getChildFragmentManager();
		mFragmentTransaction = mFragmentManager.beginTransaction();
		Fragment aboutusFragment = mFragmentManager.findFragmentByTag("AboutusFragment");
		
		// Acts only while the about page exists: it is removed, its back-stack entry is popped,
		// lastFragTag goes back to the settings tag, and the data and title are refreshed.
		if (aboutusFragment != null) {
			mFragmentTransaction.remove(aboutusFragment);
			mFragmentTransaction.commit();
			// Popping the entry added by switchFragment reverses its hide, so SettingFragment is
			// shown again.
			mFragmentManager.popBackStack();
			lastFragTag = "SettingFragment";
			
			displaySettingData();
			
			try {
				if(getActivity() instanceof DashBoardActivity){
					DashBoardActivity dashboard = (DashBoardActivity) getActivity(); 
					if (dashboard != null) {
						setTitle(getString(R.string.SettingPage));
						dashboard.DisplayTitleString(getTitle());
	
						dashboard.displaySettingPageBack();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	public void displaySettingData(){
		mFragmentManager = getChildFragmentManager();
		// Looks up the tag that initTab gave SettingFragment; returns null until that transaction
		// has run, and then nothing is refreshed.
		SettingFragment settingFragment = (SettingFragment)mFragmentManager.findFragmentByTag("SettingFragment");
		if( settingFragment != null ){
			settingFragment.DisplayData();
		}
	}
	
	//open "about us" page 开启[关于我们]fragment
	public void openAboutusFragment() {

		// After switching, the title changes to About and the dashboard's back display is turned
		// on.
		AboutusFragment aboutusFragment = new AboutusFragment();
		if( aboutusFragment != null ){
			switchFragment(aboutusFragment, "AboutusFragment");
			
			try {
				if(getActivity() instanceof DashBoardActivity){
					DashBoardActivity dashboard = (DashBoardActivity) getActivity(); 
					if (dashboard != null) {
						setTitle(getString(R.string.About));
						dashboard.DisplayTitleString(getTitle());

						dashboard.displaySettingPageBack();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
}
