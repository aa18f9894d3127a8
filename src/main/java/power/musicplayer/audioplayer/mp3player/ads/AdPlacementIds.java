/*
 * Holds the primary and secondary placement ids as mutable static strings.
 */
package power.musicplayer.audioplayer.mp3player.ads;

public class AdPlacementIds {

    public static String primaryPlacementId = "YOUR_PRIMARY_PLACEMENT_ID";
    public static String secondaryPlacementId = "YOUR_SECONDARY_PLACEMENT_ID";
}
