package lucky.music.player.mp3.trending.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import lucky.music.player.mp3.trending.R;

/**
 * Hosts the folder picker (ScanFoldersFragment); the fragment sets the "ScanFolders" result and
 * closes the screen. Leaving any other way returns RESULT_CANCELED.
 */
public class ScanFoldersActivity extends BaseThemedActivity implements com.afollestad.appthemeengine.a.a_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_folders);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().b(true);
        getSupportActionBar().a(R.string.scan_select_folders);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.scan_folders_container, new ScanFoldersFragment()).commit();
        }
    }

    @Override
    public int b() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) ?
                R.style.AppThemeDark : R.style.AppThemeLight;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
