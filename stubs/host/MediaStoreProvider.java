// Stand-in for the device's media store (the system MediaProvider behind authority "media"),
// which Robolectric lacks: a SQLite-backed ContentProvider answering only the audio URIs, columns
// and operations the app and its tests use (media, albums, artists, genres and their members,
// playlists and their members incl. moves, album art). Register it in the host for authority
// "media"; MediaStoreHost fills it.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";

    /** Columns of an audio row, in table order. */
    static final String[] AUDIO_COLUMNS = {"_id", "_data", "_size", "title", "title_key", "artist", "artist_id",
            "album", "album_key", "album_id", "album_artist", "genre_id", "duration", "track", "year", "date_added",
            "is_music"};

    private static final int AUDIO = 1, AUDIO_ID = 2, AUDIO_GENRES = 3, ALBUMS = 4, ARTISTS = 5, GENRES = 6,
            GENRE_MEMBERS = 7, PLAYLISTS = 8, MEMBERS = 9, MEMBER_ID = 10, ALBUM_ART = 11, ALBUM_ART_ID = 12;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "*/audio/media", AUDIO);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#/genres", AUDIO_GENRES);
        MATCHER.addURI(AUTHORITY, "*/audio/albums", ALBUMS);
        MATCHER.addURI(AUTHORITY, "*/audio/artists", ARTISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/genres", GENRES);
        MATCHER.addURI(AUTHORITY, "*/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists/#/members/#", MEMBER_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/albumart", ALBUM_ART);
        MATCHER.addURI(AUTHORITY, "*/audio/albumart/#", ALBUM_ART_ID);
    }

    private static MediaStoreProvider current;
    private SQLiteOpenHelper helper;

    /** The provider most recently created by the host (the one answering "media"). */
    public static MediaStoreProvider getCurrent() {
        return current;
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "host_media_store.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createSchema(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        current = this;
        return true;
    }

    private static void createSchema(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE NOT NULL,"
                + " _size INTEGER DEFAULT 0, title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER, album TEXT,"
                + " album_key TEXT, album_id INTEGER, album_artist TEXT, genre_id INTEGER, duration INTEGER DEFAULT 0,"
                + " track INTEGER DEFAULT 0, year INTEGER DEFAULT 0, date_added INTEGER, is_music INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE album_keys (_id INTEGER PRIMARY KEY AUTOINCREMENT, k TEXT UNIQUE NOT NULL)");
        db.execSQL("CREATE TABLE artist_keys (_id INTEGER PRIMARY KEY AUTOINCREMENT, k TEXT UNIQUE NOT NULL)");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " playlist_id INTEGER NOT NULL, audio_id INTEGER NOT NULL, play_order INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
        db.execSQL("CREATE VIEW albums_view AS SELECT album_id AS _id, album, album_key,"
                + " COALESCE(NULLIF(album_artist, ''), artist) AS artist, artist_id,"
                + " COUNT(*) AS numsongs, IFNULL(MIN(NULLIF(year, 0)), 0) AS minyear"
                + " FROM audio GROUP BY album_id");
        db.execSQL("CREATE VIEW artists_view AS SELECT artist_id AS _id, artist FROM audio GROUP BY artist_id");
        db.execSQL("CREATE VIEW genres_view AS SELECT _id, name FROM genres"
                + " WHERE _id IN (SELECT genre_id FROM audio)");
        StringBuilder members = new StringBuilder("CREATE VIEW members_view AS SELECT m._id AS _id,"
                + " m.audio_id AS audio_id, m.playlist_id AS playlist_id, m.play_order AS play_order");
        for (String column : AUDIO_COLUMNS) {
            if (!column.equals("_id")) members.append(", a.").append(column).append(" AS ").append(column);
        }
        members.append(" FROM playlist_members m JOIN audio a ON a._id = m.audio_id");
        db.execSQL(members.toString());
    }

    SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** Only a song's row is handed to other apps (a share's fallback), so only its type is told. */
    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == AUDIO_ID ? "vnd.android.cursor.item/audio" : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        String where = null;
        String[] whereArgs = null;
        switch (MATCHER.match(uri)) {
            case AUDIO:
                table = "audio";
                break;
            case AUDIO_ID:
                table = "audio";
                where = "_id = ?";
                whereArgs = new String[]{uri.getLastPathSegment()};
                break;
            case AUDIO_GENRES:
                table = "genres";
                where = "_id = (SELECT genre_id FROM audio WHERE _id = ?)";
                whereArgs = new String[]{uri.getPathSegments().get(3)};
                break;
            case ALBUMS:
                table = "albums_view";
                break;
            case ARTISTS:
                table = "artists_view";
                break;
            case GENRES:
                table = "genres_view";
                break;
            case GENRE_MEMBERS:
                table = "audio";
                where = "genre_id = ?";
                whereArgs = new String[]{uri.getPathSegments().get(3)};
                break;
            case PLAYLISTS:
                table = "playlists";
                break;
            case MEMBERS:
                table = "members_view";
                where = "playlist_id = ?";
                whereArgs = new String[]{uri.getPathSegments().get(3)};
                break;
            default:
                throw new IllegalArgumentException("Unknown media URI " + uri);
        }
        Cursor cursor = db().query(table, projection, and(where, selection), concat(whereArgs, selectionArgs),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = db();
        Uri result;
        switch (MATCHER.match(uri)) {
            case AUDIO: {
                ContentValues row = new ContentValues(values);
                String path = row.getAsString("_data");
                if (path == null) throw new IllegalArgumentException("_data is required");
                MediaStoreHost.fillFromFile(new File(path), row);
                String genre = row.getAsString("genre"); // the tag's genre names the row's genre
                row.remove("genre");
                if (genre != null && !genre.isEmpty()) row.put("genre_id", genreIdFor(db, genre));
                long id = findAudio(db, path);
                if (id >= 0) {
                    db.update("audio", row, "_id = ?", new String[]{String.valueOf(id)});
                } else {
                    row.put("date_added", System.currentTimeMillis() / 1000);
                    id = db.insert("audio", null, row);
                }
                recomputeDerived(db, "_id = ?", new String[]{String.valueOf(id)});
                storeArtwork(db, id, path);
                result = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), id);
                break;
            }
            case PLAYLISTS: {
                long id = db.insert("playlists", null, values);
                result = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/playlists"), id);
                break;
            }
            case MEMBERS: {
                String playlistId = uri.getPathSegments().get(3);
                ContentValues row = new ContentValues();
                row.put("playlist_id", Long.parseLong(playlistId));
                row.put("audio_id", values.getAsLong("audio_id"));
                row.put("play_order", values.getAsInteger("play_order"));
                long id = db.insert("playlist_members", null, row);
                result = ContentUris.withAppendedId(uri, id);
                break;
            }
            case ALBUM_ART: {
                ContentValues row = new ContentValues();
                row.put("album_id", values.getAsLong("album_id"));
                row.put("_data", values.getAsString("_data"));
                db.insertWithOnConflict("album_art", null, row, SQLiteDatabase.CONFLICT_REPLACE);
                result = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), values.getAsLong("album_id"));
                break;
            }
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        notifyChange(uri);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        int count;
        switch (MATCHER.match(uri)) {
            case AUDIO: {
                List<String> ids = ids(db, "audio", "_id", selection, selectionArgs);
                count = db.update("audio", values, selection, selectionArgs);
                for (String id : ids) {
                    recomputeDerived(db, "_id = ?", new String[]{id});
                }
                break;
            }
            case GENRES:
                count = db.update("genres", values, selection, selectionArgs);
                break;
            case PLAYLISTS:
                count = db.update("playlists", values, selection, selectionArgs);
                break;
            case MEMBER_ID: {
                // Members.moveItem, the only member update: the last segment is the old position,
                // play_order the new one.
                if (!"true".equals(uri.getQueryParameter("move"))) throw new IllegalArgumentException("Cannot update " + uri);
                int from = Integer.parseInt(uri.getLastPathSegment());
                Integer to = values.getAsInteger("play_order");
                count = to != null && move(db, uri.getPathSegments().get(3), from, to) ? 1 : 0;
                break;
            }
            default:
                throw new IllegalArgumentException("Cannot update " + uri);
        }
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        int count;
        switch (MATCHER.match(uri)) {
            case AUDIO: {
                List<String> ids = ids(db, "audio", "_id", selection, selectionArgs);
                count = db.delete("audio", selection, selectionArgs);
                for (String id : ids) {
                    db.delete("playlist_members", "audio_id = ?", new String[]{id});
                }
                break;
            }
            case PLAYLISTS: {
                List<String> ids = ids(db, "playlists", "_id", selection, selectionArgs);
                count = db.delete("playlists", selection, selectionArgs);
                for (String id : ids) {
                    db.delete("playlist_members", "playlist_id = ?", new String[]{id});
                }
                break;
            }
            case MEMBERS: {
                String playlistId = uri.getPathSegments().get(3);
                count = db.delete("playlist_members", and("playlist_id = ?", selection),
                        concat(new String[]{playlistId}, selectionArgs));
                renumber(db, playlistId);
                break;
            }
            case ALBUM_ART_ID:
                count = db.delete("album_art", and("album_id = ?", selection),
                        concat(new String[]{uri.getLastPathSegment()}, selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Cannot delete " + uri);
        }
        if (count > 0) notifyChange(uri);
        return count;
    }

    /** Album art, and a song's file (a share's fallback URI), open read-only from their stored paths. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path;
        switch (MATCHER.match(uri)) {
            case ALBUM_ART_ID:
                path = stringFor(db(), "SELECT _data FROM album_art WHERE album_id = ?", uri.getLastPathSegment());
                break;
            case AUDIO_ID:
                path = stringFor(db(), "SELECT _data FROM audio WHERE _id = ?", uri.getLastPathSegment());
                break;
            default:
                throw new FileNotFoundException("No file for " + uri);
        }
        if (path == null || !new File(path).isFile()) throw new FileNotFoundException("No file for " + uri);
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** Moves the member at position from to position to, shifting the ones between. */
    private static boolean move(SQLiteDatabase db, String playlistId, int from, int to) {
        List<String> order = ids(db, "playlist_members", "_id", "playlist_id = ?", new String[]{playlistId}, "play_order, _id");
        if (from < 0 || from >= order.size() || to < 0 || to >= order.size()) return false;
        order.add(to, order.remove(from));
        write(db, order);
        return true;
    }

    private static void renumber(SQLiteDatabase db, String playlistId) {
        write(db, ids(db, "playlist_members", "_id", "playlist_id = ?", new String[]{playlistId}, "play_order, _id"));
    }

    private static void write(SQLiteDatabase db, List<String> order) {
        for (int i = 0; i < order.size(); i++) {
            db.execSQL("UPDATE playlist_members SET play_order = ? WHERE _id = ?", new Object[]{i, order.get(i)});
        }
    }

    /** Sorting keys and album/artist ids of the rows, as the device's provider sets them. */
    private void recomputeDerived(SQLiteDatabase db, String where, String[] args) {
        Cursor c = db.query("audio", new String[]{"_id", "_data", "title", "artist", "album", "album_artist"},
                where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                String path = c.getString(1);
                File file = new File(path);
                String parent = file.getParent() == null ? "" : file.getParent();
                String artist = orUnknown(c.getString(3));
                String album = c.getString(4);
                if (album == null || album.isEmpty()) album = new File(parent).getName();
                String albumArtist = c.getString(5);
                String albumKey = key(album) + "\u0001" + (albumArtist != null && !albumArtist.isEmpty() ? key(albumArtist) : parent);
                ContentValues row = new ContentValues();
                row.put("title_key", key(c.getString(2)));
                row.put("artist", artist);
                row.put("artist_id", idFor(db, "artist_keys", key(artist)));
                row.put("album", album);
                row.put("album_key", key(album));
                row.put("album_id", idFor(db, "album_keys", albumKey));
                db.update("audio", row, "_id = ?", new String[]{c.getString(0)});
            }
        } finally {
            c.close();
        }
    }

    /** The first embedded cover found for an album becomes its album art. */
    private void storeArtwork(SQLiteDatabase db, long audioId, String path) {
        byte[] art = MediaStoreHost.artworkOf(path);
        if (art == null) return;
        long albumId = longFor(db, "SELECT album_id FROM audio WHERE _id = ?", String.valueOf(audioId));
        if (albumId < 0 || longFor(db, "SELECT album_id FROM album_art WHERE album_id = ?", String.valueOf(albumId)) >= 0) return;
        String file = MediaStoreHost.saveArtwork(getContext(), albumId, art);
        if (file == null) return;
        ContentValues row = new ContentValues();
        row.put("album_id", albumId);
        row.put("_data", file);
        db.insert("album_art", null, row);
    }

    static String orUnknown(String s) {
        return s == null || s.isEmpty() ? "<unknown>" : s;
    }

    private static String key(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    private static long idFor(SQLiteDatabase db, String table, String k) {
        long id = longFor(db, "SELECT _id FROM " + table + " WHERE k = ?", k);
        if (id >= 0) return id;
        ContentValues row = new ContentValues();
        row.put("k", k);
        return db.insert(table, null, row);
    }

    private static long genreIdFor(SQLiteDatabase db, String name) {
        long id = longFor(db, "SELECT _id FROM genres WHERE name = ? COLLATE NOCASE", name);
        if (id >= 0) return id;
        ContentValues row = new ContentValues();
        row.put("name", name);
        return db.insert("genres", null, row);
    }

    static long findAudio(SQLiteDatabase db, String path) {
        return longFor(db, "SELECT _id FROM audio WHERE _data = ?", path);
    }

    private static long longFor(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    private static String stringFor(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static List<String> ids(SQLiteDatabase db, String table, String column, String where, String[] args) {
        return ids(db, table, column, where, args, null);
    }

    private static List<String> ids(SQLiteDatabase db, String table, String column, String where, String[] args, String order) {
        List<String> ids = new ArrayList<>();
        Cursor c = db.query(table, new String[]{column}, where, args, null, null, order);
        try {
            while (c.moveToNext()) ids.add(c.getString(0));
        } finally {
            c.close();
        }
        return ids;
    }

    private static String and(String forced, String selection) {
        if (forced == null) return selection;
        if (selection == null || selection.trim().isEmpty()) return forced;
        return "(" + forced + ") AND (" + selection + ")";
    }

    private static String[] concat(String[] first, String[] second) {
        if (first == null) return second;
        if (second == null) return first;
        String[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
