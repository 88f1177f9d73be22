// Stand-in for the ad SDK's effect animation: an animator over the particles a provider makes in
// the bounds. Part of the funny ad, which never fills, so it is never drawn.
package com.zjsoft.funnyad.effects;

import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.graphics.Rect;

public class d extends ValueAnimator {
    private final com.zjsoft.funnyad.effects.a.a_2 provider;
    private final Rect bounds;
    private final Paint paint;

    public d(com.zjsoft.funnyad.effects.a.a_2 provider, Rect bounds, Paint paint) {
        this.provider = provider;
        this.bounds = bounds;
        this.paint = paint;
        setFloatValues(0f, 1f);
    }
}
