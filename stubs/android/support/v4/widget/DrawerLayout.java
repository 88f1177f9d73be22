// Stand-in for the support library's DrawerLayout: AndroidX DrawerLayout (its DrawerListener
// inherited).
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DrawerLayout extends androidx.drawerlayout.widget.DrawerLayout {
    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
