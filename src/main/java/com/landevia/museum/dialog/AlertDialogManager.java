/*
 * Builds AlertDialogs and toasts. The settings and login dialogs start activities for result, so
 * the given activity receives the request code in onActivityResult. The plain dialogs only close
 * when tapped.
 */
package com.landevia.museum.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.landevia.museum.utils.Utils;
import com.landevia.shmuseum.LoginActivity;
import com.landevia.shmuseum.R;

/**
 * The stories screens' message dialogs and toasts. The settings dialogs start the network
 * settings for result 555 and the location settings for result 444.
 */
public class AlertDialogManager {

	public void showAlertDialog(Context context, String message) {
		// With no title given, the app name is used.
		showAlertDialog(context, context.getString(R.string.app_name), message);
	}

	public void showAlertDialog(Context context, String title, String message) {
		// A null listener means YES only closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.YES, null).show();
	}

	public void showAlertToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Offers the wireless settings screen.
	 */
	public void showNointernetSettingDialog(Activity activity, String title, String message) {
		showSettingDialog(activity, title, message, Settings.ACTION_WIRELESS_SETTINGS, 555);
	}

	public void showGpsSettingDialog(Activity activity, String title, String message) {
		showSettingDialog(activity, title, message, Settings.ACTION_LOCATION_SOURCE_SETTINGS, 444);
	}

	private void showSettingDialog(final Activity activity, String title, String message, final String action,
			final int requestCode) {
		// Cancel has no listener, so it only closes the dialog and nothing is started.
		new AlertDialog.Builder(Utils.GetDialogContext(activity)).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.SettingPage, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The settings action string alone selects the system screen; the request
						// code comes back to this activity.
						activity.startActivityForResult(new Intent(action), requestCode);
					}
				}).setNegativeButton(R.string.Cancel, null).show();
	}

	/** The session has expired: offers to log in again (result 111). */
	public void showAlertLoginDialog(final Activity activity, String message) {
		// NO only closes the dialog, leaving the user logged out.
		new AlertDialog.Builder(Utils.GetDialogContext(activity)).setTitle(R.string.titleLogin).setMessage(message)
				.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivityForResult(new Intent(activity, LoginActivity.class), 111);
					}
				}).setNegativeButton(R.string.NO, null).show();
	}
}
