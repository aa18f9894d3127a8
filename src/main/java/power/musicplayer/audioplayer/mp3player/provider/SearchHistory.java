/*
 * Records search queries in the search_history table, one row per distinct trimmed query, with the
 * time it was last made.
 */
package power.musicplayer.audioplayer.mp3player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * The searches made, each with the time it was last made.
 */
public class SearchHistory {

    private static final SearchHistory INSTANCE = new SearchHistory();

    public static SearchHistory getInstance() {
        return INSTANCE;
    }

    /** Keeps a search; blank searches are not kept. */
    public void addQuery(Context context, String query) {
        // A query made only of whitespace trims to empty and is skipped too.
        if (query == null || TextUtils.isEmpty(query.trim())) {
            return;
        }
        try (AppDatabase database = new AppDatabase(context)) {
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("query", query.trim());
            values.put("time", System.currentTimeMillis());
            // The query is the primary key, so "rock " and later "rock" leave one row, and only
            // its time moves forward.
            db.insertWithOnConflict("search_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
