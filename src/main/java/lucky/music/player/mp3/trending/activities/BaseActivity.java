package lucky.music.player.mp3.trending.activities;

import android.app.Activity;

/** Base of the player's screens. */
public class BaseActivity extends Activity {
}
