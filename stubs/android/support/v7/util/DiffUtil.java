// Stand-in for the support library's DiffUtil under its real name; the same as the renamed
// android.support.v7.e.b_2, whose callbacks it takes.
package android.support.v7.util;

import android.support.v7.e.b_2;

import androidx.recyclerview.widget.RecyclerView;

public final class DiffUtil {
    public static DiffResult calculateDiff(b_2.a_2 callback) {
        return new DiffResult(androidx.recyclerview.widget.DiffUtil.calculateDiff(callback));
    }

    public static class DiffResult extends b_2.b_3 {
        DiffResult(androidx.recyclerview.widget.DiffUtil.DiffResult result) {
            super(result);
        }

        public void dispatchUpdatesTo(RecyclerView.Adapter adapter) {
            a(adapter);
        }
    }
}
