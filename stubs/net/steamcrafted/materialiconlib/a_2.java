// Stand-in for material-icon-lib's drawable builder under its renamed name: a(context) starts it,
// a(icon) picks the icon (nested b_2), b(dp) sizes it, d(color) colours it, a() builds a framework
// ShapeDrawable of the icon's 24x24 path.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

import androidx.core.graphics.PathParser;

/**
 * Holds icon, size and colour, defaulting to SHUFFLE, 24 dp and black, until a() reads all three.
 */
public class a_2 {
    /** Icons by their 24x24 Material path. */
    public enum b_2 {
        SHUFFLE("M10.59,9.17L5.41,4 4,5.41l5.17,5.17 1.42,-1.41zM14.5,4l2.04,2.04L4,18.59 5.41,20 "
                + "17.96,7.46 20,9.5L20,4h-5.5zM14.83,13.41l-1.41,1.41 3.13,3.13L14.5,20L20,20v-5.5"
                + "l-2.04,2.04 -3.13,-3.13z");

        final String pathData;

        b_2(String pathData) {
            this.pathData = pathData;
        }
    }

    private final Context context;
    private b_2 icon = b_2.SHUFFLE;
    private int sizeDp = 24;
    private int color = Color.BLACK;

    private a_2(Context context) {
        this.context = context;
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /** The icon. */
    public a_2 a(b_2 icon) {
        this.icon = icon;
        return this;
    }

    /** Size in dp. */
    public a_2 b(int sizeDp) {
        this.sizeDp = sizeDp;
        return this;
    }

    /** Colour. */
    public a_2 d(int color) {
        this.color = color;
        return this;
    }

    /** Builds the drawable. */
    public Drawable a() {
        ShapeDrawable drawable = new ShapeDrawable(
                new PathShape(PathParser.createPathFromPathData(icon.pathData), 24, 24));
        drawable.getPaint().setColor(color);
        // Converts dp to pixels by screen density, so 24 dp at density 2.0 gives 48 px.
        int px = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
        drawable.setIntrinsicWidth(px);
        drawable.setIntrinsicHeight(px);
        return drawable;
    }
}
