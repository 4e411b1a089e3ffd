/*
 * Stand-in for the stfalcon Fresco image viewer (com.github.stfalcon:frescoimageviewer), which no
 * registry serves: a small working replacement written for this app (pictures loaded by Glide
 * instead of Fresco), with only what its callers use.
 */
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * A full-screen dialog that pages through pictures with a swipe, with a view drawn over them. Back
 * closes it.
 */
public class ImageViewer {

    public interface Formatter<T> {
        /** The address of the picture for an item. */
        String format(T t);
    }

    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    private final Dialog dialog;

    private ImageViewer(final Builder<?> builder) {
        final Context context = builder.context;
        ViewPager pager = new ViewPager(context);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return builder.items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a plain ImageView scaled to fit, with no pinch-to-zoom and no
                // swipe-to-dismiss, unlike the library, whose pages can be zoomed and swiped away
                // to close the viewer.
                ImageView image = new ImageView(context);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Glide.with(context).load(builder.url(position)).fitCenter().into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                builder.imageChangeListener.onImageChange(position);
            }
        });
        pager.setCurrentItem(builder.startPosition, false);

        FrameLayout layout = new FrameLayout(context);
        layout.addView(pager);
        layout.addView(builder.overlayView);

        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);
        builder.imageChangeListener.onImageChange(builder.startPosition);
    }

    public static class Builder<T> {
        private final Context context;
        private final List<T> items;
        private int startPosition;
        private Formatter<T> formatter;
        private OnImageChangeListener imageChangeListener;
        private View overlayView;

        public Builder(Context context, List<T> items) {
            this.context = context;
            this.items = items;
        }

        public Builder<T> setStartPosition(int position) {
            startPosition = position;
            return this;
        }

        public Builder<T> setFormatter(Formatter<T> formatter) {
            this.formatter = formatter;
            return this;
        }

        public Builder<T> setImageChangeListener(OnImageChangeListener listener) {
            imageChangeListener = listener;
            return this;
        }

        public Builder<T> setOverlayView(View view) {
            overlayView = view;
            return this;
        }

        public ImageViewer show() {
            ImageViewer viewer = new ImageViewer(this);
            viewer.dialog.show();
            return viewer;
        }

        private String url(int position) {
            // A formatter must be set here: with none this throws, whereas the library falls back
            // to the item's toString.
            return formatter.format(items.get(position));
        }
    }
}
