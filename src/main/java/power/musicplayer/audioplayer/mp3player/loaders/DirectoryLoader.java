package power.musicplayer.audioplayer.mp3player.loaders;

import android.content.Context;

import power.musicplayer.audioplayer.mp3player.data.MusicRepository;
import power.musicplayer.audioplayer.mp3player.models.Directory;

/**
 * Finds one library folder by its id.
 */
public class DirectoryLoader {

    /** The library folder with this id, or null. */
    public static Directory getDirectory(Context context, long directoryId) {
        for (Directory directory : MusicRepository.getInstance().getDirectories().blockingFirst()) {
            if (directory.id == directoryId) {
                return directory;
            }
        }
        return null;
    }
}
