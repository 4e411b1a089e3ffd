/*
 * Static helpers for the stories screens. They read and write string and string-list values in the
 * default SharedPreferences and remove the signed-in account's keys. Connection and version checks
 * pass to the main app's Common. Other helpers show and hide the keyboard, build files in app
 * storage, read tag ids from scanned URLs, measure list heights and format dates. List values are
 * stored as JSON array text, so getPref(context, key) reads what setPref(context, key, list)
 * wrote.
 */
package com.landevia.museum.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.landevia.shmuseum.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONArray;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Helpers of the stories screens: preferences, connection, files, keyboard, tag ids.
 */
public class Utils {
	public static IWXAPI api;

	/** Preference keys of the signed-in account (C_UID holds a number, "0" or absent when logged out). */
	public static final String C_UID = "uid";
	public static final String C_NAME = "name";
	public static final String C_ACCESS_TOKEN = "access_token";
	public static final String C_EMAIL = "email";
	public static final String C_PHOTO_NORMAL = "photo_normal";
	public static final String C_PHOTO_SMALL = "photo_small";
	public static final String Wx_Code = "wx_code";

	public static boolean isInternetConnected(Context context) {
		return com.landevia.shmuseum.helper.Common.isInternetConnected(context);
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getPref(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	public static void setPref(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	/**
	 * An absent key parses as "[]" and gives an empty list; text that fails to parse is logged,
	 * and the entries read before the error are returned.
	 */
	public static ArrayList<String> getPref(Context context, String key) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(prefs(context).getString(key, "[]"));
			for (int i = 0; i < array.length(); i++)
				list.add(array.getString(i));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void setPref(Context context, String key, ArrayList<String> value) {
		// Stored as JSON text: the list a, b becomes ["a","b"].
		prefs(context).edit().putString(key, new JSONArray(value).toString()).apply();
	}

	public static void clearTagBookUserInfo(Context context) {
		// Removes only the six account keys; Wx_Code and the two wx_ keys are removed by
		// clearWechatUserInfo.
		prefs(context).edit().remove(C_UID).remove(C_NAME).remove(C_ACCESS_TOKEN).remove(C_EMAIL)
				.remove(C_PHOTO_NORMAL).remove(C_PHOTO_SMALL).apply();
	}

	public static void clearWechatUserInfo(Context context) {
		prefs(context).edit().remove("wx_openid").remove("wx_access_token").remove(Wx_Code).apply();
	}

	/**
	 * Always logs; the toast appears only when show is true and context is not null.
	 */
	public static void SetTimeOutException(Context context, int statusCode, Throwable error, boolean show) {
		Debug.e("Utils", "statusCode:" + statusCode + " " + error);
		if (show && context != null)
			Toast.makeText(context, context.getString(R.string.msg_internet_connection_error), Toast.LENGTH_SHORT).show();
	}

	public static int getVersionCode(Context context) {
		return com.landevia.shmuseum.helper.Common.getVersionCode(context);
	}

	public static Context GetDialogContext(Activity activity) {
		return activity;
	}

	public static void hideKeyBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** A story tag id: dot-separated groups of letters and digits, such as IN.AT.FQ5PKIGP. */
	public static boolean checkTag(String tag) {
		// Needs at least two groups: IN.AT matches, while IN, IN..AT and IN-AT do not; null gives
		// false.
		return tag != null && tag.matches("[A-Za-z0-9]+(\\.[A-Za-z0-9]+)+");
	}

	/** The last path segment of a URL, without its query. */
	public static String getTagid(String url) {
		if (url == null)
			return null;
		// Cuts at the first ? or #, then drops one trailing slash: a/b/c/?x=1 gives c, and text
		// with no slash comes back whole.
		String path = url.split("[?#]")[0];
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** A scanned URL without its scheme and host (and query): the tag id it names. */
	public static String trimHost(String text) {
		// Text without :// comes back trimmed. Otherwise the result is everything after the first
		// slash past the host, cut at ? or #: a path of IN.AT?x gives IN.AT, and a host with no
		// path gives an empty string.
		int scheme = text.indexOf("://");
		if (scheme < 0)
			return text.trim();
		String rest = text.substring(scheme + 3);
		int slash = rest.indexOf('/');
		return slash < 0 ? "" : rest.substring(slash + 1).split("[?#]")[0];
	}

	public static boolean isValidEmailAddress(String email) {
		// Null gives false instead of reaching the matcher.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static File getCameraFile(String dirName, String fileName, Context context) {
		// Creates the subfolder under the app's external pictures folder, so the caller can write
		// the file at once.
		File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), dirName);
		dir.mkdirs();
		return new File(dir, fileName);
	}

	public static File getStoryDirectory(String sto_id, Context context) {
		// Only builds the path files/stories/sto_id in internal storage; unlike
		// getOutputMediaFile, it creates nothing.
		return new File(context.getFilesDir(), "stories" + File.separator + sto_id);
	}

	/**
	 * Same folder as getStoryDirectory, created if missing; the three-argument form names a file
	 * inside it, as for the crop saved by ImageCropActivity.
	 */
	public static File getOutputMediaFile(String storyDir, Context context) {
		File dir = getStoryDirectory(storyDir, context);
		dir.mkdirs();
		return dir;
	}

	public static File getOutputMediaFile(String storyDir, String fileName, Context context) {
		return new File(getOutputMediaFile(storyDir, context), fileName);
	}

	/** Sets a list's height to that of all its rows, so that it can sit in a ScrollView. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		// At most the list's current width, so rows wrap as they would on screen; before the first
		// layout that width is 0.
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built anew with no recycled view, so the work grows with the row count.
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.UNSPECIFIED);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three 40 px rows with 2 px dividers give 120 + 2 × 2 =
		// 124; an empty adapter gives 0.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Formats a date given in seconds (inSeconds) or milliseconds. */
	public static String getFormatDate(long time, Context context, boolean inSeconds) {
		// With inSeconds, 86400 becomes 86400000 ms, which is 1970-01-02 in UTC; the format uses
		// the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(inSeconds ? time * 1000 : time));
	}
}
