/*
 * Serializable genre holder whose equality compares all four fields. Its hash is the int genreId
 * itself.
 */
package lucky.music.player.mp3.trending.models;

import java.io.Serializable;

/** One genre of the media store; songCount is -1 when not counted. */
public class Genre implements Serializable {
    public int genreId;
    public String name;
    public int songCount;
    public int albumCount;

    public Genre(int genreId, String name, int songCount, int albumCount) {
        this.genreId = genreId;
        this.name = name;
        this.songCount = songCount;
        this.albumCount = albumCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Genre)) return false;
        Genre g = (Genre) o;
        // songCount is part of equality, so a genre with songCount -1 (not counted) does not equal
        // the same genre once it has been counted.
        return genreId == g.genreId && songCount == g.songCount && albumCount == g.albumCount
                && Song.eq(name, g.name);
    }

    @Override
    public int hashCode() {
        // Equal genres always share genreId, so using the id alone as the hash keeps the
        // equals/hashCode contract.
        return genreId;
    }
}
