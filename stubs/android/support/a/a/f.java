// Stand-in for the support library's VectorDrawableCompat under its renamed name `f`: the
// framework inflates vector drawables itself, so create hands on to Resources.getDrawable.
package android.support.a.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class f {
    /** create */
    public static Drawable a(Resources res, int resId, Resources.Theme theme) {
        return res.getDrawable(resId, theme);
    }
}
