package power.musicplayer.audioplayer.mp3player.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import power.musicplayer.audioplayer.mp3player.MusicService;

/**
 * A screen that keeps the theme its manifest entry gives, outside the theme engine; it hears of
 * the playback service, which it binds, and of the player's events through these hooks.
 */
public class BaseNoThemeActivity extends AppCompatActivity implements ServiceConnection {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, MusicService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(this);
        super.onDestroy();
    }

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
