/*
 * Keeps app-wide playback state in static fields and republishes player broadcasts as Rx subjects.
 * registerReceiver needs AppContext.init to have run, and it listens once for six player actions.
 * For metadata and play-state changes it stores the song id, playing flag and Song, and emits them
 * on playStateSubject and songSubject. Every received intent then goes to broadcastSubject. Other
 * code reads the fields or subscribes to the subjects.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.Pair;

import com.cantrowitz.rxbroadcast.RxBroadcast;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import power.musicplayer.audioplayer.mp3player.ads.BannerType;
import power.musicplayer.audioplayer.mp3player.models.Song;

public class PlayerState {

    public static int currentPage;
    public static Song currentSong;
    public static List<String> uncheckedFolderPaths;
    public static final Map<Long, Long> artChangeTimeById = new HashMap<>();

    /**
     * Holds Integer.MIN_VALUE until the first metadata or play-state broadcast carrying extras
     * arrives.
     */
    public static int currentSongId = Integer.MIN_VALUE;
    public static boolean playing;

    /**
     * True while the player holds a song, so that the sleep timer can offer "after this song".
     */
    public static boolean showEndOfSongOption;

    private static boolean receiverRegistered;

    public static PublishSubject<Pair<Integer, Boolean>> playStateSubject = PublishSubject.create();
    public static PublishSubject<Intent> broadcastSubject = PublishSubject.create();
    /**
     * A BehaviorSubject replays the latest song to each new subscriber, unlike the PublishSubjects
     * here, which only pass on events that arrive after subscribing.
     */
    public static BehaviorSubject<Song> songSubject = BehaviorSubject.create();
    public static PublishSubject<Float> slideOffsetSubject = PublishSubject.create();
    public static PublishSubject<Pair<Boolean, Boolean>> toggleSubject = PublishSubject.create();
    public static PublishSubject<BannerType> bannerSubject = PublishSubject.create();

    public static void registerReceiver() {
        // Registering only once keeps a second call from subscribing a duplicate receiver, which
        // would deliver every intent twice.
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

        // BackpressureStrategy.LATEST keeps only the newest intent when the main thread falls
        // behind, and intents are handled on the main thread.
        RxBroadcast.fromBroadcast(AppContext.getInstance().getContext(), filter)
                .toFlowable(BackpressureStrategy.LATEST)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(intent -> {
                    final String action = intent.getAction();
                    final Bundle extras = intent.getExtras();

                    if ("power.musicplayer.audioplayer.mp3player.metachanged".equals(action)
                            || "power.musicplayer.audioplayer.mp3player.playstatechanged".equals(action)) {
                        if (extras != null) {
                            // The id and playing flag are updated on the single scheduler and the
                            // song on a new thread. Either update may not have finished when
                            // broadcastSubject emits the same intent below.
                            Completable.fromAction(() -> {
                                currentSongId = (int) extras.getLong("id");
                                playing = extras.getBoolean("playing");
                                Pair<Integer, Boolean> pair = Pair.create(currentSongId, playing);
                                playStateSubject.onNext(pair);
                            }).subscribeOn(Schedulers.single()).subscribe(() -> {}, error -> error.printStackTrace());

                            Completable.fromAction(() -> {
                                // A broadcast without a Song extra leaves currentSong and
                                // songSubject unchanged.
                                final Song song = extras.getParcelable("song");
                                if (song != null) {
                                    currentSong = song;
                                    songSubject.onNext(song);
                                }
                            }).subscribeOn(Schedulers.newThread()).subscribe(() -> {}, error -> error.printStackTrace());
                        }
                    }
                    broadcastSubject.onNext(intent);
                }, error -> ErrorLogger.log("Session", "PlayerPresenter: Error sending broadcast", error));

        receiverRegistered = true;
    }
}
