// Stand-in for the ad SDK's particle (the ad SDK is not rebuilt): a drawable resource at a position
// inside the effect's bounds.
package com.zjsoft.funnyad.effects.particle;

public class Particle {

    public final int drawableRes;
    public float x;
    public float y;

    public Particle(int drawableRes, float x, float y) {
        this.drawableRes = drawableRes;
        this.x = x;
        this.y = y;
    }
}
