// Stand-in for the ad SDK's particle factory: a particle of the effect inside the bounds. Part of
// the funny ad, which never fills, so the particle is never drawn and carries nothing.
package com.zjsoft.funnyad.effects.b;

import android.content.Context;
import android.graphics.Rect;

public class a_2 {
    public static b_2 a(Context context, com.zjsoft.funnyad.effects.a_2 effect, Rect bounds) {
        return new b_2();
    }
}
