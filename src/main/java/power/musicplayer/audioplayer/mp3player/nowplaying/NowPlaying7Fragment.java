/*
 * Now-playing screen variant with a blurred album-art background, queue and equalizer buttons, and
 * an ad card that takes the album art's place through a horizontal flip. Events from
 * SplashCoverAdManager drive the ad: LOADED calls showAd and CLICKED calls hideAd(false). showAd
 * flips to the ad only when ads are enabled, the manager has a view and time remains. It then
 * schedules hideTimer to flip back after the remaining time plus 600 ms. hideAd(true) turns the
 * close button into a flip icon that shows the ad again, while hideAd(false) hides the button at
 * once. BlurArtTask builds the background off the main thread, and only the newest task is kept.
 */
package power.musicplayer.audioplayer.mp3player.nowplaying;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import com.jakewharton.rxbinding2.view.RxView;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.ads.SplashCoverAdManager;
import power.musicplayer.audioplayer.mp3player.config.AdSettings;
import power.musicplayer.audioplayer.mp3player.activities.EqualizerActivity;
import power.musicplayer.audioplayer.mp3player.activities.QueueActivity;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;
import power.musicplayer.audioplayer.mp3player.utils.Analytics;
import power.musicplayer.audioplayer.mp3player.utils.BitmapBlurrer;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;

public class NowPlaying7Fragment extends BaseNowplayingFragment {

    @BindView(R.id.album_art_blurred)
    ImageView mBlurredArt;
    @BindView(R.id.play_queue)
    ImageView mPlayQueueButton;
    @BindView(R.id.equalizer)
    ImageView mEqualizerButton;
    @BindView(R.id.ad_wrap)
    ViewGroup mAdLayout;
    @BindView(R.id.ad_close)
    ImageView closeButton;
    @BindView(R.id.album_art_wrap)
    ViewGroup mAlbumLayout;

    /**
     * The blur task in flight, if any. It is cancelled when new art arrives or the view is
     * destroyed, and the task clears it itself on completion if it is still the current one.
     */
    private AsyncTask blurTask = null;
    /**
     * Holds only the timers tied to the close button; hideAd and showAd call subscriptions.clear()
     * before scheduling a new one.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Set only after showInto succeeds and cleared by hideAd; showAd does nothing while it is
     * true, so an ad is never shown twice.
     */
    private boolean adVisible;
    /**
     * Auto-hide timer scheduled by showAd; hideAd disposes it so that a manual hide is not
     * followed later by a second hideAd.
     */
    private Disposable hideTimer;
    /**
     * The single active click handler on the close button; each rebind removes the previous one
     * from disposables, which also disposes it, so only one handler reacts.
     */
    Disposable closeButtonSubscription;
    /**
     * Layout listener that disposes itself after its first sizing pass.
     */
    Disposable albumArtSubscription;

