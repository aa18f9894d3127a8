package power.musicplayer.audioplayer.mp3player.testing;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.MusicPlayerApp;
import power.musicplayer.audioplayer.mp3player.MusicService;
import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.utils.AppContext;
import power.musicplayer.audioplayer.mp3player.utils.EqualizerSettings;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;

/**
 * Each test's application, started like a fresh process: Robolectric keeps static fields between
 * tests, so the process-wide context and the player-state receiver are first forgotten, and the
 * library an earlier test loaded is dropped. The screens and the player service a test leaves open
 * are closed after it, as leaving the app would, and the schedulers it pinned are given back:
 * otherwise the screens go on following the player's state in later tests, and each view they
 * redraw moves Robolectric's clock on. The settings an earlier test read are forgotten too.
 */
public class TestApp extends MusicPlayerApp implements TestLifecycleApplication {

    private final List<Activity> open = new ArrayList<>();
    private final Set<Activity> started = new HashSet<>();
    private final Set<Activity> resumed = new HashSet<>();

    @Override
    public void onCreate() {
        // The library an earlier test loaded (and its observer of that test's media) goes.
        MusicRepository.getInstance().release();
        set(MusicRepository.class, MusicRepository.getInstance(), "songs", BehaviorSubject.create());
        set(AppContext.class, null, "instance", null);
        // Nothing plays yet: the player state, and the commands an earlier test gave while no
        // service ran, start anew.
        PlayerState.playStateSubject = PublishSubject.create();
        PlayerState.broadcastSubject = PublishSubject.create();
        PlayerState.songSubject = BehaviorSubject.create();
        PlayerState.currentSong = null;
        PlayerState.currentSongId = Integer.MIN_VALUE;
        PlayerState.playing = false;
        ((List<?>) get(MusicController.class, "pending")).clear();
        set(PlayerState.class, null, "receiverRegistered", false);
        set(Preferences.class, null, "instance", null);
        set(EqualizerSettings.class, null, "instance", null);
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                open.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                started.add(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumed.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumed.remove(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started.remove(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                open.remove(activity);
            }
        });
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity activity : new ArrayList<>(open)) {
            if (resumed.contains(activity)) instrumentation.callActivityOnPause(activity);
            if (started.contains(activity)) instrumentation.callActivityOnStop(activity);
            instrumentation.callActivityOnDestroy(activity);
        }
        MusicService service = MusicController.service;
        if (service != null) service.onDestroy();
        RxJavaPlugins.reset();
    }

    /** Sets the field of the owner (null for a static field). */
    private static void set(Class<?> type, Object owner, String name, Object value) {
        try {
            field(type, name).set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the static field. */
    private static Object get(Class<?> type, String name) {
        try {
            return field(type, name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
