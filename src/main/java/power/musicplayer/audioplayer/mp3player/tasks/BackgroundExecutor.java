package power.musicplayer.audioplayer.mp3player.tasks;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import power.musicplayer.audioplayer.mp3player.utils.ErrorLogger;

/**
 * Runs an action on the I/O pool; the returned handle cancels it if it has not run yet.
 */
public class BackgroundExecutor {

    public static Disposable execute(Action action) {
        return Completable.fromAction(action)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, error -> ErrorLogger.log("BackgroundExecutor", "Task failed", error));
    }
}
