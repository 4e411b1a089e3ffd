/*
 * Shows a server-hosted story page in a WebView, chosen by the "tag_id" extra, and lets the user
 * share it or step back through the page history. onCreate reads the extras and finishes at once
 * when no usable id is given. Otherwise it wires the title bar, a rotating-logo splash overlay and
 * two WebView clients, then loads the story URL. The shared bLoading flag stops the splash from
 * being shown or hidden twice: page starts on story URLs raise it, and the chrome client lowers it
 * at 30% progress. Sharing opens ShareStoryMethodActivity with request code 1200, and its result
 * either records the story as a favourite (on the server, then in local preferences) or restarts
 * this activity.
 */
package com.landevia.shmuseum;

import com.landevia.shmuseum.config.Constants;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landevia.museum.dialog.AlertDialogManager;
import com.landevia.museum.dialog.ProgressHUD;
import com.landevia.museum.utils.Debug;
import com.landevia.museum.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class WebviewStoryActivity extends FragmentActivity{

	String TAG = getClass().getName();
	String tag_id,tag_title,tag_url,tag_image;

	WebView mWebView;
	TextView txt_Title_Bar;
	ImageView img_back,img_Share,img_Delete;
	
	AsyncHttpClient clientPhotos;
	AlertDialogManager alert=new AlertDialogManager();
	ProgressHUD progress_bar;
	
	/**
	 * Read from the extra of the same name, which RefreshTag sets to true when it restarts the
	 * activity.
	 */
	boolean isrefresh = false;

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; the progress feature is what
		// lets activity.setProgress in the chrome client drive the window progress bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_webview_tag);

		Intent mIntent = getIntent();
		if (mIntent.getExtras()!=null && mIntent.getExtras().containsKey("tag_id")) {
			tag_id = mIntent.getStringExtra("tag_id"); 
		}
		
		// The title falls back to the app name and is replaced only when a "tag_title" extra is
		// present.
		tag_title = ""+getString(R.string.app_name); 
		if (mIntent.getExtras()!=null && mIntent.getExtras().containsKey("tag_title")) {
			tag_title = mIntent.getStringExtra("tag_title"); 
		}
		if (mIntent.getExtras()!=null && mIntent.getExtras().containsKey("tag_image")) {
			tag_image = mIntent.getStringExtra("tag_image"); 
		}
		if (mIntent.getExtras()!=null && mIntent.getExtras().containsKey("isrefresh")) {
			isrefresh = mIntent.getBooleanExtra("isrefresh",false); 
		}
		
		// A missing id, an empty string or the literal text "null" in any case all count as
		// absent, and the activity closes without building its views.
		if (tag_id==null || (tag_id != null && tag_id.length() ==0) || tag_id.equalsIgnoreCase("null")) {
			finish();
		}else{
			// For tag_id "42" this gives SERVER_URL + "/story/42" followed by the fixed app_id
			// query.
			tag_url = Constants.SERVER_URL + "/story/" + tag_id+"?app_id=YOUR_APP_ID";

			mWebView = (WebView) findViewById(R.id.webview);
			txt_Title_Bar = (TextView) findViewById(R.id.txt_title_bar); 
			txt_Title_Bar.setText(tag_title);	
			
			img_Delete = (ImageView) findViewById(R.id.img_title_delete);
			img_back = (ImageView) findViewById(R.id.img_title_setting_back);
			img_Share = (ImageView) findViewById(R.id.img_title_share);

			img_Delete.setVisibility(View.GONE);
			img_back.setVisibility(View.VISIBLE);
			img_Share.setVisibility(View.VISIBLE);
			
			img_back.setOnClickListener(mMenuBtnClickListener);
			img_Share.setOnClickListener(mMenuBtnClickListener);
			
			// Spins the logo a full turn around its own centre every 400 ms and repeats until
			// ShowWaitingLoader(false) clears it.
			rotateAnimation = new RotateAnimation(0, 360,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setDuration(400);
			rotateAnimation.setFillAfter(true);
			rotateAnimation.setFillEnabled(true);
			
			slide_upAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wating_bg_slide_up);
			slide_upAnimation.setFillAfter(true);
			slide_upAnimation.setFillEnabled(true);
			
			lnrslideup = (LinearLayout) findViewById(R.id.lnrslideup);
			imglogo = (ImageView) findViewById(R.id.imglogo);

			mWebView.setFocusable(true);
			mWebView.setFocusableInTouchMode(true);
			
			mWebView.getSettings().setJavaScriptEnabled(true);

			mWebView.getSettings().setLoadWithOverviewMode(true);

			mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.getSettings().setDatabaseEnabled(true);
			mWebView.getSettings().setAppCacheEnabled(true);

			// This plain client is replaced below by one that tracks load progress.
			mWebView.setWebChromeClient(new WebChromeClient());
			mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			
			final ProgressBar Pbar = (ProgressBar) findViewById(R.id.pB1);
			final Activity activity  =  this;
			
			// bLoading starts out false, so the splash is always shown for the first load.
			if(!bLoading){
				bLoading = true;
				ShowWaitingLoader(true);
			}
			
			mWebView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					Log.e("Loading", String.valueOf(newProgress));
					// Hide the splash loader once the page is partly loaded
					if (newProgress >=30 ) {
						// Progress reports keep arriving above 30, so the flag makes sure the
						// splash is hidden once per time it was raised.
						if(bLoading){
							Pbar.setProgress(0);
							Pbar.setVisibility(View.VISIBLE);
							Log.e("Loading", "Splash Off");
							bLoading = false;
							ShowWaitingLoader(false);
						}
					}

					// Window progress runs from 0 to 10000 while WebView reports 0 to 100, so 45
					// becomes 4500.
					activity.setProgress(newProgress * 100);

					Pbar.setProgress(newProgress);

					if (newProgress == 100) {
						Pbar.setVisibility(View.GONE);
					}
				}
			});
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);

					// Only navigation to a story page brings the splash back; other links load
					// with just the thin progress bar.
					if (url.contains(Constants.SERVER_URL + "/story/")) {
						if(!bLoading){
							bLoading = true;
							ShowWaitingLoader(true);
						}
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					if (url.contains(Constants.SERVER_URL + "/story/")) {
					}
				}
			});
			
			Debug.e(TAG, "tag_url:"+tag_url);
			mWebView.loadUrl(tag_url);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1200 is the request code the share button uses.
		if(requestCode == 1200){

			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.hasExtra("is_favourite")) {
					boolean is_favourite =  data.getBooleanExtra("is_favourite", false);
					Debug.e(TAG, "is_favourite:"+is_favourite);
					// The favourite is added only when the share screen reports it and the id is
					// not already in the local list, which avoids a repeat server call.
					if (is_favourite && !isalreadyFavouriteData(tag_id)) {
						addFavoritDataByTagID(tag_id);
					}
				}else{
					// An OK result that carries no favourite flag reloads the story by restarting
					// the activity.
					RefreshTag();
				}
			}
		}
	}

	private void RefreshTag(){
		// Starts a new copy with the same extras plus isrefresh set to true, turns off the
		// transitions in both directions, and finishes this copy.
		Intent intent = new Intent(getApplicationContext(), WebviewStoryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("tag_id", tag_id);
		intent.putExtra("tag_title", tag_title);
		intent.putExtra("tag_image", tag_image);
		intent.putExtra("isrefresh", true);

		startActivity(intent);
		this.overridePendingTransition(0,0);
		finish();
	}

	public Activity getActivity(){
		return this;
	}

	@Override
	protected void onDestroy() {
		// Swaps in blank HTML before teardown; mWebView stays null when onCreate finished early,
		// hence the check.
		String html = ""; 
		if (mWebView != null) {
			mWebView.loadData(html, "text/html", null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks the WebView history first and leaves the activity only when there is
		// nothing to go back to.
		if(keyCode==KeyEvent.KEYCODE_BACK&&mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private ImageView imglogo;
	private LinearLayout lnrslideup;
	
	private RotateAnimation rotateAnimation;
	private Animation slide_upAnimation;
	
	private boolean bLoading = false;

	/**
	 * true starts the spin and shows the overlay at once; false stops the spin and slides the
	 * overlay up, and hides both views only in onAnimationEnd so the slide stays visible.
	 */
	public void ShowWaitingLoader(boolean bShow){

		if (bShow) {
			
			imglogo.startAnimation(rotateAnimation);
			imglogo.setVisibility(View.VISIBLE);
			
			lnrslideup.setVisibility(View.VISIBLE);
			
		}else{
			
			imglogo.setAnimation(null);
			
			lnrslideup.startAnimation(slide_upAnimation);
			slide_upAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					imglogo.setVisibility(View.GONE);
					lnrslideup.setVisibility(View.GONE);
				}
			});
		}
	}

	
	public void ShowLoader(boolean bShow){

		if (bShow) {

			RotateAnimation anim = new RotateAnimation(0, 360,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(400);
		}
	}

	View.OnClickListener mMenuBtnClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The title-bar back button behaves like the back key: history first, then leave.
			if (v == img_back) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					onBackPressed();	
				}
			}else if (v == img_Share) {
				// Passes the story id, title and image; the outcome comes back to onActivityResult
				// under request code 1200.
				Intent intent = new Intent(getApplicationContext(), ShareStoryMethodActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("tag_id", tag_id);
				intent.putExtra("tag_title", tag_title);
				intent.putExtra("tag_image", tag_image);
				
				startActivityForResult(intent,1200);
				overridePendingTransition(0, 0);
			}
		}
	};
	/**
	 * An overload distinct from Activity.setProgress(int), which the chrome client calls. true
	 * shows a cancellable HUD and keeps it in progress_bar; false dismisses that stored HUD, and
	 * any exception is only printed.
	 */
	public void setProgress(boolean visibility)
	{
		if (visibility) {
			try {
				progress_bar = ProgressHUD.show(getActivity(), getString(R.string.msg_loading), true,true, onCancelListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				if (progress_bar!=null) {
					progress_bar.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Cancelling the HUD only dismisses it and does not cancel the HTTP request.
	 */
	DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface arg0) {
			try {
				if (progress_bar!=null) {
					progress_bar.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Reads the user id (default "0") and access token from preferences and builds a GET that also
	 * carries the device language. It cancels anything pending on the previous client, then sends
	 * the request through a new client with a 180000 ms (three-minute) timeout. A stored uid that
	 * is not numeric makes parseInt throw, which is caught and printed, so no request is sent.
	 */
	public void addFavoritDataByTagID(String tag_id){
		if (Utils.isInternetConnected(getActivity())) {
			try {
				int user_id = Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID, "0")) ;
				String user_token = Utils.getPref(getActivity(), Utils.C_ACCESS_TOKEN, "");

				String storyPath=Constants.SERVER_URL + "/client/shmuseum/addfav?app_id=YOUR_APP_ID&app_key=YOUR_APP_KEY&lang="+Locale.getDefault().getLanguage()+"&uid="+user_id+"&token="+user_token+"&tag_id="+tag_id;
				Debug.e(TAG, "addfav tag_id:"+tag_id);

				if (clientPhotos!=null) {
					clientPhotos.cancelRequests(getActivity(), true);
				}
				if (clientPhotos!=null) {
					clientPhotos.cancelRequests(getActivity(), true);
				}

				clientPhotos = new AsyncHttpClient();
				clientPhotos.setTimeout(180000);
				clientPhotos.get(getActivity(), storyPath, new MyFavoritDataByTagIDHandler(tag_id));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
		}
	}
	/**
	 * Keeps its own copy of tag_id, so the id saved locally is the one that was requested.
	 */
	private class MyFavoritDataByTagIDHandler extends AsyncHttpResponseHandler{

		String tag_id;

		public MyFavoritDataByTagIDHandler(String tag_id){
			this.tag_id = tag_id;
		}
		@Override
		public void onStart() {
			super.onStart();
			// The HUD is shown when the request starts and hidden in onFinish; onFailure also
			// hides it.
			setProgress(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			try {
				String response = new String( bytes, "UTF-8");
				Debug.e(TAG, "response::"+response);


				// An empty body shows the connection-error toast instead of being parsed.
				if (response != null && response.length() > 0) {
					JSONObject jsonObject = new JSONObject(response);
					// Code 1 shows a success toast and stores the id locally; 20 clears both
					// stored logins and asks the user to log in; 100 shows a failure toast; any
					// other code, or a missing code, does nothing.
					if (jsonObject.has("code")) {
						int code = jsonObject.getInt("code");
						if (code==1) {
							alert.showAlertToast(getActivity(), getString(R.string.Addfav_success));
							saveFavouriteData(tag_id);
						}else if (code==20) {
							Utils.clearTagBookUserInfo(getActivity());
							Utils.clearWechatUserInfo(getActivity());
							alert.showAlertLoginDialog(getActivity(), getString(R.string.msg_access_error));
						}else if (code==100) {
							alert.showAlertToast(getActivity(), getString(R.string.Addfav_failed));
						}
					}
				}else{
					alert.showAlertToast(getActivity(), getString(R.string.msg_internet_connection_error));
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
		public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
			setProgress(false);
			try {
				Utils.SetTimeOutException(getActivity(), statusCode, throwable, true);
				String content = new String( bytes, "UTF-8");
				Debug.e(TAG, "GetCategories::"+content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks the id list stored under "usersList_plist"; an empty list gives false.
	 */
	public boolean isalreadyFavouriteData(String tag_id){

		boolean isAdded = false;

		ArrayList<String> taglist=Utils.getPref(getActivity(),"usersList_plist");

		if(taglist.size()>0){
			if(taglist.contains(tag_id)){
				isAdded = true;
			}
		}

		return isAdded;
	}
	/**
	 * Appends the id only if it is not already in the list, then writes the whole list back under
	 * the same key, so an id already present is not added again.
	 */
	public void saveFavouriteData(String tag_id){

		ArrayList<String> taglist=Utils.getPref(getActivity(),"usersList_plist");

		if(taglist.size()>0){
			if(!taglist.contains(tag_id)){
				taglist.add(tag_id);
			}
		}else{
			taglist.add(tag_id);
		}
		Utils.setPref(getActivity(),"usersList_plist",taglist);

	}
}
