package power.musicplayer.audioplayer.mp3player.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import power.musicplayer.audioplayer.mp3player.models.Album;
import power.musicplayer.audioplayer.mp3player.models.Artist;
import power.musicplayer.audioplayer.mp3player.models.Song;

public class MusicUtils {
    private static Set<String> audioExtensions = new HashSet<>();

    static {
        audioExtensions.add("ogg");
        audioExtensions.add("mp3");
        audioExtensions.add("wma");
        audioExtensions.add("wav");
        audioExtensions.add("mp2");
        audioExtensions.add("ape");
        audioExtensions.add("aac");
        audioExtensions.add("flac");
        audioExtensions.add("m4r");
        audioExtensions.add("mmf");
        audioExtensions.add("mid");
        audioExtensions.add("midi");
        audioExtensions.add("ts");
        audioExtensions.add("m4a");
        audioExtensions.add("ota");
        audioExtensions.add("rtx");
    }

    /**
     * 是否音频文件判断
     * Check if given file name is audio or not by comparing it's extension
     *
     * @param name - file name to check
     * @return - true - given name is audio file
     * - false - given name is not audio file
     */
    public static boolean isAudioFile(String name) {
        if (name == null) {
            return false;
        }
        int index = name.lastIndexOf('.');
        if (index >= 0) {
            // Only the text after the last dot counts: "a.MP3" gives "mp3" and matches,
            // "a.mp3.zip" gives "zip", and "a." gives "" and fails.
            String extension = name.substring(index + 1);
            // Locale.ENGLISH keeps the lowercasing independent of the device locale. The set
            // entries are all lowercase to match.
            if (audioExtensions.contains(extension.toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Group songs with the same album and create new one album from
     * the first song of the group and the number of songs in the group
     * 按照专辑进行分组
     * @param songs - group of songs to convert
     * @return - ArrayList<Album> contaning all the converted group
     */
    public static List<Album> groupSongsByAlbum(List<Song> songs) {
        // Each album takes its name and artist from the first song seen with its id. The result
        // follows HashMap order, not input order.
        Map<Long, Album> albumMap = new HashMap<>();
        for (Song song : songs) {
            Album album = albumMap.get(song.albumId);
            if (album != null) {
                album.songCount++;
            } else {
                album = new Album(song.albumId, song.albumName, song.artistName, song.artistId, 1, 0);
                // The lookup uses song.albumId and the insert uses album.id, so both must hold the
                // same value for counts to add up.
                albumMap.put(album.id, album);
            }
        }
        return new ArrayList<>(albumMap.values());
    }

    /**
     * Group albums with the same artist and create new artist from
     * the first album of the group, the number of albums in
     * each group and total number of songs in the group
     * 按照歌手进行分组
     */
    public static List<Artist> groupAlbumsByArtist(List<Album> albums) {
        Map<String, Artist> artistMap = new HashMap<>();
        for (Album album : albums) {
            // Albums are grouped by artist name, not id, so two ids sharing a name merge under the
            // first album's artistId. E.g. albums of 3 and 5 songs give albumCount 2 and songCount
            // 8.
            Artist artist = artistMap.get(album.artistName);
            if (artist != null) {
                artist.albumCount++;
                artist.songCount += album.songCount;
            } else {
                artist = new Artist(album.artistId, album.artistName, 1, album.songCount);
                artistMap.put(artist.name, artist);
            }
        }
        return new ArrayList<>(artistMap.values());
    }
}