    @Override
    int getLayoutId() {
        return R.layout.fragment_playing7;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews();
        // The blurred background ImageView, not a plain art view, is what gets passed to
        // setupAlbumArt here.
        setupAlbumArt(mBlurredArt);

        // Queue and equalizer buttons open their activities only while isAdded() holds, since
        // getActivity() is used inside.
        disposables.add(RxView
                .clicks(mPlayQueueButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(o -> {
                    if (isAdded()) {
                        // Logs an analytics event before opening the queue screen.
                        Analytics.logEvent(getActivity(), "全屏播放器点击情况", "队列", "");
                        getActivity().startActivity(new Intent(getActivity(), QueueActivity.class));
                    }
                }, e -> e.printStackTrace()));

        disposables.add(RxView
                .clicks(mEqualizerButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(o -> {
                    if (isAdded()) {
                        Analytics.logEvent(getActivity(), "全屏播放器点击情况", "均衡器", "");
                        getActivity().startActivity(new Intent(getActivity(), EqualizerActivity.class));
                    }
                }, e -> e.printStackTrace()));

        // Only LOADED and CLICKED are acted on; any other state from the manager is ignored.
        disposables.add(
                SplashCoverAdManager.getInstance().events
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(state -> {
                            switch (state) {
                                case LOADED:
                                    showAd();
                                    break;
                                case CLICKED:
                                    hideAd(false);
                                    break;
                            }

                        }, e -> e.printStackTrace())
        );

        // Size album art and ad cards to 80% of the parent's smaller side, once
        albumArtSubscription = RxView
                .globalLayouts(mAlbumLayout)
                .debounce(30, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(d -> {
                    RelativeLayout parent = (RelativeLayout) mAlbumLayout.getParent();
                    // Example: a parent measuring 1080 by 1600 gives min(864, 1280) = 864, so both
                    // the album card and the ad card become 864 by 864 squares.
                    int measured = (int) Math.min(parent.getMeasuredWidth() * 0.8f, parent.getMeasuredHeight() * 0.8f);

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAlbumLayout.getLayoutParams();
                    lp.width = measured;
                    lp.height = measured;
                    mAlbumLayout.setLayoutParams(lp);

                    lp = (RelativeLayout.LayoutParams) mAdLayout.getLayoutParams();
                    lp.width = measured;
                    lp.height = measured;
                    mAdLayout.setLayoutParams(lp);

                    // setLayoutParams triggers another layout pass, so without this dispose the
                    // handler would keep firing after each global layout.
                    albumArtSubscription.dispose();

                }, e -> e.printStackTrace());

        disposables.add(albumArtSubscription);

        return view;
    }

    /**
     * Installs the handler used while the ad is showing. A click hides the ad without the flip
     * option, destroys the manager's ad 600 ms later, once the 300 ms shrink and 300 ms expand
     * have run, and stores the current time as the playing-card show time in Preferences.
     */
    private void bindCloseButtonHide() {
        if (closeButtonSubscription != null) {
            disposables.remove(closeButtonSubscription);
        }
        closeButtonSubscription =
                RxView.clicks(closeButton)
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .subscribe(o -> {
                            if (isAdded()) {
                                hideAd(false);
                                disposables.add(Completable
                                        .timer(600, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .andThen(Completable.fromAction(() -> SplashCoverAdManager.getInstance().destroy(getActivity())))
                                        .subscribe(() -> { }, e -> e.printStackTrace()));
                                Preferences.getInstance(getActivity()).setPlayingCardShowTime(System.currentTimeMillis());
                            }
                        }, e -> e.printStackTrace());

        disposables.add(closeButtonSubscription);
    }

    /**
     * Installs the handler used after an automatic hide, while the close button shows the flip
     * icon. A click resets the manager's elapsed time and shows the ad again.
     */
    private void bindCloseButtonNext() {
        if (closeButtonSubscription != null) {
            disposables.remove(closeButtonSubscription);
        }
        closeButtonSubscription =
                RxView.clicks(closeButton)
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .subscribe(o -> {
                            if (isAdded()) {
                                SplashCoverAdManager.getInstance().resetElapsed();
                                showAd();
                            }
                        }, e -> e.printStackTrace());

        disposables.add(closeButtonSubscription);
    }

    @Override
    protected void startAdTimer() {
        super.startAdTimer();
        long delay = 2000;
        if (!mAlbumLayout.isShown()
                && SplashCoverAdManager.getInstance().hasView()
                && mAdLayout.isShown()) {
            hideAd(true);
            delay += 350;
        }

        disposables.add(
                Completable.timer(delay, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .andThen(Completable.fromAction(() -> {
                            if (SplashCoverAdManager.getInstance().hasView()) {
                                SplashCoverAdManager.getInstance().resetElapsed();
                                showAd();
                            }
                        }))
                        .subscribe(() -> { }, e -> e.printStackTrace())
        );
    }

    /**
     * Flips the ad card back to the album art and leaves adVisible false. With flip true the close
     * button becomes a flip icon bound to bindCloseButtonNext and disappears after 5600 ms; with
     * flip false it is hidden at once. Nothing happens while the fragment is detached.
     */
    private void hideAd(boolean flip) {
        Log.d("NowPlaying7Fragment", "Hide ad");
        if (isAdded()) {
            adVisible = false;
            if (hideTimer != null && !hideTimer.isDisposed()) {
                Log.d("NowPlaying7Fragment", "Cancel hide timer");
                hideTimer.dispose();
                hideTimer = null;
            }
            // Runs on every hide before the flip; showAd later reads the manager's
            // remainingMillis, and both re-show paths call resetElapsed first.
            SplashCoverAdManager.getInstance().accumulateElapsed();
            flipViews(mAdLayout, mAlbumLayout, 300);
            // Cancels any pending button reveal or hide timer from an earlier show or hide, so it
            // cannot change the close button after this state takes effect.
            subscriptions.clear();
            if (flip) {
                closeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ad_flip));
                bindCloseButtonNext();
                subscriptions.add(Completable.timer(5600, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> closeButton.setVisibility(View.GONE),
                                e -> e.printStackTrace()));
            } else {
                closeButton.setVisibility(View.GONE);
            }
            Log.d("NowPlaying7Fragment", "ad is hide");

        }
    }

    /**
     * Shows the ad only when the fragment is attached, no ad is already visible, AdSettings
     * enables ads, the manager has a view and remainingMillis is positive. A successful showInto
     * flips the album art to the ad and schedules both the close-button reveal and the auto-hide.
     */
    private void showAd() {
        if (isAdded() && !adVisible) {
            Log.d("NowPlaying7Fragment", "Show ad");
            if (AdSettings.getConfig(getActivity()).isEnable()) {
                SplashCoverAdManager manager = SplashCoverAdManager.getInstance();
                long remain = manager.remainingMillis();
                // Once the remaining display time reaches zero or below, the ad stays hidden even
                // though a view exists.
                if (manager.hasView() && remain > 0) {
                    // If showInto returns false, nothing changes and adVisible stays false, so a
                    // later event may try again.
                    if (manager.showInto(getActivity(), mAdLayout)) {
                        adVisible = true;
                        flipViews(mAlbumLayout, mAdLayout, 300);
                        subscriptions.clear();
                        // 600 ms matches the 300 ms shrink plus the 300 ms expand of the flip, so
                        // the close button appears only once the ad card is fully turned.
                        subscriptions.add(Completable.timer(600, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(() -> {
                                    closeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.custome_ad_close));
                                    bindCloseButtonHide();
                                    closeButton.setVisibility(View.VISIBLE);
                                }, e -> e.printStackTrace()));

                        // Example: 5000 ms remaining is logged as 5600 ms, and the timer below
                        // fires after those 5600 ms.
                        remain += 600;
                        Log.d("NowPlaying7Fragment", "Playing card is showed, hide after " + remain + "ms");
                        // The action clears hideTimer before calling hideAd, so hideAd does not
                        // dispose the timer that is running it. Adding the timer to disposables
                        // also disposes it with the base fragment's other subscriptions.
                        hideTimer = Completable.timer(remain, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .andThen(Completable.fromAction(() -> {
                                    hideTimer = null;
                                    hideAd(true);
                                }))
                                .subscribe(() -> { }, e -> e.printStackTrace());
                        disposables.add(hideTimer);
                    }
                } else {
                    Log.d("NowPlaying7Fragment", "don't have ad or show time is reached max");
                }
            }
        }
    }

    // Card flip: shrink the front view horizontally, then expand the back view
    public void flipViews(final View front, final View back, final long duration) {

        // Front scaleX runs 1 to 0 over duration; only on its end does the back run 0 to 1 with an
        // OvershootInterpolator of tension 2, so a 300 ms call takes 600 ms in all.
        final ObjectAnimator shrinkFront = ObjectAnimator.ofFloat(front, "scaleX", 1f, 0f);
        final ObjectAnimator expandBack = ObjectAnimator.ofFloat(back, "scaleX", 0f, 1f);
        expandBack.setInterpolator(new OvershootInterpolator(2f));
        shrinkFront.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                front.setVisibility(View.INVISIBLE);
                expandBack.setDuration(duration).start();
                back.setVisibility(View.VISIBLE);
                // Any rotationY left on either view is reset so that only the scale animation
                // shapes the flip.
                front.setRotationY(0);
                back.setRotationY(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        shrinkFront.setDuration(duration).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the background of the first child of the activity's content view each time the
        // fragment starts.
        ViewGroup contentView = getActivity().findViewById(android.R.id.content);
        contentView.getChildAt(0).setBackground(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes the close-button timers and cancels a pending blur task, so neither runs
        // against views after they are destroyed.
        subscriptions.dispose();
        AppUtils.cancelTask(blurTask);
        blurTask = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAlbumArtChanged(final Bitmap bm) {
        AppUtils.cancelTask(blurTask);
        blurTask = new BlurArtTask().executeOnExecutor(AppUtils.EXECUTOR, bm);
    }

    private class BlurArtTask extends AsyncTask<Bitmap, Object, Drawable> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Drawable doInBackground(Bitmap... bms) {
            // Stays null if the activity is gone or the blur throws; onPostExecute then leaves the
            // current image in place.
            Drawable res = null;

            FragmentActivity activity = getActivity();
            if (activity != null) {
                try {
                    res = BitmapBlurrer.createBlurredDrawable(bms[0], activity, 2, 25, 0x44000000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return res;
        }

        @Override
        protected void onPostExecute(Drawable blurred) {
            FragmentActivity activity = getActivity();
            if (activity != null && blurred != null) {
                mBlurredArt.setImageDrawable(blurred);
            }
            // Clears the field only if no newer task has replaced this one in the meantime.
            if (blurTask == this) {
                blurTask = null;
            }
        }

    }
}
