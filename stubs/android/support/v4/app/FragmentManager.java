// Stand-in for the support library's FragmentManager under the renamed member names the code
// calls; wraps a framework android.app.FragmentManager holding the fragments' hosts.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager framework;

    FragmentManager(android.app.FragmentManager framework) {
        this.framework = framework;
    }

    /** beginTransaction */
    public FragmentTransaction a() {
        return new FragmentTransaction(framework.beginTransaction());
    }

    /** findFragmentById */
    public Fragment a(int id) {
        return Fragment.ownerOf(framework.findFragmentById(id));
    }

    /** getBackStackEntryAt */
    public BackStackEntry b(int index) {
        final android.app.FragmentManager.BackStackEntry entry = framework.getBackStackEntryAt(index);
        return new BackStackEntry() {
            @Override
            public String h() {
                return entry.getName();
            }
        };
    }

    /** popBackStack */
    public void c() {
        framework.popBackStack();
    }

    /** getBackStackEntryCount */
    public int e() {
        return framework.getBackStackEntryCount();
    }

    public interface BackStackEntry {
        /** getName */
        String h();
    }
}
