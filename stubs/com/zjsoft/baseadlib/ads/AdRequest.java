// Stand-in for the ad SDK's ad request list (the ad SDK is not rebuilt).
// It carries the listener of one ad placement; the loaders use it to report that no ad is available.
package com.zjsoft.baseadlib.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zjsoft.baseadlib.ads.listener.AdListener;

public class AdRequest {

    private final AdListener listener;

    public AdRequest(AdListener listener) {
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
                    () -> listener.onAdFailed(context, new AdError("No ad: the ad SDK is not part of this build")));
        }
    }
}
