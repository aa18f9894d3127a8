package power.musicplayer.audioplayer.mp3player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The last searches, newest first; a repeated search moves to the top and only the newest
 * MAX_ENTRIES are kept.
 */
public class SearchHistory {

    static final int MAX_ENTRIES = 10;
    private static final SearchHistory INSTANCE = new SearchHistory();

    public static SearchHistory getInstance() {
        return INSTANCE;
    }

    /** Keeps a search; blank searches are not kept. */
    public void addQuery(Context context, String query) {
        if (query == null || TextUtils.isEmpty(query.trim())) {
            return;
        }
        try (AppDatabase database = new AppDatabase(context)) {
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("query", query.trim());
            values.put("time", System.currentTimeMillis());
            db.insertWithOnConflict("search_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.execSQL("DELETE FROM search_history WHERE query NOT IN (SELECT query FROM search_history"
                    + " ORDER BY time DESC, rowid DESC LIMIT ?)", new Object[]{MAX_ENTRIES});
        }
    }

    public List<String> getRecentSearches(Context context) {
        List<String> searches = new ArrayList<>();
        try (AppDatabase database = new AppDatabase(context);
             Cursor cursor = database.getReadableDatabase().query("search_history", new String[]{"query"},
                     null, null, null, null, "time DESC, rowid DESC")) {
            while (cursor.moveToNext()) {
                searches.add(cursor.getString(0));
            }
        }
        return searches;
    }
}
