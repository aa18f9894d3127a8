/*
 * Holds one global mutable debug flag, false until code sets it.
 */
package power.musicplayer.audioplayer.mp3player.utils;

public class DebugMode {

    public static boolean enabled = false;
}
