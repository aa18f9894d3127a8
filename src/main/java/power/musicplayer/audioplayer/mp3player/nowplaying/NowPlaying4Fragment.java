package power.musicplayer.audioplayer.mp3player.nowplaying;

import power.musicplayer.audioplayer.mp3player.R;

/**
 * Now playing, style 4: the art beside the song's lines, the controls at the foot, over the themed
 * window background.
 */
public class NowPlaying4Fragment extends NowPlaying2Fragment {

    @Override
    int getLayoutId() {
        return R.layout.fragment_playing4;
    }
}
