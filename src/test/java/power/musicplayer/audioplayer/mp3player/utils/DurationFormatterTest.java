/*
 * Checks that DurationFormatter.format turns seconds into m:ss below an hour and into h:mm:ss from
 * an hour on.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DurationFormatterTest {

    @Test
    public void underAnHourShowsMinutesAndSecondsThenHoursToo() {
        assertEquals("0:05", DurationFormatter.format(RuntimeEnvironment.getApplication(), 5));
        assertEquals("59:59", DurationFormatter.format(RuntimeEnvironment.getApplication(), 3599));
        // 3725 s is 1 h, 2 min and 5 s; once hours show, the minutes get two digits as well.
        assertEquals("1:02:05", DurationFormatter.format(RuntimeEnvironment.getApplication(), 3725));
    }
}
