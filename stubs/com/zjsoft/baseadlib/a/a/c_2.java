// Stand-in for the ad SDK's native ad loader (the ad SDK is not rebuilt), under the callers' ProGuard name.
// Every load fails as "no ad": the request's listener hears of the failure on the main thread, and
// no view is made.
package com.zjsoft.baseadlib.a.a;

import android.app.Activity;

import com.zjsoft.baseadlib.a.d;

public class c_2 {

    public c_2(Activity activity, d request) {
        if (request != null) {
            request.notifyNoAd(activity);
        }
    }

    /** Destroys the loaded ad; there is none. */
    public void a(Activity activity) {
    }
}
