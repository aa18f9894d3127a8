package power.musicplayer.audioplayer.mp3player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.models.ExcludedFolder;

/**
 * The folders kept out of the library, each with the way it left: type 0 was unchecked in the
 * scan folder picker (or is a default), type 1 was ignored from the folder list. The library
 * leaves out the songs in these folders and below them. Changes reload the library.
 */
public class ExcludedFolderStore {

    private static final ExcludedFolderStore INSTANCE = new ExcludedFolderStore();

    private ExcludedFolderStore() {
    }

    public static ExcludedFolderStore getInstance() {
        return INSTANCE;
    }

    public List<ExcludedFolder> getAll(Context context) {
        List<ExcludedFolder> folders = new ArrayList<>();
        try (AppDatabase database = new AppDatabase(context);
             Cursor cursor = database.getReadableDatabase().query("excluded_folders",
                     new String[]{"path", "type"}, null, null, null, null, "path")) {
            while (cursor.moveToNext()) {
                folders.add(new ExcludedFolder(cursor.getString(0), cursor.getInt(1)));
            }
        }
        return folders;
    }

    /** Adds the paths as scan exclusions and removes the given folders. */
    public void update(Context context, List<String> addPaths, List<ExcludedFolder> deleteFolders) {
        try (AppDatabase database = new AppDatabase(context)) {
            SQLiteDatabase db = database.getWritableDatabase();
            for (ExcludedFolder folder : deleteFolders) {
                db.delete("excluded_folders", "path=?", new String[]{folder.path});
            }
            for (String path : addPaths) {
                insert(db, new ExcludedFolder(path, 0));
            }
        }
        MusicRepository.getInstance().reload();
    }

    public void insert(Context context, ExcludedFolder folder) {
        try (AppDatabase database = new AppDatabase(context)) {
            insert(database.getWritableDatabase(), folder);
        }
        MusicRepository.getInstance().reload();
    }

    private static void insert(SQLiteDatabase db, ExcludedFolder folder) {
        ContentValues values = new ContentValues();
        values.put("path", folder.path);
        values.put("type", folder.type);
        db.insertWithOnConflict("excluded_folders", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
