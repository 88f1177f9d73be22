// Stand-in for the design library's AppBarLayout: a plain vertical LinearLayout. It does not
// scroll away, so its offset listeners (a_2) hear its top, 0 while it sits fully expanded.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {
    private final List<a_2> listeners = new ArrayList<>();
    private Integer lastOffset;

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** addOnOffsetChangedListener */
    public void a(a_2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** removeOnOffsetChangedListener */
    public void b(a_2 listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int offset = Math.min(0, getTop());
        if (lastOffset == null || lastOffset != offset) {
            lastOffset = offset;
            for (a_2 listener : new ArrayList<>(listeners)) {
                listener.a(this, offset);
            }
        }
    }

    /** OnOffsetChangedListener: a(bar, verticalOffset) is onOffsetChanged. */
    public interface a_2 {
        void a(AppBarLayout appBarLayout, int verticalOffset);
    }
}
