/*
 * Serializable value holder for a file's name, path, size and type, with equality and hashing over
 * all four fields.
 */
package lucky.music.player.mp3.trending.models.file;

import java.io.Serializable;

public class FileObject implements Serializable {
    public String name;
    public String path;
    public long size;
    public int fileType;

    @Override
    public String toString() {
        // Leaves out size and appends super.toString(), which uses the overridden hashCode, so
        // equal objects end with the same hex suffix.
        return "BaseFileObject{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", fileType=" + fileType +
                "} " + super.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, a subclass instance never equals a plain FileObject.
        if (o == null || getClass() != o.getClass()) return false;

        FileObject that = (FileObject) o;

        if (size != that.size) return false;
        if (fileType != that.fileType) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (path != null ? !path.equals(that.path) : that.path != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        // Folds the 64-bit size into 32 bits by xoring its halves. Example: size 2^32 + 1 shifted
        // gives 1, the xor leaves only bit 32, and the int cast makes the contribution 0.
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + fileType;
        return result;
    }
}
