// Stand-in for the support library's FragmentTransaction with the members the code and Glide call;
// wraps a framework android.app.FragmentTransaction acting on the fragments' hosts.
package android.support.v4.app;

import android.view.View;

public class FragmentTransaction {
    private final android.app.FragmentTransaction framework;

    FragmentTransaction(android.app.FragmentTransaction framework) {
        this.framework = framework;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        framework.add(containerViewId, fragment.host);
        return this;
    }

    /** Adds a fragment without a view (Glide's request manager fragment). */
    public FragmentTransaction add(Fragment fragment, String tag) {
        framework.add(fragment.host, FragmentManager.frameworkTag(tag));
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        framework.replace(containerViewId, fragment.host);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        framework.remove(fragment.host);
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        framework.hide(fragment.host);
        return this;
    }

    public FragmentTransaction addSharedElement(View sharedElement, String name) {
        framework.addSharedElement(sharedElement, name);
        return this;
    }

    /** The ids name animator resources. */
    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        // The framework call takes only animator resources, while the support library also accepts
        // view animation resources.
        framework.setCustomAnimations(enter, exit, popEnter, popExit);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        framework.addToBackStack(name);
        return this;
    }

    public int commit() {
        return framework.commit();
    }

    public int commitAllowingStateLoss() {
        return framework.commitAllowingStateLoss();
    }
}
