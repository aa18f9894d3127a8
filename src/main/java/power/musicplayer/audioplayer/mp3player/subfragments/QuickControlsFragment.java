/*
 * Drives a compact now-playing bar. It inflates the controls layout, binds its views, wires click,
 * swipe and seek bar listeners, and subscribes to the PlayerState subjects and the PlaybackTicker,
 * so title, artist, album art, progress and play/pause icons follow playback. All Rx subscriptions
 * go into one CompositeDisposable, which onDestroyView clears before listeners are removed and
 * ButterKnife unbinds the views. Album art loaded by Glide is handed to a BlurTask, whose result
 * fills the blurred backdrop. User actions reach MusicController on background threads, while view
 * updates are observed on the main thread.
 */
package power.musicplayer.audioplayer.mp3player.subfragments;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.Config;
import com.bumptech.glide.request.target.Target;
import com.jakewharton.rxbinding2.widget.RxSeekBar;
import com.jakewharton.rxbinding2.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStartChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStopChangeEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;

import java.util.concurrent.TimeUnit;

import net.steamcrafted.materialiconlib.MaterialIconView;

import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.activities.BaseActivity;
import power.musicplayer.audioplayer.mp3player.fragments.QueueFragment;
import power.musicplayer.audioplayer.mp3player.interfaces.MainPageListener;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.utils.NavigationHelper;
import power.musicplayer.audioplayer.mp3player.utils.PlaybackTicker;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.SwipeTouchListener;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.ThemeHelper;
import power.musicplayer.audioplayer.mp3player.utils.BitmapBlurrer;
import power.musicplayer.audioplayer.mp3player.utils.ErrorLogger;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.widgets.PlayPauseButton;

/**
 * Registers itself with the hosting BaseActivity as a MainPageListener in onCreateView and removes
 * itself in unbindListeners; of the listener callbacks, only onMetaChanged has a body.
 */
public class QuickControlsFragment extends Fragment implements MainPageListener {

    /**
     * Its alpha follows the slide offset, and applyTheme sets its background color.
     */
    @BindView(R.id.topContainer)
    View topContainer = null;

    /**
     * Fades out as the slide offset grows and is set GONE once it is effectively transparent.
     */
    @BindView(R.id.quick_controls_frame)
    View quickControlFrame;

    @BindView(R.id.song_progress_normal)
    ProgressBar mProgress;

    /**
     * Shows the same position as mProgress except while the user drags it; its user-made progress
     * changes drive seeking.
     */
    @BindView(R.id.song_progress)
    SeekBar mSeekBar;

    /**
     * Its played flag is kept in step with PlayerState.playing by updatePlayPauseIcon and is also
     * toggled directly by the wrapper's click listener.
     */
    @BindView(R.id.playpause)
    PlayPauseButton mPlayPauseExpanded;

