/*
 * A Robolectric test that selects tab 3 of the main tab bar. It finds the StoreFragment among the
 * activity's fragments and checks that the fragment is visible, shows the store title in its page
 * and sets the action bar title.
 */
package com.landevia.shmuseum.controller.tabstore;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevia.shmuseum.R;
import com.landevia.shmuseum.ServerRule;
import com.landevia.shmuseum.controller.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.landevia.shmuseum.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Store tab shows its page. */
@RunWith(RobolectricTestRunner.class)
public class StoreFragmentTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void storeTabShowsItsPage() {
        signIn("13800000001", "pass1234");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) a.findViewById(R.id.tab_layout_main)).getTabAt(3).select();
        // If no StoreFragment is found, store stays null and the next line fails with a
        // NullPointerException.
        StoreFragment store = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof StoreFragment) store = (StoreFragment) f;
        assertTrue(store.isVisible());
        // The page's root is a ViewGroup whose second child holds the title text.
        assertEquals(a.getString(R.string.store_title), ((TextView) ((ViewGroup) store.getView()).getChildAt(1)).getText().toString());
        // Selecting the tab also sets the action bar title to the tab's name.
        assertEquals(a.getString(R.string.tab_store), a.getSupportActionBar().getTitle());
    }
}
