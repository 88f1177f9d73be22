/*
 * Model of one media store audio row, with the query and column list used to load it. getQuery
 * supplies the URI, PROJECTION, filter and sort. Song(Cursor) reads a row by column position,
 * which must match PROJECTION. The bitrate is estimated from size and duration, and it decides the
 * high-quality badge. eq is the null-safe comparison shared by the other model classes' equals
 * methods.
 */
package lucky.music.player.mp3.trending.models;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.Serializable;

import lucky.music.player.mp3.trending.widgets.indexScroller.Indexable;

/**
 * One audio row of the media store. id mirrors songId and artistName mirrors artist (both
 * spellings are read by the screens); duration is in milliseconds.
 */
public class Song implements Serializable, Indexable {
    /** Bits per second from which a song counts as high quality. */
    public static final int HIGH_QUALITY_BITRATE = 320000;

    public long songId;
    public long id;
    public String title;
    public String artist;
    public String artistName;
    public String album;
    public long albumId;
    public long artistId;
    public int duration;
    public int track;
    public String path;
    public long size;
    public long dateAdded;

    /** Columns read by Song(Cursor), in this order. */
    public static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_ADDED};

    /** The music rows of the media store, title order; callers may change uri, selection or sort. */
    public static Query getQuery() {
        // Returns a new Query on every call, so a caller that changes its selection or args does
        // not affect other callers.
        return new Query.Builder()
                .uri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                .projection(PROJECTION)
                .selection(MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''")
                .sort(MediaStore.Audio.Media.DEFAULT_SORT_ORDER)
                .build();
    }

    /** Reads a row of a cursor made with PROJECTION. */
    public Song(Cursor c) {
        // Reads columns by index, not by name. The positions 0 to 10 must match the order of
        // PROJECTION; reordering either one breaks the other.
        this(c.getLong(0), c.getLong(1), c.getLong(2), c.getString(3), c.getString(4), c.getString(5),
                c.getInt(6), c.getInt(7), c.getString(8), c.getLong(9), c.getLong(10));
    }

    public Song(long songId, long albumId, long artistId, String title, String artist, String album,
                int duration, int track, String path, long size, long dateAdded) {
        this.songId = songId;
        // id and artistName are set from the same arguments as songId and artist. They are not
        // kept in sync if either is changed later.
        this.id = songId;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artist = artist;
        this.artistName = artist;
        this.album = album;
        this.duration = duration;
        this.track = track;
        this.path = path;
        this.size = size;
        this.dateAdded = dateAdded;
    }

    /** Average bits per second from the file size and the duration; 0 when either is unknown. */
    public long getBitrate() {
        // Uses size × 8000 / duration, which is bytes to bits times 1000 ms per second. For
        // example, 8,000,000 bytes over 200,000 ms gives 320,000. Because size is a long, 8000L
        // keeps the product in long arithmetic.
        return duration > 0 && size > 0 ? size * 8000L / duration : 0;
    }

    public boolean isHighQuality() {
        // The 8,000,000-byte, 200,000 ms example gives exactly 320,000, which counts as high
        // quality because the test is >=.
        return getBitrate() >= HIGH_QUALITY_BITRATE;
    }

    /** Shows the badge view for high-quality files and hides it otherwise. */
    public void showQualityBadge(ImageView badge) {
        if (badge != null) {
            // A null badge is ignored. GONE rather than INVISIBLE releases the badge's layout
            // space.
            badge.setVisibility(isHighQuality() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public String getIndexName() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Song)) return false;
        Song s = (Song) o;
        // size, dateAdded, id and artistName are not compared. Two rows that differ only in size
        // or date added are therefore equal.
        return songId == s.songId && albumId == s.albumId && artistId == s.artistId
                && duration == s.duration && track == s.track
                && eq(title, s.title) && eq(artist, s.artist) && eq(album, s.album) && eq(path, s.path);
    }

    @Override
    public int hashCode() {
        // The hash depends on songId alone, which stays consistent with equals because equal songs
        // share songId.
        return (int) (songId ^ (songId >>> 32));
    }

    /**
     * Null-safe equality that is package-private so the other model classes can use it: two nulls
     * are equal, and null never equals a non-null value.
     */
    static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return "Song{" + songId + ", " + title + ", " + artist + ", " + album + "}";
    }
}
