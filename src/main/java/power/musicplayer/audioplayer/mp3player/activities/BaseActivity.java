/*
 * Turns player broadcasts from PlayerState.broadcastSubject into calls on every registered
 * MainPageListener, and binds MusicService so pages hear when it connects. The subscription and
 * the binding are both made in onCreate and undone in onDestroy. Listeners are always iterated on
 * copies, so a page may register or unregister from inside a callback.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import power.musicplayer.audioplayer.mp3player.MusicService;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.fragments.CustomToast;
import power.musicplayer.audioplayer.mp3player.interfaces.MainPageListener;
import power.musicplayer.audioplayer.mp3player.utils.ErrorLogger;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;

/**
 * A screen of the player: it binds the playback service and hands the player's broadcasts to its
 * registered pages.
 */
public class BaseActivity extends BaseThemedActivity {

    /**
     * Must match MusicService.PREFIX; onPlayerBroadcast cuts this many characters off each action.
     */
    private static final String PREFIX = "power.musicplayer.audioplayer.mp3player.";

    private final List<MainPageListener> listeners = new ArrayList<>();
    private Disposable broadcasts;
    /**
     * Only tells pages the service is up; the binder is unused, since MusicController reaches the
     * service directly.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            for (MainPageListener listener : new ArrayList<>(listeners)) {
                listener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LATEST keeps only the newest broadcast when the main thread falls behind; observeOn
        // delivers on the main thread so listeners can touch views, and errors are logged.
        broadcasts = PlayerState.broadcastSubject.toFlowable(BackpressureStrategy.LATEST)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPlayerBroadcast,
                        error -> ErrorLogger.log("BaseActivity", "Error receiving broadcast", error));
        // BIND_AUTO_CREATE creates the service when needed; while only bound, it stays until
        // play() also starts it.
        bindService(new Intent(this, MusicService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Unbinding and disposing here pair with onCreate, so a destroyed screen neither keeps the
        // service bound nor receives events.
        unbindService(connection);
        broadcasts.dispose();
        super.onDestroy();
    }

    private void onPlayerBroadcast(Intent intent) {
        // An action with an unlisted suffix is ignored.
        switch (intent.getAction().substring(PREFIX.length())) {
            case "metachanged":
                onMetaChanged();
                break;
            case "playstatechanged":
                onPlayStateChanged();
                break;
            case "refresh":
                onReload();
                break;
            case "playlistchanged":
                for (MainPageListener listener : new ArrayList<>(listeners)) listener.onPlaylistChanged();
                break;
            case "queuechanged":
                for (MainPageListener listener : new ArrayList<>(listeners)) listener.onQueueChanged();
                break;
            case "trackerror":
                // The track name comes from the service's trackerror broadcast and is empty when
                // no song was loaded.
                CustomToast.makeToast(this, getString(R.string.error_playing_track,
                        intent.getStringExtra("trackname")), false, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public void onMetaChanged() {
        for (MainPageListener listener : new ArrayList<>(listeners)) {
            listener.onMetaChanged();
        }
    }

    public void onPlayStateChanged() {
        for (MainPageListener listener : new ArrayList<>(listeners)) {
            listener.onPlayStateChanged();
        }
    }

    public void onReload() {
        for (MainPageListener listener : new ArrayList<>(listeners)) {
            listener.restartLoader();
        }
    }

    public void addMainPageListener(MainPageListener listener) {
        // Duplicates are ignored, so a page is called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMainPageListener(MainPageListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            NavigationHelper.openSearch(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
