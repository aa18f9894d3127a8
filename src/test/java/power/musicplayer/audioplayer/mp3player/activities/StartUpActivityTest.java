package power.musicplayer.audioplayer.mp3player.activities;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import power.musicplayer.audioplayer.mp3player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    @Test
    public void launcherHandsItsIntentToMainActivity() {
        Intent launch = new Intent("navigate_album").putExtra("album_id", 7L);
        StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class, launch).setup().get();

        Intent forwarded = shadowOf(startUp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("navigate_album", forwarded.getAction());
        assertEquals(7L, forwarded.getLongExtra("album_id", 0));
        assertTrue((forwarded.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(startUp.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, forwarded).setup().get();
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertNotNull(main.findViewById(R.id.fragment_container));
    }
}
