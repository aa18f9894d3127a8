/*
 * Shows a full-screen player above the keyguard when the lock-screen play preference is on, with a
 * clock, album art, title and artist, a seek bar and transport buttons. onCreate binds the views
 * and opens an end-side drawer as wide as the screen. It then subscribes to RxJava streams for the
 * playback ticker, play state, current song, player broadcasts and seek bar events, all delivered
 * on the main thread and held in one CompositeDisposable that onDestroy clears. A WeakHandler
 * drives a self-rescheduling clock update and a repeating highlight on the slide prompt. Closing
 * the drawer, the unlock broadcast, or turning the feature off in the dialog finishes the
 * activity.
 */
package power.musicplayer.audioplayer.mp3player.activities;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding2.widget.RxSeekBar;
import com.jakewharton.rxbinding2.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStartChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStopChangeEvent;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;
import power.musicplayer.audioplayer.mp3player.fragments.CustomToast;
import power.musicplayer.audioplayer.mp3player.helpers.WeakHandler;
import power.musicplayer.audioplayer.mp3player.models.Song;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.PlaybackTicker;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.ErrorLogger;
import power.musicplayer.audioplayer.mp3player.widgets.HighLightTextView;

/**
 * 锁屏播放页面
 */
public class LockScreenActivity extends BaseNoThemeActivity implements
        DrawerLayout.DrawerListener, View.OnClickListener,
        WeakHandler.MessageListener,
        HighLightTextView.OnHighlightListener {
    /**
     * Codes for messages sent through the WeakHandler and dispatched in handleMessage.
     */
    private static final int MSG_UPDATE_CLOCK = 101;
    private static final int MSG_SHOW_SLIDE_PROMPT = 103;
    private static final int MSG_FINISH = 8192;

    DrawerLayout drawerLayout;
    View drawer;
    TextView timeText;
    TextView dateText;
    ImageView albumArt;
    LinearLayout songInfoLayout;
    TextView songTitle;
    TextView songArtist;
    ImageView prevButton;
    ImageView playPauseButton;
    ImageView nextButton;
    TextView positionText;
    TextView durationText;
    SeekBar progressBar;
    HighLightTextView slidePrompt;
    ImageView popupMenuButton;

    /**
     * The date shows weekday, month and day, and the time uses a 24-hour HH:mm clock, both in the
     * device's default locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd", Locale.getDefault());
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",
            Locale.getDefault());

    /**
     * Album id whose art is in albumArt; loadAlbumArt asks Glide for a new image only when a
     * song's albumId differs from this.
     */
    private long lastAlbumId;
    private CompositeDisposable subscriptions = new CompositeDisposable();
    WeakHandler<LockScreenActivity> handler;
    private BroadcastReceiver unlockReceiver;
    /**
     * Read once in onCreate; setupViews makes the drawer this wide so it covers the whole screen.
     */
    int screenWidth;
    /**
     * True between a seek bar start-touch and stop-touch event, so ticker updates leave the thumb
     * under the user's finger.
     */
    private boolean seeking;
    private boolean playToggleRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any window flags, views, handler or subscriptions exist, so onDestroy has
        // to cope with those being unset.
        if (!Preferences.getInstance(this).isScreenLockPlay()) {
            finish();
            return;
        }

        // Show above the keyguard in full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager
                .LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent background, so whatever lies behind this window shows
        // through where the layout leaves gaps.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_lock_screen_drawer);
        // Must exist before setupViews, whose updateClock and showSlidePrompt calls go on to post
        // messages through it.
        handler = new WeakHandler<>(this);

        screenWidth = getResources().getDisplayMetrics().widthPixels;

        bindViews();
        setupViews();
        registerUnlockReceiver();

        // Ticker positions in milliseconds reach updateProgress on the main thread; errors are
        // only logged, which ends this subscription.
        subscriptions.add(PlaybackTicker.getInstance().getProgressObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(time -> updateProgress(time), e -> {
                    ErrorLogger.log("LockScreenActivity", "PlayerPresenter: " + "Error refreshing time " + "text", e);
                }));

        // While paused, the position is read once on a single background thread, so the bar and
        // text start where playback stopped.
        if (!PlayerState.playing) {
            subscriptions.add(Single.fromCallable(() -> MusicController.getPosition())
                    .subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(position -> {
                updateProgress(position);
            }, e -> {
                e.printStackTrace();
            }));
        }

        if (progressBar != null) {
            // share() makes both subscribers below use one seek bar listener; LATEST keeps only
            // the newest event when the main thread falls behind.
            Flowable<SeekBarChangeEvent> sharedSeekEvents =
                    RxSeekBar.changeEvents(progressBar).toFlowable(BackpressureStrategy.LATEST)
                            .ofType(SeekBarChangeEvent.class).observeOn(AndroidSchedulers.mainThread()).share();
            // This subscriber only tracks the start and stop of a drag in the seeking flag.
            subscriptions.add(sharedSeekEvents.subscribe(seekEvent -> {
                if (seekEvent instanceof SeekBarStartChangeEvent) {
                    seeking = true;
                } else if (seekEvent instanceof SeekBarStopChangeEvent) {
                    seeking = false;
                }
            }, e -> {
                ErrorLogger.log(getClass().getSimpleName(), "Error in seek " + "change event", e);
            }));
            // Every resulting event seeks to event.progress() and then shows it. The value is in
            // milliseconds, the same unit as the bar's max: 125000 is shown as 125 seconds.
            subscriptions.add(sharedSeekEvents.ofType(SeekBarProgressChangeEvent.class).filter(SeekBarProgressChangeEvent::fromUser).debounce(15,
                    TimeUnit.MILLISECONDS).subscribe(event -> {
                // Each debounced value starts its own seek on Schedulers.single, so seeks run one
                // at a time in the order they arrive. The inner disposable joins the same
                // composite, so onDestroy also cancels any pending seek.
                subscriptions.add(Completable.fromAction(() -> MusicController.seek(event.progress()))
                        .subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                            showPosition(event.progress());
                        }, e -> {
                            e.printStackTrace();
                        }));
            }, e -> {
                ErrorLogger.log(getClass().getSimpleName(), "Error receiving seekbar progress", e);
            }));
        }

        // distinctUntilChanged keeps repeated identical states from resetting the icon.
        subscriptions.add(PlayerState.playStateSubject.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    updatePlayPauseIcon();
                }, e -> {
                    e.printStackTrace();
                }));

        subscribeToPlayerEvents();
        subscribeToSong();
    }

    private void showDisableDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.lock_screen_disable_confirm).content(R.string.enable_lock_screen_tip)
                .negativeText(R.string.dialog_cancel).positiveText(R.string.lock_screen_turn_off)
                .onPositive((dialog, which) -> disableLockScreen());
        builder.show();
    }

    /**
     * Clears the lock-screen play preference through Preferences, then closes this screen.
     */
    private void disableLockScreen() {
        Analytics.logEvent(this, "锁屏播放器", "关闭锁屏", "");
        Preferences.getInstance(this).disableScreenLockPlay();
        finish();
    }

    private void subscribeToPlayerEvents() {
        // The receiver is registered before subscribing, so broadcastSubject has a source for the
        // intents handled below.
        PlayerState.registerReceiver();

        subscriptions.add(PlayerState.broadcastSubject.toFlowable(BackpressureStrategy.LATEST)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(intent -> {
                    String action = intent.getAction();
                    Log.e("BaseActivity", "receive action:" + action);

                    // Both metadata and play-state changes go to onMetaChanged; a track error
                    // shows a short toast with the intent's "trackname" extra.
                    if (action.equals("power.musicplayer.audioplayer.mp3player.metachanged")) {
                        onMetaChanged();
                    } else if (action.equals("power.musicplayer.audioplayer.mp3player.playstatechanged")) {
                        onMetaChanged();
                    } else if (action.equals("power.musicplayer.audioplayer.mp3player.refresh")) {
                        onRefresh();
                    } else if (action.equals("power.musicplayer.audioplayer.mp3player.playlistchanged")) {
                        onPlaylistChanged();
                    } else if (action.equals("power.musicplayer.audioplayer.mp3player.trackerror")) {
                        CustomToast.makeToast(this, getString(R.string.error_playing_track,
                                intent.getStringExtra("trackname")), false,
                                Toast.LENGTH_SHORT).show();
                    }
                }, e -> {
                    ErrorLogger.log("LockScreenActivity", "PlayerPresenter: " + "Error " +
                            "sending " + "broadcast", e);
                }));
    }

    /**
     * The position is in milliseconds and is divided down to whole seconds: 61500 becomes 61, and
     * integer division drops the remainder.
     */
    private void showPosition(int position) {
        positionText.setText(AppUtils.formatDuration(this, position / 1000));
    }

    /**
     * The null check keeps a second call from registering a second receiver; any matching
     * broadcast simply closes the screen.
     */
    private void registerUnlockReceiver() {
        if (unlockReceiver == null) {
            unlockReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                }
            };
            registerReceiver(unlockReceiver, new IntentFilter("power.musicplayer.audioplayer.mp3player.user_present"));
        }
    }

    /**
     * Nulling the field makes a second call do nothing, since Android throws
     * IllegalArgumentException when a receiver that is not registered is unregistered.
     */
    private void unregisterUnlockReceiver() {
        if (unlockReceiver != null) {
            unregisterReceiver(unlockReceiver);
            unlockReceiver = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logPage(this, "锁屏播放页面");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear() disposes every subscription, including the nested seek ones, without marking the
        // composite as disposed.
        subscriptions.clear();
        if (progressBar != null) {
            progressBar.setOnTouchListener(null);
        }
        seekTouchListener = null;
        unregisterUnlockReceiver();
        // The clock and slide-prompt loops end with the screen. The handler is null when onCreate
        // closed at once.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void bindViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawer = findViewById(R.id.drawer);
        timeText = findViewById(R.id.tv_time);
        dateText = findViewById(R.id.tv_date);
        albumArt = findViewById(R.id.iv_album_art);
        songInfoLayout = findViewById(R.id.ll_song_info);
        songTitle = findViewById(R.id.tv_song_title);
        songArtist = findViewById(R.id.tv_song_artist);
        prevButton = findViewById(R.id.iv_btn_pre);
        playPauseButton = findViewById(R.id.iv_btn_play_pause);
        nextButton = findViewById(R.id.iv_btn_next);
        positionText = findViewById(R.id.tv_song_position);
        durationText = findViewById(R.id.tv_song_duration);
        progressBar = findViewById(R.id.sb_song_progress);
        slidePrompt = findViewById(R.id.htv_slide_prompt);
        popupMenuButton = findViewById(R.id.iv_popup_menu);
    }

    private void setupViews() {
        // The screen starts with the drawer open; closing it is the unlock gesture, because
        // onDrawerClosed finishes the activity.
        drawerLayout.openDrawer(Gravity.END);
        drawerLayout.addDrawerListener(this);
        drawer.getLayoutParams().width = screenWidth;

        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        popupMenuButton.setOnClickListener(this);
        // seekTouchListener is already set here, because field initializers run before onCreate.
        progressBar.setOnTouchListener(seekTouchListener);
        progressBar.setThumb(VectorDrawableCompat.create(getResources(), R.drawable.ic_lock_progress, null));

        // Blank until songSubject delivers a song to subscribeToSong.
        songTitle.setText("");
        songArtist.setText("");

        slidePrompt.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat
                .create(getResources(), R.drawable.ic_lock_slide, null), null, null, null);
        // Starts both self-repeating loops: the highlight through onHighlightEnd and the clock
        // through scheduleMessage.
        showSlidePrompt();
        updateClock();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    /**
     * Stops the prompt animation before finishing, so no further highlight callbacks run for a
     * closing screen.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        Analytics.logEvent(this, "锁屏播放器", "Slide to unlock", "");
        slidePrompt.stopHighlight();
        finish();
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
    }

    // Keeps the drawer from intercepting drags on the seek bar
    private View.OnTouchListener seekTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On ACTION_DOWN the parent, here the drawer, stops intercepting, so a horizontal drag
            // moves the thumb instead of closing the drawer; ACTION_UP gives interception back.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
            // The event is still passed to the SeekBar's own handler so the thumb moves, and
            // returning true consumes it.
            v.onTouchEvent(event);
            return true;
        }
    };

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_UPDATE_CLOCK:
                updateClock();
                break;
            case MSG_SHOW_SLIDE_PROMPT:
                showSlidePrompt();
                break;
            case MSG_FINISH:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * hasMessages keeps repeated calls from queueing a second copy of the same message.
     */
    private void scheduleMessage(int key, long delay) {
        if (!handler.hasMessages(key)) {
            handler.sendEmptyMessageDelayed(key, delay);
        }
    }

    /**
     * Reposts itself every 500 ms, so a change of minute shows within half a second; the loop ends
     * when onDestroy removes the handler's messages.
     */
    private void updateClock() {
        Date now = new Date();
        dateText.setText(dateFormat.format(now));
        timeText.setText(timeFormat.format(now));
        scheduleMessage(MSG_UPDATE_CLOCK, 500);
    }

    /**
     * Position and bar maximum are both in milliseconds, since subscribeToSong sets the max from
     * song.duration; the text still updates during a drag.
     */
    private void updateProgress(long position) {
        if (progressBar != null) {
            if (!seeking) {
                progressBar.setProgress((int) position);
            }
            positionText.setText(AppUtils.formatDuration(this, position / 1000));
        }
    }

    private void showSlidePrompt() {
        // Passing this as the listener makes onHighlightEnd schedule the next run.
        slidePrompt.startHighlight(HighLightTextView.Direction.RIGHT, this);
    }

    private void updatePlayPauseIcon() {
        if (PlayerState.playing) {
            playPauseButton.setImageResource(R.drawable.ic_lock_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_lock_play);
        }
    }

    private void subscribeToSong() {
        // distinctUntilChanged skips a song equal to the one before; each new song updates art,
        // icon, title and artist, duration text and bar maximum.
        subscriptions.add(PlayerState.songSubject.toFlowable(BackpressureStrategy.LATEST).distinctUntilChanged().observeOn
                (AndroidSchedulers.mainThread()).subscribe(song -> {
            loadAlbumArt(song);
            updatePlayPauseIcon();
            layoutTitleAndArtist(song.title, getString(R.string.dashArtistName,
                    song.artistName));

            long duration = song.duration;
            durationText.setText(AppUtils.formatDuration(this, duration / 1000));
            // The bar maximum is the duration in milliseconds, cast to int to match the progress
            // values from the ticker and the seeks.
            progressBar.setMax((int) duration);

        }, e -> {
            e.printStackTrace();
        }));
    }

    @Override
    public void onHighlightEnd() {
        // Waits 800 ms before the next highlight run, and only if none is already queued.
        if (!handler.hasMessages(MSG_SHOW_SLIDE_PROMPT)) {
            handler.sendEmptyMessageDelayed(MSG_SHOW_SLIDE_PROMPT, 800);
        }
    }

    private void loadAlbumArt(Song song) {
        if (song.albumId != lastAlbumId) {
            lastAlbumId = song.albumId;
            // The application context means the load is not tied to this activity's lifecycle; a
            // failed load shows the default art, without a fade.
            Glide.with(getApplicationContext())
                    .load(AppUtils.getAlbumArtUri(song.albumId))
                    .error(R.drawable.ic_music_default_big)
                    .dontAnimate()
                    .into(albumArt);
        }
    }

    /**
     * Returns 0 for null or empty text without measuring, so such text takes no room in
     * layoutTitleAndArtist.
     */
    private float measureTextWidth(TextView textview, String text) {
        TextPaint textPaint = textview.getPaint();
        float width = 0;
        if (text != null && text.length() > 0) {
            width = textPaint.measureText(text);
        }

        return width;
    }

    /**
     * A positive width fixes the view's width; 0 or less sets WRAP_CONTENT, which is the case
     * whenever title and artist fit together.
     */
    private void setTextWithWidth(TextView textview, String text, int width) {
        if (text != null && text.length() > 0) {
            ViewGroup.LayoutParams params = textview.getLayoutParams();
            if (width > 0) {
                params.width = width;
            } else {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            textview.setLayoutParams(params);
            textview.setText(text);
        } else {
            textview.setText("");
        }
    }

    // Splits the row width between title and artist when both don't fit
    private void layoutTitleAndArtist(String title, String artist) {
        float titleWidth = 0;
        float artistWidth = 0;

        // Before the first layout pass this is 0, so any non-empty text exceeds it, the factor is
        // 0, both widths become 0, and both views wrap their content.
        int containerWidth = songInfoLayout.getWidth();
        float titleOriWidth = measureTextWidth(songTitle, title);
        float artistOriWidth = measureTextWidth(songArtist, artist);
        float totalOriWidth = titleOriWidth + artistOriWidth;

        // Worked example: container 600, title 500, artist 300 gives total 800 and factor 0.75, so
        // title gets 375 and artist 225, filling exactly 600.
        if (totalOriWidth > containerWidth) {
            float titleWeight = containerWidth / totalOriWidth;
            // Below 0.5, say container 400 and total 1000, each side gets half, 200, using integer
            // division.
            if (titleWeight < 0.5f) {
                titleWidth = containerWidth / 2;
                artistWidth = containerWidth / 2;
            } else if (titleWeight > 0.8f) {
                titleWidth = containerWidth - artistOriWidth;
                artistWidth = artistOriWidth;
            } else {
                titleWidth = titleWeight * titleOriWidth;
                artistWidth = titleWeight * artistOriWidth;
            }
        }

        setTextWithWidth(songTitle, title, (int) titleWidth);
        setTextWithWidth(songArtist, artist, (int) artistWidth);
    }

    @Override
    public void onClick(View v) {
        // Previous and play/pause run on BackgroundExecutor, while next is called directly on the
        // main thread; the menu button opens the turn-off dialog.
        switch (v.getId()) {
            case R.id.iv_btn_pre:
                Analytics.logEvent(this, "锁屏播放器", "上一曲", "");
                BackgroundExecutor.execute(() -> MusicController.previous(this, true));
                break;
            case R.id.iv_btn_play_pause:
                if (PlayerState.playing) {
                    Analytics.logEvent(this, "锁屏播放器", "暂停", "");
                } else {
                    Analytics.logEvent(this, "锁屏播放器", "播放", "");
                }
                playToggleRequested = true;
                BackgroundExecutor.execute(() -> {
                    MusicController.playOrPause();
                });
                break;
            case R.id.iv_btn_next:
                Analytics.logEvent(this, "锁屏播放器", "下一曲", "");
                MusicController.next();
                break;
            case R.id.iv_popup_menu:
                Analytics.logEvent(this, "锁屏播放器", "更多", "");
                showDisableDialog();
                break;
            default:
                break;
        }
    }
}
