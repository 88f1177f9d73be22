// Stand-in for preference-v7's PreferenceCategory; wraps an android.preference.PreferenceCategory.
package android.support.v7.preference;

public class PreferenceCategory extends Preference {
    PreferenceCategory(android.preference.PreferenceCategory framework) {
        super(framework);
    }
}
