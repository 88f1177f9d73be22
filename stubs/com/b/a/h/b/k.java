// Stand-in for Glide 3's Target under its renamed name: what a request loads into.
package com.b.a.h.b;

public interface k<R> {
}
