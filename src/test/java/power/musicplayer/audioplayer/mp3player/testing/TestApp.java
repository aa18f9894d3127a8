package power.musicplayer.audioplayer.mp3player.testing;

import java.lang.reflect.Field;

import power.musicplayer.audioplayer.mp3player.MusicPlayerApp;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.utils.AppContext;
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
