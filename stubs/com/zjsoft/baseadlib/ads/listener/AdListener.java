// Part of the ad SDK stand-in (the ad SDK is not rebuilt): what every ad listener answers, so the
// request list can report "no ad" to any of them.
package com.zjsoft.baseadlib.ads.listener;

import android.content.Context;

import com.zjsoft.baseadlib.ads.AdError;

public interface AdListener {

    /** The ad failed to load. */
    void onAdFailed(Context context, AdError error);

    /** The ad was clicked. */
    void onAdClicked(Context context);
}
