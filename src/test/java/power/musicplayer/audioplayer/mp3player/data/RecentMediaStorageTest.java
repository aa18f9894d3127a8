/*
 * Checks that RecentMediaStorage counts repeat plays of one path, stamps a play time, and returns
 * null for a path never added.
 */
package power.musicplayer.audioplayer.mp3player.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecentMediaStorageTest {

    @Test
    public void playedFilesAreFoundByPath() {
        RecentMediaStorage storage = new RecentMediaStorage(RuntimeEnvironment.getApplication());
        // Taken before the first add, so the stored time must be at or after it.
        long before = System.currentTimeMillis();
        storage.addRecent("/music/a.mp3");
        storage.addRecent("/music/a.mp3");

        RecentMediaStorage.DBBean played = storage.getRecent("/music/a.mp3");
        assertEquals(2, played.playCount);
        assertTrue(played.time >= before);
        assertNull(storage.getRecent("/music/b.mp3"));
    }
}
