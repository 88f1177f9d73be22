package lucky.music.player.mp3.trending;

import android.app.Application;

/** The application: sets up what the code expects at start. */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
