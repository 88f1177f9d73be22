// Stand-in for the support library's ContextCompat: AndroidX ContextCompat (getColor, getDrawable,
// ...) plus the renamed a/c the code also calls.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat extends androidx.core.content.ContextCompat {
    /** getDrawable */
    public static Drawable a(Context context, int id) {
        return getDrawable(context, id);
    }

    /** getColor */
    public static int c(Context context, int id) {
        return getColor(context, id);
    }
}
