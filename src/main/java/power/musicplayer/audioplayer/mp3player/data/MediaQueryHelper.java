package power.musicplayer.audioplayer.mp3player.data;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import power.musicplayer.audioplayer.mp3player.models.MediaQuery;

/**
 * Runs a MediaQuery against the content resolver.
 */
public class MediaQueryHelper {

    /** The cursor of the query, or null when the provider gives none; the caller closes it. */
    public static Cursor query(Context context, MediaQuery query) {
        return context.getContentResolver().query(query.uri, query.projection, query.selection, query.args, query.sort);
    }

    /** Maps every row of the query; an empty list when the provider gives no cursor. */
    public static <T> List<T> queryList(Context context, Function<Cursor, T> mapper, MediaQuery query) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = query(context, query)) {
            while (cursor != null && cursor.moveToNext()) {
                list.add(mapper.apply(cursor));
            }
        } catch (Exception e) {
            throw Exceptions.propagate(e);
        }
        return list;
    }
}
