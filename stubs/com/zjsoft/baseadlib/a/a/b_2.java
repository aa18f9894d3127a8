// Stand-in for the ad SDK's interstitial ad loader (the ad SDK is not rebuilt), under the callers'
// ProGuard name. Every load fails as "no ad": the request's listener hears of the failure on the
// main thread, nothing is ever loaded and nothing is shown.
package com.zjsoft.baseadlib.a.a;

import android.app.Activity;

import com.zjsoft.baseadlib.a.d;

public class b_2 {

    public b_2(Activity activity, d request) {
        if (request != null) {
            request.notifyNoAd(activity);
        }
    }

    /** Whether an interstitial is loaded: never. */
    public boolean b() {
        return false;
    }

    /** Shows the interstitial; returns whether it was shown: never. */
    public boolean a() {
        return false;
    }

    /** Destroys the loaded ad; there is none. */
    public void a(Activity activity) {
    }
}
