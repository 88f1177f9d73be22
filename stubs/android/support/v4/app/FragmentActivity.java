// Stand-in for the support library's FragmentActivity; a framework Activity whose support
// FragmentManager wraps the framework one.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }
}
