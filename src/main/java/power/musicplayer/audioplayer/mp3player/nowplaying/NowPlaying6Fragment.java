package power.musicplayer.audioplayer.mp3player.nowplaying;

import power.musicplayer.audioplayer.mp3player.R;

/**
 * Now playing, style 6: the album art fills the screen behind a dark veil, with white text and
 * controls over it.
 */
public class NowPlaying6Fragment extends NowPlaying2Fragment {

    @Override
    int getLayoutId() {
        return R.layout.fragment_playing6;
    }
}
