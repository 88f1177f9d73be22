/*
 * Serializable holder for one folder. getIndexName gives the index scroller the folder's name; the
 * path is not used for indexing. Equality is Object's default identity comparison.
 */
package lucky.music.player.mp3.trending.models;

import java.io.Serializable;

import lucky.music.player.mp3.trending.widgets.indexScroller.Indexable;

/** A folder holding songs; bucketId is the media store's bucket id of the folder path. */
public class Folder implements Serializable, Indexable {
    public long bucketId;
    public String name;
    public String path;
    public int songCount;

    public Folder(long bucketId, String name, String path, int songCount) {
        this.bucketId = bucketId;
        this.name = name;
        this.path = path;
        this.songCount = songCount;
    }

    @Override
    public String getIndexName() {
        return name;
    }
}
