// Stand-in for the ad SDK's native ad loader (the ad SDK is not rebuilt).
// Every load fails as "no ad": the request's listener hears of the failure on the main thread, and
// no view is made.
package com.zjsoft.baseadlib.ads.loader;

import android.app.Activity;

import com.zjsoft.baseadlib.ads.AdRequest;

public class NativeAdLoader {

    public NativeAdLoader(Activity activity, AdRequest request) {
        if (request != null) {
            request.notifyNoAd(activity);
        }
    }

    /** Destroys the loaded ad; there is none. */
    public void destroy(Activity activity) {
    }
}
