package power.musicplayer.audioplayer.mp3player.testing;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import io.reactivex.subjects.BehaviorSubject;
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
        // The library loaded by an earlier test (and its observer of that test's media) goes, and
        // so do the screens of earlier tests that listen to it: they would act on this test's player.
        MusicRepository.getInstance().release();
        set(MusicRepository.class, MusicRepository.getInstance(), "songs", BehaviorSubject.create());
        set(AppContext.class, null, "instance", null);
        set(PlayerState.class, null, "receiverRegistered", false);
        set(Preferences.class, null, "instance", null);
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

    /** Sets the field of the owner (null for a static field). */
    private static void set(Class<?> type, Object owner, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
