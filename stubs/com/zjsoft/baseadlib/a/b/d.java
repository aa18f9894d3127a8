// Stand-in for the ad SDK's native ad listener (the ad SDK is not rebuilt), under the callers' ProGuard name.
package com.zjsoft.baseadlib.a.b;

import android.content.Context;
import android.view.View;

public interface d extends AdListener {

    /** The ad view is ready. */
    void a(Context context, View adView);
}
