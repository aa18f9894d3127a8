package power.musicplayer.audioplayer.mp3player.nowplaying;

import power.musicplayer.audioplayer.mp3player.R;

/**
 * Now playing, style 3: a framed art card in the middle, over the themed window background.
 */
public class NowPlaying3Fragment extends NowPlaying2Fragment {

    @Override
    int getLayoutId() {
        return R.layout.fragment_playing3;
    }
}
