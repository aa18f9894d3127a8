// Stand-in for the ad SDK's ad request list (the ad SDK is not rebuilt), under the callers' ProGuard name.
// It carries the listener of one ad placement; the loaders use it to report that no ad is available.
package com.zjsoft.baseadlib.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zjsoft.baseadlib.a.b.AdListener;

public class d {

    private final AdListener listener;

    public d(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Logs the request under the tag "AdSdk", with the class of the placement that asked, and tells
     * the listener later on the main thread, as an answer from the network comes, that the load
     * failed because there is no ad.
     */
    public void notifyNoAd(Context context) {
        if (listener != null) {
            Class<?> asker = listener.getClass().getEnclosingClass();
            Log.i("AdSdk", "ad asked for by " + (asker != null ? asker : listener.getClass()).getSimpleName() + ": no ad");
            new Handler(Looper.getMainLooper()).post(
                    () -> listener.a(context, new b_2("No ad: the ad SDK is not part of this build")));
        }
    }
}
