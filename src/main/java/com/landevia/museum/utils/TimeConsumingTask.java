/*
 * Shows a spinning MaterialDialog with the message on the UI thread, sleeps 1.5 seconds on a
 * background thread, then dismisses the dialog. The task does no other work.
 */
package com.landevia.museum.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Shows an indeterminate dialog with the message for a moment.
 */
public class TimeConsumingTask extends AsyncTask<Void, Void, Void> {
	private Activity activity;
	private String message;
	private MaterialDialog dialog;

	public TimeConsumingTask(Activity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	protected void onPreExecute() {
		dialog = new MaterialDialog.Builder(Utils.GetDialogContext(activity)).content(message).progress(true, 0).show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			// An exception thrown by dismiss is logged and not rethrown.
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
