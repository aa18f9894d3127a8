/*
 * Checks that darkenColor lowers a colour's brightness while keeping its hue, and that
 * applyStatusBarColors with a coloured status bar hands the darkened colour to the drawer instead
 * of the window.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import power.musicplayer.audioplayer.mp3player.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatusBarUtilsTest {

    @Test
    public void darkeningKeepsHueAndDropsBrightnessByATenth() {
        // Worked: pure red at nine tenths brightness is 0.9 × 255 = 229.5, which comes out as 230.
        assertEquals(Color.rgb(230, 0, 0), StatusBarUtils.darkenColor(Color.rgb(255, 0, 0)));
        // Fully transparent black comes back as opaque Color.BLACK, so the input's alpha is not
        // kept.
        assertEquals(Color.BLACK, StatusBarUtils.darkenColor(0x00000000));
    }

    @Test
    public void colouredBarsLetTheDrawerPaintTheDarkenedColour() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These theme settings, committed before the call, pick a coloured status bar, an
        // uncoloured navigation bar and light status bar mode.
        com.afollestad.appthemeengine.Config.edit(activity, "light_theme").coloredStatusBar(true)
                .coloredNavigationBar(false).lightStatusBarMode(1).commit();

        StatusBarUtils.applyStatusBarColors(activity, "light_theme", Color.WHITE);

        // The window's status bar is left transparent because the drawer layout paints the colour
        // behind it.
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        // With the navigation bar not coloured, it is set to black.
        assertEquals(Color.BLACK, activity.getWindow().getNavigationBarColor());
        View decor = activity.getWindow().getDecorView();
        // The light flag is expected here with white as the chosen colour.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(power.musicplayer.audioplayer.mp3player.R.id.drawer_layout);
        assertEquals(StatusBarUtils.darkenColor(Color.WHITE), ((android.graphics.drawable.ColorDrawable) drawer.getStatusBarBackgroundDrawable()).getColor());
    }
}
