/*
 * Checks the theme colour chooser: which swatch shows the selection mark, the tint on the preview
 * header, and how picking a colour or a picture theme changes screens built afterwards. mark finds
 * a swatch by its text through Screens.find and reads the visibility of its check mark, and
 * toolbarColor reads the colour of a screen's toolbar background.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import android.app.Activity;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import power.musicplayer.audioplayer.mp3player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static power.musicplayer.audioplayer.mp3player.testing.Screens.find;
import static power.musicplayer.audioplayer.mp3player.testing.Screens.tap;

@Config(qualifiers = "w360dp-h720dp")
@RunWith(RobolectricTestRunner.class)
public class ThemeColorChooserActivityTest {

    private static int mark(Activity chooser, String swatch) {
        return find(chooser.getWindow().getDecorView(), swatch).findViewById(R.id.iv_theme_selected).getVisibility();
    }

    private static int toolbarColor(Activity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    @Test
    public void aPickedColourIsMarkedPreviewedAndRecoloursTheScreens() {
        Activity chooser = Robolectric.buildActivity(ThemeColorChooserActivity.class).setup().get();
        ImageView header = (ImageView) chooser.findViewById(R.id.iv_preview_header);
        // Blue #2196F3 starts selected, and the header is tinted with the same colour at full
        // alpha.
        assertEquals(View.VISIBLE, mark(chooser, "#2196F3"));
        assertEquals(0xFF2196F3, ((PorterDuffColorFilter) header.getColorFilter()).getColor());

        // Tapping red moves the mark from blue to red and retints the header.
        tap(chooser.getWindow().getDecorView(), "#F44336");
        assertEquals(View.GONE, mark(chooser, "#2196F3"));
        assertEquals(View.VISIBLE, mark(chooser, "#F44336"));
        assertEquals(0xFFF44336, ((PorterDuffColorFilter) header.getColorFilter()).getColor());
        // A settings screen built after the pick already has a red toolbar, so the choice applies
        // to screens created later.
        assertEquals(0xFFF44336, toolbarColor(Robolectric.buildActivity(SettingsActivity.class).setup().get()));

        // A picture theme previews its picture and turns the screens dark, the picture behind them.
        tap(chooser.getWindow().getDecorView(), "Picture 2");
        // A picture theme shows the picture in the header untinted, so no colour filter is left.
        assertNull(header.getColorFilter());
        Activity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The later screen gets a dark status bar colour and a dark window background, both
        // checked as fixed ARGB values.
        assertEquals(0xFF1A237E, scan.getWindow().getStatusBarColor());
        TypedValue background = new TypedValue();
        scan.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertEquals(0xFF303030, background.data);
    }
}
