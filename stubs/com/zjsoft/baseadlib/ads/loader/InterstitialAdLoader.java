// Stand-in for the ad SDK's interstitial ad loader (the ad SDK is not rebuilt). Every load fails as
// "no ad": the request's listener hears of the failure on the main thread, nothing is ever loaded
// and nothing is shown.
package com.zjsoft.baseadlib.ads.loader;

import android.app.Activity;

import com.zjsoft.baseadlib.ads.AdRequest;

public class InterstitialAdLoader {

    public InterstitialAdLoader(Activity activity, AdRequest request) {
        if (request != null) {
            request.notifyNoAd(activity);
        }
    }

    /** Whether an interstitial is loaded: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the interstitial; returns whether it was shown: never. */
    public boolean show() {
        return false;
    }

    /** Destroys the loaded ad; there is none. */
    public void destroy(Activity activity) {
    }
}
