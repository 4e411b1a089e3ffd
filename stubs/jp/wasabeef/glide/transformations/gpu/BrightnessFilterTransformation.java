/* Stand-in for glide-transformations 2.x (jp.wasabeef.glide.transformations, for Glide 3), which no
 * registry serves: only the members the project calls, drawn with a colour matrix instead of GPUImage. */
package jp.wasabeef.glide.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Adds brightness (-1 to 1) to each colour channel: -0.1 darkens by a tenth of full scale. */
public class BrightnessFilterTransformation extends BitmapTransformation {
    private final float brightness;

    public BrightnessFilterTransformation(Context context, float brightness) {
        super(context);
        this.brightness = brightness;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), config);
        if (result == null) result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), config);
        float b = brightness * 255;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                1, 0, 0, 0, b,
                0, 1, 0, 0, b,
                0, 0, 1, 0, b,
                0, 0, 0, 1, 0})));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    @Override
    public String getId() {
        return "BrightnessFilterTransformation." + brightness;
    }
}
