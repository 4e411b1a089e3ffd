/*
 * Extends the default view helper by forwarding setScrollX and isHardwareAccelerated straight to
 * the wrapped View's own methods, which need API 14 and API 11, as the TargetApi annotations mark.
 */
package com.landevia.museum.hlistview.util.v14;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.landevia.museum.hlistview.util.ViewHelperFactory;

public class ViewHelper14 extends ViewHelperFactory.ViewHelperDefault {
    public ViewHelper14(View view) {
        super(view);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void setScrollX(int value) {
        view.setScrollX(value);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean isHardwareAccelerated() {
        return view.isHardwareAccelerated();
    }
}
