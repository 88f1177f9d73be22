/*
 * loadSongs is the core. It reads the excluded folders from MediaStoreScanner, queries music rows
 * in the preferred sort, drops songs in excluded folders and, if the options are on, short songs
 * and small files. It then caches the result, keyed by application context and sort order. Albums,
 * folders, folder songs and filterSongs are all derived from that list. The cache is dropped by a
 * ContentObserver on the whole media URI and by any emission on boolPairRelay. The public
 * Observables use AppContext's context and defer work until subscription; loadSongs is
 * synchronized, so a second caller waits and then reads the cache.
 */
package lucky.music.player.mp3.trending.data;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import lucky.music.player.mp3.trending.models.Album;
import lucky.music.player.mp3.trending.models.Folder;
import lucky.music.player.mp3.trending.models.InclExclItem;
import lucky.music.player.mp3.trending.models.Query;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.models.file.FileObject;
import lucky.music.player.mp3.trending.provider.MediaStoreScanner;
import lucky.music.player.mp3.trending.utils.AppContext;
import lucky.music.player.mp3.trending.utils.AppPreferences;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;

/**
 * The library as the screens see it: the media store's music rows minus the excluded folders and,
 * when the scan settings ask for it, minus short songs and small files. The filtered song list is
 * cached until the media store changes or clear() is called.
 */
public class SongRepository {
    /** Songs shorter than this are left out while "ignore short songs" is on. */
    public static final int SHORT_SONG_MS = 60 * 1000;
    /** Files smaller than this are left out while "ignore short files" is on. */
    public static final long SHORT_FILE_BYTES = 100 * 1024;
    /**
     * The fileType given to the folder entries that getFolders builds.
     */
    public static final int FOLDER_TYPE = 1;

    private static final SongRepository INSTANCE = new SongRepository();

    /**
     * The cache is valid only for the same context object, the same sort string and a non-null
     * list.
     */
    private Context cachedFor;
    private String cachedSort;
    private List<Song> cachedSongs;
    /**
     * Registered with cachedFor's resolver and replaced when the context changes.
     */
    private ContentObserver observer;

    private SongRepository() {
        // New scan options (ignore short files, short songs) change which songs are kept.
        PlaybackBroadcastHandler.boolPairRelay.subscribe(options -> clear(), error -> error.printStackTrace());
    }

    public static SongRepository getInstance() {
        return INSTANCE;
    }

    /** Decides whether a song is kept. */
    public interface Filter {
        boolean accept(Song song);
    }

    public Observable<List<Song>> getSongs() {
        return Observable.fromCallable(() -> loadSongs(context()));
    }

    public Observable<List<Song>> getSongs(Filter filter) {
        // The filter runs on the already-filtered copy, so it never sees excluded or short songs.
        return Observable.fromCallable(() -> select(loadSongs(context()), filter));
    }

    public Observable<List<Song>> querySongs(Filter filter) {
        return getSongs(filter);
    }

    /** Albums with at least one library song, in the chosen album order; trackCount counts the library songs. */
    public Observable<List<Album>> getAlbums() {
        return Observable.fromCallable(() -> loadAlbums(context()));
    }

    /** Folders with at least one library song, by name. */
    public Observable<List<Folder>> getDirectories() {
        return Observable.fromCallable(() -> loadDirectories(context()));
    }

    /** Every folder of the media store holding audio, excluded or not: name, path, size = songs. */
    public Observable<List<FileObject>> getFolders() {
        return Observable.fromCallable(() -> {
            // Keyed by folder path. The sort below is stable, so folders with equal names keep
            // their first-seen order.
            Map<String, FileObject> folders = new LinkedHashMap<>();
            // Uses the unfiltered, uncached rows, so excluded folders, short songs and small files
            // are still listed and counted.
            for (Song song : queryAll(context())) {
                String dir = parentOf(song.path);
                FileObject folder = folders.get(dir);
                if (folder == null) {
                    folder = new FileObject();
                    folder.path = dir;
                    folder.name = new File(dir).getName();
                    folder.fileType = FOLDER_TYPE;
                    folders.put(dir, folder);
                }
                // Counts songs, not bytes.
                folder.size++;
            }
            List<FileObject> list = new ArrayList<>(folders.values());
            Collections.sort(list, (a, b) -> a.name.compareToIgnoreCase(b.name));
            return list;
        });
    }

    public Observable<List<InclExclItem>> getExcludedFolders() {
        return Observable.fromCallable(() -> MediaStoreScanner.getInstance().getItems(context(), InclExclItem.EXCLUDE));
    }

    /** Drops the cached song list; the next load reads the media store again. */
    public synchronized void clear() {
        // The observer stays registered; the next loadSongs call rebuilds the list.
        cachedSongs = null;
    }

    /** The songs of the list that belong to the library, in list order. */
    public List<Song> filterSongs(Context context, List<Song> songs) {
        if (songs == null) return new ArrayList<>();
        // Matched by songId only. For example, if the list holds ids 3, 7 and 9 and the library
        // has 3 and 9, the result is 3, 9 in the given order; duplicates are kept.
        Set<Long> ids = new HashSet<>();
        for (Song song : loadSongs(context)) {
            ids.add(song.songId);
        }
        List<Song> kept = new ArrayList<>();
        for (Song song : songs) {
            if (ids.contains(song.songId)) kept.add(song);
        }
        return kept;
    }

    public static List<Song> getSongsForFolder(Context context, long bucketId) {
        return getSongsInDirectory(context, bucketId);
    }

