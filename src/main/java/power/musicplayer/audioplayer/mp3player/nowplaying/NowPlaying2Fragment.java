package power.musicplayer.audioplayer.mp3player.nowplaying;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import power.musicplayer.audioplayer.mp3player.R;

/**
 * Now playing, style 2: the art on top and the controls below, over the themed window background.
 * Styles 3, 4 and 6 set up the same views in their own layouts.
 */
public class NowPlaying2Fragment extends BaseNowplayingFragment {

    @Override
    int getLayoutId() {
        return R.layout.fragment_playing2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews();
        setupAlbumArt(albumart);
        return view;
    }
}
