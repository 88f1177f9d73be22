// Stand-in for the support library's SwipeRefreshLayout: AndroidX SwipeRefreshLayout (its
// OnRefreshListener inherited).
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {
    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
