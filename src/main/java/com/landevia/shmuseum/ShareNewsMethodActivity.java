/*
 * Presents a bottom panel of share options for one tag, read from intent extras, and acts on the
 * option the user taps. onCreate finishes at once when tag_id is missing, empty or the text
 * "null". Otherwise it builds tag_url from the id, slides the panel in and routes every option
 * view to one listener. That listener upper-cases tag_id and then opens ShareQrCodeActivity, sets
 * RESULT_OK, closes with a slide-out animation, or, for the two WX options, runs shareNews on a
 * new thread and then finishes. shareNews lazily creates the shared Utils.api, builds a web-page
 * message with a 150x150 thumbnail and sends it.
 */
package com.landevia.shmuseum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevia.museum.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class ShareNewsMethodActivity extends FragmentActivity{
	
	/**
	 * Copied from the intent extras in onCreate; tag_url is derived from tag_id there.
	 */
	String tag_id,tag_title,tag_image,tag_url;
	
	LinearLayout lay_share_qrcode,lay_tab_share_method_Wechat,lay_tab_share_method_wechat_circle,lay_tab_share_method_refresh,lay_finish,lay_Anim;
	TextView txt_Cancel;
	String TAG = this.getClass().getName();
	/**
	 * The same id is passed to createWXAPI and to registerApp in shareNews.
	 */
	public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_share_news_method);
		// The window fills the screen and is anchored to the bottom, so the animated panel sits at
		// the bottom edge.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT );
		getWindow().setGravity(Gravity.BOTTOM);
		Intent mIntent = getIntent();
		if (mIntent.getExtras() != null
				&& mIntent.getExtras().containsKey("tag_id")) {
			this.tag_id = mIntent.getStringExtra("tag_id");		
		}
		// Defaults to the app name; the tag_title extra replaces it when present.
		this.tag_title = ""+getString(R.string.app_name);
		if (mIntent.getExtras() != null
				&& mIntent.getExtras().containsKey("tag_title")) {
			this.tag_title = mIntent.getStringExtra("tag_title");		
		}
		if (mIntent.getExtras() != null
				&& mIntent.getExtras().containsKey("tag_image")) {
			this.tag_image = mIntent.getStringExtra("tag_image");		
		}
		// Senders that build extras with "" + value pass the text "null" for a null field, so that
		// text counts as missing too.
		if (this.tag_id == null || this.tag_id.length() == 0 || tag_id.equalsIgnoreCase("null")){
			finish();
		}else{
			// The URL is built before the click listener upper-cases tag_id, so it keeps the
			// original case.
			this.tag_url= "http://museum.example/"+this.tag_id;
			lay_Anim = (LinearLayout) findViewById(R.id.lay_share_method_animation);
			Animation slideAnimation	= AnimationUtils.loadAnimation(this, R.anim.slide_up_dialog);
			lay_Anim.startAnimation(slideAnimation);
			
			lay_share_qrcode = (LinearLayout) findViewById(R.id.lay_tab_share_method_qrcode);
			lay_tab_share_method_wechat_circle = (LinearLayout) findViewById(R.id.lay_tab_share_method_wechat_circle);
			lay_tab_share_method_Wechat = (LinearLayout) findViewById(R.id.lay_tab_share_method_Wechat);
			lay_tab_share_method_refresh = (LinearLayout) findViewById(R.id.lay_tab_share_method_refresh);
			lay_finish = (LinearLayout) findViewById(R.id.lay_share_method_finish);
			txt_Cancel = (TextView) findViewById(R.id.txt_Cancel);
			
			lay_share_qrcode.setOnClickListener(mTabScanClickListner);
			lay_tab_share_method_wechat_circle.setOnClickListener(mTabScanClickListner);
			lay_tab_share_method_Wechat.setOnClickListener(mTabScanClickListner);
			txt_Cancel.setOnClickListener(mTabScanClickListner);
			lay_finish.setOnClickListener(mTabScanClickListner);
			lay_tab_share_method_refresh.setOnClickListener(mTabScanClickListner);
		}	
		
	}

	
	View.OnClickListener mTabScanClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View view_tab) {
			// Upper-casing runs on every tap, and repeating it changes nothing; for example "ab12"
			// becomes "AB12". The QR extra and the message description get this form.
			if (tag_id != null && tag_id.length() != 0 && tag_id.equalsIgnoreCase("null") == false){
				tag_id = tag_id.toUpperCase(Locale.US);
			}
			if (view_tab == lay_share_qrcode) {
				// finishwithanim only starts the animation and returns, so sharByQrCode launches
				// the next screen before this one finishes.
				finishwithanim();
				sharByQrCode();
			} else if (view_tab == lay_tab_share_method_Wechat) {
				// shareNews may download the thumbnail over the network, so it runs off the UI
				// thread; the same thread calls finish once it returns.
				Thread closeThread = new Thread(new Runnable (){
					@Override
					public void run() {
						shareNews(0);
						finish();
						overridePendingTransition(0, 0);
					}});
					closeThread.start();

			} else if (view_tab == lay_tab_share_method_wechat_circle) {
				Thread closeThread = new Thread(new Runnable (){
					@Override
					public void run() {
						shareNews(1);
						finish();
						overridePendingTransition(0, 0);
					}});
					closeThread.start();

			} else if (view_tab == lay_tab_share_method_refresh) {
				// RESULT_OK is set while the close animation runs; finish happens when the
				// animation ends.
				finishwithanim();
				sharByRefresh();
			} else if (view_tab == lay_finish ||view_tab == txt_Cancel  ) {
				finishwithanim();
			}
		}
	};

	
	public void sharByQrCode(){
		Intent i = new Intent(getApplicationContext(), ShareQrCodeActivity.class);
		// NO_ANIMATION together with overridePendingTransition(0, 0) suppresses transitions on
		// both sides.
		i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		i.putExtra("tag_id", tag_id);
		startActivity(i);
		overridePendingTransition(0, 0);
		
	}
	public void sharByRefresh(){
		setResult(RESULT_OK);
	}
	public void finishwithanim(){
		Animation slideAnimation	= AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
        lay_Anim.startAnimation(slideAnimation);
        // Finishing waits for the slide-out to end, so the panel visibly leaves before the
        // activity closes.
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}
	
	public void shareNews(int share_method){
		 // Utils.api is a static field shared across the app, so it is created once and reused on
		 // later calls.
		 if (Utils.api == null){
			 Utils.api = WXAPIFactory.createWXAPI(this.getApplicationContext(), WX_APP_ID, false);
		 }
		 // Nothing is sent when the WX app is absent; the calling thread still finishes the
		 // activity.
		 if (!Utils.api.isWXAppInstalled()){
			 return;
		 }
		 Utils.api.registerApp(WX_APP_ID);
	      
		 WXWebpageObject webpage = new WXWebpageObject();
	     webpage.webpageUrl = tag_url;
	     WXMediaMessage msg = new WXMediaMessage(webpage);
	     if (tag_title == null || tag_title.length() == 0 || tag_title.equalsIgnoreCase("null")){
	    	 tag_title = getString(R.string.no_title);
	     }
	     msg.title = tag_title;
	     // The description carries the upper-cased tag id.
	     msg.description = tag_id;
	        
	      Bitmap thumb = null;
	      // A usable image link is downloaded first. The app logo is used when the link is missing
	      // or the download returns null.
	      if (tag_image != null && tag_image.length() != 0 && tag_image.equalsIgnoreCase("null") == false){
		       thumb = getBitmapFromURL(tag_image);
			   if (thumb == null){
					thumb = BitmapFactory.decodeResource(getResources(), R.drawable.museum_logo);
				}
	      }else{
	    	  	thumb = BitmapFactory.decodeResource(getResources(), R.drawable.museum_logo);
	     }
	     	// The thumbnail is forced to 150x150 without filtering, whatever its original aspect
	     	// ratio.
	     	thumb = Bitmap.createScaledBitmap(thumb, 150, 150, false);
	     	msg.setThumbImage(thumb);

	        
	      SendMessageToWX.Req req = new SendMessageToWX.Req();
	      // The current time in milliseconds serves as the request's transaction id.
	      req.transaction = String.valueOf(System.currentTimeMillis());
	      req.message = msg;
	      // 0 sends to a single chat; any other value posts to the timeline, so the circle option
	      // passes 1.
	      req.scene = share_method == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
	      Utils.api.sendReq(req);
	}

	/**
	 * Returns null on any exception; decodeStream can also yield null for undecodable data, and
	 * shareNews checks for both.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap myBitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);
			// The stream is closed and the connection dropped only on the success path.
			input.close();
			connection.disconnect();
			return myBitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	

}
