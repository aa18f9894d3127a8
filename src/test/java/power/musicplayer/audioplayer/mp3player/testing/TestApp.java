package power.musicplayer.audioplayer.mp3player.testing;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import power.musicplayer.audioplayer.mp3player.MusicPlayerApp;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.utils.AppContext;
import power.musicplayer.audioplayer.mp3player.utils.PlaybackTicker;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;

/**
 * Each test's application, started like a fresh process: Robolectric keeps static fields between
 * tests, so the process-wide context and the player-state receiver are first forgotten, and the
 * library an earlier test loaded is dropped.
 */
public class TestApp extends MusicPlayerApp {

    @Override
    public void onCreate() {
        // The library loaded by an earlier test (and its observer of that test's media) goes.
        MusicRepository.getInstance().release();
        forget(AppContext.class, "instance", null);
        forget(PlayerState.class, "receiverRegistered", false);
        forget(Preferences.class, "instance", null);
        // The progress ticker's shared timer starts anew, on this test's schedulers, even where an
        // earlier test's screen still holds the old one.
        try {
            Constructor<PlaybackTicker> fresh = PlaybackTicker.class.getDeclaredConstructor();
            fresh.setAccessible(true);
            Field timer = PlaybackTicker.class.getDeclaredField("progressObservable");
            timer.setAccessible(true);
            timer.set(PlaybackTicker.getInstance(), timer.get(fresh.newInstance()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void forget(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
