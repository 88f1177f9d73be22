/*
 * A plain data holder for one row of the directory list. The two counts start at -1, which the
 * adapter's positive-count checks skip. copy makes a shallow copy that shares the same dbRecord
 * object.
 */
package lucky.music.player.mp3.trending.directory;

import lucky.music.player.mp3.trending.data.RecentMediaStorage;

public class DirectoryItem {
    public String path;
    public String name;
    public boolean isFolder;
    public boolean isEmpty;
    public int subFolderCount = -1;
    public int mediaFileCount = -1;
    public boolean isSong;
    public RecentMediaStorage.DBBean dbRecord;

    public DirectoryItem copy() {
        DirectoryItem item = new DirectoryItem();
        item.path = this.path;
        item.name = this.name;
        item.isFolder = this.isFolder;
        item.isEmpty = this.isEmpty;
        item.subFolderCount = this.subFolderCount;
        item.mediaFileCount = this.mediaFileCount;
        item.isSong = this.isSong;
        item.dbRecord = this.dbRecord;

        return item;
    }
}
