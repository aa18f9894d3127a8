// Stand-in for the ad SDK's "funny" effect ad (the ad SDK is not rebuilt). It asks its provider for
// its requests, each of which fails as "no ad"; it shows nothing in a container, and release is only
// bookkeeping. An ad view handed to setAdView is kept but never shown.
package com.zjsoft.funnyad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zjsoft.baseadlib.ads.AdRequest;
import com.zjsoft.funnyad.effects.ParticleAnimator;

import java.util.List;

public class FunnyAd {

    /** Supplies the effect ad's requests, its refresh interval and its particle animators. */
    public interface Provider {

        /** The primary ad request. */
        AdRequest primaryRequest();

        /** The secondary ad request (may be null). */
        AdRequest secondaryRequest();

        /** Refresh interval in milliseconds. */
        int refreshIntervalMillis();

        /** Particle animators drawn over the ad. */
        List<ParticleAnimator> particleAnimators();
    }

    /** Hears that the effect ad closed. */
    public interface CloseListener {

        /** The ad closed by itself. */
        void onClosed();

        /** The user clicked the close button. */
        void onCloseClicked();
    }

    private final Provider provider;
    private CloseListener closeListener;
    private View adView;
    private boolean released;

    public FunnyAd(Activity activity, Provider provider) {
        this.provider = provider;
        for (AdRequest request : new AdRequest[]{provider.primaryRequest(), provider.secondaryRequest()}) {
            if (request != null) {
                request.notifyNoAd(activity);
            }
        }
    }

    /** Sets the close listener. */
    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }

    /** Takes a loaded ad view (kept, never shown). */
    public void setAdView(View adView) {
        if (!released) {
            this.adView = adView;
        }
    }

    /** Shows the ad in a container: with no ad loaded, the container is left as it is. */
    public void showIn(ViewGroup container) {
    }

    /** Releases the ad. */
    public void release(Activity activity) {
        released = true;
        adView = null;
        closeListener = null;
    }
}
