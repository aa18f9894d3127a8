package power.musicplayer.audioplayer.mp3player.data;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import power.musicplayer.audioplayer.mp3player.models.MediaQuery;

/**
 * Runs a MediaQuery when subscribed to and emits its mapped rows once.
 */
public class MediaQueryLoader {

    public static <T> Observable<List<T>> load(Context context, Function<Cursor, T> mapper, MediaQuery query) {
        return Observable.fromCallable(() -> MediaQueryHelper.queryList(context, mapper, query));
    }
}
