/*
 * Checks the theme colour chooser and the settings screen under Robolectric. Each test starts
 * TestHost with an empty temporary music folder, builds activities with Robolectric, taps list
 * rows and then checks both the stored preference and how a newly built activity draws it. Saved
 * settings last for the rest of a test, so a second activity built later shows the effect of the
 * first one's choice. tearDown puts back the JVM-wide default locale that the language test
 * changes, so that change does not carry into later tests.
 */
package lucky.music.player.mp3.trending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

import lucky.music.player.mp3.trending.activities.MainActivity;
import lucky.music.player.mp3.trending.activities.ScanActivity;
import lucky.music.player.mp3.trending.activities.SettingsActivity;
import lucky.music.player.mp3.trending.activities.ThemeColorChooserActivity;
import lucky.music.player.mp3.trending.models.ThemeManager;
import lucky.music.player.mp3.trending.utils.AppPreferences;

/** The theme colour chooser and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsTest {
    /**
     * Must be one of ThemeManager.getThemeColors, or the search loop in the first test runs past
     * the array's end.
     */
    private static final int GREEN = 0xFF4CAF50;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Captured when the test instance is made, before any test has changed the locale.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        // newFolder gives an empty folder, so the media store starts with no songs.
        TestHost.start(tmp.newFolder("music"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static int toolbarColor(Activity a) {
        // Assumes the toolbar background is a ColorDrawable; any other drawable fails with a
        // ClassCastException.
        return ((ColorDrawable) a.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    private static SettingsActivity settings(Intent intent) {
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** The settings list's row position of the preference with this key. */
    private static int row(ListView list, String key) {
        // Walks every adapter item, category headers included, and matches only Preference items
        // by key.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) return i;
        }
        throw new AssertionError("no row " + key);
    }

    private static ListView settingsList(Activity a) {
        // The preference list must be the first child of settings_container.
        return (ListView) ((ViewGroup) a.findViewById(R.id.settings_container)).getChildAt(0);
    }

    private static void tap(ListView list, int position) {
        // Clicks with a freshly made row view and uses the position as the item id, then runs what
        // the click posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestHost.idle();
    }

    private static Preference preference(Activity a, String key) {
        ListView list = settingsList(a);
        return (Preference) list.getAdapter().getItem(row(list, key));
    }

    @Test
    public void pickedColourIsDrawnByTheScreensAndSurvivesARestart() {
        ThemeColorChooserActivity chooser = Robolectric.buildActivity(ThemeColorChooserActivity.class).setup().get();
        int[] colors = ThemeManager.getThemeColors(chooser);
        int green = 0;
        while (colors[green] != GREEN) green++;
        RecyclerView grid = (RecyclerView) chooser.findViewById(R.id.rv_color_list);
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the grid is scrolled to the colour and laid out first.
        grid.scrollToPosition(green);
        TestHost.layout(grid);
        grid.findViewHolderForAdapterPosition(green).itemView.performClick();

        assertEquals(GREEN, toolbarColor(chooser));
        // Built after the pick, so it can only show green by reading the stored colour.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertEquals(GREEN, toolbarColor(scan));

        // A second chooser instance plays the restart: its check mark must sit on the stored
        // colour.
        ThemeColorChooserActivity again = Robolectric.buildActivity(ThemeColorChooserActivity.class).setup().get();
        RecyclerView grid2 = (RecyclerView) again.findViewById(R.id.rv_color_list);
        grid2.scrollToPosition(green);
        TestHost.layout(grid2);
        View item = grid2.findViewHolderForAdapterPosition(green).itemView;
        assertEquals(View.VISIBLE, item.findViewById(R.id.theme_color_check).getVisibility());
    }

    @Test
    public void darkThemeSwitchesTheScreensStyle() {
        SettingsActivity settings = settings(null);
        // The tap flips the stored dark_theme boolean from its default of false to true.
        tap(settingsList(settings), row(settingsList(settings), "dark_theme"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("dark_theme", false));

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        TypedValue foreground = new TypedValue();
        // The true argument resolves references, so foreground.data holds the final colour value.
        scan.getTheme().resolveAttribute(android.R.attr.colorForeground, foreground, true);
        assertEquals(Color.WHITE, foreground.data);
        assertEquals(Color.WHITE, ((CheckBox) scan.findViewById(R.id.ignore_short_song_checkbox)).getCurrentTextColor());
    }

    @Test
    public void languageIsStoredShownAndSetsTheLocaleAndRebuildsTheHome() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = home.get();
        SettingsActivity settings = settings(null);
        assertEquals("System default", preference(settings, "setting_language").getSummary().toString());
        tap(settingsList(settings), row(settingsList(settings), "setting_language"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The language dialog's list is found by searching its window's view tree.
        ListView languages = TestHost.find(dialog.getWindow().getDecorView(), ListView.class);
        // Row 1 stores language value 1, which the next lines expect to select Spanish.
        tap(languages, 1);

        assertEquals(1, AppPreferences.getInstance(settings).getLanguage());
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("es", settings.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Picking a language finishes SettingsActivity and starts it again, and the intent it
        // started is the one checked next.
        assertTrue(settings.isFinishing());
        Intent relaunch = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), relaunch.getComponent().getClassName());
        // Building SettingsActivity from the relaunch intent shows the chosen language's name as
        // the summary.
        assertEquals("Español", preference(settings(relaunch), "setting_language").getSummary().toString());
        // Runs posted work; after it the home controller must hold a new activity, not the one
        // built at the start.
        TestHost.idle();
        assertTrue(home.get() != before);
    }

    @Test
    public void nowPlayingStyleIsStoredWhereTheNowPlayingScreenReadsIt() {
        SettingsActivity settings = settings(null);
        tap(settingsList(settings), row(settingsList(settings), "nowplaying_style"));
        // The style entry starts an intent with its own action instead of opening a dialog.
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals("settings_style_selector", open.getAction());

        SettingsActivity styles = settings(open);
        ListView list = (ListView) styles.findViewById(R.id.settings_style_list);
        // With nothing stored yet, the first style is checked.
        assertEquals(0, list.getCheckedItemPosition());
        // Row 2 stores "timber2" in the fragment_id preferences file and marks the player theme as
        // changed.
        tap(list, 2);
        assertEquals("timber2", styles.getSharedPreferences("fragment_id", Context.MODE_PRIVATE)
                .getString("nowplaying_fragment_id", null));
        assertTrue(AppPreferences.getInstance(styles).isPlayerThemeChanged());
        assertTrue(styles.isFinishing());
    }

    @Test
    public void versionShowsTheAppVersion() {
        assertEquals("1.0", preference(settings(null), "version").getSummary().toString());
    }

    @Test
    public void scanEntryOpensTheScanScreen() {
        SettingsActivity settings = settings(null);
        tap(settingsList(settings), row(settingsList(settings), "scan_library"));
        // Opens ScanActivity while the settings screen stays open.
        assertEquals(ScanActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(settings.isFinishing());
    }
}
