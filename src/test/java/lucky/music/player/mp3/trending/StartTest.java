/*
 * Checks that the manifest's launcher entry resolves to MainActivity and that the activity built
 * from that intent inflates a layout holding the fragment container.
 */
package lucky.music.player.mp3.trending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lucky.music.player.mp3.trending.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentStartsMainActivityWithItsLayout() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Null when the package declares no launcher activity, which assertNotNull turns into a
        // failure.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        // MATCH_DEFAULT_ONLY keeps to activities that accept implicit intents in the default
        // category.
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.fragment_container));
    }
}
