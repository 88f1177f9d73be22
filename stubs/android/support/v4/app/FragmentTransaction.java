// Stand-in for the support library's FragmentTransaction under the renamed member names the code
// calls; wraps a framework android.app.FragmentTransaction acting on the fragments' hosts.
package android.support.v4.app;

import android.view.View;

public class FragmentTransaction {
    private final android.app.FragmentTransaction framework;

    FragmentTransaction(android.app.FragmentTransaction framework) {
        this.framework = framework;
    }

    /** add */
    public FragmentTransaction a(int containerViewId, Fragment fragment) {
        framework.add(containerViewId, fragment.host);
        return this;
    }

    /** replace */
    public FragmentTransaction b(int containerViewId, Fragment fragment) {
        framework.replace(containerViewId, fragment.host);
        return this;
    }

    /** remove */
    public FragmentTransaction a(Fragment fragment) {
        framework.remove(fragment.host);
        return this;
    }

    /** hide */
    public FragmentTransaction b(Fragment fragment) {
        framework.hide(fragment.host);
        return this;
    }

    /** addSharedElement */
    public FragmentTransaction a(View sharedElement, String name) {
        framework.addSharedElement(sharedElement, name);
        return this;
    }

    /** setCustomAnimations; the ids name animator resources */
    public FragmentTransaction a(int enter, int exit, int popEnter, int popExit) {
        framework.setCustomAnimations(enter, exit, popEnter, popExit);
        return this;
    }

    /** addToBackStack */
    public FragmentTransaction a(String name) {
        framework.addToBackStack(name);
        return this;
    }

    /** commit */
    public int b() {
        return framework.commit();
    }

    /** commitAllowingStateLoss */
    public int c() {
        return framework.commitAllowingStateLoss();
    }
}
