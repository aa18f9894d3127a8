// Stand-in for the ad SDK's interstitial ad listener (the ad SDK is not rebuilt).
package com.zjsoft.baseadlib.ads.listener;

import android.content.Context;

public interface InterstitialAdListener extends AdListener {

    /** The interstitial is loaded. */
    void onAdLoaded(Context context);

    /** The interstitial was closed. */
    void onAdClosed(Context context);
}
