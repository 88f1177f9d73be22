// Stand-in for the ad SDK's effect animation (an animator over the particles a provider makes in
// the bounds). Part of the funny ad, which never fills, so it is never started or drawn and keeps
// nothing.
package com.zjsoft.funnyad.effects;

import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.graphics.Rect;

public class d extends ValueAnimator {
    public d(com.zjsoft.funnyad.effects.a.a_2 provider, Rect bounds, Paint paint) {
    }
}
