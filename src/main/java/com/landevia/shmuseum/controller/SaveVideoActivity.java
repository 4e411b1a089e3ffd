/*
 * Shows the videoUri field in a short toast and finishes inside onCreate, so the activity never
 * remains on screen.
 */
package com.landevia.shmuseum.controller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class SaveVideoActivity extends AppCompatActivity {
    private String videoUri;
    private String videoScreenshot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent();

        Toast.makeText(this, videoUri, Toast.LENGTH_SHORT).show();

        finish();
    }
}
