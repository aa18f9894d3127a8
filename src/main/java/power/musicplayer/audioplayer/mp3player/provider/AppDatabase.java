package power.musicplayer.audioplayer.mp3player.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own small tables: folders kept out of the library, search history, recently played
 * files and the play history of songs.
 */
public class AppDatabase extends SQLiteOpenHelper {

    public AppDatabase(Context context) {
        super(context, "music_stores.db", null, 1);
    }

    /** Two helpers opening a new database at once may both create it: the second finds the tables. */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS excluded_folders (path TEXT PRIMARY KEY, type INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS search_history (query TEXT PRIMARY KEY, time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS recent_media (path TEXT PRIMARY KEY, time INTEGER, play_count INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS play_history (song_id INTEGER PRIMARY KEY, last_played INTEGER, play_count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
