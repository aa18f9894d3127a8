/*
 * Drives the full-screen player shared by the now-playing styles. It inflates and binds the
 * subclass layout, wires the buttons and seek bar to MusicController through BackgroundExecutor,
 * and follows the player's song, play-state, progress and queue streams on the main thread. Calls
 * must go onCreateView, then initViews, then setupAlbumArt, since each step needs the fields the
 * one before sets. Every subscription lives in disposables and is cleared with the views in
 * onDestroyView.
 */
package power.musicplayer.audioplayer.mp3player.nowplaying;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.Config;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import net.steamcrafted.materialiconlib.MaterialIconView;

import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.MusicService;
import power.musicplayer.audioplayer.mp3player.adapters.SlidingQueueAdapter;
import power.musicplayer.audioplayer.mp3player.favourites.QueueLoader;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.ErrorLogger;
import power.musicplayer.audioplayer.mp3player.utils.PlaybackTicker;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.widgets.PlayPauseButton;

/**
 * The common full-screen player of every now-playing style: the current song's title, artist,
 * album, duration and elapsed time, a seek bar, play/pause, previous, next and shuffle, the album
 * art, and (where the layout has one) the queue as a strip of album art. Each style gives its
 * layout through getLayoutId(), then calls initViews() and setupAlbumArt(its art view).
 */
public abstract class BaseNowplayingFragment extends Fragment {

    private static final String TAG = "BaseNowplayingFragment";

    Toolbar toolbar;
    ImageView albumart;
    TextView songtitle;
    TextView songartist;
    TextView songalbum;
    TextView elapsedtime;
    TextView songduration;
    SeekBar seekBar;
    MaterialIconView previous;
    MaterialIconView next;
    View playPauseWrapper;
    PlayPauseButton playPauseButton;
    ImageView shuffle;
    RecyclerView recyclerView;

    /**
     * Theme key read in onCreateView; the themed colours and getTextColor's fallback are looked up
     * with it.
     */
    String ateKey;
    int accentColor;
    /**
     * Holds every stream subscription; clear() in onDestroyView keeps it usable, so a recreated
     * view can add new ones.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    private Unbinder unbinder;
    private View rootView;
    private ImageView artView;
    private Song currentSong;
    /**
     * Album id whose art is in artView; -1 matches no album, so the next loadAlbumArt call loads.
     */
    private long shownAlbumId = -1;
    /**
     * True while the user drags the seek bar, so playback ticks do not move the thumb under the
     * finger.
     */
    private boolean seeking;
    private SlidingQueueAdapter queueAdapter;

    abstract int getLayoutId();

