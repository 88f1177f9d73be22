/*
 * Finds the roots of the removable storages by cutting each app-specific files folder at
 * "/Android/data/", and gives a cache folder that falls back to internal storage.
 */
package lucky.music.player.mp3.trending.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The device's storage roots and the app's cache folder. */
public class StorageUtils {
    /** Root of the internal (primary) shared storage. */
    public static final String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** Roots of the other mounted storages (SD cards, USB), without the internal one. */
    public static List<String> getStoragePaths() {
        List<String> paths = new ArrayList<>();
        Context context = AppContext.getInstance().getContext();
        if (context == null) return paths;
        // One entry per storage volume; an entry is null when that volume is not mounted.
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) return paths;
        for (File dir : dirs) {
            if (dir == null) continue;
            // an app folder looks like <root>/Android/data/<package>/files
            String path = dir.getAbsolutePath();
            int cut = path.indexOf("/Android/data/");
            // Example: /storage/ABCD-EF01/Android/data/pkg/files becomes /storage/ABCD-EF01. A
            // path without the marker, or with it at position 0, is kept whole.
            String root = cut > 0 ? path.substring(0, cut) : path;
            // The internal root is dropped by plain string comparison, and repeated roots are
            // added only once.
            if (!root.equals(internalPath) && !paths.contains(root)) {
                paths.add(root);
            }
        }
        return paths;
    }

    /** The app's cache folder, ending with a separator. */
    public static String getCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        // The external cache is null when shared storage is unavailable, so the internal cache is
        // used instead. mkdirs() does nothing when the folder already exists.
        if (dir == null) dir = context.getCacheDir();
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
