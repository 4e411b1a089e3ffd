/*
 * Shows a bottom-anchored sheet of share actions for the story whose id arrives in the "tag_id"
 * extra, and closes at once if that id is absent, empty or the text "null". onCreate reads the
 * extras, builds the share link from the id, plays a slide-up animation and routes every button to
 * one click listener. Most actions start the slide-down animation through finishwithanim and run
 * right away, so the activity finishes only when the animation ends; favourite and refresh report
 * back to the caller through setResult. The two WeChat actions instead run shareNews on a new
 * thread and then finish without animation.
 */
package com.landevia.shmuseum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevia.museum.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class ShareStoryMethodActivity extends FragmentActivity {

    /**
     * Passed both when the shared API is created and on every registerApp call in shareNews.
     */
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    LinearLayout lay_finish,lay_tab_share_method_Wechat,lay_tab_share_method_refresh,lay_tab_share_method_wechat_circle;
    LinearLayout lay_tab_share_method_copy_clipboard,lay_tab_share_method_Report,lay_tab_share_method_favourite,lay_share_qrcode;
    LinearLayout lay_Anim;
    TextView txt_Cancel;
    String TAG = getClass().getName();
    /**
     * Filled from the intent extras in onCreate; tag_url is derived from tag_id, and the click
     * listener later upper-cases tag_id in place.
     */
    String tag_id,tag_title,tag_url,tag_image;

    /**
     * Returns the activity itself, used as the context for Utils.getPref.
     */
    public FragmentActivity getActivity() {
        return this;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_story_method);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.getWindow().setGravity(Gravity.BOTTOM);
        Intent mIntent = getIntent();
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("tag_id"))
            tag_id = mIntent.getStringExtra("tag_id");
        // The app name is the default title; shareNews later swaps an empty or "null" title for
        // the no_title string.
        tag_title = ""+getString(R.string.app_name);
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("tag_title"))
            tag_title = mIntent.getStringExtra("tag_title");
        if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("tag_image"))
            tag_image = mIntent.getStringExtra("tag_image");
        // Every share action needs the id, so the sheet closes before any view is bound or
        // animated.
        if(tag_id == null || tag_id.length() == 0 || tag_id.equalsIgnoreCase("null")) {
            finish();
            return;
        }
        // The link uses the id as received, before the listener upper-cases it: for "ab12" the
        // link ends in "ab12", while the clipboard, QR code and report URL get "AB12".
        tag_url = "http://museum-share.example/" + tag_id;
        lay_Anim = (LinearLayout)findViewById(R.id.lay_share_method_animation);
        Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up_dialog);
        lay_Anim.startAnimation(slideAnimation);
        lay_tab_share_method_favourite = (LinearLayout)findViewById(R.id.lay_tab_share_method_favourite);
        // With no stored user id the default "0" parses to 0 and the favourite button is hidden;
        // sharByFavourite repeats the same check.
        int user_id = Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID, "0"));
        if(user_id != 0)
            lay_tab_share_method_favourite.setVisibility(View.VISIBLE);
        else
            lay_tab_share_method_favourite.setVisibility(View.GONE);
        lay_tab_share_method_copy_clipboard = (LinearLayout)findViewById(R.id.lay_tab_share_method_copy_clipboard);
        lay_tab_share_method_Report = (LinearLayout)findViewById(R.id.lay_tab_share_method_Report);
        lay_share_qrcode = (LinearLayout) findViewById(R.id.lay_tab_share_method_qrcode);
        lay_tab_share_method_wechat_circle = (LinearLayout)findViewById(R.id.lay_tab_share_method_wechat_circle);
        lay_tab_share_method_Wechat = (LinearLayout)findViewById(R.id.lay_tab_share_method_Wechat);
        lay_tab_share_method_refresh = (LinearLayout)findViewById(R.id.lay_tab_share_method_refresh);
        lay_finish = (LinearLayout)findViewById(R.id.lay_share_method_finish);
        txt_Cancel = (TextView)findViewById(R.id.txt_Cancel);
        // All nine views share this one listener, which tells them apart by reference.
        lay_tab_share_method_favourite.setOnClickListener(mTabScanClickListner);
        lay_tab_share_method_copy_clipboard.setOnClickListener(mTabScanClickListner);
        lay_tab_share_method_Report.setOnClickListener(mTabScanClickListner);
        lay_share_qrcode.setOnClickListener(mTabScanClickListner);
        lay_tab_share_method_wechat_circle.setOnClickListener(mTabScanClickListner);
        lay_tab_share_method_Wechat.setOnClickListener(mTabScanClickListner);
        txt_Cancel.setOnClickListener(mTabScanClickListner);
        lay_finish.setOnClickListener(mTabScanClickListner);
        lay_tab_share_method_refresh.setOnClickListener(mTabScanClickListner);
    }
    View.OnClickListener mTabScanClickListner = new View.OnClickListener() {
        public void onClick(final View view_tab) {
            // Runs on every click; upper-casing an id that is already upper-case leaves it
            // unchanged.
            if(tag_id != null && tag_id.length() != 0 && !tag_id.equalsIgnoreCase("null"))
                tag_id = tag_id.toUpperCase(Locale.US);
            if(view_tab == lay_tab_share_method_favourite) {
                // finishwithanim only starts the animation, so the action below runs first, and
                // its setResult is in place before finish() runs in onAnimationEnd.
                finishwithanim();
                sharByFavourite();
            }
            else if(view_tab == lay_tab_share_method_copy_clipboard) {
                finishwithanim();
                sharByCopyClipboard();
            }
            else if(view_tab == lay_tab_share_method_Report) {
                finishwithanim();
                sharByWarning();
            }
            else if(view_tab == lay_share_qrcode) {
                finishwithanim();
                sharByQrCode();
            }
            else if(view_tab == lay_tab_share_method_Wechat) {
                // shareNews may download the thumbnail over HTTP, so it runs off the main thread;
                // finish follows once it returns, whether or not anything was sent.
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
                        // Any nonzero argument selects the timeline scene instead of a chat.
                        shareNews(1);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }).start();

            }
            else if(view_tab == lay_tab_share_method_refresh) {
                finishwithanim();
                sharByRefresh();
            }
            else if(view_tab == lay_finish || view_tab == txt_Cancel){
                finishwithanim();
            }
        }
    };

    /**
     * Returns RESULT_OK with is_favourite=true only when a user id is stored; otherwise it returns
     * RESULT_CANCELED.
     */
    public void sharByFavourite(){
        int user_id = Integer.parseInt(Utils.getPref(getActivity(), Utils.C_UID, "0"));
        if(user_id != 0) {
            Intent intent = new Intent();
            intent.putExtra("is_favourite", true);
            setResult(Activity.RESULT_OK, intent);
        }
        else {
            setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Opens the report page in a browser, passing the stored uid (empty when none), the
     * upper-cased id and the device language code such as "en"; if startActivity throws, the
     * exception is printed and ignored.
     */
    public void sharByWarning(){
        String strUid;
        strUid = Utils.getPref(this, Utils.C_UID, "");
        String url = String.format("http://museum-share.example/report?uid=%s&tag_id=%s&lang=%s", strUid, tag_id, Locale.getDefault().getLanguage());
        url.replaceAll(" ","%20");
        try {
            Uri uriUrl = Uri.parse(url);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            startActivity(launchBrowser);
            this.overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the upper-cased id rather than the link, using the older text-only clipboard API,
     * then confirms with a toast.
     */
    public void sharByCopyClipboard() {
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText(tag_id);
        Toast.makeText(getApplicationContext(), getString(R.string.msg_copied), Toast.LENGTH_SHORT).show();
    }

    /**
     * Hands only the id to the QR screen; both the intent flag and the zero transition suppress
     * the open animation.
     */
    public void sharByQrCode() {
        Intent intent = new Intent(getApplicationContext(), ShareQrCodeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("tag_id",tag_id);
        startActivity(intent);
        this.overridePendingTransition(0, 0);
    }

    /**
     * The same RESULT_OK as favourite, but with no intent data attached.
     */
    public void sharByRefresh(){
        setResult(Activity.RESULT_OK);
    }

    /**
     * overridePendingTransition(0, 0) after finish() stops a system exit animation from running
     * after the slide-down has already played.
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
     * Must run off the main thread. The first call creates the shared API. Every call checks the
     * app is installed and runs registerApp, and a missing app ends the call silently.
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
        // An empty or "null" title is replaced here, so the message always carries a title.
        if(tag_title == null || tag_title.length() == 0 || tag_title.equalsIgnoreCase("null"))
            tag_title = getString(R.string.no_title);
        msg.title = tag_title;
        // The description is the id, already upper-cased by the click listener.
        msg.description = tag_id;
        Bitmap thumb = null;
        // A usable image URL is downloaded; if the download or decode fails, or there is no URL,
        // the bundled logo is used.
        if(tag_image != null && tag_image.length() != 0 && !tag_image.equalsIgnoreCase("null")) {
            thumb = getBitmapFromURL(tag_image);
            if (thumb == null)
                thumb = BitmapFactory.decodeResource(getResources(), R.drawable.museum_logo);
        }
        else
            thumb = BitmapFactory.decodeResource(getResources(), R.drawable.museum_logo);
        // Scales to 150 by 150 whatever the source shape, so a 600 by 400 image is squeezed to a
        // square.
        thumb = Bitmap.createScaledBitmap(thumb, 150, 150, false);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Current time in milliseconds as text, so separate sends normally get different
        // transaction ids.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = is_circle!=0?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
        Utils.api.sendReq(req);
    }

    /**
     * Any exception during connect, read or decode returns null, and decodeStream itself returns
     * null for data it cannot decode; shareNews treats null as the cue to use the logo.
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
