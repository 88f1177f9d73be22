// Stand-in for the support library's AppCompatActivity; the framework action bar does the work:
// setSupportActionBar hands the toolbar to setActionBar (the theme must have no window action bar).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar supportActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        // The framework action bar takes the toolbar; AppCompat wraps it in its own.
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        if (bar == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.framework != bar) {
            supportActionBar = new ActionBar(bar);
        }
        return supportActionBar;
    }
}
