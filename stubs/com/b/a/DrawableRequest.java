// Stand-in for Glide 3's DrawableTypeRequest / DrawableRequestBuilder (renamed names never written
// in the code); hands on to the real builder.
package com.b.a;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.b.a.h.b.k;
import com.b.a.h.f;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class DrawableRequest<M> {
    private final DrawableTypeRequest<M> typed;
    private DrawableRequestBuilder<M> real;

    DrawableRequest(DrawableTypeRequest<M> typed) {
        this.typed = typed;
        this.real = typed;
    }

    /** asBitmap (right after load). */
    public BitmapRequest<M> j() {
        return new BitmapRequest<>(typed.asBitmap());
    }

    /** placeholder. */
    public DrawableRequest<M> a(int resourceId) {
        real = real.placeholder(resourceId);
        return this;
    }

    /** placeholder. */
    public DrawableRequest<M> a(Drawable drawable) {
        real = real.placeholder(drawable);
        return this;
    }

    /** error. */
    public DrawableRequest<M> b(int resourceId) {
        real = real.error(resourceId);
        return this;
    }

    /** error. */
    public DrawableRequest<M> b(Drawable drawable) {
        real = real.error(drawable);
        return this;
    }

    /** dontAnimate. */
    public DrawableRequest<M> a() {
        real = real.dontAnimate();
        return this;
    }

    /** centerCrop. */
    public DrawableRequest<M> d() {
        real = real.centerCrop();
        return this;
    }

    /** skipMemoryCache. */
    public DrawableRequest<M> a(boolean skip) {
        real = real.skipMemoryCache(skip);
        return this;
    }

    /** diskCacheStrategy. */
    public DrawableRequest<M> a(com.b.a.d.b.b_2 strategy) {
        real = real.diskCacheStrategy(DiskCacheStrategy.valueOf(strategy.name()));
        return this;
    }

    /** signature. */
    public DrawableRequest<M> a(com.b.a.i.c_2 signature) {
        real = real.signature(signature);
        return this;
    }

    /** listener. */
    public DrawableRequest<M> a(final f<? super M, com.b.a.d.d.b.b_2> listener) {
        real = real.listener(new RequestListener<M, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, M model, Target<GlideDrawable> target, boolean isFirstResource) {
                return listener.a(e, model, new k<com.b.a.d.d.b.b_2>() {
                }, isFirstResource);
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, M model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                return listener.a(com.b.a.d.d.b.b_2.wrap(resource), model, new k<com.b.a.d.d.b.b_2>() {
                }, isFromMemoryCache, isFirstResource);
            }
        });
        return this;
    }

    /** into. */
    public void a(ImageView view) {
        real.into(view);
    }
}
