// Stand-in for Glide 3's BitmapTypeRequest / BitmapRequestBuilder (renamed names never written in
// the code); hands on to the real builder.
package com.b.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.b.a.h.b.h;
import com.b.a.h.b.k;
import com.b.a.h.f;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

public class BitmapRequest<M> {
    private static final com.b.a.h.a.c_2<Object> NO_ANIMATION = new com.b.a.h.a.c_2<Object>() {
    };

    private BitmapRequestBuilder<M, Bitmap> real;

    BitmapRequest(BitmapRequestBuilder<M, Bitmap> real) {
        this.real = real;
    }

    /** placeholder. */
    public BitmapRequest<M> a(Drawable drawable) {
        real = real.placeholder(drawable);
        return this;
    }

    /** error. */
    public BitmapRequest<M> b(Drawable drawable) {
        real = real.error(drawable);
        return this;
    }

    /** dontAnimate. */
    public BitmapRequest<M> a() {
        real = real.dontAnimate();
        return this;
    }

    /** fitCenter. */
    public BitmapRequest<M> c() {
        real = real.fitCenter();
        return this;
    }

    /** override: decode at this size. */
    public BitmapRequest<M> a(int width, int height) {
        real = real.override(width, height);
        return this;
    }

    /** signature. */
    public BitmapRequest<M> a(com.b.a.i.c_2 signature) {
        real = real.signature(signature);
        return this;
    }

    /** listener. */
    public BitmapRequest<M> a(final f<? super M, Bitmap> listener) {
        real = real.listener(new RequestListener<M, Bitmap>() {
            @Override
            public boolean onException(Exception e, M model, Target<Bitmap> target, boolean isFirstResource) {
                return listener.a(e, model, new k<Bitmap>() {
                }, isFirstResource);
            }

            @Override
            public boolean onResourceReady(Bitmap resource, M model, Target<Bitmap> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                return listener.a(resource, model, new k<Bitmap>() {
                }, isFromMemoryCache, isFirstResource);
            }
        });
        return this;
    }

    /** into a target. */
    public void a(final h<Bitmap> target) {
        real.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                target.a(resource, NO_ANIMATION);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                target.b(placeholder);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                target.a(e, errorDrawable);
            }
        });
    }

    /** into. */
    public void a(ImageView view) {
        real.into(view);
    }
}
