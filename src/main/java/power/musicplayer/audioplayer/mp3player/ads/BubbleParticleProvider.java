package power.musicplayer.audioplayer.mp3player.ads;

import android.content.Context;
import android.graphics.Rect;

/**
 * Builds a fresh array of eight particles on every call, each made from the same effect and
 * bounds.
 */
public class BubbleParticleProvider implements com.zjsoft.funnyad.effects.a.a_2 {

    private com.zjsoft.funnyad.effects.a_2 effect;
    private Context context;

    public BubbleParticleProvider(Context context, com.zjsoft.funnyad.effects.a_2 effect) {
        this.effect = effect;
        this.context = context;
    }

    @Override
    public com.zjsoft.funnyad.effects.b.b_2[] a(Rect bounds) {
        com.zjsoft.funnyad.effects.b.b_2[] particles = new com.zjsoft.funnyad.effects.b.b_2[8];
        for (int i = 0; i < particles.length; i++) {
            com.zjsoft.funnyad.effects.b.b_2 particle = com.zjsoft.funnyad.effects.b.a_2.a(context, effect, bounds);
            particles[i] = particle;
        }
        return particles;
    }

}
