// Stand-in for preference-v7's PreferenceFragmentCompat under its renamed name `e`, on
// android.preference: the screen is inflated by a framework PreferenceManager and shown in a
// ListView. a(Bundle, String) is onCreatePreferences, run from onCreate.
package android.support.v7.preference;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public abstract class e extends Fragment {
    private static final int FIRST_REQUEST_CODE = 100;
    private PreferenceManager manager;
    private android.preference.PreferenceScreen screen;
    private ListView list;

    /** onCreatePreferences */
    public abstract void a(Bundle savedInstanceState, String rootKey);

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        manager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
        a(savedInstanceState, null);
    }

    /** setPreferencesFromResource; a(Bundle) hands on a null rootKey: the whole screen shows */
    public void a(int preferencesResId, String rootKey) {
        // rootKey is ignored, whereas PreferenceFragmentCompat shows only that key's subscreen
        // when rootKey is not null.
        screen = manager.inflateFromResource(getActivity(), preferencesResId, null);
    }

    /** findPreference */
    public Preference a(CharSequence key) {
        return screen == null ? null : Preference.wrap(screen.findPreference(key));
    }

    /** The code sets it once the list is shown. */
    public void setDivider(Drawable drawable) {
        // A divider set before the view exists is dropped here, whereas PreferenceFragmentCompat
        // keeps it.
        if (list != null) {
            list.setDivider(drawable);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        if (screen != null) {
            screen.bind(list);
        }
        return list;
    }

    @Override
    public void f() {
        list = null;
        super.f();
    }
}
