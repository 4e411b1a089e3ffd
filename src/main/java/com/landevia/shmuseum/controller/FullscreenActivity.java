/*
 * Shows one image full screen with an optional caption. The image URL comes from the "url" extra
 * and is loaded by Glide with fitCenter. The "text" extra becomes the caption only when it is
 * longer than two characters, and tapping the image or the surrounding page closes the activity.
 */
package com.landevia.shmuseum.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.landevia.shmuseum.R;

public class FullscreenActivity extends AppCompatActivity {

    private RelativeLayout page;
    private ImageView image;
    private TextView text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        String strText = "";

        page = (RelativeLayout)findViewById(R.id.page);
        image = (ImageView)findViewById(R.id.picture);
        text = (TextView)findViewById(R.id.text);

        Intent intent = getIntent();
        String url = intent.getExtras().getString("url");
        if (intent.hasExtra("text")) {
            strText = intent.getExtras().getString("text");
        }
        // Captions of two or fewer characters, such as "ok", hide the text view, and a missing
        // extra leaves strText empty so it is hidden too.
        if (strText.length()>2) {
            text.setText(strText);
        } else {
            text.setVisibility(View.GONE);
        }

        ImageView imageView = (ImageView) findViewById(R.id.picture);

        // glide get image
        Glide.with(this)
                .load(url)
                .fitCenter()
                .into(imageView);

        // The picture and the page background each finish the activity, so a tap on either returns
        // to the previous screen.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
