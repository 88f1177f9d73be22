// Stand-in for Glide 3's SimpleTarget under its renamed name: a target that receives the resource.
package com.b.a.h.b;

import android.graphics.drawable.Drawable;

import com.b.a.h.a.c_2;

public abstract class h<Z> implements k<Z> {

    /** onResourceReady. */
    public abstract void a(Z resource, c_2<? super Z> animation);

    /** onLoadStarted: the placeholder is shown. */
    public void b(Drawable placeholder) {
    }

    /** onLoadFailed: the error drawable is shown. */
    public void a(Exception e, Drawable errorDrawable) {
    }
}
