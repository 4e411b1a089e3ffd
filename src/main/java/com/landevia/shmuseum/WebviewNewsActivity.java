/*
 * Displays one news page from the server in a WebView. The page is chosen by a tag_id extra, and
 * the activity finishes at once when that extra is absent. While the page loads, a rotating logo
 * over an overlay is shown. Once loading reaches 30 percent, the overlay slides up and a progress
 * bar tracks the remaining load. bLoading is the shared flag that keeps the loader from being
 * shown or hidden twice. The share button opens ShareNewsMethodActivity with request 1200; a
 * RESULT_OK reply relaunches this activity with the same extras and isrefresh set.
 */
package com.landevia.shmuseum;

import com.landevia.shmuseum.config.Constants;
import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.landevia.museum.utils.Debug;

public class WebviewNewsActivity extends FragmentActivity
{

	String TAG = getClass().getName();
	ImageView img_Delete, img_back, img_Share;
	TextView txt_Title_Bar;
	WebView mWebView;
	/**
	 * These hold the intent extras; they are passed on unchanged to the share screen and to the
	 * relaunched copy.
	 */
	String tag_id, tag_title, tag_url, tag_image;
	boolean isrefresh = false;
	private ImageView imglogo;
	private LinearLayout lnrslideup;
	private RotateAnimation rotateAnimation;
	private Animation slide_upAnimation;
	/**
	 * True while the waiting loader is shown; the progress and page-start callbacks check it so
	 * that each show is matched by one hide.
	 */
	private boolean bLoading = false;

