// Stand-in for the host's media provider (MediaStore, authority "media"), which Robolectric lacks.
// It keeps the audio library in SQLite and answers the MediaStore URIs and columns the app uses:
// audio media, albums, artists, genres and their members (insert, delete), the genres of one audio
// row, playlists and their members (insert, delete, move), and album art (rows, and the image file through
// openFile). Album, artist and genre rows follow from the audio rows. A batch of operations tells
// its changes once, when it ends. It is filled from real audio files, whose tags it reads with
// jaudiotagger; date_added is the file's last-modified time. The start and the tests register it
// (Robolectric.setupContentProvider); the app's manifest does not.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps every table in an in-memory SQLite database made in onCreate, so the whole library lasts
 * only as long as this provider object, unlike the host's provider, which keeps its database in a
 * file on the device.
 */
public class MediaProvider extends ContentProvider {

    private static final String[] PATHS = {"media", "media/#", "media/#/genres", "albums", "albums/#",
            "artists", "artists/#", "genres", "genres/#", "genres/#/members", "playlists", "playlists/#",
            "playlists/#/members", "playlists/#/members/#", "albumart", "albumart/#"};
    /** Per path above: the table or view it reads, and the condition its id (if any) fills in. */
    private static final String[][] SOURCES = {{"audio", null}, {"audio", "_id=?"},
            {"genres", "_id IN (SELECT genre_id FROM genre_map WHERE audio_id=?)"}, {"albums", null},
            {"albums", "_id=?"}, {"artists", null}, {"artists", "_id=?"},
            {"genres", "_id IN (SELECT genre_id FROM genre_map)"}, {"genres", "_id=?"},
            {"audio", "_id IN (SELECT audio_id FROM genre_map WHERE genre_id=?)"}, {"playlists", null},
            {"playlists", "_id=?"}, {"playlist_members", "playlist_id=?"}, {"playlist_members", "_id=?"},
            {"album_art", null}, {"album_art", "album_id=?"}};
    private static final int MEDIA = 0, MEDIA_ID = 1, GENRE_MEMBERS = 9, PLAYLISTS = 10, MEMBERS = 12, MEMBER = 13;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String AUDIO_COLUMNS = "title, title_key, artist, artist_id, artist_key, album,"
            + " album_id, album_key, track, year, duration, _data, _display_name, _size, mime_type,"
            + " date_added, date_modified, is_music";

    static {
        for (int i = 0; i < PATHS.length; i++) {
            // Only the audio paths listed above are registered, so an images, video or files uri
            // fails to match and throws IllegalArgumentException in this stub, while the host's
            // provider answers those uris too.
            MATCHER.addURI("media", "*/audio/" + PATHS[i], i);
        }
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
    }

