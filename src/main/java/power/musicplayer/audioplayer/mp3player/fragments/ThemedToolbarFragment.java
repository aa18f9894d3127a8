package power.musicplayer.audioplayer.mp3player.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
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
    public void a(Context context) {
        super.a(context);
        this.context=context;

    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
        menu.removeItem(R.id.action_ads);
    }

    protected void onColorChanged(int color) {

    }

    protected void setToolbarColor(int color) {
        toolbarColor = color;
        // Subclasses are notified before any view is touched. The scrim and status bar change only
        // when k() is non-null, and the scrim only once collapsingToolbar is set.
        onColorChanged(color);
        if (k() != null) {
            if (collapsingToolbar != null) {
                collapsingToolbar.setContentScrimColor(toolbarColor);
            }

            StatusBarUtils.applyStatusBarColors(k(),
                    ThemeHelper.getAteKey(k()), color);
        }
    }


    protected void applyPaletteColor(Bitmap bitmap) {
        new android.support.v7.b.b_2.a_2(bitmap).a(new android.support.v7.b.b_2.c_2() {
            @Override
            public void a(android.support.v7.b.b_2 palette) {
                // Uses the first non-null swatch from palette.a() and then palette.b(). If both
                // are null, the toolbar color stays unchanged.
                android.support.v7.b.b_2.d swatch = palette.a();
                if (swatch != null) {
                    setToolbarColor(swatch.a());
                } else {
                    swatch = palette.b();
                    if (swatch != null) {
                        setToolbarColor(swatch.a());
                    }
                }
            }
        });
    }

}
