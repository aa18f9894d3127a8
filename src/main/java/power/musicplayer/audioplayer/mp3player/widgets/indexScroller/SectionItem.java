package power.musicplayer.audioplayer.mp3player.widgets.indexScroller;

/**
 * An item of a sectioned list: its index key gives the letter of its section.
 */
public interface SectionItem {
    String getIndexKey();
}
