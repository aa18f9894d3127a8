// Stand-in for the ad SDK's banner ad listener (the ad SDK is not rebuilt).
package com.zjsoft.baseadlib.ads.listener;

import android.content.Context;
import android.view.View;

public interface BannerAdListener extends AdListener {

    /** The banner view is ready. */
    void onAdLoaded(Context context, View adView);
}
