/*
 * Static helpers shared by many screens. They cover formatting of times, paths and labels, and
 * color rules keyed on a stored theme color, where the values 1 to 3 mean image themes rather than
 * colors. They also choose default art by theme key and carry out song actions against the media
 * store and the play history in LibraryDatabase. Nothing is held between calls: theme and
 * preference values are read fresh each time. The song actions run on the calling thread and show
 * Toasts, which need a thread with a Looper.
 */
package lucky.music.player.mp3.trending.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.adapters.SongListAdapter3;
import lucky.music.player.mp3.trending.data.LibraryDatabase;
import lucky.music.player.mp3.trending.models.Song;

/** Song actions (share, ringtone, delete, info), formatting, theme colors and default art. */
public class MusicUtils {

    /** Where a list handed to the player comes from. */
    public enum IdType {
        NA, Album, Genre
    }

    // Other names the screens use for IdType.
    public interface MediaType {
        /**
         * Interface fields are implicitly public static final, so MediaType.Album is the very same
         * constant as IdType.Album and compares equal with ==.
         */
        IdType Album = IdType.Album;
    }

    public interface PlayContext {
        IdType NA = IdType.NA;
    }

    public interface Source {
        IdType NA = IdType.NA;
    }

    public interface SourceType {
        IdType NA = IdType.NA;
    }

    /** The automatic playlists by their (negative) list ids; every other id is a stored Playlist. */
    public enum Type {
        /**
         * LastAdded, RecentlyPlayed and TopTracks are matched by their negative ids. Playlist's 0
         * is never matched.
         */
        LastAdded(-1), RecentlyPlayed(-2), TopTracks(-3), Playlist(0);

        public final long id;

        Type(long id) {
            this.id = id;
        }

        public static Type fromId(long id) {
            for (Type type : values()) {
                // Playlist is skipped in the search, so every other id, including 0, reaches the
                // fallback. fromId(-2) is RecentlyPlayed, and fromId(57) is Playlist.
                if (type != Playlist && type.id == id) return type;
            }
            return Playlist;
        }
    }

    /** Theme colors of R.array.theme_colors that ThemeManager treats specially. */
    public static final int DARK_THEME_COLOR = 0xFF212121;
    public static final int YELLOW_ICON_THEME_COLOR_1 = 0xFF3F51B5;
    public static final int YELLOW_ICON_THEME_COLOR_2 = 0xFF263238;
    /** Icon color (theme engine's e.y) of the dark theme. */
    public static final int THEME_DARK = Color.WHITE;

    /** Accent colors of the image themes 1 to 3, whose stored "color" is only the theme number. */
    private static final int[] IMAGE_THEME_ACCENTS = {0xFFFF4081, 0xFF00BCD4, 0xFFFFC107};
    /**
     * The accent used when a theme color is too light to serve as its own accent.
     */
    private static final int LIGHT_COLOR_ACCENT = 0xFFFF5722;

    /**
     * All three names refer to the same AsyncTask thread pool.
     */
    public static final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
    public static final Executor TASK_EXECUTOR = executor;
    public static final Executor taskExecutor = executor;

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Appends the album id to the album art content URI; album 12 gives .../albumart/12.
     */
    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    public static void cancelTask(AsyncTask task) {
        if (task != null) {
            // cancel(false) lets a running doInBackground finish. Once cancelled, onCancelled runs
            // instead of onPostExecute.
            task.cancel(false);
        }
    }

    // ---- formatting

