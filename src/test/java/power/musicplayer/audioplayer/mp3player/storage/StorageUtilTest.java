package power.musicplayer.audioplayer.mp3player.storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilTest {

    @Test
    public void theArtworkCacheFolderExistsAndTakesAppendedNames() {
        String dir = StorageUtil.getArtworkCacheDir(RuntimeEnvironment.getApplication());
        assertTrue(dir.endsWith("/artwork/"));
        assertTrue(new File(dir).isDirectory());
    }
}