    private SQLiteDatabase db;
    /** The uris changed so far by the batch running on this thread, told when it ends. */
    private final ThreadLocal<Set<Uri>> batchChanges = new ThreadLocal<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        String[] schema = {
                "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                        + " _display_name TEXT, _size INTEGER, mime_type TEXT, title TEXT, title_key TEXT,"
                        + " artist TEXT, artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER,"
                        + " album_key TEXT, track INTEGER, year INTEGER, duration INTEGER,"
                        + " date_added INTEGER, date_modified INTEGER, is_music INTEGER DEFAULT 1)",
                "CREATE TABLE artist_ids (_id INTEGER PRIMARY KEY, name TEXT UNIQUE COLLATE NOCASE)",
                "CREATE TABLE album_ids (_id INTEGER PRIMARY KEY, name TEXT UNIQUE COLLATE NOCASE)",
                "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)",
                "CREATE TABLE genre_map (audio_id INTEGER, genre_id INTEGER)",
                "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT,"
                        + " date_added INTEGER, date_modified INTEGER)",
                "CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY, playlist_id INTEGER,"
                        + " audio_id INTEGER, play_order INTEGER)",
                "CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)",
                "CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, album_key, artist,"
                        + " artist_id, COUNT(*) AS numsongs, MIN(NULLIF(year, 0)) AS minyear,"
                        + " MAX(year) AS maxyear, (SELECT _data FROM album_art"
                        + " WHERE album_art.album_id = audio.album_id) AS album_art FROM audio GROUP BY album_id",
                "CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key,"
                        + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                        + " FROM audio GROUP BY artist_id",
                "CREATE VIEW playlist_members AS SELECT playlist_map._id AS _id, audio_id, playlist_id,"
                        + " play_order, " + AUDIO_COLUMNS + " FROM playlist_map JOIN audio ON audio._id = audio_id"};
        for (String sql : schema) {
            db.execSQL(sql);
        }
        return true;
    }

    /**
     * Reads the tags of every audio file under the folder (recursively) into the audio rows;
     * returns how many files were added or updated.
     */
    public int addFolder(File folder) {
        int count = 0;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                count += file.isDirectory() ? addFolder(file) : addFile(file) ? 1 : 0;
            }
        }
        return count;
    }

    /** Reads one file's tags into its audio row; false when it is no audio file. */
    public boolean addFile(File file) {
        AudioFile audio;
        try {
            audio = AudioFileIO.read(file);
        } catch (Exception notAudio) {
            return false;
        }
        Tag tag = audio.getTag();
        String name = file.getName();
        String title = field(tag, FieldKey.TITLE);
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("mime_type", name.toLowerCase(Locale.ENGLISH).endsWith(".mp3") ? "audio/mpeg" : "audio/*");
        values.put("title", title != null ? title : name.replaceFirst("\\.[^.]*$", ""));
        String artist = field(tag, FieldKey.ARTIST);
        values.put("artist", artist != null ? artist : "<unknown>");
        String album = field(tag, FieldKey.ALBUM);
        values.put("album", album != null ? album : file.getParentFile().getName());
        values.put("track", number(field(tag, FieldKey.TRACK)));
        values.put("year", number(field(tag, FieldKey.YEAR)));
        values.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        derive(values);
        long id = db.insertWithOnConflict("audio", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            db.update("audio", values, "_data=?", new String[]{file.getAbsolutePath()});
            id = longFor(db, "SELECT _id FROM audio WHERE _data=?", file.getAbsolutePath());
        }
        String[] audioId = {String.valueOf(id)};
        db.delete("genre_map", "audio_id=?", audioId);
        String genre = field(tag, FieldKey.GENRE);
        if (genre != null) {
            long genreId = longFor(db, "SELECT _id FROM genres WHERE name=?", genre);
            if (genreId == -1) {
                ContentValues row = new ContentValues();
                row.put("name", genre);
                genreId = db.insert("genres", null, row);
            }
            db.execSQL("INSERT INTO genre_map (audio_id, genre_id) VALUES (?, ?)", new Object[]{id, genreId});
        }
        notifyChange(Uri.parse("content://media/external/audio/media"));
        return true;
    }

    private static String field(Tag tag, FieldKey key) {
        String value = tag == null ? null : tag.getFirst(key);
        return TextUtils.isEmpty(value) ? null : value;
    }

    /** The leading digits of a tag such as "3/12" or "2001-05-02"; 0 when there are none. */
    private static int number(String value) {
        String digits = value == null ? "" : value.replaceFirst("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** Fills the keys and the album and artist ids that follow from the names in the values. */
    private void derive(ContentValues values) {
        if (values.containsKey("title")) {
            values.put("title_key", key(values.getAsString("title")));
        }
        for (String kind : new String[]{"artist", "album"}) {
            String name = values.getAsString(kind);
            if (name != null) {
                values.put(kind + "_key", key(name));
                long id = longFor(db, "SELECT _id FROM " + kind + "_ids WHERE name=?", name);
                if (id == -1) {
                    ContentValues row = new ContentValues();
                    row.put("name", name);
                    id = db.insert(kind + "_ids", null, row);
                }
                values.put(kind + "_id", id);
            }
        }
    }

    private static String key(String name) {
        return name == null ? null : name.trim().toLowerCase(Locale.ROOT);
    }

    private static long longFor(SQLiteDatabase db, String sql, String arg) {
        try (Cursor cursor = db.rawQuery(sql, new String[]{arg})) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return code;
    }

    /** The uri's own condition joined to the caller's selection. */
    private static String where(int code, String selection) {
        String own = SOURCES[code][1];
        if (own == null || TextUtils.isEmpty(selection)) {
            return own == null ? selection : own;
        }
        return own + " AND (" + selection + ")";
    }

    /** The uri's id (the last number in its path) put before the caller's arguments. */
    private static String[] args(Uri uri, int code, String[] args) {
        String own = SOURCES[code][1];
        if (own == null || !own.contains("?")) {
            return args;
        }
        String id = uri.getPathSegments().get(code == MEMBER ? 5 : 3);
        String[] all = new String[(args == null ? 0 : args.length) + 1];
        all[0] = id;
        if (args != null) {
            System.arraycopy(args, 0, all, 1, args.length);
        }
        return all;
    }

    private static String table(int code) {
        String table = SOURCES[code][0];
        return table.equals("playlist_members") ? "playlist_map" : code == GENRE_MEMBERS ? "genre_map" : table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        Cursor cursor = db.query(SOURCES[code][0], projection, where(code, selection),
                args(uri, code, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        ContentValues row = new ContentValues(values);
        if (code == MEDIA) {
            derive(row);
        } else if (code == PLAYLISTS && !row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        } else if (code == MEMBERS) {
            row.put("playlist_id", uri.getPathSegments().get(3));
        } else if (code == GENRE_MEMBERS) {
            row.put("genre_id", uri.getPathSegments().get(3));
        }
        long id = db.insertWithOnConflict(table(code), null, row, SQLiteDatabase.CONFLICT_REPLACE);
        if (id == -1) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        String where = where(code, selection);
        if (code == GENRE_MEMBERS) {
            // A genre's members are its genre_map rows.
            where = TextUtils.isEmpty(selection) ? "genre_id=?" : "genre_id=? AND (" + selection + ")";
        }
        int count = db.delete(table(code), where, args(uri, code, selectionArgs));
        db.execSQL("DELETE FROM playlist_map WHERE playlist_id NOT IN (SELECT _id FROM playlists)"
                + " OR audio_id NOT IN (SELECT _id FROM audio)");
        db.execSQL("DELETE FROM genre_map WHERE audio_id NOT IN (SELECT _id FROM audio)");
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        if (code == MEMBER && "true".equals(uri.getQueryParameter("move"))) {
            return move(uri.getPathSegments().get(3), Integer.parseInt(uri.getPathSegments().get(5)),
                    values.getAsInteger("play_order"));
        }
        ContentValues row = new ContentValues(values);
        if (code == MEDIA || code == MEDIA_ID) {
            derive(row);
        }
        int count = db.update(table(code), row, where(code, selection), args(uri, code, selectionArgs));
        notifyChange(uri);
        return count;
    }

    /** Moves the member at position from to position to and numbers the members anew. */
    private int move(String playlistId, int from, int to) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT _id FROM playlist_map WHERE playlist_id=? ORDER BY play_order",
                new String[]{playlistId})) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        if (from < 0 || from >= ids.size() || to < 0 || to >= ids.size()) {
            return 0;
        }
        ids.add(to, ids.remove(from));
        for (int i = 0; i < ids.size(); i++) {
            db.execSQL("UPDATE playlist_map SET play_order=? WHERE _id=?", new Object[]{i, ids.get(i)});
        }
        notifyChange(Uri.parse("content://media/external/audio/playlists/" + playlistId + "/members"));
        return 1;
    }

    /** Opens the file of an audio or album art row, read only. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst() || cursor.getString(0) == null) {
                throw new FileNotFoundException("No file for " + uri);
            }
            // The mode argument is ignored and the file always opens read only, whereas the host's
            // provider opens the file in the mode the caller asks for.
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri in this stub, while the host's provider returns a MIME type for
        // its media uris.
        return null;
    }

    /** Applies the operations, then tells each changed uri once, as the host does after a batch. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        batchChanges.set(new LinkedHashSet<>());
        try {
            return super.applyBatch(operations);
        } finally {
            Set<Uri> changed = batchChanges.get();
            batchChanges.remove();
            for (Uri uri : changed) {
                notifyChange(uri);
            }
        }
    }

    private void notifyChange(Uri uri) {
        if (batchChanges.get() != null) {
            batchChanges.get().add(uri);
        } else {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
