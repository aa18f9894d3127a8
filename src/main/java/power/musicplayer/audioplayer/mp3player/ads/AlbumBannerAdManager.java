/*
 * Keeps one album-screen native ad view plus an optional replacement, and rotates between them.
 * preload() starts the first loader once, and preloadNext() starts a replacement loader at most
 * every 30 seconds. showInto() attaches the current view, swapping in the replacement once the
 * shown one has been up for more than 30 seconds. Each loaded view gets a blurred copy of its
 * cover image as its background, built off the main thread, after which PlayerState.bannerSubject
 * is told that an album banner is ready. destroy() frees both loaders and drops the singleton, so
 * the next getInstance() starts fresh.
 */
package power.musicplayer.audioplayer.mp3player.ads;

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

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import com.jakewharton.rxbinding2.view.RxView;

import com.zjsoft.baseadlib.ads.AdError;
import com.zjsoft.baseadlib.ads.AdRequest;
import com.zjsoft.baseadlib.ads.listener.NativeAdListener;
import com.zjsoft.baseadlib.ads.loader.NativeAdLoader;
import com.zjsoft.funnyad.effects.DisplayUtils;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.utils.AppContext;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.BitmapBlurrer;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;

public class AlbumBannerAdManager {

    /**
     * Lazily created singleton, cleared by destroy().
     */
    private static AlbumBannerAdManager sInstance;
    /**
     * Replacement view from preloadNext(), waiting for showInto() to promote it.
     */
    private View nextView;
    private View view;

    /**
     * Total banner height in pixels, computed once per singleton from the screen width.
     */
    private static int bannerHeight;
    private NativeAdLoader nextLoader;
    /**
     * shown and shownTime drive rotation: shownTime is stamped on the first show and on each swap,
     * not on every showInto().
     */
    private boolean shown;
    private long shownTime;
    private NativeAdLoader loader;
    /**
     * Time of the latest loader request; replacement requests are spaced at least 30 seconds after
     * it.
     */
    private long loadTime;
    /**
     * Layout subscription from bindCoverHeight(); it disposes itself after the first debounced
     * layout.
     */
    private Disposable coverLayoutSubscription;

    public static synchronized AlbumBannerAdManager getInstance() {

        if (sInstance == null) {
            sInstance = new AlbumBannerAdManager();
            Context context = AppContext.getInstance().getContext();
            int screenWidth = DisplayUtils.getScreenWidth(context);
            // Half the screen width less a 15 dp margin, plus 70 dp. With a 1080 px screen where
            // 15 dp and 70 dp give 45 and 210 px, (1080 - 45) / 2 = 517 by integer division, and
            // 517 + 210 = 727 px.
            int margin = DisplayUtils.dpToPx(context, 15.0F);
            screenWidth -= margin;
            bannerHeight = screenWidth / 2;
            int minListHeight = DisplayUtils.dpToPx(context, 70.0F);
            bannerHeight = bannerHeight + minListHeight;
        }
        return sInstance;
    }

    public synchronized void preload(Activity context) {
        // Only one primary loader is started per singleton; later calls do nothing until destroy()
        // clears it.
        if (loader != null || context == null) {
            return;
        }

        AdRequest request = new AdRequest(new NativeAdListener() {
            @Override
            public void onAdLoaded(Context context, View view) {
                if (view != null) {
                    // The view is stored before the blur starts, so hasView() is already true
                    // while the background is still being built.
                    AlbumBannerAdManager.this.view = view;
                    applyBlurBackground(context, AlbumBannerAdManager.this.view);
                }
            }

            @Override
            public void onAdFailed(Context context, AdError adError) {
            }

            @Override
            public void onAdClicked(Context context) {

            }
        });
        loader = new NativeAdLoader(context, AdManager.addAlbumNativeAds(context, request));
        loadTime = System.currentTimeMillis();
    }

