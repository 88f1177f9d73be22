// Stand-in for the support library's ResourcesCompat under its renamed name `d`; hands on to
// AndroidX ResourcesCompat.
package android.support.v4.content.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class d {
    /** getDrawable */
    public static Drawable a(Resources res, int id, Resources.Theme theme) {
        return androidx.core.content.res.ResourcesCompat.getDrawable(res, id, theme);
    }
}
