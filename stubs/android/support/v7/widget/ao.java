// Stand-in for the support library's SimpleItemAnimator under its renamed name `ao`: AndroidX's
// DefaultItemAnimator (a SimpleItemAnimator), which the RecyclerView stand-in installs by default.
package android.support.v7.widget;

public class ao extends androidx.recyclerview.widget.DefaultItemAnimator {
    /** setSupportsChangeAnimations */
    public void a(boolean supportsChangeAnimations) {
        setSupportsChangeAnimations(supportsChangeAnimations);
    }
}
