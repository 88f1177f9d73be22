// Stand-in for the ad SDK's particle provider: makes a set of particles inside the bounds.
package com.zjsoft.funnyad.effects.a;

import android.graphics.Rect;

public interface a_2 {
    com.zjsoft.funnyad.effects.b.b_2[] a(Rect bounds);
}
