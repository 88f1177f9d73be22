// Stand-in for the ad SDK's base particle effect: the drawables its particles are made of.
// Part of the funny ad, which never fills, so it is never drawn.
package com.zjsoft.funnyad.effects;

import android.content.Context;

public class a_2 {
    protected final Context context;
    private final int[] drawables;

    public a_2(Context context, int[] drawables) {
        this.context = context;
        this.drawables = drawables;
    }

    public int[] getDrawables() {
        return drawables;
    }
}
