// Stand-in for Glide 3's GlideAnimation under its renamed name: the transition handed to targets.
package com.b.a.h.a;

public interface c_2<R> {
}
