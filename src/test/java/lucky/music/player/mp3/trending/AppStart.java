/*
 * This is a manual run rather than an assertion. It stops at once unless -Dmusic names an existing
 * folder, then starts the app on that folder through TestHost and builds whatever activity the
 * package's launch intent names. Next it alternates advancing the main looper and sleeping in real
 * time, so background loads can post their results. Finally it draws the decor view into a bitmap
 * and writes it as a PNG; native graphics mode makes that drawing produce real pixels.
 */
package lucky.music.player.mp3.trending;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app (README): launches the manifest's launcher activity and saves a screenshot to
 * target/screenshot.png, on the audio files of the folder named by -Dmusic (the media store is filled
 * from them as a phone's scanner would). Run with: mvn test -Dtest=AppStart -Dmusic=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp", shadows = {TestHost.DeviceEffect.class, TestHost.DeviceEqualizer.class})
public class AppStart {

    @Test
    public void start() throws Exception {
        String music = System.getProperty("music");
        if (music == null || !new File(music).isDirectory()) {
            throw new IllegalArgumentException("Name a music folder: -Dmusic=FOLDER");
        }
        // TestHost.start's result is cast to App, the application class this run expects.
        App app = (App) TestHost.start(new File(music));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is resolved by name from the launch intent, so no activity class is
        // hard-coded here.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Let the lists load on their background threads and show.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the w360dp-h720dp
        // qualifiers and the screen density.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the file lands under the working directory of the test run.
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless; the quality argument has no effect for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
