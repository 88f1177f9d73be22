// Stand-in for preference-v7's PreferenceScreen; wraps an android.preference.PreferenceScreen.
package android.support.v7.preference;

/**
 * Removal acts on the wrapped framework screen.
 */
public class PreferenceScreen extends Preference {
    PreferenceScreen(android.preference.PreferenceScreen framework) {
        super(framework);
    }

    /** removePreference */
    public boolean e(Preference preference) {
        return ((android.preference.PreferenceScreen) framework).removePreference(preference.framework);
    }
}
