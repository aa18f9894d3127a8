package power.musicplayer.audioplayer.mp3player.nowplaying;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import power.musicplayer.audioplayer.mp3player.R;

/**
 * Now playing, style 6: the album art fills the screen behind a dark veil, with white text and
 * controls over it.
 */
public class NowPlaying6Fragment extends BaseNowplayingFragment {

    @Override
    int getLayoutId() {
        return R.layout.fragment_playing6;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews();
        setupAlbumArt(albumart);
        return view;
    }
}
