// Stand-in for the ad SDK's base particle effect, made from the drawables its particles show.
// Part of the funny ad, which never fills, so no particle is ever drawn and the drawables are
// not kept.
package com.zjsoft.funnyad.effects;

import android.content.Context;

public class a_2 {
    public a_2(Context context, int[] drawables) {
    }
}