    public synchronized void preloadNext(Activity context) {
        // Needs a primary loader, and does nothing while a replacement view is already waiting.
        if (context == null
                || loader == null
                || nextView != null) {
            return;
        }
        // loadTime is reset by both preload() and earlier preloadNext() calls. After a load at t =
        // 0, a call at 20 s returns and a call at 31 s proceeds.
        if (System.currentTimeMillis() - loadTime < 30000) {
            return;
        }

        AdRequest request = new AdRequest(new NativeAdListener() {
            @Override
            public void onAdLoaded(Context context, View view) {
                if (view != null) {
                    nextView = view;
                    applyBlurBackground(context, nextView);
                }
            }

            @Override
            public void onAdFailed(Context context, AdError adError) {

            }

            @Override
            public void onAdClicked(Context context) {

            }
        });
        // A replacement that failed or is still pending is destroyed before it is replaced.
        if (nextLoader != null) {
            nextLoader.destroy(context);
        }
        nextLoader = new NativeAdLoader(context, AdManager.addAlbumNativeAds(context, request));
        loadTime = System.currentTimeMillis();
    }


    public boolean showInto(Activity activity, ViewGroup container) {
        try {

            if (view != null) {
                // The view is detached from any earlier container first, since a view can have
                // only one parent; removeAllViews() clears every child of that parent.
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
            }
            // While shownTime is still 0 before the first show, this test passes at once, so a
            // replacement already waiting at that point is promoted straight away.
            if (System.currentTimeMillis() - shownTime > 30000) {
                if (nextView != null) {
                    if (loader != null) {
                        // The old loader is destroyed before the replacement's loader takes its
                        // place, which leaves nextLoader and nextView empty for the next
                        // preloadNext().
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
                // Only the first show stamps shownTime here; later calls keep the stamp, so the
                // 30-second rotation counts from the first show or the last swap.
                if (!shown) {
                    shownTime = System.currentTimeMillis();
                }
                shown = true;
                container.removeAllViews();

                ImageView ivActionSign = view.findViewById(R.id.ad_mark);
                Context context = view.getContext();
                // The ad marker icon is tinted with the app's accent colour on each show.
                com.afollestad.appthemeengine.util.TintHelper.setTint(ivActionSign, AppUtils.getAccentColor(context));

                container.addView(view);
                // Each show registers a fresh layout watch that fits the cover to bannerHeight.
                bindCoverHeight();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 异步生成背景
     */
    public Disposable applyBlurBackground(final Context context, final View view) {
        if (view == null) {
            return null;
        }
        // The cover's bitmap is read and blurred on a new thread with the fixed arguments shown,
        // and the resulting drawable is applied on the main thread.
        ImageView imageView = view.findViewById(R.id.ad_cover_imageview);
        return Single
                .fromCallable(() -> BitmapBlurrer.createBlurredDrawable(extractBitmap(imageView), context, 2, 25, 0x44000000))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bgDrawable -> {
                    if (view == null) return;
                    view.findViewById(R.id.ad_native_layout).setBackground(bgDrawable);
                    PlayerState.bannerSubject.onNext(BannerType.ALBUM_BANNER);
                }, throwable -> {
                    throwable.printStackTrace();

                    // The album banner signal is also sent on failure, so the banner is announced
                    // even without a blurred background.
                    PlayerState.bannerSubject.onNext(BannerType.ALBUM_BANNER);
                });

    }

    private Bitmap extractBitmap(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Any other drawable, or none, yields null, which is passed on to the blurrer.
        if (drawable != null && drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    private void bindCoverHeight() {

        final ImageView imageView = view.findViewById(R.id.ad_cover_imageview);
        // Waits for a layout of the cover, debounced by 30 ms so a burst of layouts produces one
        // pass, then fits the sizes on the main thread.
        coverLayoutSubscription = RxView.globalLayouts(imageView)
                .debounce(30L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    ViewGroup parent = (ViewGroup) imageView.getParent();
                    ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
                    // The cover's parent is forced to bannerHeight.
                    layoutParams.height = bannerHeight;
                    parent.setLayoutParams(layoutParams);

                    //计算内容高度
                    int extra = DisplayUtils.dpToPx(imageView.getContext(), 110.0F);
                    // The cover may be at most bannerHeight less 110 dp. With bannerHeight at 727
                    // px and 110 dp as 330 px, a cover taller than 397 px is cut to 397.
                    int maxHeight = bannerHeight - extra;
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
     * Detaches both views from their containers and drops them; the loaders stay alive until
     * destroy().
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
        releaseViews();
        if (loader != null) {
            loader.destroy(activity);
            loader = null;
        }
        if (nextLoader != null) {
            nextLoader.destroy(activity);
            nextLoader = null;
        }
        // Clearing the singleton makes the next getInstance() build a new manager and recompute
        // bannerHeight.
        sInstance = null;
    }

}
