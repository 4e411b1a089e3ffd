/*
 * Shows one full-screen welcome image, chosen by page position 0, 1 or 2; any other position
 * leaves the image view as the layout defines it. The position is passed to the constructor and
 * also stored in the arguments, and onCreateView reads it back from there whenever arguments
 * exist.
 */
package com.landevia.shmuseum.controller;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.landevia.shmuseum.R;

/**
 * 功能：welcome fragment
 */

@SuppressLint("ValidFragment")
public class WelcomeFragment extends Fragment {

    int wizard_page_position;

    public WelcomeFragment(int position) {

        wizard_page_position = position;
        // kept as an argument too, for the system to hand back when it re-creates the page
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        setArguments(arguments);
    }

    /**
     * No-argument constructor for when the system re-creates the fragment; the position then comes
     * only from the arguments.
     */
    public WelcomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (getArguments() != null)
            wizard_page_position = getArguments().getInt("position");
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        ImageView img = (ImageView)view.findViewById(R.id.imagePage1);

        switch(wizard_page_position) {

            case 0:
                loadImageRequest(img, R.drawable.welcome1);
                break;

            case 1:
                loadImageRequest(img, R.drawable.welcome2);
                break;

            case 2:
                loadImageRequest(img, R.drawable.welcome3);
                break;
        }

        return view;
    }

    private void loadImageRequest(ImageView img, Integer resourceId) {

        // Glide first shows a thumbnail at 1% of full size, then the center-cropped image.
        Glide.with(getActivity())
                .load(resourceId)
                .thumbnail(0.01f)
                .centerCrop()
                .into(img);
    }
}
