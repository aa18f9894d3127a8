package power.musicplayer.audioplayer.mp3player.testing;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The host's media library for tests and the start: registers the MediaStore stand-in, writes
 * small tagged MP3 files, and fills the stand-in from a folder so its songs list and play.
 */
public class TestMedia {

    public static MediaProvider install() {
        return Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * Writes a real MP3 of silent MPEG-1 Layer III frames (32 kbit/s, 44.1 kHz, mono) lasting the
     * given seconds, tagged with the given values (null or 0 leaves a tag out).
     */
    public static File song(File dir, String fileName, String title, String artist, String album,
                            String genre, int track, int year, int seconds) throws Exception {
        dir.mkdirs();
        File file = new File(dir, fileName);
        byte[] frame = new byte[104];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = 0x10;
        frame[3] = (byte) 0xC4;
        try (OutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < Math.ceil(seconds * 44100 / 1152.0); i++) {
                out.write(frame);
            }
        }
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        String[] values = {title, artist, album, genre, track > 0 ? "" + track : null, year > 0 ? "" + year : null};
        FieldKey[] keys = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.GENRE, FieldKey.TRACK, FieldKey.YEAR};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                tag.setField(keys[i], values[i]);
            }
        }
        audio.commit();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        return file;
    }

    /**
     * Fills the stand-in from the folder and gives Robolectric's MediaPlayer each song's length;
     * returns how many files were added.
     */
    public static int addFolder(MediaProvider provider, File folder) {
        int count = provider.addFolder(folder);
        giveLengthsToPlayer(provider);
        return count;
    }

    /** Gives Robolectric's MediaPlayer the length of each song of the stand-in. */
    static void giveLengthsToPlayer(MediaProvider provider) {
        try (Cursor cursor = provider.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null)) {
            while (cursor.moveToNext()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(0)),
                        new ShadowMediaPlayer.MediaInfo(cursor.getInt(1), 0));
            }
        }
    }

    /**
     * Fills the stand-in with three 10-second songs in dir: Alpha (Ann, One, Pop), Beta (Ben, Two,
     * Pop) and Gamma (Gil, Three, Rock).
     */
    public static void threeSongs(File dir) throws Exception {
        song(dir, "a.mp3", "Alpha", "Ann", "One", "Pop", 1, 2001, 10);
        song(dir, "b.mp3", "Beta", "Ben", "Two", "Pop", 1, 2002, 10);
        song(dir, "c.mp3", "Gamma", "Gil", "Three", "Rock", 1, 2003, 10);
        addFolder(install(), dir);
    }

    /** The ids of all songs, in title order. */
    public static long[] ids(Context context) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, null, null, MediaStore.Audio.Media.TITLE)) {
            long[] ids = new long[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) ids[i] = cursor.getLong(0);
            return ids;
        }
    }
}
