package power.musicplayer.audioplayer.mp3player.models.folders;

/**
 * A folder of the scan folder picker, as its adapter names it; MusicRepository.getFolders() makes
 * these.
 */
public class FolderItem extends power.musicplayer.audioplayer.mp3player.models.folder.FolderItem {

    public FolderItem(String path, String name, int songCount) {
        super(path, name, songCount);
    }
}
