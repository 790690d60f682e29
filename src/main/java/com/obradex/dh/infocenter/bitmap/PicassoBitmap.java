/*
 * A Picasso transformation that draws the source into a new ARGB_8888 bitmap of the same size,
 * using a paint with saturation 0 and alpha 128, then recycles the source and returns the copy.
 */
package com.obradex.dh.infocenter.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Icon of a tile that is not downloaded yet: a grey copy at half strength. Downloaded tiles skip
 * this transform and show their icon bright.
 */
public class PicassoBitmap implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap grey = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        paint.setAlpha(128);
        new Canvas(grey).drawBitmap(source, 0, 0, paint);
        // Picasso expects the input to be recycled whenever a different bitmap is returned, and
        // the source is not touched after this.
        source.recycle();
        return grey;
    }

    @Override
    public String key() {
        // Picasso adds this key to the cache key, so the grey and the bright copies of one icon
        // are cached apart.
        return "grey";
    }
}
