/* Stand-in for jPCT-AE (com.threed.jpct), the 3D renderer, which cannot be had here: only the members the project calls. */
package com.threed.jpct;

import android.graphics.Bitmap;

public class Texture {
    final Bitmap bitmap;

    public Texture(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
