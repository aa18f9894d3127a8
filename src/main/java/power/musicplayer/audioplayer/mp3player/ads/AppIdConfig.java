/*
 * Holds the application id as a single mutable static string.
 */
package power.musicplayer.audioplayer.mp3player.ads;

public class AppIdConfig {

    public static String appId = "YOUR_APP_ID";
}
