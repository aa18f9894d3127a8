// Stand-in for the ad SDK's particle animator (the ad SDK is not rebuilt), under the callers' ProGuard
// name: a ValueAnimator running from 0 to 1 whose particles come from the provider when it starts.
// No ad is ever shown, so nothing draws them.
package com.zjsoft.funnyad.effects;

import android.graphics.Paint;
import android.graphics.Rect;

import com.zjsoft.funnyad.effects.b.b_2;

public class d extends android.animation.ValueAnimator {

    private final com.zjsoft.funnyad.effects.a.a_2 provider;
    private final Rect bounds;
    private final Paint paint;
    private b_2[] particles = new b_2[0];

    public d(com.zjsoft.funnyad.effects.a.a_2 provider, Rect bounds, Paint paint) {
        this.provider = provider;
        this.bounds = new Rect(bounds);
        this.paint = paint;
        setFloatValues(0f, 1f);
        setDuration(3000);
    }

    @Override
    public void start() {
        b_2[] made = provider == null ? null : provider.a(bounds);
        particles = made == null ? new b_2[0] : made;
        super.start();
    }

    public b_2[] getParticles() {
        return particles;
    }

    public Paint getPaint() {
        return paint;
    }
}
