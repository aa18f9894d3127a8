package power.musicplayer.audioplayer.mp3player.utils;

import a.b.e.j;
import a.b.f_2;
import a.b.m;

import java.util.concurrent.TimeUnit;

import power.musicplayer.audioplayer.mp3player.MusicController;

/**每500毫秒发射一次播放进度。这是为了刷新视图组件*/
public class PlaybackTicker {

    /**
     * Built once per instance. A tick passes only while the controller is connected and playing,
     * and is then replaced by the current position.
     */
    private f_2<Long> progressObservable =
            f_2.a(() -> m.a(500, TimeUnit.MILLISECONDS).a((j<Long>) l -> {
                // We'll only update if the mediaplayer is actually running
                return MusicController.isConnected() && PlayerState.playing;
            }).e(l -> {
                // Map the current progress
                return MusicController.getPosition();
            }).a((j<Long>) l -> { // Ignore any non-positive value
                // A position of 0, as at the very start of a track, is dropped as well.
                return l > 0;
            }).a(a.b.a_2.LATEST))
                    .g();

    private PlaybackTicker() {

    }

    /**单例模式*/

    private static final class InstanceHolder {

        /**
         * Created once, on the first getInstance call, when the holder class is initialised.
         */
        private static final PlaybackTicker INSTANCE = new PlaybackTicker();
    }

    public static PlaybackTicker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public f_2<Long> getProgressObservable() {
        return progressObservable;
    }

}
