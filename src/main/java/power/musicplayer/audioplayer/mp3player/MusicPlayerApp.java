package power.musicplayer.audioplayer.mp3player;

import android.app.Application;

import power.musicplayer.audioplayer.mp3player.utils.AppContext;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.PreferenceMigrator;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;

/**
 * Runs what every screen, service and widget needs at process start.
 */
public class MusicPlayerApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        PlayerState.registerReceiver();
        // The version the app first started in, which decides the ads a user is shown.
        if (Preferences.getInstance(this).getStartVersion() == 0) {
            Preferences.getInstance(this).setStartVersion(AppUtils.getVersionCode(this));
        }
        // Carries the settings of an earlier version over, once: later starts take no branch.
        PreferenceMigrator.migrate(this);
    }
}
