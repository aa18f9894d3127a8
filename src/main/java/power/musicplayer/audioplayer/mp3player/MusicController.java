package power.musicplayer.audioplayer.mp3player;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.utils.AppUtils;

/**
 * The static face of the playback service for the whole app, callable from any thread. Commands
 * run on the service's main thread; those given before the service exists wait for it.
 */
public class MusicController {

    /** The running service, null while there is none. */
    public static volatile MusicService service;

    private static final List<Call> pending = new ArrayList<>();

    public enum ShuffleMode {
        NONE, SHUFFLE_ALL
    }

    interface Call {
        void run(MusicService service);
    }

    /** Called by the service once created: runs the commands that waited for it. */
    static void attach(MusicService created) {
        List<Call> calls;
        synchronized (pending) {
            service = created;
            calls = new ArrayList<>(pending);
            pending.clear();
        }
        for (Call call : calls) {
            call.run(created);
        }
    }

    static void detach(MusicService destroyed) {
        synchronized (pending) {
            if (service == destroyed) {
                service = null;
            }
        }
    }

    private static void call(Call call) {
        MusicService s;
        synchronized (pending) {
            s = service;
            if (s == null) {
                pending.add(call);
                return;
            }
        }
        s.runOnMain(() -> call.run(s));
    }

    public static boolean isConnected() {
        return service != null;
    }

    /** Makes the service broadcast its state again. */
    public static void refresh() {
        call(MusicService::refresh);
    }

    /** Re-reads the current song from the library, e.g. after its tags were edited. */
    public static void refreshCurrentSong() {
        call(MusicService::refreshCurrentSong);
    }

    /**
     * Replaces the queue with ids and plays from startPos; with shuffle the rest comes in random
     * order (startPos -1 shuffles the whole list). sourceId and sourceType say where the list
     * comes from.
     */
    public static void play(Context context, long[] ids, int startPos, long sourceId, AppUtils.SourceType sourceType, boolean shuffle) {
        call(s -> s.open(ids, startPos, shuffle, true));
    }

    /** Like play, but a shuffled list also starts at a random song (the album's shuffle button). */
    public static void playAll(Context context, long[] ids, int startPos, long sourceId, AppUtils.SourceType sourceType, boolean shuffle) {
        play(context, ids, shuffle ? -1 : startPos, sourceId, sourceType, shuffle);
    }

    /** Replaces the queue and makes startPos current, without starting playback. */
    public static void setQueue(Context context, long[] ids, int startPos, long sourceId, AppUtils.SourceType sourceType) {
        call(s -> s.open(ids, startPos, false, false));
    }

    public static void shuffleAll(long[] ids) {
        play(null, ids, -1, -1, AppUtils.SourceType.NA, true);
    }

    /** Puts ids right after the current song. */
    public static void playNext(Context context, long[] ids, long sourceId, AppUtils.SourceType sourceType) {
        call(s -> s.enqueue(ids, true));
    }

    /** Puts ids at the end of the queue. */
    public static void enqueue(Context context, long[] ids, long sourceId, AppUtils.SourceType sourceType) {
        call(s -> s.enqueue(ids, false));
    }

    /** Appends ids to the stored playlist and announces the change (the flag is unused). */
    public static void addToPlaylist(Context context, long[] ids, long playlistId, boolean flag) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // The new songs follow the highest play order (after removals it exceeds the count).
        long last = 0;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                last = cursor.getLong(0);
            }
        }
        ContentValues[] rows = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
            rows[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, last + i + 1);
        }
        context.getContentResolver().bulkInsert(uri, rows);
        MusicService.broadcast(context, new Intent(MusicService.PREFIX + "playlistchanged"), false);
    }

    public static void playAt(int queuePos) {
        call(s -> s.playAt(queuePos));
    }

    public static void moveQueueItem(int from, int to) {
        call(s -> s.moveQueueItem(from, to));
    }

    public static int getQueuePosition() {
        MusicService s = service;
        return s == null ? -1 : s.getQueuePosition();
    }

    /** The queue's song ids in order. */
    public static long[] getQueue() {
        MusicService s = service;
        return s == null ? new long[0] : s.getQueue();
    }

    /** Takes these songs out of the queue, e.g. once deleted from the device. */
    public static void removeFromQueue(long[] ids) {
        call(s -> s.removeFromQueue(ids));
    }

    public static void setShuffleMode(ShuffleMode mode) {
        call(s -> s.setShuffleMode(mode));
    }

    /** Shuffles the queue with the current song first; done when this returns. */
    public static void shuffleQueue() {
        MusicService s = service;
        if (s != null) {
            s.shuffleQueue();
        }
    }

    public static void next() {
        call(MusicService::next);
    }

    /** Goes to the previous song; unless forced, a song played past its first seconds restarts. */
    public static void previous(Context context, boolean force) {
        call(s -> s.previous(force));
    }

    public static void playOrPause() {
        call(MusicService::togglePause);
    }

    public static boolean isPlaying() {
        MusicService s = service;
        return s != null && s.isPlaying();
    }

    /** The position in the current song, in ms. */
    public static long getPosition() {
        MusicService s = service;
        return s == null ? 0 : s.getPosition();
    }

    public static void seek(long ms) {
        call(s -> s.seek(ms));
    }

    /** The seconds of music played since the service started. */
    public static long getPlayedSeconds() {
        MusicService s = service;
        return s == null ? 0 : s.getPlayedSeconds();
    }

    /** 0 turns the timer off, -1 stops at the end of the current song, otherwise after ms. */
    public static void setSleepTimer(long ms) {
        call(s -> s.setSleepTimer(ms));
    }
}
