// Stand-in for the support library's StaggeredGridLayoutManager: AndroidX's.
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends androidx.recyclerview.widget.StaggeredGridLayoutManager {
    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
