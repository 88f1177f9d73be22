// Stand-in for the device's media scanner, which Robolectric lacks: fills the MediaStoreProvider
// stand-in from the audio files of a music folder, reading their tags with jaudiotagger (the file
// name stands in for a missing title, "<unknown>" for a missing artist, the folder name for a
// missing album), and keeps each file's duration for the host's ShadowMediaPlayer.
package host;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.reference.GenreTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MediaStoreHost {
    /** Extensions the scanner treats as audio, lower case. */
    public static final Set<String> AUDIO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "flac", "ogg", "oga", "opus", "wav", "wma", "mp2", "mid", "midi", "amr", "aif", "aiff"));
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");
    private static final Map<String, Integer> DURATIONS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> ARTWORK = new ConcurrentHashMap<>();

    static {
        TAGGER_LOG.setLevel(Level.OFF);
    }

    /**
     * Scans musicFolder and its subfolders into the media store (the MediaStoreProvider must
     * already answer authority "media"): each audio file is inserted or refreshed, and rows of
     * files under the folder that no longer exist are removed. Returns the number of files stored.
     */
    public static int install(Context context, File musicFolder) {
        if (MediaStoreProvider.getCurrent() == null) {
            throw new IllegalStateException("MediaStoreProvider is not registered for authority \"media\"");
        }
        List<File> files = new ArrayList<>();
        collect(musicFolder, files);
        Collections.sort(files);
        for (File file : files) {
            scanFile(context, file);
        }
        String root = musicFolder.getAbsolutePath();
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA}, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String path = c.getString(1);
                    if (path.startsWith(root + File.separator) && !new File(path).exists()) {
                        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Audio.Media._ID + " = ?", new String[]{c.getString(0)});
                    }
                }
            } finally {
                c.close();
            }
        }
        return files.size();
    }

    /** Inserts or refreshes one file's row, as the device's scanner does for a new or changed file. */
    public static android.net.Uri scanFile(Context context, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Durations in milliseconds of every file scanned so far, by absolute path. */
    public static Map<String, Integer> durations() {
        return Collections.unmodifiableMap(new HashMap<>(DURATIONS));
    }

    /** Embedded cover art of a scanned file, or null. */
    static byte[] artworkOf(String path) {
        return ARTWORK.get(path);
    }

    /** Writes cover bytes to a file of the host's cache and returns its path. */
    static String saveArtwork(Context context, long albumId, byte[] data) {
        File dir = new File(context.getCacheDir(), "host_albumart");
        dir.mkdirs();
        File out = new File(dir, albumId + ".img");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            stream.write(data);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.getName().startsWith(".")) continue;
            if (child.isDirectory()) {
                collect(child, out);
            } else if (AUDIO_EXTENSIONS.contains(extension(child.getName()))) {
                out.add(child.getAbsoluteFile());
            }
        }
    }

    /** Puts the file's columns (size, tags, duration) into values where not already set. */
    static void fillFromFile(File file, ContentValues values) {
        String name = file.getName();
        put(values, MediaStore.Audio.Media.SIZE, file.length());
        int duration = 0;
        String title = null, artist = null, album = null, albumArtist = null, genre = null;
        int track = 0, disc = 0, year = 0;
        try {
            AudioFile audio = AudioFileIO.read(file);
            AudioHeader header = audio.getAudioHeader();
            if (header != null) {
                duration = (int) Math.round(header.getPreciseTrackLength() * 1000);
            }
            Tag tag = audio.getTag();
            if (tag != null) {
                title = field(tag, FieldKey.TITLE);
                artist = field(tag, FieldKey.ARTIST);
                album = field(tag, FieldKey.ALBUM);
                albumArtist = field(tag, FieldKey.ALBUM_ARTIST);
                genre = genreName(field(tag, FieldKey.GENRE));
                track = leadingInt(field(tag, FieldKey.TRACK));
                disc = leadingInt(field(tag, FieldKey.DISC_NO));
                year = leadingInt(field(tag, FieldKey.YEAR));
                try {
                    Artwork art = tag.getFirstArtwork();
                    if (art != null && art.getBinaryData() != null) ARTWORK.put(file.getAbsolutePath(), art.getBinaryData());
                } catch (RuntimeException ignored) {
                    // no readable artwork
                }
            }
        } catch (Exception | LinkageError e) {
            // Not a readable audio file: only the file's own facts are stored.
        }
        DURATIONS.put(file.getAbsolutePath(), duration);
        int dot = name.lastIndexOf('.');
        put(values, MediaStore.Audio.Media.TITLE, empty(title) ? (dot > 0 ? name.substring(0, dot) : name) : title);
        put(values, MediaStore.Audio.Media.ARTIST, MediaStoreProvider.orUnknown(artist));
        if (!empty(album)) put(values, MediaStore.Audio.Media.ALBUM, album);
        if (!empty(albumArtist)) put(values, MediaStore.Audio.Media.ALBUM_ARTIST, albumArtist);
        if (!empty(genre)) put(values, MediaStore.Audio.Media.GENRE, genre);
        put(values, MediaStore.Audio.Media.DURATION, duration);
        put(values, MediaStore.Audio.Media.TRACK, disc * 1000 + track);
        put(values, MediaStore.Audio.Media.YEAR, year);
    }

    private static void put(ContentValues values, String key, Object value) {
        if (values.containsKey(key)) return;
        if (value instanceof String) values.put(key, (String) value);
        else if (value instanceof Integer) values.put(key, (Integer) value);
        else if (value instanceof Long) values.put(key, (Long) value);
    }

    private static String field(Tag tag, FieldKey key) {
        try {
            String value = tag.getFirst(key);
            return value == null ? null : value.trim();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** ID3 numeric genres such as "(17)" or "17" become their names. */
    private static String genreName(String raw) {
        if (empty(raw)) return null;
        Matcher m = Pattern.compile("^\\(?(\\d{1,3})\\)?$").matcher(raw);
        if (m.matches()) {
            String known = GenreTypes.getInstanceOf().getValueForId(Integer.parseInt(m.group(1)));
            return known != null ? known : raw;
        }
        return raw;
    }

    private static int leadingInt(String s) {
        if (s == null) return 0;
        Matcher m = Pattern.compile("^\\s*(\\d+)").matcher(s);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
