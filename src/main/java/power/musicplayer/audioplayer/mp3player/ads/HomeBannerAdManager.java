/*
 * Keeps one home-screen banner ad view plus an optional replacement and rotates between them, as
 * the album banner does but without blurred backgrounds or height fitting. preload() starts the
 * first banner loader once, and preloadNext() starts a replacement no sooner than 30 seconds after
 * the last request. showInto() attaches the current view, promoting the replacement once the shown
 * one is more than 30 seconds old. Every load, first or replacement, sends HOME_BANNER on
 * PlayerState.bannerSubject.
 */
package power.musicplayer.audioplayer.mp3player.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zjsoft.baseadlib.ads.AdError;
import com.zjsoft.baseadlib.ads.AdRequest;
import com.zjsoft.baseadlib.ads.listener.BannerAdListener;
import com.zjsoft.baseadlib.ads.loader.BannerAdLoader;

import power.musicplayer.audioplayer.mp3player.R;
import power.musicplayer.audioplayer.mp3player.utils.AppUtils;
import power.musicplayer.audioplayer.mp3player.utils.PlayerState;

public class HomeBannerAdManager {

    private BannerAdLoader loader;
    private BannerAdLoader nextLoader;
    private View nextView;
    private boolean shown;
    /**
     * Stamped on the first show and on each swap; drives the 30-second rotation.
     */
    private long shownTime;
    private static HomeBannerAdManager sInstance;
    /**
     * Time of the latest load request, shared by preload() and preloadNext().
     */
    private long loadTime;
    private View view;

    public static synchronized HomeBannerAdManager getInstance() {

        if (sInstance == null) {
            sInstance = new HomeBannerAdManager();
        }
        return sInstance;
    }

    public synchronized void preload(Activity activity) {
        // A second call is ignored while the first loader exists, even if its load failed.
        if (loader != null || activity == null) {
            return;
        }
        AdRequest request = new AdRequest(new BannerAdListener() {
            @Override
            public void onAdLoaded(Context context, View adView) {
                if (adView != null) {
                    view = adView;
                    // The signal fires as soon as the view arrives, since there is no background
                    // work to wait for.
                    PlayerState.bannerSubject.onNext(BannerType.HOME_BANNER);
                }
            }

            @Override
            public void onAdFailed(Context context, AdError adError) {

            }

            @Override
            public void onAdClicked(Context context) {

            }
        });
        loader = new BannerAdLoader(activity, AdManager.addNativeBannerAds(activity, request));
        loadTime = System.currentTimeMillis();
    }

    public synchronized void preloadNext(Activity context) {
        // Requires the primary loader, and no replacement already waiting.
        if (context == null || loader == null || nextView != null) {
            return;
        }
        // With the previous request at t = 10 s, calls before t = 40 s return; a call at 41 s
        // starts a new loader and resets loadTime.
        if (System.currentTimeMillis() - loadTime < 30000) {
            return;
        }
        AdRequest request = new AdRequest(new BannerAdListener() {
            @Override
            public void onAdLoaded(Context context, View adView) {
                if (adView != null) {
                    nextView = adView;
                    PlayerState.bannerSubject.onNext(BannerType.HOME_BANNER);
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
        nextLoader = new BannerAdLoader(context, AdManager.addNativeBannerAds(context, request));
        loadTime = System.currentTimeMillis();
    }

    public boolean showInto(Activity activity, ViewGroup container) {
        try {
            if (view != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
            }
            // A swap happens only when a replacement exists and the shown view is more than 30 s
            // past its stamp; otherwise the current view is attached again.
            if (System.currentTimeMillis() - shownTime > 30000) {
                if (nextView != null) {
                    if (loader != null) {
                        // The old loader is destroyed, and the replacement's loader, view and a
                        // fresh stamp take its place.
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
                // Later calls keep the first stamp, so rotation is timed from the first show or
                // the last swap, not from each re-attach.
                if (!shown) {
                    shownTime = System.currentTimeMillis();
                }
                shown = true;
                container.removeAllViews();

                // The ad sign icon is tinted with the accent colour each time the view is
                // attached.
                ImageView ivActionSign = view.findViewById(R.id.ad_sign);
                Context context = view.getContext();
                com.afollestad.appthemeengine.util.TintHelper.setTint(ivActionSign, AppUtils.getAccentColor(context));

                container.addView(view);
                return true;
            }
        } catch (Exception e) {
            // Failures are printed and reported as false, the same as having no view.
            e.printStackTrace();
        }

        return false;
    }


    public boolean hasView() {
        return view != null;
    }

    /**
     * Detaches and drops both views but keeps the loaders, so preload() still returns early
     * afterwards.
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
        // With the singleton cleared, the next getInstance() returns a new, empty manager.
        sInstance = null;
    }
}
