package power.musicplayer.audioplayer.mp3player.utils;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import power.musicplayer.audioplayer.mp3player.ads.BannerType;
import power.musicplayer.audioplayer.mp3player.models.Song;

/**
 * Process-wide playback state, filled from the player's broadcasts once registerReceiver has run.
 */
public class PlayerState {

    public static int playerStatus;
    public static Song currentSong;
    public static List<String> playlistPaths;
    public static final Map<Long, Long> positionById = new HashMap<>();

    /**
     * Stays Integer.MIN_VALUE until a metachanged or playstatechanged broadcast arrives with
     * extras.
     */
    public static int currentSongId = Integer.MIN_VALUE;
    public static boolean playing;

    /**
     * Guards against subscribing to the broadcasts more than once.
     */
    private static boolean receiverRegistered;

    public static a.b.j.b_2<android.support.v4.e.i<Integer, Boolean>> playStateSubject = a.b.j.b_2.a();
    public static a.b.j.b_2<Intent> broadcastSubject = a.b.j.b_2.a();
    public static a.b.j.a_2<Song> songSubject = a.b.j.a_2.a();
    public static a.b.j.b_2<Float> volumeSubject = a.b.j.b_2.a();
    public static a.b.j.b_2<android.support.v4.e.i<Boolean, Boolean>> toggleSubject = a.b.j.b_2.a();
    public static a.b.j.b_2<BannerType> modeSubject = a.b.j.b_2.a();

    /**
     * Needs AppContext.init to have run first. Otherwise AppContext.getInstance throws
     * IllegalStateException.
     */
    public static void registerReceiver() {
        if (receiverRegistered) {
            return;
        }

        final IntentFilter filter = new IntentFilter();
        filter.addAction("power.musicplayer.audioplayer.mp3player.playstatechanged");
        filter.addAction("power.musicplayer.audioplayer.mp3player.metachanged");
        filter.addAction("power.musicplayer.audioplayer.mp3player.refresh");
        filter.addAction("power.musicplayer.audioplayer.mp3player.playlistchanged");
        filter.addAction("power.musicplayer.audioplayer.mp3player.trackerror");
        filter.addAction("power.musicplayer.audioplayer.mp3player.queuechanged");

        com.cantrowitz.rxbroadcast.f.a(AppContext.getInstance().getContext(), filter)
                .a(a.b.a_2.LATEST)
                .a(a.b.a.b.a_2.a())
                .a(intent -> {
                    final String action = intent.getAction();
                    final Bundle extras = intent.getExtras();

                    // Only these two actions update the id, playing flag and song. The other four
                    // actions are only forwarded on broadcastSubject.
                    if ("power.musicplayer.audioplayer.mp3player.metachanged".equals(action)
                            || "power.musicplayer.audioplayer.mp3player.playstatechanged".equals(action)) {
                        if (extras != null) {
                            a.b.b_2.a(() -> {
                                // The id arrives as a long and is narrowed to int. A missing id
                                // reads as 0 and values outside the int range wrap.
                                currentSongId = (int) extras.getLong("id");
                                playing = extras.getBoolean("playing");
                                android.support.v4.e.i<Integer, Boolean> pair = android.support.v4.e.i.a(currentSongId, playing);
                                playStateSubject.a_(pair);
                            }).b(a.b.i.a_2.c()).a(() -> {}, error -> com.google2.a.a.a.a.a.a_2.a(error));

                            a.b.b_2.a(() -> {
                                final Song song = extras.getParcelable("song");
                                // Without a "song" extra, currentSong keeps the last song
                                // received.
                                if (song != null) {
                                    currentSong = song;
                                    songSubject.a_(song);
                                }
                            }).b(a.b.i.a_2.c()).a(() -> {}, error -> com.google2.a.a.a.a.a.a_2.a(error));
                        }
                    }
                    // Every received intent of the six registered actions is forwarded, with or
                    // without extras.
                    broadcastSubject.a_(intent);
                }, error -> ErrorLogger.log("Session", "PlayerPresenter: Error sending broadcast", error));

        receiverRegistered = true;
    }
}
