// Stand-in for the support library's VectorDrawableCompat: the framework inflates vector
// drawables itself, so create hands on to Resources.getDrawable.
package android.support.graphics.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class VectorDrawableCompat {
    public static Drawable create(Resources res, int resId, Resources.Theme theme) {
        return res.getDrawable(resId, theme);
    }
}
