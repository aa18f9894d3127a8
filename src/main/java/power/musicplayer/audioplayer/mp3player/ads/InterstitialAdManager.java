package power.musicplayer.audioplayer.mp3player.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import power.musicplayer.audioplayer.mp3player.utils.Analytics;

/**
 * Holds a single interstitial loader. Closing or failing releases it, so show returns false until
 * preload runs again.
 */
public class InterstitialAdManager {


    private com.zjsoft.baseadlib.a.a.b_2 interstitialLoader;

    /**
     * The instance is created on the first getInstance call, and class initialization makes that
     * creation happen only once across threads.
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
        com.zjsoft.baseadlib.a.d openRequest = new com.zjsoft.baseadlib.a.d(new com.zjsoft.baseadlib.a.b.b_2() {

            @Override
            public void a(Context context) {
                Log.e("InterstitialAdManager", "Interstitial ad loaded");
            }

            @Override
            public void b(Context context) {
                Analytics.logEvent(context,"广告","全屏","关闭");
                release(activity);
            }

            @Override
            public void a(Context context, com.zjsoft.baseadlib.a.b_2 adError) {
                Log.e("InterstitialAdManager", "Interstitial ad failed");
                release(activity);
            }

            @Override
            public void c(Context context) {
                Log.e("InterstitialAdManager", "Interstitial ad clicked");
                Analytics.logEvent(context,"广告","全屏","广告点击");

            }
        });
        interstitialLoader = new com.zjsoft.baseadlib.a.a.b_2(activity, AdManager.addInterstitialAds(activity, openRequest));
    }

    /**
     * Returns false when nothing is loaded or b() reports false. Otherwise it returns the result
     * of a(), logging the display only on true.
     */
    public boolean show(Context context) {
        if (interstitialLoader != null) {
            if (interstitialLoader.b()) {
                Log.e("Splash", "show Interstitial ads");
                boolean show = interstitialLoader.a();
                if (show) {
                    Log.e("Splash", "show Interstitial ads success");
                    Analytics.logEvent(context,"广告","全屏","广告显示");
                }
                return show;
            }
        }
        return false;
    }

    public void release(Activity context) {
        if (interstitialLoader != null) {
            interstitialLoader.a(context);
            interstitialLoader = null;
        }
    }


}
