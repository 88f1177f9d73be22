/*
 * Serializable holder for one album's fields, built by its constructor. getIndexName supplies the
 * title to the index scroller. Equality compares every field, and the hash uses only the id.
 */
package lucky.music.player.mp3.trending.models;

import java.io.Serializable;

import lucky.music.player.mp3.trending.widgets.indexScroller.Indexable;

/** One album of the media store with the number of its songs. */
public class Album implements Serializable, Indexable {
    public long albumId;
    public String title;
    public String artist;
    public long artistId;
    public int trackCount;
    public int year;

    public Album(long albumId, String title, String artist, long artistId, int trackCount, int year) {
        this.albumId = albumId;
        this.title = title;
        this.artist = artist;
        this.artistId = artistId;
        this.trackCount = trackCount;
        this.year = year;
    }

    @Override
    public String getIndexName() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Album)) return false;
        Album a = (Album) o;
        // Compares all six fields. Song.eq makes the comparison treat two null titles or two null
        // artists as equal.
        return albumId == a.albumId && artistId == a.artistId && trackCount == a.trackCount
                && year == a.year && Song.eq(title, a.title) && Song.eq(artist, a.artist);
    }

    @Override
    public int hashCode() {
        // Uses only albumId, the way Long.hashCode does. Albums that are equal always share an
        // albumId, so they always get the same hash.
        return (int) (albumId ^ (albumId >>> 32));
    }
}
