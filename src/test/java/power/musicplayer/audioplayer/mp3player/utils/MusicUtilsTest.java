/*
 * Checks that isAudioFile judges a name only by the text after its last dot, ignoring case, and
 * returns false for a name with no extension, an empty extension or null.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MusicUtilsTest {

    @Test
    public void onlyTheLastExtensionCountsWhateverItsCase() {
        assertTrue(MusicUtils.isAudioFile("song.mp3"));
        assertTrue(MusicUtils.isAudioFile("Song.FLAC"));
        assertTrue(MusicUtils.isAudioFile("a.b.m4a"));
        // ".zip" is the last extension, so the earlier ".mp3" does not count.
        assertFalse(MusicUtils.isAudioFile("song.mp3.zip"));
        assertFalse(MusicUtils.isAudioFile("song."));
        assertFalse(MusicUtils.isAudioFile("mp3"));
        assertFalse(MusicUtils.isAudioFile(null));
    }
}
