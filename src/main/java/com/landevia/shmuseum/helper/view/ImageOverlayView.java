package com.landevia.shmuseum.helper.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.landevia.shmuseum.adapter.NoteListAdapter;

/**
 * The layer drawn over the full-screen note viewer: the caption of the note on screen, at the
 * bottom. It also keeps that picture's address and file name.
 */
public class ImageOverlayView extends FrameLayout {

    private final TextView txtDescription;
    private String imageURL;
    private String filename;

    public ImageOverlayView(Context context, NoteListAdapter adapter) {
        super(context);
        txtDescription = new TextView(context);
        txtDescription.setTextColor(Color.WHITE);
        txtDescription.setBackgroundColor(0x80000000);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        txtDescription.setPadding(padding, padding, padding, padding);
        addView(txtDescription, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setDescription(String description) {
        txtDescription.setText(description);
        txtDescription.setVisibility(description == null || description.length() == 0 ? GONE : VISIBLE);
    }

    public void setImageURL(String url) {
        imageURL = url;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