    /** The library songs whose folder has this bucket id, in library order. */
    public static ArrayList<Song> getSongsInDirectory(Context context, long directoryId) {
        ArrayList<Song> songs = new ArrayList<>();
        for (Song song : INSTANCE.loadSongs(context)) {
            // Scans the whole cached library on every call; the order follows the song sort.
            if (bucketIdOf(song.path) == directoryId) songs.add(song);
        }
        return songs;
    }

    /** The media store's bucket id of a file: the hash of its lower-cased folder path. */
    public static long bucketIdOf(String path) {
        // For example, "/sdcard/Music/a.mp3" gives "/sdcard/Music", then "/sdcard/music", then
        // that string's int hashCode widened to long, which can be negative.
        return parentOf(path).toLowerCase(Locale.ROOT).hashCode();
    }

    static String parentOf(String path) {
        String parent = path == null ? null : new File(path).getParent();
        // A null path or a bare file name has no parent, so "a.mp3" gives "".
        return parent == null ? "" : parent;
    }

    List<Album> loadAlbums(Context context) {
        // Counts library songs per album. Albums whose songs were all filtered out are skipped,
        // and trackCount includes only kept songs: an album with 10 tracks, 3 of them under a
        // minute while short songs are skipped, shows 7.
        Map<Long, Integer> counts = new HashMap<>();
        for (Song song : loadSongs(context)) {
            Integer n = counts.get(song.albumId);
            counts.put(song.albumId, n == null ? 1 : n + 1);
        }
        List<Album> albums = new ArrayList<>();
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
                        MediaStore.Audio.Albums.ARTIST_ID, MediaStore.Audio.Albums.FIRST_YEAR},
                null, null, AppPreferences.getInstance(context).getAlbumSortOrder());
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    // Column 0 is the album _ID, matched against the songs' albumId.
                    Integer n = counts.get(c.getLong(0));
                    if (n != null) {
                        // The column indexes follow the projection order above.
                        albums.add(new Album(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3), n, c.getInt(4)));
                    }
                }
            } finally {
                c.close();
            }
        }
        return albums;
    }

    List<Folder> loadDirectories(Context context) {
        Map<String, Folder> folders = new LinkedHashMap<>();
        for (Song song : loadSongs(context)) {
            String dir = parentOf(song.path);
            Folder folder = folders.get(dir);
            if (folder == null) {
                // The folder's id comes from the same bucketIdOf hash that getSongsInDirectory
                // compares, so a folder row's id finds its songs.
                folder = new Folder(bucketIdOf(song.path), new File(dir).getName(), dir, 0);
                folders.put(dir, folder);
            }
            folder.songCount++;
        }
        List<Folder> list = new ArrayList<>(folders.values());
        Collections.sort(list, (a, b) -> a.name.compareToIgnoreCase(b.name));
        return list;
    }

    /** The filtered library in the chosen song order; cached per context until the media store changes. */
    synchronized List<Song> loadSongs(Context context) {
        Context app = context.getApplicationContext();
        AppPreferences prefs = AppPreferences.getInstance(app);
        String sort = prefs.getSongSortOrder();
        // Returns a copy, so callers can change their list without touching the cache.
        if (cachedSongs != null && cachedFor == app && sort.equals(cachedSort)) {
            return new ArrayList<>(cachedSongs);
        }
        // Makes sure the observer is watching this context before the store is read.
        watch(app);
        boolean skipShortSongs = prefs.isIgnoreShortSong();
        boolean skipShortFiles = prefs.isIgnoreShortFile();
        Set<String> excluded = new HashSet<>();
        // Exclusion is an exact match on a song's own folder: songs directly inside an excluded
        // folder are dropped, but songs in its subfolders are kept.
        for (InclExclItem item : MediaStoreScanner.getInstance().getItems(app, InclExclItem.EXCLUDE)) {
            excluded.add(item.path);
        }
        List<Song> songs = new ArrayList<>();
        Query query = Song.getQuery();
        query.sort = sort;
        for (Song song : CursorQueries.queryList(app, Song::new, query)) {
            if (excluded.contains(parentOf(song.path))) continue;
            // Strictly shorter is dropped: 59,999 ms is skipped, 60,000 ms is kept.
            if (skipShortSongs && song.duration < SHORT_SONG_MS) continue;
            // 102,399 bytes is skipped, and 102,400 bytes is kept.
            if (skipShortFiles && song.size < SHORT_FILE_BYTES) continue;
            songs.add(song);
        }
        cachedFor = app;
        cachedSort = sort;
        cachedSongs = songs;
        return new ArrayList<>(songs);
    }

    private void watch(Context app) {
        // Already watching this context.
        if (cachedFor == app && observer != null) return;
        // The previous observer is removed from the old context's resolver before being replaced.
        if (observer != null && cachedFor != null) {
            cachedFor.getContentResolver().unregisterContentObserver(observer);
        }
        // With a null handler, onChange runs on a binder thread; clear() is synchronized, so this
        // is allowed.
        observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                clear();
            }
        };
        app.getContentResolver().registerContentObserver(Uri.parse("content://media/"), true, observer);
    }

    /** Every music row of the media store, unfiltered. */
    static List<Song> queryAll(Context context) {
        return CursorQueries.queryList(context, Song::new, Song.getQuery());
    }

    private static List<Song> select(List<Song> songs, Filter filter) {
        List<Song> kept = new ArrayList<>();
        for (Song song : songs) {
            if (filter.accept(song)) kept.add(song);
        }
        return kept;
    }

    private static Context context() {
        // Every public Observable uses the app-wide context from AppContext, not a caller's.
        return AppContext.getInstance().getContext();
    }
}
