// Stand-in for the ad SDK's "funny" effect ad (the ad SDK is not rebuilt), under the callers' ProGuard
// name. It asks its provider for its requests, each of which fails as "no ad"; it shows nothing in a
// container, and release is only bookkeeping. An ad view handed to a(View) is kept but never shown.
package com.zjsoft.funnyad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zjsoft.baseadlib.a.d;

import java.util.List;

public class a_2 {

    /** Supplies the effect ad's requests, its refresh interval and its particle animators. */
    public interface a_3 {

        /** The primary ad request. */
        d a();

        /** The secondary ad request (may be null). */
        d b();

        /** Refresh interval in milliseconds. */
        int c();

        /** Particle animators drawn over the ad. */
        List<com.zjsoft.funnyad.effects.d> d();
    }

    /** Hears that the effect ad closed. */
    public interface c_2 {

        /** The ad closed by itself. */
        void a();

        /** The user clicked the close button. */
        void b();
    }

    private final a_3 provider;
    private c_2 closeListener;
    private View adView;
    private boolean released;

    public a_2(Activity activity, a_3 provider) {
        this.provider = provider;
        for (d request : new d[]{provider.a(), provider.b()}) {
            if (request != null) {
                request.notifyNoAd(activity);
            }
        }
    }

    /** Sets the close listener. */
    public void a(c_2 listener) {
        closeListener = listener;
    }

    /** Takes a loaded ad view (kept, never shown). */
    public void a(View adView) {
        if (!released) {
            this.adView = adView;
        }
    }

    /** Shows the ad in a container: with no ad loaded, the container is left as it is. */
    public void a(ViewGroup container) {
    }

    /** Releases the ad. */
    public void b(Activity activity) {
        released = true;
        adView = null;
        closeListener = null;
    }
}
