/*
 * Shows a server-hosted tag page in a WebView, with the page address built from intent extras; the
 * activity closes at once when tag_id is missing, empty or the text "null" in any letter case. A
 * rotating logo over a sliding panel covers the page while it loads. bLoading records whether that
 * cover is showing: onCreate turns it on, onPageStarted turns it on again for tag URLs, and the
 * chrome client turns it off once progress reaches 30. The share icon opens ShareTagMethodActivity
 * for result with request code 1200, and a RESULT_OK return restarts this activity with the same
 * extras. The back icon and the back key step through WebView history before leaving the activity.
 */
package com.landevia.shmuseum;

import com.landevia.shmuseum.config.Constants;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import com.landevia.museum.utils.Debug;

@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale"  })
public class WebviewTagActivity extends FragmentActivity {
	WebView mWebView;
	// Filled from intent extras in onCreate and passed on unchanged to ShareTagMethodActivity and
	// to RefreshTag.
	String tid, tag_id, tag_title, tag_brief, tag_cover, tag_url, tag_image;
	ImageView img_back, img_Share, img_Delete;
	TextView txt_Title_Bar;
	String TAG = getClass().getName();
	boolean isrefresh = false;
	// True while the waiting cover is showing; checking it first makes each show or hide run only
	// once per change of state.
	private boolean bLoading = false;
	private ImageView imglogo;
	private LinearLayout lnrslideup;
	private RotateAnimation rotateAnimation;
	private Animation slide_upAnimation;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_webview_tag);
		Intent mIntent = getIntent();
		if (mIntent.getExtras() != null
				&& mIntent.getExtras().containsKey("tid")) {
			tid = mIntent.getStringExtra("tid");
		}

		if (mIntent.getExtras() != null
				&& mIntent.getExtras().containsKey("tag_id")) {
			tag_id = mIntent.getStringExtra("tag_id");
		}
		// Default title, kept when the intent has no tag_title extra.
		tag_title = "" + getString(R.string.app_name);
		if (mIntent.getExtras() != null
				&& mIntent.getExtras().containsKey("tag_title")) {
			tag_title = mIntent.getStringExtra("tag_title");
		}
		if (mIntent.getExtras() != null
				&& mIntent.getExtras().containsKey("tag_image")) {
			tag_image = mIntent.getStringExtra("tag_image");
		}
		if (mIntent.getExtras() != null
				&& mIntent.getExtras().containsKey("tag_cover")) {
			tag_cover = mIntent.getStringExtra("tag_cover");
		}
		if (mIntent.getExtras() != null
				&& mIntent.getExtras().containsKey("tag_brief")) {
			tag_brief = mIntent.getStringExtra("tag_brief");
		}
		if (mIntent.getExtras() != null
				&& mIntent.getExtras().containsKey("isrefresh")) {
			isrefresh = mIntent.getBooleanExtra("isrefresh", false);
		}

		// For example, tag_id "a b" gives SERVER_URL + "/tag/a%20b?app_id=...", because Uri.encode
		// escapes the space. Returning before any view lookup means the code below can rely on
		// tag_url being set.
		if (tag_id != null && tag_id.length() != 0
				&& !tag_id.equalsIgnoreCase("null")) {

			tag_url = Constants.SERVER_URL + "/tag/" + Uri.encode(tag_id) + "?app_id=YOUR_APP_ID";
		} else {
			this.finish();
			return;
		}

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
		// Pivot is the centre of the view (0.5 of its own size on each axis): one full linear turn
		// every 400 ms, repeated forever.
		rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,  
                0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setDuration(400);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setFillEnabled(true);
		
		// Fill-after keeps the panel at its slid-up end position after the animation finishes.
		slide_upAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.wating_bg_slide_up); 
		slide_upAnimation.setFillAfter(true);
		slide_upAnimation.setFillEnabled(true);
		
		lnrslideup =(LinearLayout)findViewById(R.id.lnrslideup);
		imglogo=(ImageView)findViewById(R.id.imglogo);
		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true); 
		mWebView.getSettings().setDomStorageEnabled(true); 
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		final ProgressBar Pbar = (ProgressBar) findViewById(R.id.pB1);
		// bLoading is still false here, so the cover is shown before the first load starts.
		if(!bLoading){
			bLoading = true;
			ShowWaitingLoader(bLoading);
		}
		final Activity activity =this;
	    // Replaces the plain WebChromeClient set a few lines above.
	    mWebView.setWebChromeClient(new WebChromeClient() {  
	        public void onProgressChanged(WebView view, int progress) {
	        		Log.e("Loading",String.valueOf(progress));
	        		// Hide the waiting splash once the page is partly loaded
	        		if(progress >= 30){
	        			// The first progress report of 30 or more resets the bar to 0 and shows
	        			// it, then clears bLoading so later reports skip this block.
	        			if(bLoading){
	    	        			Pbar.setProgress(0);
	    	        			Pbar.setVisibility(View.VISIBLE);
	    	        			Log.e("Loading","Splash Off");
	    	        			bLoading = false;
	    	        			ShowWaitingLoader(bLoading);
	        			}
	        		}
	            // Window progress runs from 0 to 10000, so a WebView progress of 45 becomes 4500.
	            activity.setProgress(progress * 100);
	            Pbar.setProgress(progress);
	            if (progress == 100) {
	            		Pbar.setVisibility(View.GONE);
	            }
	        }
         });
	    mWebView.setWebViewClient(new WebViewClient(){
	    	@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Only navigation to a tag page on the server brings the cover back; other links
				// load behind the progress bar alone.
				if(url.contains(Constants.SERVER_URL + "/tag/")){
					if(!bLoading){
						bLoading = true;
						ShowWaitingLoader(bLoading);
					}
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(url.contains(Constants.SERVER_URL + "/tag/")){
				}
			}
	    });
		Debug.e(TAG, "tag_url:" + tag_url);
		 
		mWebView.loadUrl(tag_url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1200 is the request code the share icon passes when it starts ShareTagMethodActivity.
		if(requestCode == 1200 && resultCode == RESULT_OK){
			RefreshTag();				
		}
	} 
	
	// Starts a new instance with the same extras and isrefresh set to true, with no transition
	// animation, then finishes this one so the tag page reloads from scratch.
	private void RefreshTag(){
		Intent intent = new Intent(getApplicationContext(),WebviewTagActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("tid",tid);
		intent.putExtra("tag_id", tag_id);
		intent.putExtra("tag_title", tag_title);
		intent.putExtra("tag_brief", tag_brief);
		intent.putExtra("tag_image",tag_image);
		intent.putExtra("tag_cover",tag_cover);
		intent.putExtra("isrefresh", true);
		startActivity(intent);
		overridePendingTransition(0,0);
		finish();
	}
	
	View.OnClickListener mMenuBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Same history-first behaviour as onKeyDown; the activity is left only when there is
			// no earlier page.
			if (v == img_back) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					onBackPressed();
				}
			} else if (v == img_Share) {
				Intent intent = new Intent(getApplicationContext(),ShareTagMethodActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("tid", tid);
				intent.putExtra("tag_id", tag_id);
				intent.putExtra("tag_title",tag_title);
				intent.putExtra("tag_brief",tag_brief);
				intent.putExtra("tag_image",tag_image);
				intent.putExtra("tag_cover",tag_cover);
				startActivityForResult(intent,1200);
				overridePendingTransition(0,0);
			}
		}
	};

	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onDestroy() {
		String html = "";
		// mWebView is null when onCreate finished early because tag_id was invalid. Loading an
		// empty document clears the page before the activity is destroyed.
		if (mWebView != null) {
			mWebView.loadData(html, "text/html", null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	 
	// Showing starts the rotation and makes both views visible. Hiding stops the logo's animation
	// and slides the panel up, and both views become GONE only when the slide ends, so they stay
	// on screen until then.
	public void ShowWaitingLoader(boolean bShow) {
		if (bShow) {
			imglogo.startAnimation(rotateAnimation);
			imglogo.setVisibility(View.VISIBLE);
			lnrslideup.setVisibility(View.VISIBLE);
		} else {
			imglogo.setAnimation(null);
			lnrslideup.startAnimation(slide_upAnimation);
			// The listener is set again on each hide and replaces the previous one; it still
			// fires, because the animation ends after this call returns.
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
}
