/*
 * Shows the playback queue: the activity fills its container with a new QueueFragment, applies the
 * light theme when ThemeManager.isLightTheme is true, logs the screen on each start, and logs an
 * extra event when the launching intent carries the Sender extra StandardWidget.
 */
package lucky.music.player.mp3.trending.activities;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.fragments.QueueFragment;
import lucky.music.player.mp3.trending.models.ThemeManager;
import lucky.music.player.mp3.trending.utils.Analytics;

public class QueueActivity extends BaseActivity
        implements com.afollestad.appthemeengine.a.a_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_queue);
        if (ThemeManager.isLightTheme(this)) {
            applyLightTheme((Activity) QueueActivity.this);
        }

        QueueFragment queueFragment = new QueueFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Any failure of the fragment transaction is printed and swallowed, leaving the container
        // empty instead of crashing; commitAllowingStateLoss lets the commit go ahead even after
        // state has been saved.
        try {
            fragmentManager.beginTransaction().replace(R.id.container, queueFragment).commitAllowingStateLoss();
        } catch (Throwable t){
            t.printStackTrace();
        }

        //由标准Widget打开的队列界面
        if (getIntent()!=null && "StandardWidget".equals(getIntent().getStringExtra("Sender")))
            Analytics.logEvent(QueueActivity.this, "标准小插件播放器", "队列", "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logScreen(QueueActivity.this, "播放队列界面");
    }

    @Override
    public int b() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) ?
                R.style.AppThemeDark : R.style.AppThemeLight;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled, and it closes the activity; other items return false
        // without reaching super.
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;
        }
        return ret;
    }
}
