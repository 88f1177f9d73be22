// Stand-in for the support library's ActionBar under the renamed member names the code calls;
// wraps the framework android.app.ActionBar.
package android.support.v7.app;

public class ActionBar {
    final android.app.ActionBar framework;

    ActionBar(android.app.ActionBar framework) {
        this.framework = framework;
    }

    /** setTitle */
    public void a(int resId) {
        framework.setTitle(resId);
    }

    /** setTitle */
    public void a(CharSequence title) {
        framework.setTitle(title);
    }

    /** setHomeButtonEnabled */
    public void a(boolean enabled) {
        framework.setHomeButtonEnabled(enabled);
    }

    /** setDisplayHomeAsUpEnabled */
    public void b(boolean showHomeAsUp) {
        framework.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setHomeAsUpIndicator */
    public void b(int resId) {
        framework.setHomeAsUpIndicator(resId);
    }

    /** setSubtitle; null clears it */
    public void b(CharSequence subtitle) {
        framework.setSubtitle(subtitle);
    }

    /** setDisplayShowTitleEnabled */
    public void c(boolean showTitle) {
        framework.setDisplayShowTitleEnabled(showTitle);
    }
}
