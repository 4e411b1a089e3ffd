/*
 * Feeds a ViewPager with one page per category item, each showing that item's cover image.
 * instantiateItem inflates a page, loads its cover and adds it to the pager, and returns the view
 * itself as the page key. destroyItem removes that same view, and isViewFromObject matches pages
 * by identity. The caller's click listener gets the clicked page's CategoriesItems from the view
 * tag.
 */
package com.landevia.museum.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landevia.museum.objects.CategoriesItems;
import com.landevia.shmuseum.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ViewSliderPagerAdapter extends PagerAdapter {

    String TAG = "ViewSliderPagerAdapter";

    Context context;

    LayoutInflater inflater;

    ImageLoader imageLoader;

    /**
     * Held by reference, not copied, so changes the caller makes to this list change the page
     * count.
     */
    ArrayList<CategoriesItems> categoriesItems;

    View.OnClickListener monPagerClickListener;

    public ViewSliderPagerAdapter(Context context, ImageLoader imageLoader, ArrayList<CategoriesItems> categoriesItems, View.OnClickListener monPagerClickListener) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.categoriesItems = categoriesItems;
        this.monPagerClickListener = monPagerClickListener;
    }

    @Override
    public int getCount() {
        return categoriesItems.size();
    }

    /**
     * Returns the same count as getCount.
     */
    public int getRealCount() {
        return categoriesItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the page view, so an identity check suffices; the cast needs the row_slider
        // root to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.row_slider, container, false);
        ImageView imgsliderpost = (ImageView) itemView.findViewById(R.id.imgsliderpost);

        // Clears any image on the view before a new one loads.
        imgsliderpost.setImageBitmap(null);
        imgsliderpost.setImageResource(0);

        try {
            // A cover that is null, empty or "null" shows the placeholder. Otherwise the value
            // goes to the image loader as it is, with no scheme added, unlike the story list's
            // file paths.
            if (categoriesItems.get(position).tag_cover != null && categoriesItems.get(position).tag_cover.length() != 0 && !categoriesItems.get(position).tag_cover.equalsIgnoreCase("null")) {
                imageLoader.displayImage("" + categoriesItems.get(position).tag_cover, imgsliderpost);
            } else {
                imgsliderpost.setImageResource(R.drawable.ic_nopic);
            }
        } catch (Exception e) {
            e.printStackTrace();
            imgsliderpost.setImageResource(R.drawable.ic_nopic);
        }
        // The tag lets the shared click listener tell which item's page was tapped.
        itemView.setTag(categoriesItems.get(position));
        itemView.setOnClickListener(monPagerClickListener);
        ((ViewPager) container).addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }
}
