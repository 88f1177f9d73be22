// Stand-in for Glide 3's DiskCacheStrategy under its renamed name; hands on to the real one of the same name.
package com.b.a.d.b;

public enum b_2 {
    NONE
}
