/*
 * Provides one process-wide stream of playback positions for refreshing views. Every 500 ms it
 * checks the MusicController connection and PlayerState.playing, reads the position and drops
 * values of 0 or less. It keeps only the latest value when a subscriber falls behind. Because of
 * defer and share, the interval starts with the first subscriber, is shared by all subscribers,
 * and stops after the last one unsubscribes.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import power.musicplayer.audioplayer.mp3player.MusicController;

/**每500毫秒发射一次播放进度。这是为了刷新视图组件*/
public class PlaybackTicker {

    private Flowable<Long> progressObservable =
            Flowable.defer(() -> Observable.interval(500, TimeUnit.MILLISECONDS).filter(l -> {
                // We'll only update if the mediaplayer is actually running
                return MusicController.isConnected() && PlayerState.playing;
            }).map(l -> {
                // Map the current progress
                return MusicController.getPosition();
            }).filter(l -> { // Ignore any non-positive value
                return l > 0;
            }).toFlowable(BackpressureStrategy.LATEST))
                    .share();

    private PlaybackTicker() {

    }

    /**单例模式*/

    private static final class InstanceHolder {

        private static final PlaybackTicker INSTANCE = new PlaybackTicker();
    }

    public static PlaybackTicker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Flowable<Long> getProgressObservable() {
        return progressObservable;
    }

}