	@SuppressLint({"SetJavaScriptEnabled", "DefaultLocale"})
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_webview_tag);
		Intent mIntent = getIntent();
		// Each extra is read only when present, so missing keys leave the field null, or the app
		// name for the title.
		if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("tag_id"))
			tag_id = mIntent.getStringExtra("tag_id");

		tag_title = "" + getString(R.string.app_name);
		if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("tag_title"))
			tag_title = mIntent.getStringExtra("tag_title");

		if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("tag_image"))
			tag_image = mIntent.getStringExtra("tag_image");

		if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("isrefresh"))
			isrefresh = mIntent.getBooleanExtra("isrefresh", false);

		// The literal text "null" is rejected too, like an empty or absent id.
		if (tag_id == null || tag_id.length() == 0 || tag_id.equalsIgnoreCase("null"))
		{
			finish();
			return;
		}
		else
			tag_url = Constants.SERVER_URL + "/news/" + tag_id + "?app_id=YOUR_APP_ID";

		mWebView = (WebView) findViewById(R.id.webview);

		txt_Title_Bar = (TextView) findViewById(R.id.txt_title_bar);
		txt_Title_Bar.setText(tag_title);
		img_Delete = (ImageView) findViewById(R.id.img_title_delete);
		img_back = (ImageView) findViewById(R.id.img_title_setting_back);
		img_Share = (ImageView) findViewById(R.id.img_title_share);

		/** set default visibility of all title bar buttons *******************************************************/
		img_Delete.setVisibility(View.GONE);
		img_back.setVisibility(View.VISIBLE);
		img_Share.setVisibility(View.VISIBLE);

		/** All Title Bar buttons clicks */
		img_back.setOnClickListener(mMenuBtnClickListener);
		img_Share.setOnClickListener(mMenuBtnClickListener);

		/** Rotate animation */
		rotateAnimation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		// With 400 ms duration and infinite repeats, the logo turns once every 0.4 s until the
		// animation is cleared.
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setDuration(400);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setFillEnabled(true);
		/** Rotate animation end */

		/** Slide-up animation and its properties */
		slide_upAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wating_bg_slide_up);
		// Fill-after keeps the overlay in its slid-up position after the animation ends, until the
		// listener hides it.
		slide_upAnimation.setFillAfter(true);
		slide_upAnimation.setFillEnabled(true);
		/** Slide-up animation end */

		lnrslideup = (LinearLayout) findViewById(R.id.lnrslideup);
		imglogo = (ImageView) findViewById(R.id.imglogo);

		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		final Activity activity = WebviewNewsActivity.this;
		final ProgressBar Pbar = (ProgressBar) findViewById(R.id.pB1);

		// bLoading starts false, so the loader is always shown before the first page load.
		if (!bLoading)
		{
			bLoading = true;
			ShowWaitingLoader(true);
		}

		mWebView.setWebChromeClient(new WebChromeClient()
		{

			public void onProgressChanged(WebView view, int Progress)
			{
				Log.e("Loading", String.valueOf(Progress));
				// The overlay is hidden at 30 percent rather than at completion, and the progress
				// bar takes over from 0.
				if (Progress >= 30 && bLoading)
				{
					Pbar.setProgress(0);
					Pbar.setVisibility(View.VISIBLE);
					Log.e("Loading", "Splash Off");
					bLoading = false;
					ShowWaitingLoader(false);
				}

				// The window progress scale runs 0 to 10000, so WebView progress 45 becomes 4500.
				activity.setProgress(Progress * 100);
				Pbar.setProgress(Progress);
				if (Progress == 100)
				{
					Pbar.setVisibility(View.GONE);
				}
			}
		});

		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				// Only navigation to a news URL brings the loader back; other links load without
				// it.
				if (url.contains(Constants.SERVER_URL + "/news/") && !bLoading)
				{
					bLoading = true;
					ShowWaitingLoader(true);
				}

			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Reaching the end of a news page is only logged; the loader is hidden by the
				// progress callback instead.
				if (url.contains(Constants.SERVER_URL + "/news/"))
				{
					Log.e("Loading", "onPageFished");
				}

			};
		});

		Debug.e(TAG, "tag_url:" + tag_url);
		mWebView.loadUrl(tag_url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the share screen (request 1200) reloads the page.
		if (requestCode == 1200 && resultCode == RESULT_OK)
			RefreshTag();
	}

	/**
	 * Starts a fresh copy of this activity with the same extras and closes this one, with the
	 * transition animation turned off.
	 */
	private void RefreshTag()
	{
		Intent intent = new Intent(getApplicationContext(), WebviewNewsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("tag_id", tag_id);
		intent.putExtra("tag_title", tag_title);
		intent.putExtra("tag_image", tag_image);
		intent.putExtra("isrefresh", true);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	public Activity getActivity()
	{
		return WebviewNewsActivity.this;
	}

	@Override
	protected void onDestroy()
	{
		// Loading an empty page replaces the news content before the activity is destroyed.
		String html = "";
		// The web view is never set up when the activity finishes early for a missing tag id
		if (mWebView != null)
			mWebView.loadData(html, "text/html", null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first walks the WebView history and only leaves the activity when there is no
		// earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack())
		{
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Show-hide waiting loader */
	public void ShowWaitingLoader(boolean bShow)
	{
		if (bShow)
		{
			imglogo.startAnimation(rotateAnimation);
			imglogo.setVisibility(View.VISIBLE);
			lnrslideup.setVisibility(View.VISIBLE);
		}
		else
		{
			// Stops the rotation; the overlay is hidden only when the slide-up ends, by the
			// listener set below.
			imglogo.setAnimation(null);
			lnrslideup.startAnimation(slide_upAnimation);
			slide_upAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					// Both views are hidden after the slide so they no longer cover the page.
					imglogo.setVisibility(View.GONE);
					lnrslideup.setVisibility(View.GONE);
				}
			});
		}
	}

	/** OnClickListener of all action 'Top Buttons' **************************************************/
	View.OnClickListener mMenuBtnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (v == img_back)
			{
				// Same rule as the hardware back key: page history first, then leave.
				if (mWebView.canGoBack())
					mWebView.goBack();
				else
					onBackPressed();
			}
			else if (v == img_Share)
			{
				// The share screen gets the same id, title and image; its result arrives in
				// onActivityResult with request 1200.
				Intent intent = new Intent(getApplicationContext(), ShareNewsMethodActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("tag_id", tag_id);
				intent.putExtra("tag_title", tag_title);
				intent.putExtra("tag_image", tag_image);
				startActivityForResult(intent, 1200);
				overridePendingTransition(0, 0);
			}
		}
	};

}
