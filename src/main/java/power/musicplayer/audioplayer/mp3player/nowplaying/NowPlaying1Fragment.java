/*
 * Now-playing screen variant that inflates fragment_playing1 through the base fragment, binds its
 * views and hands albumart to setupAlbumArt. When the theme's icon color equals
 * AppUtils.DARK_THEME_ICON_COLOR, the song text fields and the next and previous controls are
 * recolored white, which is the same test getTextColor applies.
 */
package power.musicplayer.audioplayer.mp3player.nowplaying;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.appthemeengine.Config;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;

public class NowPlaying1Fragment extends BaseNowplayingFragment {

    @Override
    int getLayoutId() {
        return R.layout.fragment_playing1;
    }

    @Override
    protected int getTextColor() {
        // White text for the dark theme (DARK_THEME_ICON_COLOR) and black for every other theme.
        return Config.iconColor(getActivity(), ateKey) == AppUtils.DARK_THEME_ICON_COLOR ? Color.WHITE : Color.BLACK;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The recoloring below uses songtitle and the other base fields, so it comes after both
        // super.onCreateView and initViews.
        initViews();

        int theme = Config.iconColor(getActivity(), ateKey);
        // In any other theme the colors set by the layout are kept; nothing here sets black,
        // unlike getTextColor.
        if (theme == AppUtils.DARK_THEME_ICON_COLOR) {
            songtitle.setTextColor(Color.WHITE);
            songalbum.setTextColor(Color.WHITE);
            songartist.setTextColor(Color.WHITE);
            songduration.setTextColor(Color.WHITE);
            elapsedtime.setTextColor(Color.WHITE);
            next.setColor(Color.WHITE);
            previous.setColor(Color.WHITE);
        }

        setupAlbumArt(albumart);
        return view;
    }
}
