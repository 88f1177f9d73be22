// Stand-in for the theme engine's colour helper.
package com.afollestad.appthemeengine.c;

import android.graphics.Color;

public final class c_2 {
    /** True when the colour is light, so dark text and icons read on it. */
    public static boolean b(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.4;
    }
}
