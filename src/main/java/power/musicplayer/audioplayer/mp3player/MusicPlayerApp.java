package power.musicplayer.audioplayer.mp3player;

import android.app.Application;

import power.musicplayer.audioplayer.mp3player.utils.AppContext;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;

/**
 * Runs what every screen, service and widget needs at process start.
 */
public class MusicPlayerApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        PlayerState.registerReceiver();
    }
}
