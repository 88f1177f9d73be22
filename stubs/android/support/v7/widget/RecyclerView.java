// Stand-in for the support library's RecyclerView: a subclass of AndroidX RecyclerView. Its nested
// types (Adapter, ViewHolder, ...) are the AndroidX ones, inherited, but for ItemDecoration, whose
// getItemOffsets gets this type; g and r are the renamed ItemDecoration and State the code also
// uses. The default item animator is an ao.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setItemAnimator(new ao());
    }

    /** ItemDecoration whose getItemOffsets receives this RecyclerView type, as the support one does. */
    public abstract static class ItemDecoration extends androidx.recyclerview.widget.RecyclerView.ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, androidx.recyclerview.widget.RecyclerView parent, State state) {
            getItemOffsets(outRect, view, (RecyclerView) parent, state);
        }
    }

    /** ItemDecoration under its renamed name; a(...) is getItemOffsets. */
    public abstract static class g extends androidx.recyclerview.widget.RecyclerView.ItemDecoration {
        public void a(Rect outRect, View view, RecyclerView parent, r state) {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, androidx.recyclerview.widget.RecyclerView parent, State state) {
            a(outRect, view, (RecyclerView) parent, new r());
        }
    }

    /** State under its renamed name; the code only receives it, never reads it. */
    public static class r {
    }
}
