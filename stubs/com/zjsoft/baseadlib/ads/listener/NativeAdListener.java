// Stand-in for the ad SDK's native ad listener (the ad SDK is not rebuilt).
package com.zjsoft.baseadlib.ads.listener;

import android.content.Context;
import android.view.View;

public interface NativeAdListener extends AdListener {

    /** The ad view is ready. */
    void onAdLoaded(Context context, View adView);
}
