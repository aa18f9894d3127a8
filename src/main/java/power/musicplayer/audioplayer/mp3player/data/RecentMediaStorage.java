package power.musicplayer.audioplayer.mp3player.data;

import android.content.Context;
import android.database.Cursor;

import power.musicplayer.audioplayer.mp3player.provider.AppDatabase;

/**
 * The audio files played lately, by path, with when they were last played and how often; the
 * file browser marks them.
 */
public class RecentMediaStorage {

    private final Context context;

    public RecentMediaStorage(Context context) {
        this.context = context;
    }

    /** Records a play of the file. */
    public void addRecent(String path) {
        try (AppDatabase database = new AppDatabase(context)) {
            database.getWritableDatabase().execSQL("INSERT OR REPLACE INTO recent_media (path, time, play_count)"
                            + " VALUES (?, ?, 1 + IFNULL((SELECT play_count FROM recent_media WHERE path=?), 0))",
                    new Object[]{path, System.currentTimeMillis(), path});
        }
    }

    /** The file's record, or null when it was never played. */
    public DBBean getRecent(String path) {
        try (AppDatabase database = new AppDatabase(context);
             Cursor cursor = database.getReadableDatabase().query("recent_media",
                     new String[]{"path", "time", "play_count"}, "path=?", new String[]{path}, null, null, null)) {
            return cursor.moveToFirst() ? new DBBean(cursor.getString(0), cursor.getLong(1), cursor.getInt(2)) : null;
        }
    }

    /**
     * One played file: its path, the time of its last play in milliseconds and its play count.
     */
    public static class DBBean {

        public final String path;
        public final long time;
        public final int playCount;

        public DBBean(String path, long time, int playCount) {
            this.path = path;
            this.time = time;
            this.playCount = playCount;
        }
    }
}
