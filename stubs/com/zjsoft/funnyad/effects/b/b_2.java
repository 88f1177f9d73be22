// Stand-in for the ad SDK's particle: one drawable at a point. Part of the funny ad, which never
// fills, so it is never drawn.
package com.zjsoft.funnyad.effects.b;

import android.graphics.drawable.Drawable;

public class b_2 {
    public final Drawable drawable;
    public final float x;
    public final float y;

    public b_2(Drawable drawable, float x, float y) {
        this.drawable = drawable;
        this.x = x;
        this.y = y;
    }
}
