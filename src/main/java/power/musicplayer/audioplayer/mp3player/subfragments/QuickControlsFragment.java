package power.musicplayer.audioplayer.mp3player.subfragments;

import a.b.e.j;
import a.b.f_2;
import a.b.u;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.s;
import android.support.v4.app.x;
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

import com.afollestad.appthemeengine.e;
import com.b.a.h.b.k;
import com.d.a.c.d;
import com.d.a.c.f;
import com.d.a.c.h;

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
 * Registers itself with the host as a MainPageListener in onCreateView. The host must be a
 * BaseActivity, or that cast throws ClassCastException.
 */
public class QuickControlsFragment extends Fragment implements MainPageListener {

    @BindView(R.id.topContainer)
    View topContainer = null;

    @BindView(R.id.quick_controls_frame)
    View quickControlFrame;

    @BindView(R.id.song_progress_normal)
    ProgressBar mProgress;

    @BindView(R.id.song_progress)
    SeekBar mSeekBar;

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

    SwipeTouchListener swipeListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playback_controls, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        this.rootView = rootView;

        mPlayPause.setOnClickListener(onPlayPauseClick);
        mPlayQueue.setOnClickListener(onQueueClick);
        playPauseWrapperExpanded.setOnClickListener(onPlayPauseExpandedClick);

        mPlayPauseExpanded.setColor(Color.WHITE);

        bindSeekBar();

        next.setOnClickListener(v -> {
            if (p()) {

                Analytics.trackEvent(k(), "\u4e3b\u754c\u9762\u5c0f\u64ad\u653e\u5668",
                        "\u4e0b\u4e00\u66f2", "");

                BackgroundExecutor.execute(() -> MusicController.next());
            }
        });

        previous.setOnClickListener(v -> {
            if (p()) {

                Analytics.trackEvent(k(), "\u4e3b\u754c\u9762\u5c0f\u64ad\u653e\u5668",
                        "\u4e0a\u4e00\u66f2", "");

                BackgroundExecutor.execute(() -> MusicController.previous(k(), false));
            }
        });

        if (Preferences.getInstance(k()).isGesturesEnabled()) {
            swipeListener = new SwipeTouchListener() {
                @Override
                public void onSingleTap() {
                    if (QuickControlsFragment.this.p()) {
                        Analytics.trackEvent(QuickControlsFragment.this.k(), "\u4e3b\u754c\u9762\u5c0f\u64ad\u653e\u5668",
                                "\u8fdb\u5165\u5168\u5c4f\u64ad\u653e\u5668", "");
                        NavigationHelper.openNowPlaying(QuickControlsFragment.this.k(), false);
                    }
                }
            };

            swipeListener.attach(rootView.findViewById(R.id.root_view));
        }

        subscribeToTimeTicks();

        subscriptions.a(PlayerState.playStateSubject
                .a(a.b.a_2.LATEST)
                .b()
                .a(a.b.a.b.a_2.a())
                .a(state -> updatePlayPauseIcon(),
                        e -> com.google2.a.a.a.a.a.a_2.a(e)));

        subscriptions.a(PlayerState.songSubject
                .a(a.b.a_2.LATEST)
                .b()
                .a(a.b.a.b.a_2.a())
                .a(song -> {

                    // The first song only sets currentSong. Progress sync restarts only when a
                    // later song has a different id.
                    if (currentSong != null && currentSong.id != song.id) {
                        startProgressSync();
                    }
                    currentSong = song;

                    mTitle.setText(song.title);
                    mArtist.setText(song.artistName);

                    mTitleExpanded.setText(song.title);
                    mArtistExpanded.setText(song.artistName);

                    loadAlbumArt(song);
                    setProgressMax(song.duration);
                }, e -> com.google2.a.a.a.a.a.a_2.a(e)));


