package lucky.music.player.mp3.trending.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.fragments.SettingsFragment;
import lucky.music.player.mp3.trending.utils.AppPreferences;

/**
 * Hosts SettingsFragment. With the "settings_style_selector" action it shows the now playing styles
 * instead; a pick is stored where the now playing screen reads it. A dark theme switch rebuilds the screen.
 */
public class SettingsActivity extends BaseThemedActivity implements com.afollestad.appthemeengine.a.a_2,
        SharedPreferences.OnSharedPreferenceChangeListener {
    /** Now playing style ids in list order (the order of Navigator.nowPlayingStyleIndex). */
    private static final String[] STYLE_IDS = {"timber7", "timber1", "timber2", "timber3", "timber4", "timber5", "timber6"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().b(true);
        if ("settings_style_selector".equals(getIntent().getAction())) {
            getSupportActionBar().a(R.string.settings_nowplaying_style);
            showStyles();
        } else {
            getSupportActionBar().a(R.string.settings_title);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.settings_container, new SettingsFragment()).commit();
            }
        }
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    private void showStyles() {
        SharedPreferences styles = getSharedPreferences("fragment_id", Context.MODE_PRIVATE);
        ListView list = new ListView(this);
        list.setId(R.id.settings_style_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        String[] names = getResources().getStringArray(R.array.settings_nowplaying_styles);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        list.setItemChecked(Math.max(0, java.util.Arrays.asList(STYLE_IDS)
                .indexOf(styles.getString("nowplaying_fragment_id", "timber7"))), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            styles.edit().putString("nowplaying_fragment_id", STYLE_IDS[position]).commit();
            AppPreferences.getInstance(this).setPlayerThemeChanged(true);
            finish();
        });
        ((android.view.ViewGroup) findViewById(R.id.settings_container)).addView(list);
    }

    @Override
    public int b() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) ?
                R.style.AppThemeDark : R.style.AppThemeLight;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("dark_theme".equals(key)) {
            AppPreferences.getInstance(this).setPlayerThemeChanged(true);
            recreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
