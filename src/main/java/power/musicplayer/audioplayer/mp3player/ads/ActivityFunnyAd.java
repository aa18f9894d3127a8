/*
 * Shows a native ad through the FunnyAd wrapper set up by BaseFunnyAd, and starts loading it as
 * soon as it is built for an Activity. When the primary request loads, its listener puts the view
 * into the wrapper, marks the ad loaded and rebuilds the Activity's options menu. A failure tears
 * the wrapper down, so isLoaded() then reports false.
 */
package power.musicplayer.audioplayer.mp3player.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.zjsoft.baseadlib.ads.AdError;
import com.zjsoft.baseadlib.ads.AdRequest;
import com.zjsoft.baseadlib.ads.listener.NativeAdListener;

import power.musicplayer.audioplayer.mp3player.utils.Analytics;

public class ActivityFunnyAd extends BaseFunnyAd {

    private boolean loaded;

    public ActivityFunnyAd(Activity activity) {
        this.activity = activity;
        // load() reads activity, so the field must be set first; with a null Activity, load()
        // returns without building anything.
        load();
    }

    /** Whether an ad has loaded and is not released. */
    public boolean isLoaded() {
        return loaded && !isReleased();
    }

    @Override
    protected AdRequest createSecondaryAd() {
        // No secondary request is supplied to the wrapper.
        return null;
    }

    @Override
    protected AdRequest createPrimaryAd() {

        AdRequest adRequest = new AdRequest(new NativeAdListener() {
                @Override
                public void onAdLoaded(Context context, View view) {
                    if (view != null) {
                        funnyAd.setAdView(view);
                        loaded = true;
                        // The screen's menu offers the ad now.
                        activity.invalidateOptionsMenu();
                    }
                }

                @Override
                public void onAdFailed(Context context, AdError adError) {
                    Log.e("FunnyAd", adError.toString());
                    // destroy() releases the wrapper and also logs the close event, so a failed
                    // load is recorded the same way as a close.
                    destroy();
                }

                @Override
                public void onAdClicked(Context context) {
                    Analytics.logEvent(context, "首页情趣", "广告点击", "");
                }
            }
        );
        return AdManager.addNativeAds(activity, adRequest);
    }
}
