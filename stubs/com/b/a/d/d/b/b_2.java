// Stand-in for Glide 3's GlideDrawable under its renamed name: the loaded drawable handed to
// listeners, wrapping the real com.bumptech.glide GlideDrawable (the listeners only read it; the
// target shows the real one).
package com.b.a.d.d.b;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

public class b_2 extends Drawable {
    protected final GlideDrawable real;

    public b_2(GlideDrawable real) {
        this.real = real;
    }

    /** Wraps a drawable Glide loaded; bitmap ones become com.b.a.d.d.a.j. */
    public static b_2 wrap(GlideDrawable real) {
        return real instanceof GlideBitmapDrawable
                ? new com.b.a.d.d.a.j((GlideBitmapDrawable) real) : new b_2(real);
    }

    @Override
    public void draw(Canvas canvas) {
        real.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        real.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        real.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return real.getOpacity();
    }
}
