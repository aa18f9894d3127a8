/*
 * Holds at most one interstitial ad loader for the app; preload() creates it and show() displays
 * it. The loader is destroyed and cleared when the ad closes, when it fails, or when a new
 * preload() begins, so show() returns false until a fresh preload() has finished loading. Display,
 * close and click events are logged to Analytics.
 */
package power.musicplayer.audioplayer.mp3player.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zjsoft.baseadlib.ads.AdError;
import com.zjsoft.baseadlib.ads.AdRequest;
import com.zjsoft.baseadlib.ads.listener.InterstitialAdListener;
import com.zjsoft.baseadlib.ads.loader.InterstitialAdLoader;

import power.musicplayer.audioplayer.mp3player.utils.Analytics;

public class InterstitialAdManager {


    /**
     * Current loader, or null after release(); show() and release() both check it.
     */
    private InterstitialAdLoader interstitialLoader;

    /**
     * Holder class idiom: the single instance is built on the first getInstance() call, and class
     * initialisation makes that happen exactly once.
     */
    private static final class InterstitialHolder {
        private static final InterstitialAdManager instance = new InterstitialAdManager();
    }

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        return InterstitialHolder.instance;
    }

    /**
     * Each call destroys the loader held, then builds a new request into interstitialLoader.
     */
    public void preload(Activity activity) {
        release(activity);
        AdRequest openRequest = new AdRequest(new InterstitialAdListener() {

            @Override
            public void onAdLoaded(Context context) {
                Log.e("InterstitialAdManager", "Interstitial ad loaded");
            }

            @Override
            public void onAdClosed(Context context) {
                Analytics.logEvent(context,"广告","全屏","关闭");
                // Releases using the Activity given to preload(), so a new preload() is needed
                // before the next show().
                release(activity);
            }

            @Override
            public void onAdFailed(Context context, AdError adError) {
                Log.e("InterstitialAdManager", "Interstitial ad failed");
                // A failed ad is dropped at once, so show() reports false.
                release(activity);
            }

            @Override
            public void onAdClicked(Context context) {
                Log.e("InterstitialAdManager", "Interstitial ad clicked");
                Analytics.logEvent(context,"广告","全屏","广告点击");

            }
        });
        interstitialLoader = new InterstitialAdLoader(activity, AdManager.addInterstitialAds(activity, openRequest));
    }

    /**
     * Returns false when nothing is loaded or isLoaded() reports false. Otherwise it returns the
     * result of show(), logging the display only on true.
     */
    public boolean show(Context context) {
        if (interstitialLoader != null) {
            if (interstitialLoader.isLoaded()) {
                Log.e("Splash", "show Interstitial ads");
                boolean show = interstitialLoader.show();
                if (show) {
                    Log.e("Splash", "show Interstitial ads success");
                    Analytics.logEvent(context,"广告","全屏","广告显示");
                }
                return show;
            }
        }
        return false;
    }

    /**
     * Does nothing when no loader is held.
     */
    public void release(Activity context) {
        if (interstitialLoader != null) {
            interstitialLoader.destroy(context);
            interstitialLoader = null;
        }
    }


}
