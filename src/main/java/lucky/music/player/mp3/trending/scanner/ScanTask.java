/*
 * Scans a list of audio files on a background thread and reports back on the main thread. start()
 * builds the task and queues run() on BackgroundExecutor. run() filters each file through
 * isLeftOut, hands the kept ones to MediaScannerConnection, posts progress for every file, checks
 * store paths whose file is missing, and finally posts completion. cancel() sets a volatile flag
 * that both the background loop and every posted callback check, so no callback arrives after
 * cancel.
 */
package lucky.music.player.mp3.trending.scanner;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lucky.music.player.mp3.trending.data.CursorQueries;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.models.Query;
import lucky.music.player.mp3.trending.tasks.BackgroundExecutor;
import lucky.music.player.mp3.trending.utils.AppContext;

/**
 * Hands audio files one by one to the system media scanner, off the main thread, leaving out short
 * songs / small files when asked. Store rows whose file is gone are handed on too, so the scanner
 * drops them. The callback runs on the main thread: each file's name, then completion.
 */
public class ScanTask {
    public interface Callback {
        void onProgress(String fileName);

        void onComplete();
    }

    private final List<String> files;
    private final Set<String> storePaths;
    private final boolean ignoreShortSong;
    private final boolean ignoreShortFile;
    private final Callback callback;
    /**
     * Bound to the main looper, so everything posted through it, and so every callback, runs on
     * the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * volatile because the main thread sets it and the background thread and posted runnables read
     * it.
     */
    private volatile boolean cancelled;
    /**
     * Only the background thread increments this, so ++ is not raced. volatile makes the count
     * visible to main-thread readers.
     */
    private volatile int scannedCount;
    // read and written on the main thread only: the state the callback has been told
    private float progress;
    private boolean finished;

    private ScanTask(List<String> files, List<String> storePaths, boolean ignoreShortSong,
                     boolean ignoreShortFile, Callback callback) {
        this.files = files;
        this.storePaths = new HashSet<>(storePaths);
        this.ignoreShortSong = ignoreShortSong;
        this.ignoreShortFile = ignoreShortFile;
        this.callback = callback;
    }

    /** Starts scanning files; storePaths are the paths the media store holds now. */
    public static ScanTask start(List<String> files, List<String> storePaths, boolean ignoreShortSong,
                                 boolean ignoreShortFile, Callback callback) {
        ScanTask task = new ScanTask(files, storePaths, ignoreShortSong, ignoreShortFile, callback);
        // Returns before any file is scanned, and the callback fires later on the main thread.
        // Callers can keep the task to cancel it or read its progress.
        BackgroundExecutor.execute(task::run);
        return task;
    }

    /** Share of the files done, 0 to 1, as last reported to the callback. */
    public float getProgress() {
        return progress;
    }

    /** Files handed to the media scanner, i.e. not left out. */
    public int getScannedCount() {
        return scannedCount;
    }

    /** True once onComplete was delivered. */
    public boolean isFinished() {
        return finished;
    }

    /** Stops the scan; no more callbacks are made. */
    public void cancel() {
        cancelled = true;
    }

    private void run() {
        Context context = AppContext.getInstance().getContext();
        int total = files.size();
        // Cancellation is checked before each file. A file already being checked when cancel() is
        // called is still finished. An empty list skips the loop, and completion is posted at
        // once.
        for (int i = 0; i < total && !cancelled; i++) {
            File file = new File(files.get(i));
            if (!isLeftOut(context, file)) {
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
                // Counts only files handed to the scanner. Files left out still count toward
                // progress below.
                scannedCount++;
            }
            // The share of files handled so far. The 3rd of 4 files gives 3 / 4 = 0.75. total
            // cannot be zero here, because the loop only runs when total > 0.
            final float done = (i + 1) / (float) total;
            final String name = file.getName();
            main.post(() -> {
                // Runs later on the main thread, so it checks cancelled again. Posts already
                // queued when cancel() was called then deliver nothing.
                if (cancelled) return;
                progress = done;
                callback.onProgress(name);
            });
        }
        // Each store path whose file no longer exists is handed to the scanner. These calls do not
        // change progress or scannedCount.
        for (String path : storePaths) {
            if (cancelled) return;
            if (!new File(path).exists()) {
                MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
            }
        }
        // Posted after every progress post from this thread, so onComplete arrives last. It sets
        // progress to 1 even when some files were left out.
        main.post(() -> {
            if (cancelled) return;
            progress = 1f;
            finished = true;
            callback.onComplete();
        });
    }

    private boolean isLeftOut(Context context, File file) {
        // The size test comes first, so a file already too small skips the slower duration lookup.
        if (ignoreShortFile && file.length() < SongRepository.SHORT_FILE_BYTES) return true;
        if (ignoreShortSong) {
            long duration = durationOf(context, file.getAbsolutePath());
            // An unknown duration (-1) never leaves a file out. Only a known duration under the
            // limit does.
            return duration >= 0 && duration < SongRepository.SHORT_SONG_MS;
        }
        return false;
    }

    /** The duration in ms from the media store, else read from the file; -1 when unknown. */
    private long durationOf(Context context, String path) {
        // The store is queried only for paths it is known to hold. Other paths, including the same
        // file spelled differently, go straight to reading the file.
        if (storePaths.contains(path)) {
            Query query = new Query.Builder()
                    .uri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                    .projection(new String[]{MediaStore.Audio.AudioColumns.DURATION})
                    .selection(MediaStore.Audio.AudioColumns.DATA + " = ?")
                    .args(new String[]{path}).build();
            // If the store returns no row, for example because it changed since start(), the code
            // falls through to reading the file.
            List<Long> found = CursorQueries.queryList(context, cursor -> cursor.getLong(0), query);
            if (!found.isEmpty()) return found.get(0);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration field gives -1. An unparsable value throws NumberFormatException,
            // which the catch below also turns into -1.
            return duration == null ? -1 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                // release() runs on every path. An exception from it is dropped so that it does
                // not replace the duration already computed.
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }
}