        // Cross-fades the collapsed controls and the top container as the value changes
        subscriptions.a(PlayerState.volumeSubject
                .a(a.b.a_2.LATEST)
                .b()
                .a(a.b.a.b.a_2.a())
                .a(offset -> {

                    // The collapsed frame is made visible only when the value drops below the top
                    // container's current alpha, so it shows again before its own alpha rises.
                    if (topContainer.getAlpha() > offset) {
                        if (!quickControlFrame.isShown()) {
                            quickControlFrame.setVisibility(View.VISIBLE);
                        }
                    }

                    // The two alphas always sum to 1. For example, offset 0.25 gives the top
                    // container 0.25 and the frame 0.75.
                    topContainer.setAlpha(offset);

                    float ss = quickControlFrame.getAlpha();
                    quickControlFrame.setAlpha(1 - offset);

                    // The frame is hidden only once its alpha is near zero and has just decreased.
                    // The 0.0001 threshold absorbs float rounding in 1 - offset, so offset 1.0
                    // gives alpha 0 and hides it.
                    if (quickControlFrame.getAlpha() < 0.0001 && ss > quickControlFrame.getAlpha()) {
                        if (quickControlFrame.isShown()) {
                            quickControlFrame.setVisibility(View.GONE);
                        }
                    }
                }, e -> com.google2.a.a.a.a.a.a_2.a(e)));

        ((BaseActivity) k()).addListener(this);

