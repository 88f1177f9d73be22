// Stand-in for Glide 3's RequestManager (its renamed name is never written in the code): a(model)
// is load; hands on to com.bumptech.glide.RequestManager.
package com.b.a;

import android.net.Uri;

import com.bumptech.glide.RequestManager;

public class Requests {
    private final RequestManager real;

    Requests(RequestManager real) {
        this.real = real;
    }

    public DrawableRequest<Uri> a(Uri uri) {
        return new DrawableRequest<>(real.load(uri));
    }

    public DrawableRequest<String> a(String pathOrUrl) {
        return new DrawableRequest<>(real.load(pathOrUrl));
    }

    /** A drawable resource. */
    public DrawableRequest<Integer> a(Integer resourceId) {
        return new DrawableRequest<>(real.load(resourceId));
    }
}
