// Stand-in for the ad SDK's particle factory: a particle of one of the effect's drawables at a
// random point in the bounds.
package com.zjsoft.funnyad.effects.b;

import android.content.Context;
import android.graphics.Rect;

import java.util.Random;

public class a_2 {
    private static final Random random = new Random();

    public static b_2 a(Context context, com.zjsoft.funnyad.effects.a_2 effect, Rect bounds) {
        int[] drawables = effect.getDrawables();
        int res = drawables[random.nextInt(drawables.length)];
        float x = bounds.left + random.nextFloat() * bounds.width();
        float y = bounds.top + random.nextFloat() * bounds.height();
        return new b_2(context.getDrawable(res), x, y);
    }
}
