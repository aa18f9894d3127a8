/*
 * Manages one native card ad for a timed cover screen and tracks how long it has been on display.
 * preload() reads the display time from AdSettings and starts a loader; when the view arrives, its
 * cover is blurred into a background and events emits LOADED. showInto() attaches the view and
 * stamps shownTime each time, accumulateElapsed() adds the time since that stamp to elapsedMillis,
 * and remainingMillis() reports what is left of the display time. A click uses up the remaining
 * time and emits CLICKED, and destroy() frees the loaders and resets the counters while the
 * singleton itself stays.
 */
package power.musicplayer.audioplayer.mp3player.ads;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import com.jakewharton.rxbinding2.view.RxView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.concurrent.TimeUnit;

import com.zjsoft.baseadlib.ads.AdError;
import com.zjsoft.baseadlib.ads.AdRequest;
import com.zjsoft.baseadlib.ads.listener.NativeAdListener;
import com.zjsoft.baseadlib.ads.loader.NativeAdLoader;
import com.zjsoft.funnyad.effects.DisplayUtils;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.state.LoadState;
import power.musicplayer.audioplayer.mp3player.config.AdSettings;
import power.musicplayer.audioplayer.mp3player.utils.BitmapBlurrer;
import power.musicplayer.audioplayer.mp3player.utils.Preferences;

public class SplashCoverAdManager {

    private View nextView;
    /**
     * Emits LOADED after each background attempt and CLICKED on each ad click; a subscriber
     * receives only events sent after it subscribes.
     */
    public PublishSubject<LoadState> events = PublishSubject.create();
    private View view;

    /**
     * Display time in milliseconds; it is static and is replaced by the configured value on each
     * preload() that starts a loader.
     */
    private static long showTimeMillis = 10_000;
    private NativeAdLoader nextLoader;
    private boolean shown;
    /**
     * Unlike in the banner managers, this is stamped on every showInto(), so it marks the start of
     * the current display.
     */
    private long shownTime;
    private long loadTime;
    /**
     * Display time used so far; remainingMillis() subtracts it from showTimeMillis.
     */
    private long elapsedMillis;
    private NativeAdLoader loader;
    private long elapsedSnapshot;
    private Disposable coverLayoutSubscription;

    private SplashCoverAdManager() {
    }

    public static SplashCoverAdManager getInstance() {
        if ("online".equals("adTest")) {
            showTimeMillis = 5_000;
        }
        return SplashCoverHolder.instance;
    }

    private static final class SplashCoverHolder {
        private static final SplashCoverAdManager instance = new SplashCoverAdManager();
    }

    public synchronized void preload(Activity context) {
        if (loader != null) {
            // At most one loader exists; a second call is ignored until destroy() clears it.
            return;
        }
        if (context == null) {
            return;
        }
        // The configured value overwrites the static show time before the request, so
        // remainingMillis() uses it.
        showTimeMillis = AdSettings.getConfig(context).getShowTime();
        AdRequest request = new AdRequest(new NativeAdListener() {
            @Override
            public void onAdLoaded(Context context, View adView) {
                if (adView != null) {
                    view = adView;
                    loadCoverImage(context);
                }
            }

            @Override
            public void onAdFailed(Context context, AdError adError) {

            }

            @Override
            public void onAdClicked(Context context) {
                // Setting elapsed to the full show time makes remainingMillis() return 0 straight
                // away.
                elapsedMillis = showTimeMillis;
                events.onNext(LoadState.CLICKED);
            }
        });
        loader = new NativeAdLoader(context, AdManager.addNativeCardAds(context, request));
        loadTime = System.currentTimeMillis();
    }

    public void resetElapsed() {
        // Starts the display time afresh without touching shownTime or shown.
        elapsedMillis = 0;
    }

