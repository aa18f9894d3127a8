// Stand-in for the ad SDK's banner ad listener (the ad SDK is not rebuilt), under the callers' ProGuard name.
package com.zjsoft.baseadlib.a.b;

import android.content.Context;
import android.view.View;

public interface a_2 extends AdListener {

    /** The banner view is ready. */
    void a(Context context, View adView);
}
