/*
 * Store tab fragment whose view is the fragment_store layout, inflated with no further setup; it
 * keeps its MainActivity, set through the constructor or on attach.
 */
package com.landevia.shmuseum.controller.tabstore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.controller.MainActivity;

@SuppressLint("ValidFragment")
public class StoreFragment extends Fragment {

    MainActivity activity;

    public StoreFragment(MainActivity act) {
        activity = act;
    }

    /**
     * The system re-creates the fragment through this constructor; onAttach then gives it its activity.
     */
    public StoreFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets the activity again on every attach, so a fragment re-created through the
        // no-argument constructor still has one; the cast throws unless the host is a
        // MainActivity.
        activity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store, container, false);
    }
}
