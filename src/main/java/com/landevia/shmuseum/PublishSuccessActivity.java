/*
 * Shown after a story is published: it reads the story's name, cover path and tag id from the
 * database for the intent's sto_id, then shows the cover and name. It also offers sharing to
 * WeChat through the static Utils.api client. The share button makes sure the client exists and
 * WeChat is installed, offering the store page otherwise. On a background thread it then builds a
 * webpage message whose link ends with the tag id and whose thumbnail is the cover or the app
 * logo, sends it and finishes the screen. A missing or "null" sto_id finishes at once.
 */
package com.landevia.shmuseum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.landevia.museum.database.DBAdapter;
import com.landevia.museum.dialog.AlertDialogManager;
import com.landevia.museum.utils.Debug;
import com.landevia.museum.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class PublishSuccessActivity extends FragmentActivity {

	String TAG = getClass().getName();

	TextView txt_title;
	ImageView btn_yse, btn_share_wechat, btn_close, img_cover_stories;
	TextView edt_story_title;

	AlertDialogManager alert = new AlertDialogManager();
	MaterialDialog materialDialog;
	ImageLoader imageLoader;

	String sto_id, story_name, sto_cover, sto_tag_id;

	/**
	 * Passed both to createWXAPI and to registerApp.
	 */
	String WX_APP_ID = "YOUR_WX_APP_ID";

	public FragmentActivity getActivity() {
		return this;
	}

	View.OnClickListener monShareWechatClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Utils.api is static and shared, so it is created lazily only when no screen has made
			// it yet.
			if (Utils.api == null) {
				Utils.api = WXAPIFactory.createWXAPI(getActivity(), WX_APP_ID, true);
			}

			if (!Utils.api.isWXAppInstalled()) {
				showWechatDialog(getActivity(), getString(R.string.msg_Conformation), getString(R.string.msg_noWechat));
				return;
			}

			Utils.api.registerApp(WX_APP_ID);

			// Reading and scaling the cover bitmap runs off the UI thread; the screen closes once
			// the request is sent.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Flag 1 selects the timeline scene; the story name serves as both title and
					// description.
					sendLinkContent(1, sto_tag_id, story_name, story_name, sto_cover);
					finish();
					overridePendingTransition(0, 0);
				}
			}).start();
		}
	};

	View.OnClickListener monYesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener monBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_publish_success);

		Intent mIntent = getIntent();
		if ((mIntent.getExtras() != null) && (mIntent.getExtras().containsKey("sto_id"))) {
			sto_id = mIntent.getStringExtra("sto_id");
		}

		if ((sto_id != null) && (sto_id.length() != 0) && (!sto_id.equalsIgnoreCase("null"))) {
			initImageLoader();

			txt_title = (TextView) findViewById(R.id.txt_title);
			txt_title.setText(getString(R.string.Publish_Succeed));

			btn_yse = (ImageView) findViewById(R.id.btn_yse);
			btn_yse.setOnClickListener(monYesClickListener);

			btn_share_wechat = (ImageView) findViewById(R.id.btn_share_wechat);
			btn_share_wechat.setOnClickListener(monShareWechatClickListener);

			btn_close = (ImageView) findViewById(R.id.btn_close);
			btn_close.setOnClickListener(monBackClickListener);

			img_cover_stories = (ImageView) findViewById(R.id.img_cover_stories);

			edt_story_title = (TextView) findViewById(R.id.edt_story_title);

			DBAdapter dbAdapter = new DBAdapter(getActivity());
			dbAdapter.open();
			story_name = dbAdapter.getStoryNameBySto_id(sto_id);
			sto_cover = dbAdapter.getStoryCoverBySto_id(sto_id);
			sto_tag_id = dbAdapter.getStoryTagIDBySto_id(sto_id);
			dbAdapter.close();

			img_cover_stories.setImageResource(R.drawable.ic_nopic);
			try {
				if ((sto_cover != null) && (sto_cover.length() != 0) && (!sto_cover.equalsIgnoreCase("null"))) {

					File f = new File(sto_cover);
					// Same cleanup as the publish screen: a vanished cover file is cleared in the
					// database and the placeholder stays.
					if (!f.exists()) {
						DBAdapter coverDbAdapter = new DBAdapter(getActivity());
						coverDbAdapter.open();
						coverDbAdapter.updateStoryCoverByStoID(sto_id, "");
						coverDbAdapter.close();

						sto_cover = "";
						img_cover_stories.setImageResource(R.drawable.ic_nopic);
					} else {
						displayImage(("file://" + sto_cover), img_cover_stories);
					}
				} else {
					img_cover_stories.setImageResource(R.drawable.ic_nopic);
				}
			} catch (Exception e) {
				e.printStackTrace();
				img_cover_stories.setImageResource(R.drawable.ic_nopic);
			}

			if ((story_name != null) && (story_name.length() != 0) && (!story_name.equalsIgnoreCase("null"))) {
				edt_story_title.setText(story_name);
			} else {
				edt_story_title.setText("");
			}
		} else
			finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void initImageLoader() {
		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayImage(String url, ImageView imageView) {
		Debug.e(TAG, "url:" + url);
		MemoryCacheUtils.removeFromCache(("file://" + sto_cover), imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(("file://" + sto_cover), imageLoader.getDiskCache());

		imageLoader.displayImage(url, imageView);
	}

	public void showWechatDialog(Activity activity, String title, String message) {
		try {
			if (materialDialog != null) {
				materialDialog.dismiss();
			}
			materialDialog = new MaterialDialog.Builder(Utils.GetDialogContext(activity)).title(title).content(message).iconRes(android.R.drawable.ic_dialog_alert).positiveText(R.string.YES).negativeText(R.string.NO).callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(MaterialDialog dialog) {
					try {
						dialog.dismiss();

						GetWechat();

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
			materialDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void GetWechat() {
		if (Utils.isInternetConnected(getActivity())) {
			try {
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tencent.mm")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			alert.showAlertDialog(getActivity(), getResources().getString(R.string.connection_not_available));
	}

	// 发送 被浏览打开的链接消息
	public void sendLinkContent(int flag, String strTagID, String tag_title, String tag_brief, String tag_image) {

		// When the client is created here, the installed check and registration are skipped; the
		// share click handler has already done both.
		if (Utils.api == null) {
			Utils.api = WXAPIFactory.createWXAPI(getActivity(), WX_APP_ID, true);
		} else {
			if (!Utils.api.isWXAppInstalled()) {
				return;
			}
			Utils.api.registerApp(WX_APP_ID);
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://storyshare.example/" + strTagID;
		WXMediaMessage msg = new WXMediaMessage(webpage);

		// Empty or "null" titles and briefs fall back to the no_title string so the message always
		// has text.
		if ((tag_title == null) || (tag_title.length() == 0) || (tag_title.equalsIgnoreCase("null"))) {
			tag_title = getString(R.string.no_title);
		}

		if ((tag_brief == null) || (tag_brief.length() == 0) || (tag_brief.equalsIgnoreCase("null"))) {
			tag_brief = getString(R.string.no_title);
		}

		msg.title = tag_title;
		msg.description = tag_brief;
		msg.messageExt = tag_brief;

		Bitmap thumb;
		if ((tag_image == null) || (tag_image.length() == 0) || (tag_image.equalsIgnoreCase("null"))) {
			thumb = BitmapFactory.decodeResource(getResources(), R.drawable.museum_logo);
		} else {
			// Returns null for a missing or undecodable file, which falls back to the logo below.
			thumb = getBitmapFromURL(tag_image);
			if (thumb == null) {
				thumb = BitmapFactory.decodeResource(getResources(), R.drawable.museum_logo);
			}
		}
		// Forced to 150x150 regardless of aspect, e.g. a 1200x800 cover is squashed, without
		// filtering.
		thumb = Bitmap.createScaledBitmap(thumb, 150, 150, false);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current millisecond count serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Flag 0 sends to a chat session; any other value posts to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

		Utils.api.sendReq(req);
	}

	// Decodes a local image file; returns null if it is missing
	public static Bitmap getBitmapFromURL(String src) {
		// Stays null when the file is absent or cannot be decoded, so callers must check for null.
		Bitmap bitmap = null;

		try {
			File imgFile = new File(src);
			if (imgFile.exists()) {
				bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}
}
