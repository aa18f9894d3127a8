package power.musicplayer.audioplayer.mp3player.adconfig;

/**
 * The settings of one ad placement: whether it is on, the time between two of its ads and how
 * long one shows, in ms.
 */
public class AdConfig {

    private final boolean enable;
    private final long interval;
    private final long showTime;

    public AdConfig(boolean enable, long interval, long showTime) {
        this.enable = enable;
        this.interval = interval;
        this.showTime = showTime;
    }

    public boolean isEnable() {
        return enable;
    }

    public long getInterval() {
        return interval;
    }

    public long getShowTime() {
        return showTime;
    }
}