    /** Seconds as "m:ss", or "h:mm:ss" from one hour on, always with ASCII digits. */
    public static String formatTime(Context context, long seconds) {
        // Negative input shows as 0:00. 185 gives "3:05". 3725 gives hours 1, minutes 125 / 60 = 2
        // and seconds 5, so "1:02:05".
        long s = Math.max(0, seconds);
        long hours = s / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (s % 3600) / 60, s % 60);
        }
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    public static String formatDuration(Context context, long seconds) {
        return formatTime(context, seconds);
    }

    /** A plural label such as "3 songs". */
    public static String makeLabel(Context context, int pluralsRes, int count) {
        // count both picks the plural form and fills in the number.
        return context.getResources().getQuantityString(pluralsRes, count, count);
    }

    public static String makeCountLabel(Context context, int pluralsRes, int count) {
        return makeLabel(context, pluralsRes, count);
    }

    /** The folder's path below its storage root, e.g. "Music/Rock". */
    public static String formatPathSubtitle(String path) {
        // The internal storage root is tried first, then the other storage roots. Requiring the
        // separator stops root "/a/b" from matching "/a/bc/x". A path under no known root is
        // returned whole.
        String root = StorageUtils.internalPath;
        if (path.startsWith(root + File.separator)) {
            return path.substring(root.length() + 1);
        }
        for (String other : StorageUtils.getStoragePaths()) {
            if (path.startsWith(other + File.separator)) {
                return path.substring(other.length() + 1);
            }
        }
        return path;
    }

    /** The system's name of the storage holding path (e.g. "SD card"), else defaultName. */
    public static String getStorageName(String path, String defaultName) {
        // Takes its context from AppContext because it has none of its own. Before init, or below
        // API 24 where StorageManager.getStorageVolume(File) is unavailable, defaultName is
        // returned.
        Context context = AppContext.getInstance().getContext();
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                StorageVolume volume = manager == null ? null : manager.getStorageVolume(new File(path));
                String name = volume == null ? null : volume.getDescription(context);
                // An empty description also falls through to defaultName.
                if (!TextUtils.isEmpty(name)) return name;
            } catch (RuntimeException ignored) {
                // no volume information for this path
            }
        }
        return defaultName;
    }

    public static String getVersionName(Context context) {
        try {
            // A null versionName and a missing package both give "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension named status_bar_height. When the lookup returns 0, the
        // height is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Sizes view to the largest ratioWidth:ratioHeight box that fits maxWidth by maxHeight. */
    public static void scaleToFit(View view, int maxWidth, int maxHeight, int ratioWidth, int ratioHeight) {
        // Any non-positive size or ratio leaves the view untouched.
        if (maxWidth <= 0 || maxHeight <= 0 || ratioWidth <= 0 || ratioHeight <= 0) return;
        int width = maxWidth;
        // Multiplying in long avoids int overflow. For a 1080 x 600 area at 16:9, the height would
        // be 607, which is more than 600. The height is therefore 600 and the width 600 * 16 / 9 =
        // 1066.
        int height = (int) ((long) maxWidth * ratioHeight / ratioWidth);
        if (height > maxHeight) {
            height = maxHeight;
            width = (int) ((long) maxHeight * ratioWidth / ratioHeight);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Params are created only when the view has none. Existing params keep their own type and
        // other fields.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    // ---- theme colors

    private static boolean isImageTheme(int color) {
        // The values 1 to 3 are treated as image theme numbers. Every color rule checks this
        // before doing any color math.
        return color >= 1 && color <= 3;
    }

    private static boolean isLight(int color) {
        // Weighted RGB brightness from 0 to 1, with alpha ignored. 0xFFFFC107 gives (76.2 + 113.3
        // + 0.8) / 255 = 0.75 and counts as light. 0xFF3F51B5 gives 0.34 and counts as dark.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.6;
    }

    /** The accent for a theme color: the color itself, a fixed one for image themes and very light colors. */
    public static int getAccentColor(int themeColor) {
        // themeColor - 1 maps themes 1 to 3 onto array positions 0 to 2.
        if (isImageTheme(themeColor)) return IMAGE_THEME_ACCENTS[themeColor - 1];
        return isLight(themeColor) ? LIGHT_COLOR_ACCENT : themeColor;
    }

    /** The accent of the current theme. */
    public static int getAccentColor(Context context) {
        // Passes the int read for the current theme key to getAccentColor(int), so the image-theme
        // and light-color rules apply to it.
        return getAccentColor(com.afollestad.appthemeengine.e.c(context, ThemeUtils2.getThemeKey(context)));
    }

    /** Title of the song that is playing. */
    public static int getPlayingColor(Context context) {
        return getAccentColor(context);
    }

    public static int getHighlightColor(Context context) {
        return getAccentColor(context);
    }

    public static int getTintColor(Context context) {
        return getAccentColor(context);
    }

    /** Text drawn on a theme color: black on light colors, white otherwise. */
    public static int getTextColor(int themeColor) {
        // Image themes always get white text.
        if (isImageTheme(themeColor)) return Color.WHITE;
        return isLight(themeColor) ? Color.BLACK : Color.WHITE;
    }

    public static int getTitleColor(int themeColor) {
        return getTextColor(themeColor);
    }

    /** Icon drawn on a button of the given color. */
    public static int getIconColor(int color) {
        return getTextColor(color);
    }

    /** The color mixed 30% toward white. */
    public static int lightenColor(int color) {
        // For an image theme its accent is lightened instead of the theme number. Each channel
        // moves 30% of its distance to 255, rounded down. 0xFF3F51B5 becomes red 63 + 57 = 120,
        // green 81 + 52 = 133 and blue 181 + 22 = 203, which is 0xFF7885CB. Color.rgb always makes
        // the result opaque.
        int c = isImageTheme(color) ? getAccentColor(color) : color;
        return Color.rgb(Color.red(c) + (255 - Color.red(c)) * 3 / 10,
                Color.green(c) + (255 - Color.green(c)) * 3 / 10,
                Color.blue(c) + (255 - Color.blue(c)) * 3 / 10);
    }

    /** Dark themes and image themes want a light list divider. */
    public static boolean useLightDivider(Context context, String themeKey) {
        // A dark theme is recognised only by the exact key "dark_theme"; image themes by their
        // stored color.
        return "dark_theme".equals(themeKey) || isImageTheme(com.afollestad.appthemeengine.e.c(context, themeKey));
    }

    /** After a theme change: the now playing screen rebuilds when it next shows. */
    public static void notifyThemeChanged(Context context) {
        AppPreferences.getInstance(context).setPlayerThemeChanged(true);
    }

    /** Called when the theme chooser closes; theme colors are read fresh on every call, so nothing is held. */
    public static void cleanUp() {
    }

    // ---- default art (one scalable drawable serves every size; large is accepted for the callers)

    private static boolean isDark(Context context, String themeKey) {
        // A null key means the current theme key is read instead.
        return "dark_theme".equals(themeKey != null ? themeKey : ThemeUtils2.getThemeKey(context));
    }

    public static int getDefaultArtworkRes(Context context, String themeKey, boolean large) {
        return isDark(context, themeKey) ? R.drawable.utils_default_art_dark : R.drawable.utils_default_art_light;
    }

    public static int getAlbumPlaceholderRes(Context context, String themeKey, boolean large) {
        return getDefaultArtworkRes(context, themeKey, large);
    }

    public static int getDefaultArtRes(Context context, boolean large) {
        return getDefaultArtworkRes(context, null, large);
    }

    public static int getDefaultArtRes(Context context) {
        return getDefaultArtRes(context, false);
    }

    public static int getDefaultAlbumArtRes(Context context, boolean large) {
        return getDefaultArtworkRes(context, null, large);
    }

    public static int getDefaultAlbumArtRes(Context context) {
        return getDefaultAlbumArtRes(context, true);
    }

    /** The note icon of a song row in the folder explorer. */
    public static int getSongIconRes(Context context, String themeKey, boolean large) {
        return isDark(context, themeKey) ? R.drawable.utils_ic_song_dark : R.drawable.utils_ic_song_light;
    }

    // ---- song actions

    private static Uri songUri(long songId) {
        // Appends the song id to the external audio media URI.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
    }

    /** Sends the song's file to another app. */
    public static void shareTrack(Context context, long songId) {
        // Reads only the file path of the song's row. When there is no row, path stays null.
        String path = null;
        Cursor c = context.getContentResolver().query(songUri(songId),
                new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) path = c.getString(0);
            c.close();
        }
        // Starts from the media store URI and replaces it with a FileProvider URI when the path is
        // known and the provider accepts it.
        Uri stream = songUri(songId);
        if (path != null) {
            try {
                stream = android.support.v4.content.FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider", new File(path));
            } catch (RuntimeException e) {
                // no file provider declared for this authority or path: share the media store row
            }
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, stream);
        // Lets the receiving app read the content URI it is given.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(share, context.getString(R.string.utils_share_song));
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.utils_share_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** Makes the song the phone's ringtone; first asks for the system-settings permission when missing. */
    public static void setRingtone(FragmentActivity activity, Song song) {
        // From API 23 on, changing the ringtone needs the user-granted permission to write system
        // settings. After opening that settings screen the method returns, so the user has to
        // start the action again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            Toast.makeText(activity, R.string.utils_ringtone_permission, Toast.LENGTH_LONG).show();
            try {
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName())));
            } catch (ActivityNotFoundException ignored) {
                // no settings screen on this device
            }
            return;
        }
        try {
            // Sets the song's media store URI as the default ringtone. Any RuntimeException shows
            // the failure toast instead.
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, songUri(song.songId));
            Toast.makeText(activity, activity.getString(R.string.utils_ringtone_set, song.title), Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            Toast.makeText(activity, R.string.utils_ringtone_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public static void setAsRingtone(FragmentActivity activity, Song song) {
        setRingtone(activity, song);
    }

    /** A dialog with the song's tags and file details. */
    public static Dialog createSongInfoDialog(Context context, Song song) {
        // The bitrate is in bits per second and shown as whole kbps, so 320000 gives "320 kbps"; 0
        // or less shows "-". The duration is in milliseconds and is divided by 1000 for
        // formatTime.
        String bitrate = song.getBitrate() > 0 ? (song.getBitrate() / 1000) + " kbps" : "-";
        String info = context.getString(R.string.utils_song_info, song.title, song.artist, song.album,
                formatTime(context, song.duration / 1000), Formatter.formatFileSize(context, song.size),
                bitrate, song.path);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.utils_song_info_title)
                .setMessage(info)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static Dialog getSongInfoDialog(Context context, Song song) {
        return createSongInfoDialog(context, song);
    }

    /** Asks before deleting; on yes deletes and takes the song out of the list at position. */
    public static void showDeleteDialog(final Context context, final String title, final long[] ids,
                                        final RecyclerView.Adapter adapter, final int position) {
        // The dialog appears at once. Deletion, then row removal, run only when the positive
        // button is pressed.
        new AlertDialog.Builder(context)
                .setTitle(R.string.utils_delete_title)
                .setMessage(context.getString(R.string.utils_delete_message, title))
                .setPositiveButton(R.string.utils_delete, (dialog, which) -> {
                    deleteTracks(context, title, ids);
                    removeRow(adapter, position);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** SongListAdapter3 keeps its own song list and drops the row at once; other lists reload on the library refresh deleteTracks sends. */
    private static void removeRow(RecyclerView.Adapter adapter, int position) {
        // position must still be the song's row when the button is pressed, because the row is
        // removed by index.
        if (adapter instanceof SongListAdapter3) {
            ((SongListAdapter3) adapter).removeSong(position);
            adapter.notifyDataSetChanged();
        }
    }

    /** Deletes the songs' files and media store rows and says so. */
    public static void deleteTracks(Context context, String title, long[] ids) {
        // A null or empty array does nothing. The selection gets one placeholder per id: ids {4,
        // 9} give "_id IN (?,?)" with the args "4" and "9".
        if (ids == null || ids.length == 0) return;
        StringBuilder where = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        where.append(')');
        // The paths are read before the rows are deleted, because afterwards the rows are gone.
        List<String> paths = new ArrayList<>();
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, where.toString(), args, null);
        if (c != null) {
            while (c.moveToNext()) paths.add(c.getString(0));
            c.close();
        }
        // deleted counts the media store rows removed, and that number alone picks the toast.
        // Results of deleting the files are not checked.
        int deleted = context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where.toString(), args);
        for (String path : paths) {
            if (path != null) new File(path).delete();
        }
        // Tells observers of the audio URI that the data changed, so they can reload.
        context.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        MusicPlayer.refresh();
        Toast.makeText(context, context.getString(deleted > 0 ? R.string.utils_deleted : R.string.utils_delete_failed, title),
                Toast.LENGTH_SHORT).show();
    }

    public static void removeFromPlaylist(Context context, long songId, long playlistId) {
        // Removes every membership row of that song in that playlist, so a song added twice loses
        // both entries.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        context.getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?",
                new String[]{String.valueOf(songId)});
    }

    /** Tells the user how many songs went into the playlist. */
    public static void notifySongsAdded(Context context, int count) {
        // count picks the plural form and fills in the number.
        String text = context.getResources().getQuantityString(R.plurals.utils_songs_added, count, count);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    // ---- clearing the automatic playlists

    /** Empties "recently played": the play history keeps only the play counts. */
    public static void clearRecent(Context context) {
        // Zeroes last_played in every row, then drops rows that have become empty. A row with play
        // count 3 stays with last_played 0, while a row with play count 0 is deleted.
        LibraryDatabase.get(context).getWritableDatabase().execSQL("UPDATE history SET last_played = 0");
        clearEmptyHistory(context);
    }

    /** Empties "top tracks": the play history keeps only the last-played times. */
    public static void clearTopTracks(Context context) {
        // Zeroes play_count in every row; rows that still have a last-played time stay.
        LibraryDatabase.get(context).getWritableDatabase().execSQL("UPDATE history SET play_count = 0");
        clearEmptyHistory(context);
    }

    private static void clearEmptyHistory(Context context) {
        // Removes only rows in which both columns are 0.
        LibraryDatabase.get(context).getWritableDatabase()
                .delete("history", "play_count = 0 AND last_played = 0", null);
    }

    /** Empties "last added": only songs added from now on count. */
    public static void clearLastAdded(Context context) {
        // Dividing by 1000 turns milliseconds into seconds, so 1,500,000 ms is stored as 1500.
        AppPreferences.getInstance(context).setLastAddedCutoff(System.currentTimeMillis() / 1000);
    }
}
