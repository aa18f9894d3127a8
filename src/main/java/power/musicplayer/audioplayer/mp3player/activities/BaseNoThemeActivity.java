package power.musicplayer.audioplayer.mp3player.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

/**
 * A screen that keeps the theme its manifest entry gives, outside the theme engine; it hears of
 * the playback service and of the player's events through these hooks.
 */
public class BaseNoThemeActivity extends AppCompatActivity implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    public void handleMessage(Message msg) {
    }

    public void onMetaChanged() {
    }

    public void onRefresh() {
    }

    public void onPlaylistChanged() {
    }
}
