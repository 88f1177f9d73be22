// Stand-in for the support library's SwipeRefreshLayout: AndroidX SwipeRefreshLayout (its
// OnRefreshListener inherited), plus the renamed b() and listener b_2 the code also uses.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {
    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** isRefreshing */
    public boolean b() {
        return isRefreshing();
    }

    /** OnRefreshListener under its renamed name; a() is onRefresh. */
    public interface b_2 extends OnRefreshListener {
        void a();

        @Override
        default void onRefresh() {
            a();
        }
    }
}
