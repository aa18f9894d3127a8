package power.musicplayer.audioplayer.mp3player.widgets;

/**
 * An adapter that names the letter of a row, shown in the bubble of the fast-scroll index while
 * the user drags along it.
 */
public interface IndexScrollable {
    /** The letter of the row at this adapter position. */
    default String getSectionName(int position) {
        return "";
    }
}
