// Stand-in for the support library's RecyclerView: a subclass of AndroidX RecyclerView. Its nested
// types (Adapter, ViewHolder, ...) are the AndroidX ones, inherited, but for ItemDecoration, whose
// getItemOffsets gets this type. The default item animator is a SimpleItemAnimator.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setItemAnimator(new SimpleItemAnimator());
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
}