        return rootView;
    }

    /**
     * Every subscription this fragment makes is added here, including the ones created for each
     * seek event and each seekTo call.
     */
    private a.b.b.a_2 subscriptions = new a.b.b.a_2();

    private Unbinder unbinder;

    private View rootView;

    private void startProgressSync() {

        subscriptions.a(u.b(() -> MusicController.getPosition())
                .a((j<Long>) position -> !MusicController.isPlaying())
                .b(a.b.i.a_2.b())
                .a(a.b.a.b.a_2.a())
                .a(p -> updateProgress(p.intValue()), e -> com.google2.a.a.a.a.a.a_2.a(e)));
    }

    private void subscribeToTimeTicks() {
        subscriptions.a(PlaybackTicker.getInstance()
                .getProgressObservable()
                .b(a.b.i.a_2.b())
                .a(a.b.a.b.a_2.a())
                .a(pos -> updateProgress(pos.intValue()),
                        e -> ErrorLogger.log("QueueFragment", "PlayerPresenter: Error refreshing time text", e)));
    }

    private void updateProgress(int pos) {
        if (p()) {
            mProgress.setProgress(pos);

            // While the user is dragging, only the plain progress bar follows playback, so the
            // thumb is not pulled away from the finger.
            if (!isSeeking)
                mSeekBar.setProgress(pos);
        }
    }

    /**
     * Becomes true after a com.d.a.c.i event and false after a com.d.a.c.j event from the seek bar
     * stream, and is read by updateProgress.
     */
    private boolean isSeeking;

    private void bindSeekBar() {

        if (mSeekBar != null) {

            // This one stream feeds both subscribers below: the seeking flag and the seek
            // requests.
            f_2<f> seekBar =
                    d.a(mSeekBar)
                            .a(a.b.a_2.LATEST)
                            .b(f.class)
                            .a(a.b.a.b.a_2.a())
                            .g();


            subscriptions.a(seekBar.a((a.b.e.f<f>) e -> {
                if (e instanceof com.d.a.c.i) {
                    isSeeking = true;
                } else if (e instanceof com.d.a.c.j) {
                    isSeeking = false;
                }
            }, (a.b.e.f<Throwable>) e -> ErrorLogger.log(this.getClass().getSimpleName(), "Error in seek change event", e)));

            subscriptions.a(seekBar.b(h.class)
                    .a((j<h>) h::c)
                    .a(15, TimeUnit.MILLISECONDS)
                    .a(h -> {
                        subscriptions.a(a.b.b_2.a(() -> MusicController.seek(h.b()))
                                .b(a.b.i.a_2.d())
                                .a(a.b.a.b.a_2.a())
                                .a(() -> seekTo(h.b()),
                                        e -> com.google2.a.a.a.a.a.a_2.a(e)));
                    }, e -> ErrorLogger.log(this.getClass().getSimpleName(), "Error receiving seekbar progress", e)));
        }
    }

    /**
     * The plain progress bar moves only after MusicController.seek(progress) completes. Nothing
     * happens while p() is false.
     */
    private void seekTo(int progress) {
        if (p()) {
            subscriptions.a(a.b.b_2.a(() -> MusicController.seek(progress))
                    .b(a.b.i.a_2.d())
                    .a(a.b.a.b.a_2.a())
                    .a(() -> mProgress.setProgress(progress),
                            e -> com.google2.a.a.a.a.a.a_2.a(e)));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTheme();
    }

    /**
     * Must run before unbinder.unbind(), which sets these view fields to null. Calling it
     * afterwards would throw NullPointerException.
     */
    private void unbindListeners() {
        ((BaseActivity) k()).removeListener(this);

        mPlayPause.setOnClickListener(null);
        playPauseWrapperExpanded.setOnClickListener(null);
        mPlayQueue.setOnClickListener(null);
        mSeekBar.setOnSeekBarChangeListener(null);

        next.setOnClickListener(null);
        previous.setOnClickListener(null);

        if (swipeListener != null) {
            swipeListener.detach();
        }
        // Cleared even when gestures were disabled and no listener was ever attached.
        swipeListener = null;

        // These fields are assigned only when the instance is constructed, so once they are nulled
        // here they stay null for this instance.
        onPlayPauseClick = null;
        onPlayPauseExpandedClick = null;
        onQueueClick = null;
    }

    @Override
    public void f() {
        // Order matters: subscriptions first, then listeners and the blur task, and unbind last,
        // because unbindListeners still reads the bound view fields.
        subscriptions.c();

        super.f();
        unbindListeners();
        // blurTask is also cleared by the task itself when it finishes, but only if it is still
        // the current one.
        AppUtils.cancelTask(blurTask);
        blurTask = null;

        unbinder.unbind();
    }

    private void setProgressMax(int maxProgress) {
        mProgress.setMax(maxProgress);
        mSeekBar.setMax(maxProgress);
    }


    /**
     * The last song received. Its id decides whether progress sync restarts.
     */
    protected Song currentSong;

    /**
     * Starts at 0. An unchanged album id skips the reload unless PlayerState.positionById has an
     * entry for that album.
     */
    private long currentAlbumId;

    private void loadAlbumArt(Song song) {
        // Reloads when the album changed, or when positionById holds a value for this album. That
        // value, or "" when absent, goes into the com.b.a.i.c_2 passed with the request.
        if (mAlbumArt != null &&
                (song.albumId != currentAlbumId || PlayerState.positionById.containsKey(song.albumId))) {
            currentAlbumId = song.albumId;

            Drawable default_album_art = android.support.v4.content.a_2.a(k(),
                    AppUtils.defaultArtResId(k(), false));

            // The request gets the application context rather than the activity.
            final Context context = k().getApplicationContext();

            com.b.a.g_2
                    .b(context)
                    .a(AppUtils.albumArtUri(song.albumId))
                    .j()
                    .a(new com.b.a.i.c_2(PlayerState.positionById.containsKey(song.albumId) ? ("" + PlayerState.positionById.get(song.albumId)) : ""))
                    .a(default_album_art)
                    .b(default_album_art)
                    .c()
                    .a(new com.b.a.h.f<Uri, Bitmap>() {
                        @Override
                        public boolean a(Exception e, Uri model, k<Bitmap> target, boolean isFirstResource) {
                            // On failure, ic_music_default_big is loaded and blurred for the
                            // background. The failure is still returned as not handled.
                            if (p()) {
                                com.b.a.g_2.b(k().getApplicationContext())
                                        .a(Integer.valueOf(R.drawable.ic_music_default_big))
                                        .j()
                                        .c()
                                        .a(new com.b.a.h.b.h<Bitmap>() {
                                            @Override
                                            public void a(Bitmap resource, com.b.a.h.a.c_2<? super Bitmap> glideAnimation) {
                                                if (QuickControlsFragment.this.k() != null) {
                                                    // Any running blur is cancelled before the next one
                                                    // starts, and only the newest task is kept in
                                                    // blurTask.
                                                    AppUtils.cancelTask(blurTask);
                                                    blurTask = new BlurTask().executeOnExecutor(AppUtils.executor, resource);
                                                }
                                            }
                                        });
                            }
                            return false;
                        }


                        @Override
                        public boolean a(Bitmap resource, Uri model, k<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (k() != null) {

                                AppUtils.cancelTask(blurTask);

                                Log.e("Quick", "resource width:" + resource.getWidth() + ", resource height:" + resource.getHeight());

                                blurTask = new QuickControlsFragment.BlurTask().executeOnExecutor(AppUtils.executor, resource);
                            }
                            return false;
                        }

                    }).a(mAlbumArt);
        }
    }


    /**
     * doInBackground runs on AppUtils.executor and onPostExecute on the main thread. The result is
     * null when k() is null or the blur throws, and then the previous blurred image stays.
     */
    private class BlurTask extends AsyncTask<Bitmap, Void, Drawable> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Drawable doInBackground(Bitmap... bitmap) {
            return blurBitmap(bitmap);
        }

        @Override
        protected void onPostExecute(Drawable d) {
            showBlurredArt(d);
        }

        protected Drawable blurBitmap(Bitmap... result) {
            Drawable bitmap = null;
            FragmentActivity context = k();
            if (context != null) {
                try {
                    bitmap = BitmapBlurrer.blur(result[0], context, 4, 8, 0x77000000);
                } catch (Exception e) {
                    com.google2.a.a.a.a.a.a_2.a(e);
                }
            }
            return bitmap;
        }


        protected void showBlurredArt(Drawable bitmap) {
            if (k() != null) {
                if (bitmap != null) {
                    mBlurredArt.setImageDrawable(bitmap);
                }
            }

            // A superseded task finishing late leaves the newer task's reference untouched.
            if (blurTask == this) {
                blurTask = null;
            }
        }
    }

    private AsyncTask blurTask = null;

    @Override
    public void d() {
        super.d();
        applyTheme();
    }

    private void applyTheme() {
        updatePlayPauseIcon();

        FragmentActivity context = k();
        String key = ThemeHelper.getThemeName(k());
        int theme = e.c(k(), key);
        int tintColor = AppUtils.themeTint(theme);

        // Themes other than 1, 2 or 3 keep -1. As an ARGB int that is 0xFFFFFFFF, opaque white.
        int color = -1;

        switch (theme) {

            case 1:
                color = android.support.v4.content.a_2.c(context, R.color.bottom_player_theme_bg1);
                break;
            case 2:
                color = android.support.v4.content.a_2.c(context, R.color.bottom_player_theme_bg2);
                break;
            case 3:
                color = android.support.v4.content.a_2.c(context, R.color.bottom_player_theme_bg3);
                break;
        }
        topContainer.setBackgroundColor(color);
        mTitle.setTextColor(e.i(k(), key));
        mArtist.setTextColor(e.k(k(), key));

        com.afollestad.appthemeengine.c.b_2.a(mPlayPause, tintColor);
        com.afollestad.appthemeengine.c.b_2.a(mPlayQueue, tintColor);
        com.afollestad.appthemeengine.c.b_2.a(mProgress, tintColor);
        com.afollestad.appthemeengine.c.b_2.a(mSeekBar, tintColor, false);
        mPlayPauseExpanded.setColor(tintColor);
    }

    private View.OnClickListener onPlayPauseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (p()) {
                if (PlayerState.playing) {

                    Analytics.trackEvent(k(), "\u4e3b\u754c\u9762\u5c0f\u64ad\u653e\u5668",
                            "\u6682\u505c", "");

                    mPlayPause.setImageResource(R.drawable.ic_pause);
                } else {

                    Analytics.trackEvent(k(), "\u4e3b\u754c\u9762\u5c0f\u64ad\u653e\u5668",
                            "\u64ad\u653e", "");

                    mPlayPause.setImageResource(R.drawable.ic_play);
                }
                // The icon changes before MusicController.playPause runs off the main thread.
                BackgroundExecutor.execute(() -> MusicController.playPause());
            }
        }
    };

    private View.OnClickListener onPlayPauseExpandedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (p()) {
                // The expanded button flips its own played flag right away. updatePlayPauseIcon
                // animates only when that flag disagrees with PlayerState.playing, so the later
                // state change does not animate it a second time.
                if (!mPlayPauseExpanded.isPlayed()) {

                    Analytics.trackEvent(k(), "\u4e3b\u754c\u9762\u5c0f\u64ad\u653e\u5668",
                            "\u64ad\u653e", "");

                    mPlayPauseExpanded.setPlayed(true);
                    mPlayPauseExpanded.startAnimation();
                } else {

                    Analytics.trackEvent(k(), "\u4e3b\u754c\u9762\u5c0f\u64ad\u653e\u5668",
                            "\u6682\u505c", "");

                    mPlayPauseExpanded.setPlayed(false);
                    mPlayPauseExpanded.startAnimation();
                }
                BackgroundExecutor.execute(() -> MusicController.playPause());
            }
        }
    };

    private View.OnClickListener onQueueClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (p()) {

                Analytics.trackEvent(k(), "\u4e3b\u754c\u9762\u5c0f\u64ad\u653e\u5668",
                        "\u961f\u5217", "");

                s fm = k().getSupportFragmentManager();
                int entryCount = fm.e();
                // When entry entryCount - 1 carries QUEUE_TAG, fm.c() is called and no new
                // QueueFragment is added. Anything fm.c() throws is swallowed.
                if (entryCount > 0) {
                    if (QUEUE_TAG.equals(fm.b(entryCount - 1).h())) {
                        try {
                            fm.c();
                        } catch (Throwable e) {
                            com.google2.a.a.a.a.a.a_2.a(e);
                        }
                        return;
                    }
                }
                Fragment f = new QueueFragment();
                x ft = k().getSupportFragmentManager().a();
                Fragment current = fm.a(R.id.fragment_container);
                try {
                    if (current != null) {
                        ft.b(current);
                    }
                    // Added under QUEUE_TAG, which is the tag the check above compares against.
                    ft.a(R.id.fragment_container, f).a(QUEUE_TAG).c();
                } catch (Exception e) {
                    com.google2.a.a.a.a.a.a_2.a(e);
                }
            }
        }
    };

    /**
     * Must stay equal to the tag used when the QueueFragment is added, or the check never matches.
     */
    private static final String QUEUE_TAG = "QueueFragment";

    @Override
    public void v_() {
        super.v_();
    }

    @Override
    public void w() {
        super.w();

        // Only when not playing, the position is fetched once here and shown.
        if (!PlayerState.playing)
            subscriptions.a(u.b(() -> MusicController.getPosition())
                    .b(a.b.i.a_2.d())
                    .a(a.b.a.b.a_2.a())
                    .a(p -> updateProgress(p.intValue()), e -> com.google2.a.a.a.a.a.a_2.a(e)));
    }

    /**
     * Can be called repeatedly. The expanded button animates only when its played flag differs
     * from PlayerState.playing.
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
    public void onPlaybackStateChanged() {
    }

    @Override
    public void onPlaybackStopped() {
    }

    @Override
    public void onSongUpdated() {
        // Nothing happens until a first song has arrived. loadAlbumArt still skips the reload
        // unless the album changed or positionById has an entry for it.
        if (currentSong != null)
            loadAlbumArt(currentSong);
    }

    @Override
    public void onSongChanged() {
    }
}
