/*
 * Gathers static helpers the app's screens call directly: runtime-permission prompts, network and
 * storage checks, string checks, login state kept in preferences, sharing by email or WeChat, date
 * and distance formatting, barcode decoding, and local storage of AR content. The AR part keeps
 * two JSON files in the app's files directory: targets.json holds the flat list of recognition
 * targets, and arlists.json holds tagged lists whose targets are registered through addTargets and
 * removed through deleteTargets. Each target's media sits under the ardata folder that initAR
 * creates. Every change is a load of a whole file, an edit of the list in memory, then a save that
 * overwrites the file. Static fields share the WeChat API object, the main screen and several
 * flags across the process.
 */
package com.landevia.shmuseum.helper;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.landevia.shmuseum.R;
import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.controller.EventActivity;
import com.landevia.shmuseum.controller.MainActivity;
import com.landevia.shmuseum.controller.MuseumActivity;
import com.landevia.shmuseum.controller.PlanActivity;
import com.landevia.shmuseum.controller.ProfileActivity;
import com.landevia.shmuseum.controller.SetPasswordActivity;
import com.landevia.shmuseum.controller.SignUpActivity;
import com.landevia.shmuseum.controller.UserActivity;
import com.landevia.shmuseum.model.Data_ar_list;
import com.landevia.shmuseum.model.Data_ar_target;
import com.landevia.shmuseum.model.Data_ar_targets;
import com.landevia.shmuseum.object.City;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Common {

    /**
     * Request codes passed to requestPermissions; the activity's permission callback receives the
     * same number back, so each permission group needs its own distinct value here.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_READ_CONTACTS = 3;
    public static final int REQUEST_LOCATION = 4;
    public static final int REQUEST_RECORD_AUDIO = 5;

//    WeChat
    public static IWXAPI mWeixinAPI;
    public static final String wx_app_id = "YOUR_WX_APP_ID";
    public static final String wx_app_secret = "YOUR_WX_APP_SECRET";


    // List of Storage Permissions required
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA
    };
    private static String[] PERMISSIONS_RECORD_AUDIO = {
            Manifest.permission.RECORD_AUDIO
    };
    private static String[] PERMISSIONS_READ_CONTACTS = {
            Manifest.permission.READ_CONTACTS
    };
    private static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };


    /**
     * Returns true only when write access is already granted; otherwise it starts the system
     * prompt for both read and write storage and returns false at once, so the caller must wait
     * for its permission callback with REQUEST_EXTERNAL_STORAGE before doing the storage work.
     * Only the write permission is tested, so a grant of read alone still brings up the prompt.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        boolean result = true;

        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
            result = false;
        }

        return result;
    }

    /**
     * Same check-then-prompt pattern for the camera; false means the answer arrives later through
     * the callback with REQUEST_CAMERA.
     */
    public static boolean verifyCameraPermissions(Activity activity) {
        boolean result = true;

        // Check if we have camera permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_CAMERA,
                    REQUEST_CAMERA
            );
            result = false;
        }

        return result;
    }

    /**
     * Same pattern for the microphone, answered through the callback with REQUEST_RECORD_AUDIO.
     */
    public static boolean verifyRecordAudioPermissions(Activity activity) {
        boolean result = true;

        // Check if we have record audio permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_RECORD_AUDIO,
                    REQUEST_RECORD_AUDIO
            );
            result = false;
        }

        return result;
    }

    /**
     * Same pattern for contacts, answered through the callback with REQUEST_READ_CONTACTS.
     */
    public static boolean verifyContactsPermissions(Activity activity) {
        boolean result = true;

        // Check if we have read contacts permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_READ_CONTACTS,
                    REQUEST_READ_CONTACTS
            );
            result = false;
        }

        return result;
    }

    /**
     * Tests only fine location, but the prompt asks for coarse and fine together, so a user who
     * grants coarse only is prompted again on the next call.
     */
    public static boolean verifyLocationPermissions(Activity activity) {
        boolean result = true;

        // Check if we have fine location permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_LOCATION,
                    REQUEST_LOCATION
            );
            result = false;
        }

        return result;
    }


    /**
     * True when the mobile or Wi-Fi network is connected or still connecting; any other transport,
     * a missing connectivity service, or an exception during the lookup gives false.
     */
    public static boolean isInternetConnected(Context mContext) {
        try {
            ConnectivityManager connect = null;
            connect = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connect != null) {
                NetworkInfo resultMobile = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo resultWifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (resultMobile != null && resultMobile.isConnectedOrConnecting())
                    return true;

                if (resultWifi != null && resultWifi.isConnectedOrConnecting())
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Rejects null and strings made only of whitespace; e.g. two spaces trim to length 0 and give
     * false, while a padded single letter gives true.
     */
    public static boolean IsValidString(String data) {
        try {
            if (data != null && data.trim().length() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Accepts exactly 11 characters that start with '1' and are all digits; a 10-digit value or
     * one starting with 0 fails. The argument must be non-null, since length() is called on it
     * directly.
     */
    public static boolean isValidMobilePhone(String data) {
        if (data.length() != 11)
            return false;
        if (data.charAt(0) != '1')
            return false;
        return isNumeric(data);
    }


    /**
     * An empty string returns true because the loop never runs; Character.isDigit also accepts
     * digits from non-Latin scripts, not only 0 to 9.
     */
    public static boolean isNumeric(String value) {
        for (char c : value.toCharArray()) {
            if (!Character.isDigit(c)) return false;
        }
        return true;
    }


    /**
     * Compares against MEDIA_MOUNTED only, so storage mounted read-only counts as not mounted.
     */
    public static boolean isSDcardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * Context.getDir creates the private directory when it is missing; the exists-or-mkdirs test
     * keeps a null result for the case where it still isn't there. Callers must check for null
     * before building paths on it.
     */
    public static String getAppImageFolder(Context context) {
        String imagefolder = null;
        try {
            File folder = new File(context.getDir("images", Context.MODE_PRIVATE).getPath());
            if (folder.exists() || folder.mkdirs()) {
                imagefolder = folder.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagefolder;
    }

    /**
     * Writes bm as JPEG at quality 80, replacing any file of that name; failures are only printed,
     * so the caller gets no sign that nothing was written.
     */
    public static void saveFile(Bitmap bm, String dir, String fileName) {
        try {
            File file = new File(dir, fileName);
            if (file.exists()) file.delete();
            OutputStream outStream = null;
            outStream = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Downloads and decodes an image synchronously, so it has to run off the main thread; any
     * exception gives null, and decodeStream itself yields null when the bytes aren't an image.
     */
    public static Bitmap getRemoteImage(final URL aURL) {
        Bitmap bitmap = null;
        try {
            final URLConnection conn = aURL.openConnection();
            conn.connect();
            final BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * The MediaStore entry a camera app writes file's picture into. From API 29 MediaStore refuses a
     * given DATA: the entry gets the name, and the path it chose is read back with UriHelper.getPath.
     */
    public static Uri insertCameraEntry(Context context, File file, String name) {
        ContentValues contentValues = new ContentValues(1);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        else
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // insert returns null when the provider refuses the row, so callers must handle a null
        // Uri.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    /**
     * Creates an empty file named filename in Constants.storagePath, or in a folder under the
     * system root directory when external storage isn't mounted, and returns it; null when the
     * folder can't be made or creation throws. createNewFile leaves an existing file as it is, and
     * mkdir makes only the last folder level, so the parent folder must already exist.
     */
    public static File getCameraFile(String filename, Context context) {
        File mediaFile = null;
        try {
            File folder = null;
            if (Common.isSDcardMounted()) {
                folder = new File(Constants.storagePath);
            }
            else {
                folder = new File(Environment.getRootDirectory(), "EnjoyMuseums");
            }

            if (folder.exists() || folder.mkdir()) {
                mediaFile = new File(folder.getPath() + File.separator + filename);
                mediaFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaFile = null;
        }

        return mediaFile;
    }

    /**
     * Lower-case hex MD5 of s, 32 characters long; each byte is masked to 0..255 and left-padded,
     * e.g. byte 0x0A gives "a", padded to "0a". getBytes uses the platform default charset, so
     * non-ASCII input hashes in that encoding. The empty string comes back only when MD5 is
     * unavailable.
     */
    public final static String MD5(String s) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] messageDigest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                sb.append(h);
            }

            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    /*
    Return software version name
     */
    public static String getVersionName(Context c) {
        // Looks up this app's own package; if that throws, "1.0" is returned instead.
        String versionName = "";
        try {
            PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "1.0";
        }

        return versionName;
    }

    /**
     * Reads the int versionCode field; 1 is kept when the lookup throws.
     */
    public static int getVersionCode(Context c) {
        int versionCode = 1;
        try {
            PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * Shows a short toast from the msg_textfield_required template with the label resource
     * stringID inserted; requireSelection does the same with the selection template.
     */
    public static void requireTextfield(Context c, int stringID) {
        String strField = c.getString(stringID);
        String message = String.format(c.getString(R.string.msg_textfield_required), strField);
        Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
    }

    public static void requireSelection(Context c, int stringID) {
        String strField = c.getString(stringID);
        String message = String.format(c.getString(R.string.msg_selection_required), strField);
        Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Stores the four session values; isLogin later reads uid and token, and redirectUserActivity
     * reads state.
     */
    public static void setUserLogin(Context c, Integer uid, String token, Integer citycode, Integer state) {
        Preference.setPref(c, Constants.PREF_UID, uid);
        Preference.setPref(c, Constants.PREF_TOKEN, token);
        Preference.setPref(c, Constants.PREF_CITYCODE, citycode);
        Preference.setPref(c, Constants.PREF_STATE, state);
    }


    /**
     * Removes the four session keys plus six profile and push keys that setUserLogin doesn't
     * write, so afterwards isLogin reads the defaults 0 and "" and returns false.
     */
    public static void clearUserLogin(Context c) {
        Preference.removePref(c, Constants.PREF_UID);
        Preference.removePref(c, Constants.PREF_TOKEN);
        Preference.removePref(c, Constants.PREF_CITYCODE);
        Preference.removePref(c, Constants.PREF_STATE);
        Preference.removePref(c, Constants.PREF_UNIONID);
        Preference.removePref(c, Constants.PREF_NAME);
        Preference.removePref(c, Constants.PREF_PHOTO);
        Preference.removePref(c, Constants.PREF_GENDER);
        Preference.removePref(c, Constants.PREF_CONTACT);
        Preference.removePref(c, Constants.PREF_PUSH_ID);
    }

    /**
     * Logged in means a nonzero uid and a token of at least 10 characters; e.g. uid 5 with a
     * 9-character token still counts as logged out.
     */
    public static boolean isLogin(Context c) {
        Integer uid = Preference.getPref(c, Constants.PREF_UID, 0);
        String token = Preference.getPref(c, Constants.PREF_TOKEN, "");
        if (uid == 0 || token.length() < 10) {
            return false;
        }
        return true;
    }


    /**
     * Looks the code up in the city list cached as JSON in preferences, with a linear scan that
     * returns the first match; an unknown code gives the empty string.
     */
    public static String getCityName(Context c, int citycode) {
        String strJSON = Preference.getPref(c, Constants.PREF_CITYLIST, "");
        Gson gson = new Gson();
        ArrayList<City> arrayCity = gson.fromJson(strJSON, new TypeToken<ArrayList<City>>() {
        }.getType());
        // Gson gives null for the empty string kept before the city list is stored.
        if (arrayCity == null)
            return "";
        for (int i = 0; i < arrayCity.size(); i++) {
            if (arrayCity.get(i).code == citycode) {
                return arrayCity.get(i).city;
            }
        }
        return "";
    }


    /**
     * Picks the next screen from the stored state: 1 opens ProfileActivity, 0 (also the value when
     * none is stored) opens SetPasswordActivity, 11 opens MainActivity, and any other value starts
     * nothing.
     */
    public static void redirectUserActivity(Context c) {
        Integer state = Preference.getPref(c, Constants.PREF_STATE, 0);
        switch (state) {
            case 1:
                c.startActivity(new Intent(c, ProfileActivity.class));
                break;
            case 0:
                c.startActivity(new Intent(c, SetPasswordActivity.class));
                break;
            case 11:
                c.startActivity(new Intent(c, MainActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Clears the stored session before starting SignUpActivity, so that screen sees the user as
     * logged out; CLEAR_TOP removes activities above an existing SignUpActivity in the task, and
     * the calling activity isn't finished here.
     */
    public static void Logout(Activity activity) {

        clearUserLogin(activity);

        Intent i = new Intent(activity, SignUpActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);

    }


    /**
     * Builds a plain-text send intent whose subject and body come from resource templates filled
     * with title, brief and url.
     */
    public static void shareByEmail(Context context, final String title, final String brief, final String image, final String url) {
        Resources res = context.getResources();
        final String subject = String.format(res.getString(R.string.share_mail_subject), title);
        final String body = String.format(res.getString(R.string.share_mail_body), title, brief, url);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

        // Keeps the last handler whose package ends in .gm or whose activity name contains gmail
        // and targets it directly; with no such handler the system resolves the implicit intent,
        // and with no handler at all startActivity throws ActivityNotFoundException.
        ResolveInfo best = null;
        for (final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null)
            intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

        context.startActivity(intent);
    }


    /**
     * Posts to the WeChat timeline with flag 2; shareByFriend below sends flag 1 for a chat
     * session.
     */
    public static void shareByCircle(Context context, final String title, final String brief, final String image, final String url) {
        shareNews(context, title, brief, image, url, 2);
    }

    public static void shareByFriend(Context context, final String title, final String brief, final String image, final String url) {
        shareNews(context, title, brief, image, url, 1);
    }

    /**
     * Creates the shared WeChat API object on first use and reuses it afterwards. When WeChat
     * isn't installed a failure toast is shown and nothing is sent; otherwise the app is
     * registered and the message is built on a new thread, because fetching the thumbnail is
     * network I/O that Android refuses on the main thread. nFlag 1 targets a chat session and
     * every other value targets the timeline.
     */
    public static void shareNews(final Context c, final String strTitle, final String strBrief, final String strImage, final String strURL, final int nFlag) {

        if (mWeixinAPI == null) {
            mWeixinAPI = WXAPIFactory.createWXAPI(c, "YOUR_WX_SHARE_APP_ID", false);
        }
        if (!mWeixinAPI.isWXAppInstalled()) {
            Toast.makeText(c, c.getString(R.string.msg_failed_wxshare), Toast.LENGTH_SHORT).show();
        }
        else {
            mWeixinAPI.registerApp("YOUR_WX_SHARE_APP_ID");

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = strURL;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = strTitle;
                    msg.description = strBrief;
                    Bitmap thumb;
                    // No image URL, or a download that fails, falls back to the bundled logo, so
                    // thumb is never null when it is scaled.
                    if (strImage == null || strImage.length() == 0)
                        thumb = BitmapFactory.decodeResource(c.getResources(), R.drawable.logo);
                    else {
                        thumb = Common.getBitmapFromURL(strImage);
                        if (thumb == null)
                            thumb = BitmapFactory.decodeResource(c.getResources(), R.drawable.logo);
                    }
                    // Scaled to a fixed 150 by 150 without filtering, so a non-square image is
                    // stretched to fit.
                    thumb = Bitmap.createScaledBitmap(thumb, 150, 150, false);
                    msg.setThumbImage(thumb);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds serves as the transaction id for this
                    // request.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = (nFlag == 1) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    mWeixinAPI.sendReq(req);
                }
            });
            thread.start();
        }

    }

    /**
     * Like getRemoteImage but over HttpURLConnection, disconnecting after the read; any failure,
     * an invalid URL included, prints the trace and returns null.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Formats a time given in seconds since the epoch relative to now, e.g. 90 minutes ago gives
     * interval 5,400,000 ms, hours 1, and the hours_ago text with 1; under an hour a minute count
     * of 0 is shown as 1. From 24 hours up to just under 48 the days_ago text is used, always with
     * 1, and 48 hours or more switches to the event_date4 pattern. When isdate is true the
     * event_date2 pattern replaces whatever was chosen, and 0 gives "n/a".
     */
    public static String getFormatDate(final Context c, long lCreateDate, boolean isdate) {
        String strFullDate = "n/a";
        Calendar calendar = Calendar.getInstance();
        long localTime = calendar.getTimeInMillis();
        long interval = localTime - lCreateDate * 1000;

        long days = (int) (interval / (24 * 60 * 60 * 1000));
        long hours = (int) (interval / (60 * 60 * 1000));
        long minutes = (int) (interval / (60 * 1000));

        if (lCreateDate == 0) strFullDate = "n/a";
        else {
            if (hours < 1) {
                if (minutes == 0) minutes = 1;
                strFullDate = minutes + c.getString(R.string.minutes_ago);
            }
            else if (hours < 24) {
                strFullDate = hours + c.getString(R.string.hours_ago);
            }
            else if (days < 2) {
                strFullDate = days + c.getString(R.string.days_ago);
            }
            else {
                SimpleDateFormat dateFormat = new SimpleDateFormat(c.getString(R.string.event_date4), Locale.CHINA);
                strFullDate = dateFormat.format(lCreateDate * 1000);
            }

            if (isdate) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(c.getString(R.string.event_date2), Locale.CHINA);
                strFullDate = dateFormat.format(lCreateDate * 1000);
            }
        }

        return strFullDate;
    }

    /**
     * Maps object_type 1 to 4 onto the plan, museum, event and user screens, each receiving the id
     * under its own extra key; any other type opens nothing.
     */
    public static void OpenActivity(Context c, Integer object_id, Integer object_type) {
        switch (object_type) {
            case 1:
                Intent intent1 = new Intent(c, PlanActivity.class);
                intent1.putExtra("pla_id", object_id);
                c.startActivity(intent1);
                break;
            case 2:
                Intent intent2 = new Intent(c, MuseumActivity.class);
                intent2.putExtra("mus_id", object_id);
                c.startActivity(intent2);
                break;
            case 3:
                Intent intent3 = new Intent(c, EventActivity.class);
                intent3.putExtra("eve_id", object_id);
                c.startActivity(intent3);
                break;
            case 4:
                Intent intent4 = new Intent(c, UserActivity.class);
                intent4.putExtra("dest_uid", object_id);
                c.startActivity(intent4);
                break;
        }
    }

    /**
     * Types 1 and 2 get their own labels, while every other type, 4 included, gets the event
     * label.
     */
    public static String getObjectTypeName(Context c, Integer object_type){
        String strType = "";
        // 1:行程,2:展馆,3:展览,4:用户
        switch (object_type){
            case 1:
                strType = c.getString(R.string.plan);
                break;
            case 2:
                strType = c.getString(R.string.museum);
                break;
            default:
                strType = c.getString(R.string.event);
                break;
        }

        return strType;
    }

    /**
     * densityDpi over the 160 dpi baseline gives the scale, e.g. 480 dpi gives 3, so 10 dp becomes
     * 30 pixels.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Holds the main screen so checkNewMessage can set its badge; while it is null,
     * checkNewMessage does nothing.
     */
    public static MainActivity mainActivity = null;
    public static int count_newmsg = 0;

    /**
     * A count of 0 is ignored, so neither the stored count nor the badge is set back to zero
     * through this method.
     */
    public static void checkNewMessage(int count){
        if(count != 0 && mainActivity != null){
            count_newmsg = count;
            mainActivity.setBadge(count);
        }
    }

    /**
     * Process-wide flags kept as static state; nothing in this class reads or writes them.
     */
    public static boolean bLoadFollowing = false;
    public static boolean bLoadFollower = false;
    public static boolean bLoadNewsfeed = false;
    public static boolean bLoadProfile = false;
    public static boolean bLoadEntry = false;
    public static boolean bCheckUpgrade = false;
    public static boolean bLoadPlan = false;

    /**
     * Counts days from fDate to oDate, counting the start day: the same instant or anything under
     * 24 hours later gives 1, and 36 hours later gives 2. A negative gap of up to one day gives 0
     * and anything earlier gives -1. The gap is plain milliseconds, so a daylight-saving shift
     * moves a boundary by an hour.
     */
    public static int daysOfTwo(Date fDate, Date oDate) {
        Calendar endDay = Calendar.getInstance();
        Calendar startDay = Calendar.getInstance();
        startDay.setTime(fDate);
        endDay.setTime(oDate);

        long diffval = endDay.getTimeInMillis() - startDay.getTimeInMillis();

        if (diffval < -24 * 60 * 60 * 1000) {
            return -1;
        } else if (diffval < 0) {
            return 0;
        } else {
            long mDay = diffval / (24 * 60 * 60 * 1000);
            return (int) mDay + 1;
        }
    }

    /**
     * Stores data for second seconds through ACache; null is skipped, but unlike the overload
     * below an empty string is stored.
     */
    public static void saveCache(Context context, String key, String data, int second) {
        if(data != null) {
            ACache.get(context).put(key, data, second);
        }
    }

    /**
     * Stores without a lifetime, skipping both null and empty data.
     */
    public static void saveCache(Context context, String key, String data) {
        if(data != null && data.length() != 0) {
            ACache.get(context).put(key, data);
        }
    }

    public static String getCache(Context context, String key){
        return ACache.get(context).getAsString(key);
    }

    /**
     * Seconds left until local midnight: today is now with hour, minute and second set to 0 and
     * the millisecond field left as it was, so the gap is whole seconds. At 10:00:00 the gap is
     * 36,000,000 ms, or 36000 s, returning 50400; exactly at midnight nRest is 0 and a full 86400
     * is returned.
     */
    public static int getRestDay() {

        Calendar now = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        long f1 = today.getTimeInMillis();
        long f2 = now.getTimeInMillis();

        // The cast applies to the millisecond gap before the division; at most 86,400,000, it
        // still fits in an int.
        int nRest = (int)(f2-f1)/1000;
        if(nRest <= 0) return (24*60*60);

        return (24*60*60 - nRest);
    }

    /**
     * Reads dayTag as an eight-digit year, month and day number and reformats it with the
     * event_date pattern; a tag that doesn't parse, null included, gives the empty string.
     */
    public static String convertDayToString(Context context, Integer dayTag){
        String strDay = "";

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        SimpleDateFormat sdf2 = new SimpleDateFormat(context.getString(R.string.event_date), Locale.CHINA);

        try{
            Date theday = sdf1.parse(String.valueOf(dayTag));
            strDay = sdf2.format(theday);
        }catch (Exception e){
            e.printStackTrace();
        }

        return strDay;
    }

    /**
     * Below 1 the value is multiplied by 100, truncated, then times 10, for the meter text, e.g.
     * 0.456 becomes 45 and then 450; from 1 up the raw double goes to the distance_mile template.
     */
    public static String formatDistance(Context context, double dDistance){
        String strDistance = "";

        if(dDistance < 1){
            int iDistance = (int)(dDistance * 100) * 10;
            strDistance = String.format(context.getString(R.string.distance_meter), iDistance);
        }else{
            strDistance = String.format(context.getString(R.string.distance_mile), dDistance);
        }

        return strDistance;
    }

    /**
     * Decodes one barcode in the bitmap and returns its text, or null when none is found;
     * MultiFormatReader tries every format it supports, not only QR. The pixel array holds width
     * times height ints, so a large bitmap costs that much extra memory.
     */
    public static String scanQRImage(Bitmap bMap) {
        String contents = null;

        int[] intArray = new int[bMap.getWidth()*bMap.getHeight()];
        //copy pixel data from the Bitmap into the 'intArray' array
        bMap.getPixels(intArray, 0, bMap.getWidth(), 0, 0, bMap.getWidth(), bMap.getHeight());

        LuminanceSource source = new RGBLuminanceSource(bMap.getWidth(), bMap.getHeight(), intArray);
        // HybridBinarizer turns luminance into black and white with local thresholds, which copes
        // with uneven lighting better than one global cut.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        Reader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(bitmap);
            contents = result.getText();
        } catch (Exception e) {
            Log.e("QrTest", "Error decoding barcode", e);
        }
        return contents;
    }

    /**
     * 创建AR路径
     */
    public static void initAR(Context context){
        // Creates the ardata folder inside app-private storage; every target image, video, audio
        // file and target folder is looked up there.
        try {
            File dir = new File(context.getFilesDir().getAbsolutePath() + "/ardata");
            if (!dir.exists()){
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any target with the same name, compared case-insensitively, and puts the new one
     * first. The image name.jpg must exist, and for media 0 also name.mp4; if either is missing it
     * returns false before saving, so the old entry removed in memory stays in the file.
     */
    public static boolean addTarget(Context context, Data_ar_target target){

        ArrayList<Data_ar_target> targetlist = loadTargetFile(context);
        if(targetlist == null) targetlist = new ArrayList<Data_ar_target>();

        for(int i=0; i<targetlist.size(); i++){
            if(targetlist.get(i).name.compareToIgnoreCase(target.name) == 0){
                targetlist.remove(i);
                break;
            }
        }

        File fileImage = new File(context.getFilesDir().getAbsolutePath() + "/ardata/" + target.name + ".jpg");
        if(!fileImage.exists()) return false;

        if(target.media == 0){
            File fileVideo = new File(context.getFilesDir().getAbsolutePath() + "/ardata/" + target.name + ".mp4");
            if(!fileVideo.exists()) return false;
        }

        targetlist.add(0, target);
        saveTargetFile(context, targetlist);

        return true;
    }


    /**
     * Merges a batch: every stored target whose name matches an incoming one, case-insensitively,
     * is dropped first, then each incoming target whose files exist is inserted at the front.
     * Because each goes to index 0, input order A, B ends as B, A ahead of the kept entries.
     * Returns false only for null or empty input; a batch whose targets are all skipped still
     * returns true and still removes the old matches.
     */
    public static boolean addTargets(Context context, ArrayList<Data_ar_target> targets){

        if(targets == null || targets.size() == 0) return false;

        ArrayList<Data_ar_target> targetlist = loadTargetFile(context);
        if(targetlist == null) targetlist = new ArrayList<Data_ar_target>();

        for(int i=0; i<targetlist.size(); i++){
            if(hasTarget(targetlist.get(i).name, targets)){
                targetlist.remove(i);
                // Stepping back one index rechecks the element that shifted into position i after
                // the removal; without it an adjacent match would be passed over.
                i--;
            }
        }

        for(int i=0; i<targets.size(); i++){
            Data_ar_target target = targets.get(i);
            File fileImage = new File(context.getFilesDir().getAbsolutePath() + "/ardata/" + target.name + ".jpg");
            if(!fileImage.exists()) continue;
            // The stored image path is relative to the files directory, while the video path below
            // starts with the files directory's own folder name.
            target.image = "ardata/" + target.name + ".jpg";
            if(target.media == 0){
                //video
                File fileVideo = new File(context.getFilesDir().getAbsolutePath() + "/ardata/" + target.name + ".mp4");
                if(!fileVideo.exists()) continue;
                target.video = context.getFilesDir().getName() + "/ardata/" + target.name + ".mp4";
            }

            // Media 1 targets need a folder named after the target instead of a video file.
            if(target.media == 1){
                File tagFolder = new File(context.getFilesDir().getAbsolutePath() + "/ardata/" + target.name);
                if(!tagFolder.exists()) continue;
            }

            targetlist.add(0, target);
        }

        saveTargetFile(context, targetlist);

        return true;
    }


    /**
     * Deletes the first case-insensitive match's image, video and audio files and drops its entry;
     * its folder is left in place. The list is saved even when no name matched.
     */
    public static void deleteTarget(Context context, String name){
        ArrayList<Data_ar_target> targetlist = loadTargetFile(context);
        if(targetlist == null) return;

        for(int i=0; i<targetlist.size(); i++){
            if(targetlist.get(i).name.compareToIgnoreCase(name) == 0){
                Data_ar_target target = targetlist.get(i);
                File fileImage = new File(context.getFilesDir().getAbsolutePath() + "/ardata/" + target.name + ".jpg");
                if(fileImage.exists()) fileImage.delete();
                File fileVideo = new File(context.getFilesDir().getAbsolutePath() + "/ardata/" + target.name + ".mp4");
                if(fileVideo.exists()) fileVideo.delete();
                File fileAudio = new File(context.getFilesDir().getAbsolutePath() + "/ardata/" + target.name + ".mp3");
                if(fileAudio.exists()) fileAudio.delete();

                targetlist.remove(i);break;
            }
        }

        saveTargetFile(context, targetlist);
    }

    /**
     * For each stored target named in targets, deletes its jpg, mp4 and mp3 files and its folder,
     * then drops the entry; i-- keeps the index on the element that moved down.
     */
    public static void deleteTargets(Context context, ArrayList<Data_ar_target> targets){
        ArrayList<Data_ar_target> targetlist = loadTargetFile(context);
        if(targetlist == null) return;

        for(int i=0; i<targetlist.size(); i++){
            if(hasTarget(targetlist.get(i).name, targets)){
                Data_ar_target target = targetlist.get(i);
                File fileImage = new File(context.getFilesDir().getAbsolutePath() + "/ardata/" + target.name + ".jpg");
                if(fileImage.exists()) fileImage.delete();
                File fileVideo = new File(context.getFilesDir().getAbsolutePath() + "/ardata/" + target.name + ".mp4");
                if(fileVideo.exists()) fileVideo.delete();
                File fileAudio = new File(context.getFilesDir().getAbsolutePath() + "/ardata/" + target.name + ".mp3");
                if(fileAudio.exists()) fileAudio.delete();
                File file = new File(context.getFilesDir().getAbsolutePath() + "/ardata/" + target.name);
                if(file.exists()) deleteRecursive(file);

                targetlist.remove(i);
                i--;
            }
        }

        saveTargetFile(context, targetlist);
    }

    /**
     * Case-insensitive name membership test; null or empty targets give false.
     */
    public static boolean hasTarget(String name, ArrayList<Data_ar_target> targets){
        if(targets == null || targets.size() == 0) return false;

        for(int i=0; i<targets.size(); i++){
            if(targets.get(i).name.compareToIgnoreCase(name) == 0) return true;
        }

        return false;
    }

    /**
     * Wraps the list in Data_ar_targets and overwrites targets.json, since a new FileOutputStream
     * truncates the file. When the file is missing and can't be created nothing is written; write
     * errors are only printed.
     */
    private static void saveTargetFile(Context context, ArrayList<Data_ar_target> targetlist){
        Data_ar_targets targets = new Data_ar_targets();
        targets.targetlist = targetlist;

        Gson gson = new Gson();
        String targets_json = gson.toJson(targets);

        File file = new File(context.getFilesDir().getAbsolutePath(), "targets.json");

        if(!file.exists()){
            try{
                if(!file.createNewFile()) return;
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        try {
            FileOutputStream stream = new FileOutputStream(file);
            try{
                stream.write(targets_json.getBytes());
                stream.close();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        }
    }

    /**
     * A missing targets.json is created empty on the first call; an empty file makes Gson return
     * null, which becomes a new empty list. The whole file is read into one array sized by its
     * length. The result can still be null when the JSON object has no list, which is why callers
     * test for null.
     */
    public static ArrayList<Data_ar_target> loadTargetFile(Context context){
        File file = new File(context.getFilesDir().getAbsolutePath(), "targets.json");
        if(!file.exists()){
            try{
                if(!file.createNewFile()) return new ArrayList<Data_ar_target>();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                in.read(bytes);
                in.close();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        }
        String targets_json = new String(bytes);

        Gson gson = new Gson();
        Data_ar_targets targets = gson.fromJson(targets_json, new TypeToken<Data_ar_targets>(){}.getType());

        return (targets == null) ? new ArrayList<Data_ar_target>(): targets.targetlist;
    }

    /**
     * Exact, case-sensitive match, unlike hasTarget and deleteTarget, so a name differing only in
     * case is not found.
     */
    public static Data_ar_target findTarget(Context context, String name){
        ArrayList<Data_ar_target> targetlist = loadTargetFile(context);
        if(targetlist == null) return null;

        for(int i=0; i<targetlist.size(); i++){
            if(targetlist.get(i).name.compareTo(name) == 0) return targetlist.get(i);
        }

        return null;
    }

    /**
     * Writes the lists as a bare JSON array to arlists.json, overwriting it, with the same
     * creation and error handling as saveTargetFile.
     */
    private static void saveARListsFile(Context context, ArrayList<Data_ar_list> arlists){
        Gson gson = new Gson();
        String arlists_json = gson.toJson(arlists);

        File file = new File(context.getFilesDir().getAbsolutePath(), "arlists.json");

        if(!file.exists()){
            try{
                if(!file.createNewFile()) return;
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        try {
            FileOutputStream stream = new FileOutputStream(file);
            try{
                stream.write(arlists_json.getBytes());
                stream.close();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        }
    }

    /**
     * Returns null, not an empty list, both when the file can't be created and when it is empty,
     * so callers treat null as having no lists.
     */
    public static ArrayList<Data_ar_list> loadARListsFile(Context context){
        File file = new File(context.getFilesDir().getAbsolutePath(), "arlists.json");
        if(!file.exists()){
            try{
                if(!file.createNewFile()) return null;
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                in.read(bytes);
                in.close();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        }
        String arlists_json = new String(bytes);

        Gson gson = new Gson();
        ArrayList<Data_ar_list> arlists = gson.fromJson(arlists_json, new TypeToken<ArrayList<Data_ar_list>>(){}.getType());

        return (arlists == null) ? null: arlists;
    }

    /**
     * Appends without looking for an existing tag, so a tag can be stored twice and findARList
     * then returns the first. The list's targets are registered in targets.json before
     * arlists.json is written, and the method returns true in every case.
     */
    public static boolean addARList(Context context, Data_ar_list arlist){
        ArrayList<Data_ar_list> arlists = loadARListsFile(context);
        if(arlists == null) arlists = new ArrayList<Data_ar_list>();

        arlists.add(arlist);
        addTargets(context, arlist.targets);
        saveARListsFile(context, arlists);

        return true;
    }

    /**
     * Removes the first list with exactly this tag and deletes its targets' files and entries
     * through deleteTargets; the list file is saved even when no tag matched.
     */
    public static void deleteARList(Context context, String tag){
        ArrayList<Data_ar_list> arlists = loadARListsFile(context);
        if(arlists == null) return;

        for(int i=0; i<arlists.size(); i++){
            if(arlists.get(i).tag.compareTo(tag) == 0){
                deleteTargets(context, arlists.get(i).targets);
                arlists.remove(i); break;
            }
        }
        saveARListsFile(context, arlists);
    }

    /**
     * Returns the first list whose tag matches exactly, or null.
     */
    public static Data_ar_list findARList(Context context, String tag){
        ArrayList<Data_ar_list> arlists = loadARListsFile(context);
        if(arlists == null) return null;

        for(int i=0; i<arlists.size(); i++){
            if(arlists.get(i).tag.compareTo(tag) == 0) return arlists.get(i);
        }

        return null;
    }

    /**
     * Shared, mutable read length for unzip and downloadFile: 64000 bytes per read.
     */
    public static int BUFFER_SIZE = 64000;

    /**
     * Extracts every entry of zipFile under location, creating folders as needed and overwriting
     * existing files. Any exception is caught and printed inside, so callers see a normal return
     * even when extraction stopped partway, with the files written so far left in place.
     */
    public static void unzip(String zipFile, String location) throws IOException {
        try {

            byte[] buffer = new byte[BUFFER_SIZE];
            ZipInputStream zin = null;
            FileOutputStream out = null;
            BufferedOutputStream fout = null;

            try {
                // The trailing slash lets entry names be appended directly to location.
                if (!location.endsWith("/")) {
                    location += "/";
                }
                File f = new File(location);
                if (!f.isDirectory()) {
                    f.mkdirs();
                }
                // The canonical base with a trailing separator is the prefix every extracted path
                // must start with.
                String basePath = f.getCanonicalPath();
                String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), BUFFER_SIZE));
                while (true) {
                    ZipEntry ze = null;
                    ze = zin.getNextEntry();
                    if (ze == null) break;
                    else {
                        String path = location + ze.getName();
                        File unzipFile = new File(path);
                        String unzipPath = unzipFile.getCanonicalPath();
                        // Entries whose resolved path leaves the target folder are skipped; e.g.
                        // with base /a/b an entry named ../c resolves to /a/c, which lacks the
                        // prefix /a/b/, so it isn't written.
                        if (!unzipPath.equals(basePath) && !unzipPath.startsWith(basePrefix)) {
                            continue;
                        }

                        if (ze.isDirectory())
                        {
                            if (!unzipFile.isDirectory())
                            {
                                unzipFile.mkdirs();
                            }
                        }
                        else
                        {
                            // check for and create parent directories if they don't exist
                            File parentDir = unzipFile.getParentFile();
                            // An entry can arrive without a separate directory entry before it, so
                            // its parent folders are made here.
                            if (null != parentDir)
                            {
                                if (!parentDir.isDirectory())
                                {
                                    parentDir.mkdirs();
                                }
                            }

                            //unzip the file
                            out = new FileOutputStream(unzipFile, false);
                            fout = new BufferedOutputStream(out, BUFFER_SIZE);
                            try {
                                while (true) {
                                    // Reads up to BUFFER_SIZE bytes of the current entry; -1 marks
                                    // the end of that entry, not of the archive.
                                    int size = zin.read(buffer, 0, BUFFER_SIZE);
                                    if (size == -1) break;
                                    fout.write(buffer, 0, size);
                                }
                                zin.closeEntry();
                            } finally {
                                // The finally flushes and closes each output file even when the
                                // copy throws.
                                fout.flush();
                                fout.close();
                            }
                        }
                    }
                }
            } finally {
                if (zin != null) {
                    zin.close();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String clue_event_ids = "";

    /**
     * Removes every list whose expdate, in seconds, lies before now; e.g. an expdate 100 seconds
     * in the past, times 1000, is below ts. deleteARList reloads and saves the file itself, and
     * the local copy shrinks with i-- only to keep the loop index aligned.
     */
    public static void CleanARLists(Context context){
        ArrayList<Data_ar_list> arlists = loadARListsFile(context);
        if(arlists == null) return;

        Calendar today = Calendar.getInstance();
        long ts = today.getTimeInMillis();

        for(int i=0; i<arlists.size(); i++){
            if(arlists.get(i).expdate * 1000L < ts){
                deleteARList(context, arlists.get(i).tag);
                arlists.remove(i);i--;
            }
        }
    }

    /**
     * Children are deleted before their folder because File.delete fails on a non-empty directory;
     * delete failures are ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * 1f makes the division floating-point, e.g. 1,572,864 bytes gives 1.5 rather than 1.
     */
    public static float getSizeInMegaBytes(int nBytes){
        return 1f * nBytes/(1024 * 1024);
    }

    /**
     * Fetches url into memory, then writes it to outputFile; the output is opened only after the
     * whole body was read, so a failed download leaves the file untouched. The length comes from
     * one connection and the body from a second one opened by openStream.
     */
    public static void downloadFile(String url, File outputFile) {
        try {
            URL u = new URL(url);
            URLConnection conn = u.openConnection();
            int contentLength = conn.getContentLength();

            DataInputStream stream = new DataInputStream(u.openStream());

            byte[] buffer;
            if (contentLength < 0) {
                // No length given (a chunked reply): the body is read to its end.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] chunk = new byte[BUFFER_SIZE];
                for (int n; (n = stream.read(chunk)) != -1; )
                    bytes.write(chunk, 0, n);
                buffer = bytes.toByteArray();
            } else {
                buffer = new byte[contentLength];
                // readFully blocks until exactly contentLength bytes arrive and throws if the
                // stream ends sooner.
                stream.readFully(buffer);
            }
            stream.close();

            // FileOutputStream replaces any existing content of outputFile.
            DataOutputStream fos = new DataOutputStream(new FileOutputStream(outputFile));
            fos.write(buffer);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
