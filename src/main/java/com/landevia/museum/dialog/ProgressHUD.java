/*
 * show() inflates the layout, hides the message view when there is no text, sets cancel handling,
 * centres the window and shows it. The spinner starts in onWindowFocusChanged because an
 * AnimationDrawable does not run before its window is attached.
 */
package com.landevia.museum.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevia.shmuseum.R;

/**
 * A small loading dialog: a spinning image and a message.
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context, R.style.ProgressHUD);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This runs on every focus change, including losing focus.
		ImageView spinner = (ImageView) findViewById(R.id.img_progress_hud);
		((AnimationDrawable) spinner.getBackground()).start();
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable,
			OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		dialog.setContentView(R.layout.progress_hud);
		TextView text = (TextView) dialog.findViewById(R.id.txt_progress_hud);
		// A null or empty message hides the text view, so only the spinner shows.
		if (message == null || message.length() == 0) {
			text.setVisibility(View.GONE);
		} else {
			text.setText(message);
		}
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// Centres the dialog on screen.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.show();
		return dialog;
	}
}
