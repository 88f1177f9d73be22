// Stand-in for Glide 3's RequestListener under its renamed name; returning true means the
// listener handled the result and the target is not updated.
package com.b.a.h;

import com.b.a.h.b.k;

public interface f<T, R> {
    /** onException. */
    boolean a(Exception e, T model, k<R> target, boolean isFirstResource);

    /** onResourceReady. */
    boolean a(R resource, T model, k<R> target, boolean isFromMemoryCache, boolean isFirstResource);
}
