// Stand-in for the ad SDK's screen helper; it does the real work: screen size and dp to px.
package com.zjsoft.funnyad.effects;

import android.content.Context;

public class b_2 {
    // Screen width in px.
    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // Screen height in px.
    public static int b(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // dp to px, rounded (15dp at density 3 is 45px).
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