    @BindView(R.id.play_pause)
    ImageView mPlayPause;

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.song_title)
    TextView mTitleExpanded;

    @BindView(R.id.artist)
    TextView mArtist;

    @BindView(R.id.song_artist)
    TextView mArtistExpanded;

    @BindView(R.id.album_art_nowplayingcard)
    ImageView mAlbumArt;

    @BindView(R.id.blurredAlbumart)
    ImageView mBlurredArt;

    @BindView(R.id.iv_open_play_queue)
    ImageView mPlayQueue;

    @BindView(R.id.playpausewrapper)
    View playPauseWrapperExpanded;

    @BindView(R.id.previous)
    MaterialIconView previous;

    @BindView(R.id.next)
    MaterialIconView next;

    /**
     * Set only when gestures are enabled in Preferences; unbindListeners detaches it and sets it
     * back to null.
     */
    SwipeTouchListener swipeListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playback_controls, container, false);
        // The Unbinder is kept so that onDestroyView can null the bound views as its last step.
        unbinder = ButterKnife.bind(this, rootView);

        this.rootView = rootView;

        // The three listener fields are initialised at declaration, so they already exist when
        // onCreateView runs.
        mPlayPause.setOnClickListener(onPlayPauseClick);
        mPlayQueue.setOnClickListener(onQueueClick);
        playPauseWrapperExpanded.setOnClickListener(onPlayPauseExpandedClick);

        // Starts white; applyTheme, called from onViewCreated, then replaces this with the theme
        // tint.
        mPlayPauseExpanded.setColor(Color.WHITE);

        bindSeekBar();

        next.setOnClickListener(v -> {
            // isAdded guards against clicks arriving after the fragment is detached, when
            // getActivity would return null.
            if (isAdded()) {

                Analytics.logEvent(getActivity(), "\u4e3b\u754c\u9762\u5c0f\u64ad\u653e\u5668",
                        "\u4e0b\u4e00\u66f2", "");

                // MusicController.next runs off the main thread through BackgroundExecutor.
                BackgroundExecutor.execute(() -> MusicController.next());
            }
        });

        previous.setOnClickListener(v -> {
            if (isAdded()) {

                Analytics.logEvent(getActivity(), "\u4e3b\u754c\u9762\u5c0f\u64ad\u653e\u5668",
                        "\u4e0a\u4e00\u66f2", "");

                BackgroundExecutor.execute(() -> MusicController.previous(getActivity(), false));
            }
        });

        // The gesture preference is read once here, so changing it affects only views created
        // afterwards.
        if (Preferences.getInstance(getActivity()).isGesturesEnabled()) {
            swipeListener = new SwipeTouchListener() {
                @Override
                public void onSingleTap() {
                    if (QuickControlsFragment.this.isAdded()) {
                        Analytics.logEvent(QuickControlsFragment.this.getActivity(), "\u4e3b\u754c\u9762\u5c0f\u64ad\u653e\u5668",
                                "\u8fdb\u5165\u5168\u5c4f\u64ad\u653e\u5668", "");
                        NavigationHelper.openNowPlaying(QuickControlsFragment.this.getActivity(), false);
                    }
                }
            };

            swipeListener.attach(rootView.findViewById(R.id.root_view));
        }

        // Ticker positions keep both bars moving while a song plays.
        subscribeToTimeTicks();

        // LATEST keeps only the newest state and distinctUntilChanged drops repeats; the emitted
        // value itself is ignored, because updatePlayPauseIcon reads PlayerState.playing.
        subscriptions.add(PlayerState.playStateSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> updatePlayPauseIcon(),
                        e -> e.printStackTrace()));

        subscriptions.add(PlayerState.songSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(song -> {

                    // Switching to a song with a different id refreshes the position once; the
                    // very first song only sets currentSong, since there is nothing to compare it
                    // with.
                    if (currentSong != null && currentSong.id != song.id) {
                        startProgressSync();
                    }
                    currentSong = song;

                    mTitle.setText(song.title);
                    mArtist.setText(song.artistName);

                    mTitleExpanded.setText(song.title);
                    mArtistExpanded.setText(song.artistName);

                    // Runs on every distinct song, but loadAlbumArt skips the Glide request when
                    // the album is unchanged and has no art-change entry.
                    loadAlbumArt(song);
                    setProgressMax(song.duration);
                }, e -> e.printStackTrace()));


        // Cross-fades the collapsed controls and the top container as the value changes
        subscriptions.add(PlayerState.slideOffsetSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(offset -> {

                    // A drop below the top container's current alpha means the panel is moving
                    // back toward collapsed: with alpha 0.8 and offset 0.5, the frame becomes
                    // visible and then gets alpha 0.5.
                    if (topContainer.getAlpha() > offset) {
                        if (!quickControlFrame.isShown()) {
                            quickControlFrame.setVisibility(View.VISIBLE);
                        }
                    }

                    topContainer.setAlpha(offset);

                    float previousAlpha = quickControlFrame.getAlpha();
                    quickControlFrame.setAlpha(1 - offset);

                    // Hidden only when the alpha is effectively zero and has just fallen, so an
                    // offset of 1.0 gives alpha 0 and hides the frame on the way down.
                    if (quickControlFrame.getAlpha() < 0.0001 && previousAlpha > quickControlFrame.getAlpha()) {
                        if (quickControlFrame.isShown()) {
                            quickControlFrame.setVisibility(View.GONE);
                        }
                    }
                }, e -> e.printStackTrace()));

        ((BaseActivity) getActivity()).addMainPageListener(this);

        return rootView;
    }

    /**
     * Shared by every subscription here, including the nested seek Completables; onDestroyView
     * clears it rather than disposing it, so it stays usable if the view is created again.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    private Unbinder unbinder;

    private View rootView;

    /**
     * Reads the controller position on an io thread, and the filter lets it through only while
     * paused, since ticks already update progress during playback. When playing, the filter
     * completes empty and nothing is drawn.
     */
    private void startProgressSync() {

        subscriptions.add(Single.fromCallable(() -> MusicController.getPosition())
                .filter(position -> !MusicController.isPlaying())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> updateProgress(p.intValue()), e -> e.printStackTrace()));
    }

    /**
     * Pushes each PlaybackTicker position into updateProgress on the main thread; errors are only
     * logged.
     */
    private void subscribeToTimeTicks() {
        subscriptions.add(PlaybackTicker.getInstance()
                .getProgressObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pos -> updateProgress(pos.intValue()),
                        e -> ErrorLogger.log("QueueFragment", "PlayerPresenter: Error refreshing time text", e)));
    }

    /**
     * The plain bar always follows the position, but the seek bar is left alone while isSeeking so
     * its thumb does not jump away from the user's finger.
     */
    private void updateProgress(int pos) {
        if (isAdded()) {
            mProgress.setProgress(pos);

            if (!isSeeking)
                mSeekBar.setProgress(pos);
        }
    }

    /**
     * Becomes true after a SeekBarStartChangeEvent and false after a SeekBarStopChangeEvent from the seek bar
     * stream, and is read by updateProgress.
     */
    private boolean isSeeking;

    /**
     * share() lets two subscribers use a single listener on the seek bar: one tracks start and
     * stop for isSeeking, the other turns user progress into seeks.
     */
    private void bindSeekBar() {

        if (mSeekBar != null) {

            Flowable<SeekBarChangeEvent> seekBarEvents =
                    RxSeekBar.changeEvents(mSeekBar)
                            .toFlowable(BackpressureStrategy.LATEST)
                            .ofType(SeekBarChangeEvent.class)
                            .observeOn(AndroidSchedulers.mainThread())
                            .share();


            subscriptions.add(seekBarEvents.subscribe(e -> {
                if (e instanceof SeekBarStartChangeEvent) {
                    isSeeking = true;
                } else if (e instanceof SeekBarStopChangeEvent) {
                    isSeeking = false;
                }
            }, e -> ErrorLogger.log(this.getClass().getSimpleName(), "Error in seek change event", e)));

            // Only changes with fromUser set count, so updateProgress calls don't trigger seeks.
            // The 15 ms debounce passes a value only after 15 ms without a newer one, so a fast
            // drag issues one seek at its resting point.
            subscriptions.add(seekBarEvents.ofType(SeekBarProgressChangeEvent.class)
                    .filter(SeekBarProgressChangeEvent::fromUser)
                    .debounce(15, TimeUnit.MILLISECONDS)
                    .subscribe(event -> {
                        // The seek runs on the single scheduler, and seekTo follows with the same
                        // progress once it completes.
                        subscriptions.add(Completable.fromAction(() -> MusicController.seek(event.progress()))
                                .subscribeOn(Schedulers.single())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(() -> seekTo(event.progress()),
                                        e -> e.printStackTrace()));
                    }, e -> ErrorLogger.log(this.getClass().getSimpleName(), "Error receiving seekbar progress", e)));
        }
    }

    /**
     * The plain progress bar moves only after MusicController.seek(progress) completes. Nothing
     * happens while isAdded() is false.
     */
    private void seekTo(int progress) {
        if (isAdded()) {
            // Schedulers.single() runs queued seeks one after another on one thread, so they
            // complete in the order they were issued.
            subscriptions.add(Completable.fromAction(() -> MusicController.seek(progress))
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> mProgress.setProgress(progress),
                            e -> e.printStackTrace()));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Themes the bound views as soon as they exist; onStart applies the theme again.
        applyTheme();
    }

    /**
     * Touches the bound views, so it has to run before unbinder.unbind() in onDestroyView;
     * clearing the seek bar listener also removes the one RxSeekBar installed.
     */
    private void unbindListeners() {
        ((BaseActivity) getActivity()).removeMainPageListener(this);

        mPlayPause.setOnClickListener(null);
        playPauseWrapperExpanded.setOnClickListener(null);
        mPlayQueue.setOnClickListener(null);
        mSeekBar.setOnSeekBarChangeListener(null);

        next.setOnClickListener(null);
        previous.setOnClickListener(null);

        if (swipeListener != null) {
            swipeListener.detach();
        }
        swipeListener = null;
    }

    @Override
    public void onDestroyView() {
        // Clearing first stops Rx callbacks from reaching views that are about to be set to null.
        subscriptions.clear();

        super.onDestroyView();
        unbindListeners();
        // Hands any pending blur task to AppUtils.cancelTask and drops the reference before the
        // views are unbound.
        AppUtils.cancelTask(blurTask);
        blurTask = null;

        unbinder.unbind();
    }

    /**
     * Both bars get the same maximum, the song duration, so one position value drives both.
     */
    private void setProgressMax(int maxProgress) {
        mProgress.setMax(maxProgress);
        mSeekBar.setMax(maxProgress);
    }


    /**
     * Null until songSubject emits its first song; the song-change check and onMetaChanged both
     * read it.
     */
    protected Song currentSong;

    /**
     * Starts at 0. An unchanged album id skips the reload unless PlayerState.artChangeTimeById has an
     * entry for that album.
     */
    private long currentAlbumId;

    private void loadAlbumArt(Song song) {
        // Reloads when the album changed, or when artChangeTimeById holds a value for this album. That
        // value, or "" when absent, goes into the StringSignature passed with the request.
        if (mAlbumArt != null &&
                (song.albumId != currentAlbumId || PlayerState.artChangeTimeById.containsKey(song.albumId))) {
            // Recorded before the request, so a repeat call for the same album, with no art-change
            // entry, skips the load.
            currentAlbumId = song.albumId;

            Drawable defaultAlbumArt = ContextCompat.getDrawable(getActivity(),
                    AppUtils.getDefaultArtRes(getActivity(), false));

            // The application context ties the Glide request to the application's lifecycle rather
            // than this activity's.
            final Context context = getActivity().getApplicationContext();

            Glide
                    .with(context)
                    .load(AppUtils.getAlbumArtUri(song.albumId))
                    .asBitmap()
                    .signature(new StringSignature(PlayerState.artChangeTimeById.containsKey(song.albumId) ? ("" + PlayerState.artChangeTimeById.get(song.albumId)) : ""))
                    .placeholder(defaultAlbumArt)
                    .error(defaultAlbumArt)
                    .centerCrop()
                    .listener(new RequestListener<Uri, Bitmap>() {
                        // On failure, the default artwork is loaded and blurred so the backdrop
                        // still updates; returning false leaves Glide to show the error drawable
                        // in mAlbumArt.
                        @Override
                        public boolean onException(Exception e, Uri model, Target<Bitmap> target, boolean isFirstResource) {
                            if (isAdded()) {
                                Glide.with(getActivity().getApplicationContext())
                                        .load(R.drawable.ic_music_default_big)
                                        .asBitmap()
                                        .centerCrop()
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                if (QuickControlsFragment.this.getActivity() != null) {
                                                    AppUtils.cancelTask(blurTask);
                                                    // Any earlier blur is cancelled first, so blurTask
                                                    // only ever refers to the task for the latest
                                                    // artwork.
                                                    blurTask = new BlurTask().executeOnExecutor(AppUtils.EXECUTOR, resource);
                                                }
                                            }
                                        });
                            }
                            return false;
                        }


                        // Blurs the loaded bitmap in the background; returning false lets Glide
                        // still place the bitmap into mAlbumArt.
                        @Override
                        public boolean onResourceReady(Bitmap resource, Uri model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (getActivity() != null) {

                                AppUtils.cancelTask(blurTask);

                                Log.e("Quick", "resource width:" + resource.getWidth() + ", resource height:" + resource.getHeight());

                                blurTask = new QuickControlsFragment.BlurTask().executeOnExecutor(AppUtils.EXECUTOR, resource);
                            }
                            return false;
                        }

                    }).into(mAlbumArt);
        }
    }


    /**
     * doInBackground runs on AppUtils.EXECUTOR and onPostExecute on the main thread. The result is
     * null when getActivity() is null or the blur throws, and then the previous blurred image stays.
     */
    private class BlurTask extends AsyncTask<Bitmap, Void, Drawable> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Drawable doInBackground(Bitmap... bitmaps) {
            Drawable blurred = null;
            // getActivity is read on the worker thread; without an activity there is no context
            // for the blur, so null is returned.
            FragmentActivity context = getActivity();
            if (context != null) {
                try {
                    blurred = BitmapBlurrer.createBlurredDrawable(bitmaps[0], context, 4, 8, 0x77000000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return blurred;
        }


        @Override
        protected void onPostExecute(Drawable blurred) {
            if (getActivity() != null) {
                if (blurred != null) {
                    mBlurredArt.setImageDrawable(blurred);
                }
            }

            // Cleared only if no newer task has replaced this one, so a later blur keeps its
            // reference.
            if (blurTask == this) {
                blurTask = null;
            }
        }
    }

    /**
     * Holds the latest blur task: it is cancelled before each replacement, cleared by the task
     * itself when it finishes, and dropped in onDestroyView.
     */
    private AsyncTask blurTask = null;

    @Override
    public void onStart() {
        super.onStart();
        applyTheme();
    }

    /**
     * Reads the current theme key, then uses the primary color both to pick the bar background
     * and, through AppUtils.themeTint, to derive the tint for the icons, both bars and the
     * expanded button.
     */
    private void applyTheme() {
        updatePlayPauseIcon();

        FragmentActivity context = getActivity();
        String key = ThemeHelper.getThemeKey(getActivity());
        int theme = Config.primaryColor(getActivity(), key);
        int tintColor = AppUtils.themeTint(theme);

        // Themes other than 1, 2 or 3 keep Color.WHITE.
        int color = Color.WHITE;

        switch (theme) {

            case 1:
                color = ContextCompat.getColor(context, R.color.bottom_player_theme_bg1);
                break;
            case 2:
                color = ContextCompat.getColor(context, R.color.bottom_player_theme_bg2);
                break;
            case 3:
                color = ContextCompat.getColor(context, R.color.bottom_player_theme_bg3);
                break;
        }
        // Themes 1 to 3 get their own bottom player background from resources.
        topContainer.setBackgroundColor(color);
        mTitle.setTextColor(Config.textColorPrimary(getActivity(), key));
        mArtist.setTextColor(Config.textColorSecondary(getActivity(), key));

        com.afollestad.appthemeengine.util.TintHelper.setTint(mPlayPause, tintColor);
        com.afollestad.appthemeengine.util.TintHelper.setTint(mPlayQueue, tintColor);
        com.afollestad.appthemeengine.util.TintHelper.setTint(mProgress, tintColor);
        com.afollestad.appthemeengine.util.TintHelper.setTint(mSeekBar, tintColor, false);
        mPlayPauseExpanded.setColor(tintColor);
    }

    /**
     * The icon is chosen from PlayerState.playing before the toggle runs, so it shows the state
     * expected next; when playStateSubject emits, updatePlayPauseIcon sets it from the actual
     * state.
     */
    private View.OnClickListener onPlayPauseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isAdded()) {
                if (PlayerState.playing) {

                    Analytics.logEvent(getActivity(), "\u4e3b\u754c\u9762\u5c0f\u64ad\u653e\u5668",
                            "\u6682\u505c", "");

                    mPlayPause.setImageResource(R.drawable.ic_play);
                } else {

                    Analytics.logEvent(getActivity(), "\u4e3b\u754c\u9762\u5c0f\u64ad\u653e\u5668",
                            "\u64ad\u653e", "");

                    mPlayPause.setImageResource(R.drawable.ic_pause);
                }
                // The icon changes before MusicController.playOrPause runs off the main thread.
                BackgroundExecutor.execute(() -> MusicController.playOrPause());
            }
        }
    };

    /**
     * Uses the expanded button's own played flag, not PlayerState.playing, to pick the analytics
     * event and the new flag, then animates it before toggling playback.
     */
    private View.OnClickListener onPlayPauseExpandedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isAdded()) {
                if (!mPlayPauseExpanded.isPlayed()) {

                    Analytics.logEvent(getActivity(), "\u4e3b\u754c\u9762\u5c0f\u64ad\u653e\u5668",
                            "\u64ad\u653e", "");

                    mPlayPauseExpanded.setPlayed(true);
                    mPlayPauseExpanded.startAnimation();
                } else {

                    Analytics.logEvent(getActivity(), "\u4e3b\u754c\u9762\u5c0f\u64ad\u653e\u5668",
                            "\u6682\u505c", "");

                    mPlayPauseExpanded.setPlayed(false);
                    mPlayPauseExpanded.startAnimation();
                }
                BackgroundExecutor.execute(() -> MusicController.playOrPause());
            }
        }
    };

    private View.OnClickListener onQueueClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isAdded()) {

                Analytics.logEvent(getActivity(), "\u4e3b\u754c\u9762\u5c0f\u64ad\u653e\u5668",
                        "\u961f\u5217", "");

                FragmentManager fm = getActivity().getSupportFragmentManager();
                int entryCount = fm.getBackStackEntryCount();
                // When entry entryCount - 1 carries QUEUE_TAG, fm.popBackStack() is called and no new
                // QueueFragment is added. Anything fm.popBackStack() throws is swallowed.
                if (entryCount > 0) {
                    if (QUEUE_TAG.equals(fm.getBackStackEntryAt(entryCount - 1).getName())) {
                        try {
                            fm.popBackStack();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
                // Otherwise the container's current fragment is hidden rather than replaced, so
                // popping the QUEUE_TAG entry shows it again.
                Fragment f = new QueueFragment();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment current = fm.findFragmentById(R.id.fragment_container);
                try {
                    if (current != null) {
                        ft.hide(current);
                    }
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // state has been saved, at the cost of the transaction being lost if that
                    // state is restored.
                    ft.add(R.id.fragment_container, f).addToBackStack(QUEUE_TAG).commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Names the back stack entry, and must match both in addToBackStack and in the top-entry check
     * that decides whether to pop.
     */
    private static final String QUEUE_TAG = "QueueFragment";

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When not playing, the position is fetched once so the bars show where playback stopped.
        if (!PlayerState.playing)
            subscriptions.add(Single.fromCallable(() -> MusicController.getPosition())
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(p -> updateProgress(p.intValue()), e -> e.printStackTrace()));
    }

    /**
     * The compact icon is set on every call, but the expanded button animates only when its played
     * flag disagrees with PlayerState.playing, so repeated calls do not replay the animation.
     */
    public void updatePlayPauseIcon() {
        if (PlayerState.playing) {
            mPlayPause.setImageResource(R.drawable.ic_pause);

            if (!mPlayPauseExpanded.isPlayed()) {
                mPlayPauseExpanded.setPlayed(true);
                mPlayPauseExpanded.startAnimation();
            }
        } else {
            mPlayPause.setImageResource(R.drawable.ic_play);

            if (mPlayPauseExpanded.isPlayed()) {
                mPlayPauseExpanded.setPlayed(false);
                mPlayPauseExpanded.startAnimation();
            }
        }
    }

    @Override
    public void onPlayStateChanged() {
    }

    @Override
    public void onPlaybackStopped() {
    }

    @Override
    public void onMetaChanged() {
        // Nothing happens until a first song has arrived. loadAlbumArt still skips the reload
        // unless the album changed or artChangeTimeById has an entry for it.
        if (currentSong != null)
            loadAlbumArt(currentSong);
    }
}
