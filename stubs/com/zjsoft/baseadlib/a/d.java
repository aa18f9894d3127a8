// Stand-in for the ad SDK's ad request list (the ad SDK is not rebuilt), under the callers' ProGuard name.
// It carries the listener of one ad placement; the loaders use it to report that no ad is available.
package com.zjsoft.baseadlib.a;

import android.content.Context;

import com.zjsoft.baseadlib.a.b.AdListener;

public class d {

    private final AdListener listener;

    public d(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getListener() {
        return listener;
    }

    /** Tells the listener that the load failed because there is no ad. */
    public void notifyNoAd(Context context) {
        if (listener != null) {
            listener.a(context, new b_2("No ad: the ad SDK is not part of this build"));
        }
    }
}
