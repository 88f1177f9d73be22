/*
 * Song with a checkbox flag, built by copying every constructor field of an existing Song.
 */
package lucky.music.player.mp3.trending.models;

/** A song with the check state of the song picker. */
public class SongSelection extends Song {
    public boolean selected;

    public SongSelection(Song song, boolean selected) {
        // Copies fields through the Song constructor, so id and artistName are rebuilt from songId
        // and artist. selected is not part of the inherited equals, so a SongSelection equals the
        // Song it was copied from.
        super(song.songId, song.albumId, song.artistId, song.title, song.artist, song.album,
                song.duration, song.track, song.path, song.size, song.dateAdded);
        this.selected = selected;
    }
}
