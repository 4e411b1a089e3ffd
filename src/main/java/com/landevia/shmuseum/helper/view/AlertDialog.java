package com.landevia.shmuseum.helper.view;

import android.content.Context;

import com.landevia.shmuseum.R;

/**
 * A message box with an OK button. A null title shows the app's name.
 */
public class AlertDialog {

    public void showAlertMessage(Context context, String title, String message) {
        new android.app.AlertDialog.Builder(context)
                .setTitle(title != null ? title : context.getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), null)
                .show();
    }
}
