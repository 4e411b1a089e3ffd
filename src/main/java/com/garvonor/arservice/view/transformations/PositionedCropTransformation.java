package com.garvonor.arservice.view.transformations;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * Temporary, until the main app's com.landevia.shmuseum.helper.PositionedCropTransformation is in
 * the build: the adapter's import then points at it and this file goes. Crops to the centre.
 */
public class PositionedCropTransformation extends CenterCrop {
    public PositionedCropTransformation(Context context, float xPercentage, float yPercentage) {
        super(context);
    }
}
