package lucky.music.player.mp3.trending.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import lucky.music.player.mp3.trending.models.Song;

/** Opens the tag editor for a song. */
public class TagEditor {
    // named, not referenced, so utils builds before the editor screen joins the build
    private static final String EDITOR = "lucky.music.player.mp3.trending.activities.SongTagEditorActivity";

    public static void open(Context context, Song song) {
        CrashlyticsLogger.logToCrashlytics("歌曲Tag编辑界面");
        Intent intent = new Intent().setClassName(context.getPackageName(), EDITOR).putExtra("song", song);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
