// Stand-in for Glide 3's Glide under its renamed name; hands on to com.bumptech.glide.Glide.
package com.b.a;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;

public class g_2 {
    private final Glide real;

    private g_2(Glide real) {
        this.real = real;
    }

    /** Glide.with(Context): requests tied to the activity, or to the application for other contexts. */
    public static Requests b(Context context) {
        // An activity goes through with(Activity): the real with(Context) would take the support
        // FragmentActivity path, which the stand-in support classes cannot serve.
        return context instanceof Activity ? a((Activity) context)
                : new Requests(Glide.with(context.getApplicationContext()));
    }

    /** Glide.with(Activity): requests paused and cleared with the activity. */
    public static Requests a(Activity activity) {
        return new Requests(Glide.with(activity));
    }

    /** Glide.get(Context): the Glide instance. */
    public static g_2 a(Context context) {
        return new g_2(Glide.get(context));
    }

    /** clearMemory; main thread only. */
    public void i() {
        real.clearMemory();
    }

    /** clearDiskCache; background thread only. */
    public void j() {
        real.clearDiskCache();
    }
}
