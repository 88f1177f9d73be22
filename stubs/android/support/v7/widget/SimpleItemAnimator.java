// Stand-in for the support library's SimpleItemAnimator: AndroidX's DefaultItemAnimator (a
// SimpleItemAnimator), which the RecyclerView stand-in installs by default.
package android.support.v7.widget;

/**
 * Concrete here; the library's SimpleItemAnimator is abstract, with DefaultItemAnimator its
 * subclass.
 */
public class SimpleItemAnimator extends androidx.recyclerview.widget.DefaultItemAnimator {
}
