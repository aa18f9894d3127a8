package power.musicplayer.audioplayer.mp3player.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.graphics.Palette;
import android.view.Menu;
import android.view.MenuInflater;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.utils.StatusBarUtils;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;

/**
 * Shared base for fragments whose collapsing toolbar takes its color from artwork. R.id.action_ads
 * is removed from every menu it builds.
 */
public abstract class ThemedToolbarFragment extends Fragment {

    protected Context context;
    protected CollapsingToolbarLayout collapsingToolbar;
    /**
     * -1 means no color yet; subclasses check for it before applying.
     */
    protected int toolbarColor = -1;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.removeItem(R.id.action_ads);
    }

    protected void onColorChanged(int color) {

    }

    protected void setToolbarColor(int color) {
        toolbarColor = color;
        // Subclasses are notified before any view is touched. The scrim and status bar change only
        // when getActivity() is non-null, and the scrim only once collapsingToolbar is set.
        onColorChanged(color);
        if (getActivity() != null) {
            if (collapsingToolbar != null) {
                collapsingToolbar.setContentScrimColor(toolbarColor);
            }

            StatusBarUtils.applyStatusBarColors(getActivity(),
                    ThemeHelper.getThemeKey(getActivity()), color);
        }
    }


    protected void applyPaletteColor(Bitmap bitmap) {
        new Palette.Builder(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                // Uses the first non-null swatch from palette.getVibrantSwatch() and then palette.getMutedSwatch(). If both
                // are null, the toolbar color stays unchanged.
                Palette.Swatch swatch = palette.getVibrantSwatch();
                if (swatch != null) {
                    setToolbarColor(swatch.getRgb());
                } else {
                    swatch = palette.getMutedSwatch();
                    if (swatch != null) {
                        setToolbarColor(swatch.getRgb());
                    }
                }
            }
        });
    }

}
