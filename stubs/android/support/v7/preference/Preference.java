// Stand-in for preference-v7's Preference under the renamed member names the code calls; wraps an
// android.preference.Preference from the screen the fragment (e) inflated.
package android.support.v7.preference;

public class Preference {
    final android.preference.Preference framework;

    Preference(android.preference.Preference framework) {
        this.framework = framework;
    }

    static Preference wrap(android.preference.Preference p) {
        if (p == null) return null;
        if (p instanceof android.preference.PreferenceScreen) return new PreferenceScreen((android.preference.PreferenceScreen) p);
        if (p instanceof android.preference.PreferenceCategory) return new PreferenceCategory((android.preference.PreferenceCategory) p);
        // Each call makes a new wrapper, so finding one key twice gives different objects, unlike
        // preference-v7, which returns the same Preference.
        return new Preference(p);
    }

    /** setSummary */
    public void a(CharSequence summary) {
        framework.setSummary(summary);
    }

    /** setOnPreferenceClickListener */
    public void a(final OnPreferenceClickListener listener) {
        framework.setOnPreferenceClickListener(p -> listener.onPreferenceClick(Preference.this));
    }

    /** setOnPreferenceChangeListener */
    public void a(final OnPreferenceChangeListener listener) {
        framework.setOnPreferenceChangeListener((p, newValue) -> listener.onPreferenceChange(Preference.this, newValue));
    }

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }
}