    /**
     * 异步生成背景
     */
    public Disposable loadCoverImage(Context context) {
        if (view == null) {
            return null;
        }
        ImageView imageView = view.findViewById(R.id.ad_cover_imageview);
        return Single
                .fromCallable(() -> BitmapBlurrer.createBlurredDrawable(extractBitmap(imageView), context, 2, 25, 0x44000000))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bgDrawable -> {
                    if (view == null) return;
                    view.findViewById(R.id.ad_native_layout).setBackground(bgDrawable);
                    events.onNext(LoadState.LOADED);
                }, throwable -> {
                    throwable.printStackTrace();

                    // LOADED is sent even when blurring fails, leaving the view without the
                    // blurred background.
                    events.onNext(LoadState.LOADED);
                });
    }

    private Bitmap extractBitmap(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    public void accumulateElapsed() {
        // Adds the time since the latest showInto(). With 10 000 ms configured and a call 4 000 ms
        // after showing, remainingMillis() gives 6 000. shownTime is not advanced here, so a
        // second call before the next showInto() adds the same span again.
        if (shown) {
            elapsedMillis += (System.currentTimeMillis() - shownTime);
        }
    }

    public long remainingMillis() {
        long remaining = showTimeMillis - elapsedMillis;
        // Clamped at 0, so a click or a long display never yields a negative value.
        return remaining > 0 ? remaining : 0;
    }

    public boolean showInto(Activity activity, ViewGroup container) {
        try {
            if (view != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
            }
            // The 30-second swap uses the same test as the banner managers, but here shownTime
            // restarts on every show.
            if (System.currentTimeMillis() - shownTime > 30000) {
                if (nextView != null) {
                    if (loader != null) {
                        loader.destroy(activity);
                        loader = null;
                    }
                    loader = nextLoader;
                    nextLoader = null;
                    view = nextView;
                    nextView = null;
                    shownTime = System.currentTimeMillis();
                }
            }
            if (view != null) {
                if (!shown) {
                    // Only the first show after creation or destroy() records the time in
                    // Preferences.
                    Preferences.getInstance(activity).setPlayingCardShowTime(System.currentTimeMillis());
                }
                shownTime = System.currentTimeMillis();
                shown = true;
                container.removeAllViews();

                container.addView(view);
                adjustCoverHeight();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void adjustCoverHeight() {
        final ImageView imageView = view.findViewById(R.id.ad_cover_imageview);
        coverLayoutSubscription = RxView.globalLayouts(imageView)
                .debounce(30L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {

                    ViewGroup parent = (ViewGroup) imageView.getParent();
                    //计算内容高度
                    int extra = DisplayUtils.dpToPx(imageView.getContext(), 110.0F);
                    // Unlike the album banner, the limit comes from the parent's measured height.
                    // A 900 px parent with 110 dp as 330 px caps the cover at 570 px.
                    int maxHeight = parent.getHeight() - extra;
                    if (imageView.getHeight() > maxHeight) {
                        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        coverParams.height = maxHeight;
                        imageView.setLayoutParams(coverParams);
                    }

                    //结束观察
                    coverLayoutSubscription.dispose();

                }, throwable -> {
                    throwable.printStackTrace();
                    coverLayoutSubscription.dispose();
                });
    }

    public boolean hasView() {
        return view != null;
    }

    /**
     * Detaches and drops both views; the loaders and counters are kept.
     */
    public void releaseViews() {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            view = null;

        }
        if (nextView != null) {
            ViewGroup parent = (ViewGroup) nextView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            nextView = null;
        }
    }

    public void destroy(Activity activity) {
        if (coverLayoutSubscription != null) {
            // The pending layout watch is cancelled so it cannot touch the views released below.
            coverLayoutSubscription.dispose();
        }
        releaseViews();
        if (loader != null) {
            loader.destroy(activity);
            loader = null;
        }
        if (nextLoader != null) {
            nextLoader.destroy(activity);
            nextLoader = null;
        }
        elapsedSnapshot = 0;
        shownTime = 0;
        elapsedMillis = 0;
        // Resetting shown makes the next showInto() write the Preferences time again, and zeroing
        // elapsedMillis restores the full display time.
        shown = false;
    }
}
