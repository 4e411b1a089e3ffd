/*
 * A Glide bitmap transformation that scales the source just enough to cover the requested output
 * size. It then shifts the overflowing part by the given fractions and draws the result into a
 * bitmap taken from the pool, or a new one if the pool has none. getId gives Glide a key that
 * differs for each pair of fractions, so cached results for different positions stay apart.
 */
package com.landevia.shmuseum.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Scales the picture to fill the view, like a center crop, but keeps the part at the given
 * position: xPercentage 0 keeps the left edge and 1 the right, yPercentage 0 the top and 1 the
 * bottom.
 */
public class PositionedCropTransformation extends BitmapTransformation {

    private final float xPercentage, yPercentage;

    public PositionedCropTransformation(Context context, float xPercentage, float yPercentage) {
        super(context);
        this.xPercentage = xPercentage;
        this.yPercentage = yPercentage;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A source already at the output size is returned as is, without scaling or copying.
        if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight)
            return toTransform;

        // The larger ratio makes the picture cover both sides. For example, 200x100 into 100x100
        // gives scale max(0.5, 1) = 1, and dx = (100 - 200) * x, so x = 0.5 shifts by -50 and
        // keeps the middle.
        float scale = Math.max((float) outWidth / toTransform.getWidth(), (float) outHeight / toTransform.getHeight());
        float dx = (outWidth - toTransform.getWidth() * scale) * xPercentage;
        float dy = (outHeight - toTransform.getHeight() * scale) * yPercentage;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);

        // getConfig can be null, so ARGB_8888 is used in that case.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(outWidth, outHeight, config);
        if (result == null)
            result = Bitmap.createBitmap(outWidth, outHeight, config);
        new Canvas(result).drawBitmap(toTransform, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return result;
    }

    @Override
    public String getId() {
        return "PositionedCropTransformation.x" + xPercentage + ".y" + yPercentage;
    }
}