    /**
     * The play/pause button's colour: black or white against the screen's own background colour,
     * or the theme's text colour where the screen shows the window background.
     */
    protected int getTextColor() {
        // rootView is null before inflation and after onDestroyView. Only a plain ColorDrawable
        // background has a single colour to contrast against, so any other background falls back
        // to the theme text colour.
        Drawable background = rootView == null ? null : rootView.getBackground();
        if (background instanceof ColorDrawable) {
            return AppUtils.getContrastColor(((ColorDrawable) background).getColor());
        }
        return Config.textColorPrimary(getActivity(), ateKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme key and accent are read before inflation so they are ready when initViews
        // runs.
        ateKey = ThemeHelper.getThemeKey(getActivity());
        accentColor = Config.accentColor(getActivity(), ateKey);
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Binding fills the view fields; subclasses call initViews only after this super call
        // returns.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    /** Sets up the toolbar and the controls, and starts following the player. */
    void initViews() {
        // The host must be an AppCompatActivity, or this cast fails.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        playPauseButton.setColor(getTextColor());
        playPauseButton.setPlayed(PlayerState.playing);
        playPauseWrapper.setOnClickListener(v -> {
            // The icon flips at once for feedback, before the controller acts on a background
            // thread; updatePlayPauseIcon later brings it into line with the real state, and
            // leaves it alone if the two already agree.
            playPauseButton.setPlayed(!playPauseButton.isPlayed());
            playPauseButton.startAnimation();
            BackgroundExecutor.execute(MusicController::playOrPause);
        });
        next.setOnClickListener(v -> BackgroundExecutor.execute(MusicController::next));
        previous.setOnClickListener(v -> {
            // The activity is read on the main thread at click time, not inside the background
            // task.
            Context context = getActivity();
            BackgroundExecutor.execute(() -> MusicController.previous(context, false));
        });
        setupShuffle();
        setupSeekBar();
        if (recyclerView != null) {
            setupQueue();
        }

        // distinctUntilChanged compares with Song.equals, so a repeat of an equal song is dropped,
        // while a song with the same id but changed tags still redraws.
        disposables.add(PlayerState.songSubject
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showSong, error -> ErrorLogger.log(TAG, "Error showing the song", error)));
        // The emitted value is ignored; the icon follows PlayerState.playing.
        disposables.add(PlayerState.playStateSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> updatePlayPauseIcon(), error -> ErrorLogger.log(TAG, "Error showing the play state", error)));
        disposables.add(PlaybackTicker.getInstance().getProgressObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showProgress, error -> ErrorLogger.log(TAG, "Error refreshing the time", error)));
    }

    /** Loads the current song's album art into the view and reports it through onAlbumArtChanged. */
    void setupAlbumArt(ImageView view) {
        artView = view;
        // Reset so that loadAlbumArt does not skip an album already shown elsewhere; with no song
        // yet, nothing loads until showSong.
        shownAlbumId = -1;
        loadAlbumArt();
    }

    /** A click shuffles the queue (the current song first) and keeps shuffling at its end. */
    public void setupShuffle() {
        shuffle.setOnClickListener(v -> BackgroundExecutor.execute(() -> {
            // The mode is set before the queue is shuffled, both in this order on one background
            // task.
            MusicController.setShuffleMode(MusicController.ShuffleMode.SHUFFLE_ALL);
            MusicController.shuffleQueue();
        }));
    }

    /** Called when another song starts; the styles that show ads start their timers here. */
    protected void startAdTimer() {
    }

    /** Called with each new album art, or the default art when the song has none. */
    public void onAlbumArtChanged(Bitmap bitmap) {
    }

    private void setupSeekBar() {
        // Seek bar values are milliseconds, since its max is the song duration.
        com.afollestad.appthemeengine.util.TintHelper.setTint(seekBar, accentColor, false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags update the label here: progress 83500 shows as 83 seconds.
                    elapsedtime.setText(AppUtils.formatDuration(getActivity(), progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                // The player seeks once, when the finger lifts, instead of on every move.
                MusicController.seek(bar.getProgress());
            }
        });
    }

    private void setupQueue() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Starts empty and fills from loadQueue, then reloads whenever the service broadcasts a
        // queue change.
        queueAdapter = new SlidingQueueAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(queueAdapter);
        loadQueue();
        disposables.add(PlayerState.broadcastSubject
                .filter(intent -> (MusicService.PREFIX + "queuechanged").equals(intent.getAction()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(intent -> loadQueue(), error -> ErrorLogger.log(TAG, "Error following the queue", error)));
    }

    private void loadQueue() {
        // The application context goes to the io thread, so the task does not reference the
        // activity. The list is then set on the main thread, and the strip scrolls to the playing
        // song.
        Context context = getActivity().getApplicationContext();
        disposables.add(Single.fromCallable(() -> QueueLoader.getQueueSongs(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> {
                    queueAdapter.setSongs(songs);
                    queueAdapter.notifyDataSetChanged();
                    scrollQueue();
                }, error -> ErrorLogger.log(TAG, "Error loading the queue", error)));
    }

    private void scrollQueue() {
        int position = MusicController.getQueuePosition();
        // Skips when there is no list or when the position is negative.
        if (recyclerView != null && position >= 0) {
            recyclerView.scrollToPosition(position);
        }
    }

    private void showSong(Song song) {
        // False for the first song shown, so startAdTimer runs only when a song with a different
        // id replaces one already shown.
        boolean changed = currentSong != null && currentSong.id != song.id;
        currentSong = song;
        songtitle.setText(song.title);
        songartist.setText(song.artistName);
        if (songalbum != null) {
            songalbum.setText(song.albumName);
        }
        songduration.setText(AppUtils.formatDuration(getActivity(), song.duration / 1000));
        seekBar.setMax(song.duration);
        showProgress(MusicController.getPosition());
        updatePlayPauseIcon();
        // Does nothing when the new song shares the shown album, so moving to the next track of
        // the same album keeps the art.
        loadAlbumArt();
        scrollQueue();
        if (changed) {
            startAdTimer();
        }
    }

    private void showProgress(long position) {
        // Ignored while seeking; 125000 ms shows as 125 seconds in the elapsed label.
        if (!seeking) {
            seekBar.setProgress((int) position);
            elapsedtime.setText(AppUtils.formatDuration(getActivity(), position / 1000));
        }
    }

    private void updatePlayPauseIcon() {
        // Animates only on a mismatch, so a state the click handler already showed is not animated
        // twice.
        if (playPauseButton.isPlayed() != PlayerState.playing) {
            playPauseButton.setPlayed(PlayerState.playing);
            playPauseButton.startAnimation();
        }
    }

    /** Loads the art when the album differs from the one shown. */
    private void loadAlbumArt() {
        // Returns early before setupAlbumArt, after onDestroyView, before the first song, or when
        // the album is unchanged.
        if (artView == null || currentSong == null || currentSong.albumId == shownAlbumId) {
            return;
        }
        // Recorded before loading, so a repeat call for the same album is skipped even while this
        // load runs.
        shownAlbumId = currentSong.albumId;
        int defaultArt = AppUtils.getDefaultArtRes(getActivity(), true);
        Glide.with(this)
                .load(AppUtils.getAlbumArtUri(shownAlbumId))
                .asBitmap()
                .placeholder(defaultArt)
                .error(defaultArt)
                .centerCrop()
                .listener(new RequestListener<Uri, Bitmap>() {
                    @Override
                    public boolean onException(Exception error, Uri model, Target<Bitmap> target, boolean isFirstResource) {
                        // getResources needs an attached fragment; decoding the default art lets
                        // onAlbumArtChanged receive a bitmap even when the album has none.
                        if (isAdded()) {
                            showAlbumArt(BitmapFactory.decodeResource(getResources(), defaultArt));
                        }
                        // Returning false lets Glide go on and show the error drawable in the
                        // view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Uri model, Target<Bitmap> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        showAlbumArt(resource);
                        // Returning false leaves Glide to put the bitmap into artView itself.
                        return false;
                    }
                })
                .into(artView);
    }

    /** The art view takes the bitmap from Glide; the album art view, when another one, gets it too. */
    private void showAlbumArt(Bitmap bitmap) {
        // A load can finish after the fragment is detached; then nothing is shown or reported.
        if (!isAdded()) {
            return;
        }
        if (albumart != null && albumart != artView) {
            albumart.setImageBitmap(bitmap);
        }
        onAlbumArtChanged(bitmap);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When paused, the controller's position is shown on return; while playing, the progress
        // subscription updates it.
        if (!PlayerState.playing) {
            showProgress(MusicController.getPosition());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Subscriptions are cleared before the views are unbound, so no callback reaches a nulled
        // view. Nulling artView and rootView then makes loadAlbumArt return early and getTextColor
        // use the theme colour.
        disposables.clear();
        artView = null;
        unbinder.unbind();
        rootView = null;
    }
}
