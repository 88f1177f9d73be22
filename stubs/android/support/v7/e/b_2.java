// Stand-in for the support library's DiffUtil under its renamed name `b`: a(callback) is
// calculateDiff, a_2 the Callback, b_3 the DiffResult; hands on to AndroidX DiffUtil.
package android.support.v7.e;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

public final class b_2 {
    /** calculateDiff */
    public static b_3 a(a_2 callback) {
        return new b_3(DiffUtil.calculateDiff(callback));
    }

    /** Callback: a() old list size, b() new list size, a(o, n) same item, b(o, n) same contents. */
    public abstract static class a_2 extends DiffUtil.Callback {
        public abstract int a();

        public abstract int b();

        public abstract boolean a(int oldItemPosition, int newItemPosition);

        public abstract boolean b(int oldItemPosition, int newItemPosition);

        @Override
        public final int getOldListSize() {
            return a();
        }

        @Override
        public final int getNewListSize() {
            return b();
        }

        @Override
        public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return a(oldItemPosition, newItemPosition);
        }

        @Override
        public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return b(oldItemPosition, newItemPosition);
        }
    }

    /** DiffResult: a(adapter) is dispatchUpdatesTo. */
    public static class b_3 {
        private final DiffUtil.DiffResult result;

        protected b_3(DiffUtil.DiffResult result) {
            this.result = result;
        }

        public void a(RecyclerView.Adapter adapter) {
            result.dispatchUpdatesTo(adapter);
        }
    }
}
