// Stand-in for the support library's FragmentManager with the members the code and Glide call;
// wraps a framework android.app.FragmentManager holding the fragments' hosts.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager framework;

    FragmentManager(android.app.FragmentManager framework) {
        this.framework = framework;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(framework.beginTransaction());
    }

    public Fragment findFragmentById(int id) {
        return Fragment.ownerOf(framework.findFragmentById(id));
    }

    public Fragment findFragmentByTag(String tag) {
        return Fragment.ownerOf(framework.findFragmentByTag(frameworkTag(tag)));
    }

    /**
     * The support fragments share the framework manager with framework fragments, so their tags
     * are kept apart: Glide tags its support and its framework request fragment alike.
     */
    static String frameworkTag(String tag) {
        return "android:support:" + tag;
    }

    public BackStackEntry getBackStackEntryAt(int index) {
        final android.app.FragmentManager.BackStackEntry entry = framework.getBackStackEntryAt(index);
        return new BackStackEntry() {
            @Override
            public String getName() {
                return entry.getName();
            }
        };
    }

    public void popBackStack() {
        framework.popBackStack();
    }

    public int getBackStackEntryCount() {
        return framework.getBackStackEntryCount();
    }

    public interface BackStackEntry {
        String getName();
    }
}
