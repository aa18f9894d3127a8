// Stand-in for the ad SDK's interstitial ad listener (the ad SDK is not rebuilt), under the callers' ProGuard name.
package com.zjsoft.baseadlib.a.b;

import android.content.Context;

public interface b_2 extends AdListener {

    /** The interstitial is loaded. */
    void a(Context context);

    /** The interstitial was closed. */
    void b(Context context);
}
