// Stand-in for the ad SDK's particle (the ad SDK is not rebuilt), under the callers' ProGuard name:
// a drawable resource at a position inside the effect's bounds.
package com.zjsoft.funnyad.effects.b;

public class b_2 {

    public final int drawableRes;
    public float x;
    public float y;

    public b_2(int drawableRes, float x, float y) {
        this.drawableRes = drawableRes;
        this.x = x;
        this.y = y;
    }
}
