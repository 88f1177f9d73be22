/*
 * Two songs are written to a temporary folder and the app is started on it before MainActivity is
 * built; the test then waits for the song list to fill. It checks that the banner manager holds no
 * ad view and that the adapter count equals the song count, so no extra ad row was inserted. After
 * the ads menu item is clicked, the ad container must still have no children.
 */
package lucky.music.player.mp3.trending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import lucky.music.player.mp3.trending.activities.MainActivity;
import lucky.music.player.mp3.trending.ads.HomeBannerAdManager;

/** The ad code runs to its "no ad" ending through the SDK stand-ins, which never fill. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void homeBannerAndFunnyAdReportNoAdAndTheListShowsOnlySongs() throws Exception {
        File music = tmp.newFolder("music");
        TestHost.song(music, "a.wav", 3, "Alpha", "Ann", "First", null, 1);
        TestHost.song(music, "b.wav", 3, "Beta", "Ann", "First", null, 2);
        TestHost.start(music);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // The list loads asynchronously, so the assertions would otherwise see an empty or missing
        // adapter.
        TestHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertFalse(HomeBannerAdManager.getInstance().hasAdView());
        // Two items for two songs: any ad row would make the count larger.
        assertEquals(2, list.getAdapter().getItemCount());
        shadowOf(activity).clickMenuItem(R.id.action_ads);
        TestHost.idle();
        // The container is read after TestHost.idle has run, so work started by the menu click has
        // had its turn.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.funny_ad_container)).getChildCount());
    }
}
