// Stand-in for Glide 3's GlideDrawable under its renamed name: the loaded drawable handed to
// listeners, drawing through the real com.bumptech.glide GlideDrawable it wraps.
package com.b.a.d.d.b;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

public class b_2 extends Drawable {
    protected final GlideDrawable real;

    public b_2(GlideDrawable real) {
        this.real = real;
        setBounds(real.getBounds());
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
    protected void onBoundsChange(Rect bounds) {
        real.setBounds(bounds);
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

    @Override
    public int getIntrinsicWidth() {
        return real.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return real.getIntrinsicHeight();
    }
}
