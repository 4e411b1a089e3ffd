/*
 * Shows a bottom-anchored sheet of share actions for a tag given by the "tag_id" extra, along with
 * an optional "tid", title, image and brief, and closes at once if the id is absent, empty or the
 * text "null". onCreate builds the share link from the id, plays a slide-up animation and routes
 * the buttons to one click listener, which upper-cases the id and dispatches. The QR code and
 * view-stories actions start another activity while the slide-down animation finishes this one.
 * The two WeChat actions run shareNews on a new thread, then finish without animation, and they
 * use the same static API held in Utils as the story sheet.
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

public class ShareTagMethodActivity extends FragmentActivity {

    /**
     * Used when the shared API is first created and on every registerApp call.
     */
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    LinearLayout lay_finish,lay_tab_share_method_Wechat,lay_tab_share_method_wechat_circle,lay_tab_share_method_view_stories,lay_share_qrcode;
    LinearLayout  lay_Anim;
    TextView txt_Cancel;
    String TAG = getClass().getName();
    /**
     * Filled from the intent extras in onCreate; only tag_id is required, and the click listener
     * later upper-cases it in place.
     */
    String tid,tag_id,tag_title,tag_url,tag_image,tag_cover,tag_brief;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_tag_method);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.getWindow().setGravity(Gravity.BOTTOM);
        Intent mIntent = getIntent();
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("tid"))
            tid = mIntent.getStringExtra("tid");
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("tag_id"))
            tag_id = mIntent.getStringExtra("tag_id");
        // The app name is the default title until a "tag_title" extra replaces it.
        tag_title = ""+getString(R.string.app_name);
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("tag_title"))
            tag_title = mIntent.getStringExtra("tag_title");
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("tag_image"))
            tag_image = mIntent.getStringExtra("tag_image");
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("tag_cover"))
            tag_cover = mIntent.getStringExtra("tag_cover");
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("tag_brief"))
            tag_brief = mIntent.getStringExtra("tag_brief");
        // Without a usable id there is nothing to share or link to, so the sheet closes before any
        // view is bound.
        if(tag_id == null || tag_id.length() == 0 || tag_id.equalsIgnoreCase("null")) {
            finish();
            return;
        }
        // Built before upper-casing, so the link keeps the id's original case while the QR code
        // and story screen receive it upper-cased.
        tag_url = "http://museum-share.example/" + tag_id;
        lay_Anim = (LinearLayout)findViewById(R.id.lay_share_method_animation);
        Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up_dialog);
        lay_Anim.startAnimation(slideAnimation);
        lay_share_qrcode = (LinearLayout) findViewById(R.id.lay_tab_share_method_qrcode);
        lay_tab_share_method_wechat_circle = (LinearLayout)findViewById(R.id.lay_tab_share_method_wechat_circle);
        lay_tab_share_method_Wechat = (LinearLayout)findViewById(R.id.lay_tab_share_method_Wechat);
        lay_tab_share_method_view_stories = (LinearLayout)findViewById(R.id.lay_tab_share_method_view_stories);
        lay_finish = (LinearLayout)findViewById(R.id.lay_share_method_finish);
        txt_Cancel = (TextView)findViewById(R.id.txt_Cancel);
        // Each of the six views uses this listener, which compares the clicked view by reference.
        lay_share_qrcode.setOnClickListener(mTabScanClickListner);
        lay_tab_share_method_wechat_circle.setOnClickListener(mTabScanClickListner);
        lay_tab_share_method_Wechat.setOnClickListener(mTabScanClickListner);
        txt_Cancel.setOnClickListener(mTabScanClickListner);
        lay_finish.setOnClickListener(mTabScanClickListner);
        lay_tab_share_method_view_stories.setOnClickListener(mTabScanClickListner);
    }
    View.OnClickListener mTabScanClickListner = new View.OnClickListener() {
        public void onClick(final View view_tab) {
            // Repeats on every click; upper-casing an id that is already upper-case leaves it
            // unchanged.
            if(tag_id != null && tag_id.length() != 0 && !tag_id.equalsIgnoreCase("null"))
                tag_id = tag_id.toUpperCase(Locale.US);
            if(view_tab == lay_share_qrcode) {
                // The animation only starts here, so the QR activity is launched before this sheet
                // finishes.
                finishwithanim();
                sharByQrCode();
            }
            else if(view_tab == lay_tab_share_method_Wechat) {
                // shareNews may download the thumbnail, so it runs on a new thread; finish follows
                // whether or not a message was sent.
                new Thread(new Runnable() {
                    public void run() {
                        shareNews(0);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }).start();
            }
            else if(view_tab == lay_tab_share_method_wechat_circle) {
                new Thread(new Runnable() {
                    public void run() {
                        // A nonzero argument sends to the timeline scene, zero to a chat.
                        shareNews(1);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }).start();
            }
            else if(view_tab == lay_tab_share_method_view_stories) {
                // The story screen opens immediately and this sheet finishes when its slide-down
                // ends.
                finishwithanim();
                sharByViewStory();
            }
            else if(view_tab == lay_finish || view_tab == txt_Cancel){
                finishwithanim();
            }
        }
    };

    /**
     * Only the id goes to the QR screen, with the open animation suppressed by both the flag and
     * the zero transition.
     */
    public void sharByQrCode() {
        Intent intent = new Intent(getApplicationContext(), ShareQrCodeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("tag_id",tag_id);
        startActivity(intent);
        this.overridePendingTransition(0, 0);
    }

    /**
     * Forwards tid, the upper-cased id and the current title; tid may be null when the caller
     * passed none.
     */
    public void sharByViewStory() {
        Intent intent = new Intent(getApplicationContext(), MuseumStoryViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("tid",tid);
        intent.putExtra("tag_id",tag_id);
        intent.putExtra("tag_title",tag_title);
        startActivity(intent);
        this.overridePendingTransition(0, 0);
    }

    /**
     * The zero transition after finish() keeps a system exit animation from following this
     * slide-down.
     */
    public void finishwithanim(){
        Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
        lay_Anim.startAnimation(slideAnimation);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Must run off the main thread. The first call creates the shared API; every call checks the
     * app is installed and registers before sending.
     */
    public void shareNews(int is_circle) {
        if(Utils.api == null)
            Utils.api = WXAPIFactory.createWXAPI(getApplicationContext(), WX_APP_ID, false);
        if(!Utils.api.isWXAppInstalled())//check isWXAppInstalled()
            return;
        Utils.api.registerApp(WX_APP_ID);
        final WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = tag_url;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        if(tag_title == null || tag_title.length() == 0 || tag_title.equalsIgnoreCase("null"))
            tag_title = getString(R.string.no_title);
        // Without a brief the upper-cased id becomes the description, e.g. "AB12".
        if(tag_brief == null || tag_brief.length() == 0 || tag_brief.equalsIgnoreCase("null"))
            tag_brief = tag_id;
        msg.title = tag_title;
        msg.description = tag_brief;
        Bitmap thumb = null;
        // Downloads the image when a URL is given; a failed download or a missing URL falls back
        // to the bundled logo.
        if(tag_image != null && tag_image.length() != 0 && !tag_image.equalsIgnoreCase("null")) {
            thumb = getBitmapFromURL(tag_image);
            if (thumb == null)
                thumb = BitmapFactory.decodeResource(getResources(), R.drawable.museum_logo);
        }
        else
            thumb = BitmapFactory.decodeResource(getResources(), R.drawable.museum_logo);
        // Forced to 150 by 150 regardless of the source's aspect ratio.
        thumb = Bitmap.createScaledBitmap(thumb, 150, 150, false);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = is_circle!=0?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
        Utils.api.sendReq(req);
    }

    /**
     * Returns null on any exception or undecodable data, which shareNews replaces with the logo.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap myBitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myBitmap;
    }

}
