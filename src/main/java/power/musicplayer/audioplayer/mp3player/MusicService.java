/*
 * Keeps a queue of song ids and a current index, loads the song at that index into one
 * MediaPlayer, and drives it from four sources: MusicController commands, start intents, media
 * session callbacks and player callbacks. Every move to another song goes through openCurrent,
 * which resets the player, loads and prepares the Song, reapplies effects and announces
 * metachanged before play() asks for audio focus and starts. The flags prepared and playing gate
 * most operations, and playing is assigned only in setPlaying, which keeps the played-time total
 * in step. notifyChange is the single outlet for state: it fills the broadcast, refreshes
 * notification and media session, and fans the intent out to the app and widget providers.
 */
package power.musicplayer.audioplayer.mp3player;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import power.musicplayer.audioplayer.mp3player.activities.LockScreenActivity;
import power.musicplayer.audioplayer.mp3player.data.RecentMediaStorage;
import power.musicplayer.audioplayer.mp3player.favourites.PlayHistoryStore;
import power.musicplayer.audioplayer.mp3player.favourites.SongLoader;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.EqualizerSettings;
import power.musicplayer.audioplayer.mp3player.utils.ErrorLogger;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;

/**
 * The playback service: a queue of song ids with a current position, played through one
 * MediaPlayer. Screens bind it and reach it through MusicController; widgets, the notification and
 * media buttons start it with their actions. Every change goes out as a broadcast to the app and
 * the widgets. The queue is guarded by this object; the player is touched on the main thread only.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Prefix of every action this service sends or accepts; BaseActivity strips exactly this many
     * characters to get the event name, and broadcast() builds widget class names from it.
     */
    public static final String PREFIX = "power.musicplayer.audioplayer.mp3player.";
    /**
     * Actions handled by onStartCommand and sent by the notification buttons through
     * serviceIntent; PREVIOUS applies the rewind threshold, PREVIOUS_FORCE skips that check.
     */
    public static final String REFRESH = PREFIX + "refresh";
    public static final String PREVIOUS = PREFIX + "previous";
    public static final String PREVIOUS_FORCE = PREFIX + "previous.force";
    public static final String NEXT = PREFIX + "next";
    public static final String TOGGLE_PAUSE = PREFIX + "togglepause";
    /**
     * Event suffixes that notifyChange appends to PREFIX; only the first two carry song extras and
     * reach the widgets.
     */
    private static final String META_CHANGED = "metachanged";
    private static final String PLAYSTATE_CHANGED = "playstatechanged";
    private static final String QUEUE_CHANGED = "queuechanged";
    /**
     * Simple class names of the widget providers under PREFIX + "widgets.desktop.", each sent its
     * own explicit broadcast.
     */
    private static final String[] WIDGETS = {"SmallWidget", "StandardWidget"};
    private static final String CHANNEL = "playback";
    /**
     * One id serves both the foreground notification and the plainly posted one, so pausing
     * updates the same notification instead of adding a second.
     */
    private static final int NOTIFICATION_ID = 1;
    /** Past this many ms into a song, a plain previous restarts it. */
    static final int REWIND_THRESHOLD = 3000;

    /**
     * Main-thread handler: runOnMain posts commands from other threads here, and the sleep timer
     * is scheduled on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IBinder binder = new Binder();
    /**
     * Guarded by this object's monitor; position indexes it and is -1 only while nothing is
     * loaded, which the code reaches with an empty queue.
     */
    private final List<Long> queue = new ArrayList<>();
    private int position = -1;
    /**
     * The Song loaded at position, or null; notifyChange reads it for the broadcast extras and the
     * notification.
     */
    private Song song;
    private MediaPlayer player;
    /**
     * True only after a successful prepare and until the next reset or error; seek, getPosition,
     * stop and the reverb attach all check it first.
     */
    private volatile boolean prepared;
    private volatile boolean playing;
    /**
     * Whether this load has been added to play history; openCurrent clears it so each opening is
     * recorded once, however often it is paused and resumed.
     */
    private boolean recorded;
    /**
     * Set when a transient focus loss paused music that was playing, so that regaining focus
     * resumes it.
     */
    private boolean pausedByFocusLoss;
    /**
     * Set by setSleepTimer(-1); onCompletion consumes it once to stop instead of advancing.
     */
    private boolean stopAtEndOfSong;
    private MusicController.ShuffleMode shuffleMode = MusicController.ShuffleMode.NONE;
    /**
     * Total ms of closed play stretches; the open stretch runs from playStartedAt, an
     * elapsedRealtime stamp.
     */
    private long playedMs;
    private long playStartedAt;
    private AudioManager audioManager;
    private MediaSessionCompat session;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb reverb;
    /**
     * A single instance, so removeCallbacks in setSleepTimer and onDestroy can cancel a pending
     * sleep.
     */
    private final Runnable sleep = this::pause;
    /**
     * Reapplies effects whenever a setting changes, but only while a song is prepared; otherwise
     * the next openCurrent applies them.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener effectsListener = (prefs, key) -> {
        if (prepared) applyEffects();
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Audio about to go to the speaker, as when headphones are unplugged: pauses only if
            // the user opted in.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                if (Preferences.getInstance(context).isHeadphonePause()) pause();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Screen off during playback opens the lock screen player when enabled; NEW_TASK
                // is needed to start an activity from a service context.
                if (playing && Preferences.getInstance(context).isScreenLockPlay()) {
                    startActivity(new Intent(context, LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // Sent only to this package, so the app's own receivers learn the device was
                // unlocked.
                sendBroadcast(new Intent(PREFIX + "user_present").setPackage(getPackageName()));
            }
        }
    };

    /**
     * Builds player, session, receivers and channel before attaching to MusicController, because
     * attach runs the waiting commands at once and they need all of these.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        player = new MediaPlayer();
        // The partial wake lock held while playing keeps the CPU running with the screen off.
        player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        session = new MediaSessionCompat(this, "MusicService");
        // Transport controls map to the same methods as the other entry points; skip to previous
        // is forced, so past the first song it always steps back rather than restarting.
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onPause() {
                pause();
            }

            @Override
            public void onSkipToNext() {
                next();
            }

            @Override
            public void onSkipToPrevious() {
                previous(true);
            }

            @Override
            public void onStop() {
                stop();
            }
        });
        session.setActive(true);
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(receiver, filter);
        EqualizerSettings.getInstance(this).registerListener(effectsListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification on CHANNEL shows only once the channel exists; low
            // importance keeps it silent.
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL, getString(R.string.playback_channel), NotificationManager.IMPORTANCE_LOW));
        }
        MusicController.attach(this);
        // Announces the current state, which already reflects any waiting commands that attach
        // just ran.
        notifyChange(PLAYSTATE_CHANGED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as having no action and no sender.
        String action = intent == null ? null : intent.getAction();
        String sender = intent == null ? null : intent.getStringExtra("Sender");
        // A Sender extra names where the action came from and is logged as an analytics event.
        if (sender != null) {
            Analytics.logEvent(this, sender, action, "");
        }
        if (REFRESH.equals(action)) {
            refresh();
        } else if (PREVIOUS.equals(action)) {
            previous(false);
        } else if (PREVIOUS_FORCE.equals(action)) {
            previous(true);
        } else if (NEXT.equals(action)) {
            next();
        } else if (TOGGLE_PAUSE.equals(action)) {
            togglePause();
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            // Media button intents go to the session, which calls the matching callback set in
            // onCreate.
            MediaButtonReceiver.handleIntent(session, intent);
        }
        // Not sticky: a killed service is not recreated by the system.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Detaches first so that commands issued from now on wait for the next service instead of
        // reaching this one while it releases everything.
        MusicController.detach(this);
        handler.removeCallbacks(sleep);
        unregisterReceiver(receiver);
        EqualizerSettings.getInstance(this).unregisterListener(effectsListener);
        audioManager.abandonAudioFocus(this);
        session.release();
        // Any of them may be missing where the device lacks an effect.
        for (AudioEffect effect : new AudioEffect[]{equalizer, bassBoost, virtualizer, reverb}) {
            if (effect != null) effect.release();
        }
        player.release();
        // Removes the notification as well as the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    void runOnMain(Runnable runnable) {
        // Already on the main thread the command runs at once; from any other thread it is posted
        // to the main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /** Replaces the queue; with shuffle the song at startPos (if any) comes first, the rest at random. */
    synchronized void open(long[] ids, int startPos, boolean shuffle, boolean play) {
        // Example: ids [10,20,30,40], startPos 2, shuffle: 30 is taken out, [10,20,40] shuffled,
        // 30 put back at index 0, and position becomes 0; startPos -1 or out of range leaves first
        // null, so the whole list is shuffled.
        queue.clear();
        for (long id : ids) queue.add(id);
        shuffleMode = shuffle ? MusicController.ShuffleMode.SHUFFLE_ALL : MusicController.ShuffleMode.NONE;
        if (shuffle) {
            Long first = startPos >= 0 && startPos < queue.size() ? queue.remove(startPos) : null;
            Collections.shuffle(queue);
            if (first != null) queue.add(0, first);
            startPos = 0;
        }
        // Clamps startPos into the queue: 7 on a three-song queue gives 2, and -1 without shuffle
        // gives 0; an empty queue gives -1, which openCurrent treats as nothing to load.
        position = queue.isEmpty() ? -1 : Math.max(0, Math.min(startPos, queue.size() - 1));
        // The queue change goes out before openCurrent sends metachanged.
        notifyChange(QUEUE_CHANGED);
        openCurrent(play);
    }

    /** Loads the song at the queue position into the player, and starts it when play is set. */
    private synchronized void openCurrent(boolean play) {
        // Cleared first so getPosition, seek and the reverb attach leave the player alone between
        // reset and prepare; setPlaying(false) closes the played-time stretch.
        prepared = false;
        setPlaying(false);
        player.reset();
        recorded = false;
        // A null Song, with position -1 or from SongLoader, leaves the player unprepared.
        song = position < 0 ? null : SongLoader.getSongForId(this, queue.get(position));
        // True only while a song is loaded.
        PlayerState.showEndOfSongOption = song != null;
        if (song != null) {
            try {
                player.setDataSource(song.path);
                // prepare runs synchronously, so prepared becomes true only once it returns; any
                // failure is logged and leaves it false.
                player.prepare();
                prepared = true;
            } catch (Exception e) {
                ErrorLogger.log("MusicService", "Cannot play " + song.path, e);
            }
        }
        // A position that holds no playable song, missing or failing, is reported as a track
        // error; position stays where it is.
        if (!prepared && position >= 0) {
            trackError();
        }
        // Effects are reapplied after every load, the reverb attach only when prepared.
        applyEffects();
        notifyChange(META_CHANGED);
        if (play && prepared) play();
    }

    /** Starts or resumes the current song; one that could not be opened is tried again. */
    synchronized void play() {
        // An unprepared but valid position is reloaded; on success openCurrent calls play again
        // with prepared true, so this recurses at most once.
        if (!prepared) {
            if (position >= 0) openCurrent(true);
            return;
        }
        // Starts only once audio focus is granted; a refusal leaves playback paused with no
        // broadcast.
        if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }
        player.start();
        setPlaying(true);
        // History is written once per load, off the main thread; id and path are copied first
        // because song may change before the task runs.
        if (!recorded) {
            recorded = true;
            final long id = song.id;
            final String path = song.path;
            BackgroundExecutor.execute(() -> {
                PlayHistoryStore.addSongId(this, id);
                new RecentMediaStorage(this).addRecent(path);
            });
        }
        // Started as well as bound, so the music goes on when the screens unbind.
        startService(new Intent(this, MusicService.class));
        notifyChange(PLAYSTATE_CHANGED);
    }

    synchronized void pause() {
        // A no-op when not playing, so repeated pauses broadcast nothing.
        if (!playing) return;
        player.pause();
        setPlaying(false);
        notifyChange(PLAYSTATE_CHANGED);
    }

    /** Pauses at the start of the song and tells the song list that playback has stopped. */
    synchronized void stop() {
        pause();
        // Rewinds only a prepared player; the local on_stop_action broadcast reaches only
        // receivers on this process's LocalBroadcastManager.
        if (prepared) player.seekTo(0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("on_stop_action"));
    }

    synchronized void togglePause() {
        if (playing) pause();
        else play();
    }

    /** Counts the seconds played across play and pause. */
    private void setPlaying(boolean now) {
        // Example: play at 10000 ms elapsed and pause at 25000 adds 15000 to playedMs; a repeated
        // call with the same value changes nothing, so no stretch is counted twice.
        if (now && !playing) {
            playStartedAt = SystemClock.elapsedRealtime();
        } else if (!now && playing) {
            playedMs += SystemClock.elapsedRealtime() - playStartedAt;
        }
        playing = now;
    }

    /**
     * Plays the next song. At the end of the queue, shuffle-all reshuffles it and goes on from its
     * start; otherwise playback stops with the last song rewound.
     */
    synchronized void next() {
        // Example: position 2 of a three-song queue is the end, so shuffle-all reshuffles and
        // restarts at 0; otherwise a prepared player stops rewound and an unprepared one is left
        // alone.
        if (position + 1 < queue.size()) {
            position++;
            openCurrent(true);
        } else if (!queue.isEmpty() && shuffleMode == MusicController.ShuffleMode.SHUFFLE_ALL) {
            Collections.shuffle(queue);
            position = 0;
            notifyChange(QUEUE_CHANGED);
            openCurrent(true);
        } else if (prepared) {
            stop();
        }
    }

    synchronized void previous(boolean force) {
        // Example with force false: 5 s into song 3 seeks to 0, while 2 s in goes to song 2; at
        // position 0 or -1 it always seeks to 0, which does nothing unprepared.
        if (position > 0 && (force || getPosition() <= REWIND_THRESHOLD)) {
            position--;
            openCurrent(true);
        } else {
            seek(0);
        }
    }

    synchronized void playAt(int queuePos) {
        // An out-of-range index is ignored without a broadcast.
        if (queuePos >= 0 && queuePos < queue.size()) {
            position = queuePos;
            openCurrent(true);
        }
    }

    synchronized void seek(long ms) {
        if (prepared) {
            player.seekTo((int) ms);
            // The media session gets the new position at once.
            updateSession();
        }
    }

    synchronized void moveQueueItem(int from, int to) {
        // Out-of-range moves and moves onto the same index are ignored without a broadcast.
        if (from < 0 || from >= queue.size() || to < 0 || to >= queue.size() || from == to) return;
        queue.add(to, queue.remove(from));
        // Keeps position on the same song. Example with position 3: moving 1 to 5 shifts the songs
        // between down, giving 2; moving 5 to 1 shifts them up, giving 4; moving 3 itself to 0
        // gives 0.
        if (position == from) {
            position = to;
        } else if (from < position && to >= position) {
            position--;
        } else if (from > position && to <= position) {
            position++;
        }
        notifyChange(QUEUE_CHANGED);
    }

    /** Adds ids after the current song (next) or at the end; into an empty queue they play. */
    synchronized void enqueue(long[] ids, boolean next) {
        // Example: queue [a,b,c] at position 1, next with [x,y]: at is 2, giving [a,b,x,y,c]; with
        // position -1 both modes insert at 0 of the empty queue.
        int at = next ? position + 1 : queue.size();
        for (int i = 0; i < ids.length; i++) {
            queue.add(at + i, ids[i]);
        }
        notifyChange(QUEUE_CHANGED);
        if (position < 0 && !queue.isEmpty()) {
            position = 0;
            openCurrent(true);
        }
    }

    /**
     * Takes every occurrence of these songs out of the queue. When the current song goes, the one
     * after it (or the new last one) becomes current and plays on if the removed one was playing.
     */
    synchronized void removeFromQueue(long[] ids) {
        boolean currentRemoved = false;
        // Walks from the end so removals do not shift indexes still to be visited; each removal
        // before position moves it back one.
        for (int i = queue.size() - 1; i >= 0; i--) {
            // Example: [a,b,c,d] at position 2, removing b and c: c is removed and flagged, then b
            // moves position to 1, leaving [a,d] with d current.
            long id = queue.get(i);
            boolean remove = false;
            for (long gone : ids) remove |= gone == id;
            if (!remove) continue;
            queue.remove(i);
            if (i < position) {
                position--;
            } else if (i == position) {
                currentRemoved = true;
            }
        }
        if (!currentRemoved) {
            notifyChange(QUEUE_CHANGED);
            return;
        }
        // Clamps when the current song was last: removing the last of [a,b] at position 1 gives 0,
        // and an emptied queue gives -1, so openCurrent clears song. The playing argument is read
        // before openCurrent clears the flag.
        position = Math.min(position, queue.size() - 1);
        notifyChange(QUEUE_CHANGED);
        openCurrent(playing);
    }

    synchronized void shuffleQueue() {
        // Does nothing with nothing loaded; the player is not reloaded, since the current song
        // stays current at index 0.
        if (position < 0) return;
        Long current = queue.remove(position);
        Collections.shuffle(queue);
        queue.add(0, current);
        position = 0;
        notifyChange(QUEUE_CHANGED);
    }

    synchronized void setShuffleMode(MusicController.ShuffleMode mode) {
        // Only next reads the mode, at the end of the queue; the queue's order is left as is.
        shuffleMode = mode;
    }

    synchronized int getQueuePosition() {
        return position;
    }

    synchronized long[] getQueue() {
        // Returns a new array, so the caller never holds the queue itself.
        long[] ids = new long[queue.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = queue.get(i);
        return ids;
    }

    boolean isPlaying() {
        // Not synchronized; playing is volatile, so any thread sees the last value set.
        return playing;
    }

    synchronized long getPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    long getPlayedSeconds() {
        // Adds the open stretch while playing. Example: playedMs 90500 and 4000 ms more of playing
        // gives 94 s.
        return (playedMs + (playing ? SystemClock.elapsedRealtime() - playStartedAt : 0)) / 1000;
    }

    void setSleepTimer(long ms) {
        // Every call cancels an earlier timer first; -1 arms the end-of-song stop instead, and 0
        // or any other negative value only cancels both.
        handler.removeCallbacks(sleep);
        stopAtEndOfSong = ms == -1;
        if (ms > 0) handler.postDelayed(sleep, ms);
    }

    void refresh() {
        notifyChange(META_CHANGED);
    }

    synchronized void refreshCurrentSong() {
        if (position >= 0) {
            Song current = SongLoader.getSongForId(this, queue.get(position));
            // A failed lookup keeps the old Song; only the broadcast metadata is renewed, the
            // player is not reloaded.
            if (current != null) song = current;
        }
        notifyChange(META_CHANGED);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The end-of-song sleep fires once and stops with the song rewound; otherwise the queue
        // advances, which at the end of an unshuffled queue also stops.
        if (stopAtEndOfSong) {
            stopAtEndOfSong = false;
            stop();
        } else {
            next();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion; since prepared is false, the next play() reopens the song.
        prepared = false;
        setPlaying(false);
        trackError();
        notifyChange(PLAYSTATE_CHANGED);
        return true;
    }

    private void trackError() {
        // trackname is empty when no song is loaded.
        broadcast(this, new Intent(PREFIX + "trackerror").putExtra("trackname", song == null ? "" : song.title), false);
    }

    @Override
    public void onAudioFocusChange(int change) {
        // Full gain restores volume and resumes only after a transient pause; a duckable loss
        // lowers volume to 20%.
        if (change == AudioManager.AUDIOFOCUS_GAIN) {
            player.setVolume(1f, 1f);
            if (pausedByFocusLoss) {
                pausedByFocusLoss = false;
                play();
            }
        } else if (change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            player.setVolume(0.2f, 0.2f);
        } else {
            // Any other loss pauses; the resume flag is set only for a transient loss during
            // playback, so a permanent loss never resumes.
            pausedByFocusLoss = playing && change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
            pause();
        }
    }

    /**
     * Applies the stored equalizer, bass boost, virtualizer and reverb to the player's audio
     * session. Preset 0 takes the stored band levels, preset n the device's preset n - 1.
     */
    private void applyEffects() {
        EqualizerSettings settings = EqualizerSettings.getInstance(this);
        try {
            // The effects are created on the first call for the player's session id, then only
            // reconfigured.
            if (equalizer == null) {
                int sessionId = player.getAudioSessionId();
                equalizer = new Equalizer(0, sessionId);
                bassBoost = new BassBoost(0, sessionId);
                virtualizer = new Virtualizer(0, sessionId);
                // PresetReverb is an auxiliary effect on the output mix (session 0); the player
                // feeds it through attachAuxEffect below.
                reverb = new PresetReverb(0, 0);
            }
            // Example: stored preset 3 selects device preset 2.
            if (settings.getPreset() > 0) {
                equalizer.usePreset((short) (settings.getPreset() - 1));
            } else {
                // Band levels are a ;-separated list in band order; empty entries are skipped and
                // extra entries or bands ignored. Example: "300;;-200" sets band 0 to 300 and band
                // 2 to -200. A non-number throws into the catch below, skipping the remaining
                // settings.
                String[] levels = settings.getBandLevels().split(";");
                for (short band = 0; band < equalizer.getNumberOfBands() && band < levels.length; band++) {
                    if (!levels[band].isEmpty()) equalizer.setBandLevel(band, Short.parseShort(levels[band]));
                }
            }
            bassBoost.setStrength((short) settings.getBassStrength());
            virtualizer.setStrength((short) settings.getVirtualizerStrength());
            reverb.setPreset((short) settings.getReverbPreset());
            boolean enabled = settings.isEnabled();
            equalizer.setEnabled(enabled);
            bassBoost.setEnabled(enabled);
            virtualizer.setEnabled(enabled);
            // Reverb preset 0 keeps reverb off even with effects enabled.
            reverb.setEnabled(enabled && settings.getReverbPreset() > 0);
            if (prepared) {
                // Attaching needs a prepared player; a send level of 1 routes the full signal to
                // the reverb.
                player.attachAuxEffect(reverb.getId());
                player.setAuxEffectSendLevel(1f);
            }
        } catch (RuntimeException e) {
            // The device may lack an effect.
            ErrorLogger.log("MusicService", "Cannot apply audio effects", e);
        }
    }

    /**
     * Broadcasts a change; metachanged and playstatechanged carry the state and also update the
     * notification, the media session and the widgets.
     */
    private void notifyChange(String what) {
        Intent intent = new Intent(PREFIX + what);
        // queuechanged and other events go to the app only, without extras.
        boolean state = META_CHANGED.equals(what) || PLAYSTATE_CHANGED.equals(what);
        if (state) {
            // Without a song the ids are -1 and the strings null.
            intent.putExtra("id", song == null ? -1L : song.id)
                    .putExtra("playing", playing)
                    .putExtra("song", (Parcelable) song)
                    .putExtra("track", song == null ? null : song.title)
                    .putExtra("artist", song == null ? null : song.artistName)
                    .putExtra("album", song == null ? null : song.albumName)
                    .putExtra("albumid", song == null ? -1L : song.albumId);
            updateNotification();
            updateSession();
        }
        broadcast(this, intent, state);
    }

    /** Sends a player broadcast to the app's receivers and, when asked, to each placed desktop widget. */
    public static void broadcast(Context context, Intent intent, boolean toWidgets) {
        // Each send uses a fresh copy, so setPackage and setComponent never change the caller's
        // intent.
        context.sendBroadcast(new Intent(intent).setPackage(context.getPackageName()));
        if (!toWidgets) return;
        // Each widget provider itself skips the work when none of its widgets is placed.
        for (String widget : WIDGETS) {
            context.sendBroadcast(new Intent(intent).setComponent(new ComponentName(context, PREFIX + "widgets.desktop." + widget)));
        }
    }

    private void updateSession() {
        // The position comes from getPosition, so it is 0 when unprepared; speed 1 lets
        // controllers advance it themselves.
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, getPosition(), 1f)
                .build());
    }

    /** Shows the song with previous, play/pause and next; in the foreground while playing. */
    private void updateNotification() {
        // No song removes the notification entirely.
        if (song == null) {
            stopForeground(true);
            return;
        }
        Intent open = NavigationHelper.nowPlayingIntent(this);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.notify_play)
                .setContentTitle(song.title)
                .setContentText(song.artistName)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setShowWhen(false)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(R.drawable.notify_previous, getString(R.string.previous), serviceIntent(PREVIOUS))
                .addAction(playing ? R.drawable.notify_pause : R.drawable.notify_play,
                        getString(playing ? R.string.pause : R.string.play), serviceIntent(TOGGLE_PAUSE))
                .addAction(R.drawable.notify_next, getString(R.string.next), serviceIntent(NEXT));
        // While playing the service runs in the foreground; when paused it leaves the foreground
        // but the same notification is reposted with the play icon.
        if (playing) {
            startForeground(NOTIFICATION_ID, builder.build());
        } else {
            stopForeground(false);
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, builder.build());
        }
    }

    private PendingIntent serviceIntent(String action) {
        // The three intents differ in action, which keeps their PendingIntents distinct despite
        // the shared request code 0.
        return PendingIntent.getService(this, 0, new Intent(this, MusicService.class).setAction(action), 0);
    }
}
