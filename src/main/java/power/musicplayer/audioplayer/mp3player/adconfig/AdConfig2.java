package power.musicplayer.audioplayer.mp3player.adconfig;

/**
 * The ad placements' settings, under the name the now-playing screen imports.
 */
public class AdConfig2 extends power.musicplayer.audioplayer.mp3player.config.AdConfig2 {
}
