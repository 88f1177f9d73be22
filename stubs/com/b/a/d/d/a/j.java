// Stand-in for Glide 3's GlideBitmapDrawable under its renamed name; b() is getBitmap.
package com.b.a.d.d.a;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

public class j extends com.b.a.d.d.b.b_2 {

    public j(GlideBitmapDrawable real) {
        super(real);
    }

    /** The decoded bitmap. */
    public Bitmap b() {
        return ((GlideBitmapDrawable) real).getBitmap();
    }
}
