/*
 * Supplies the particles for the bubble animation: each createParticles() call builds a new set
 * from the stored effect inside the bounds it is given.
 */
package power.musicplayer.audioplayer.mp3player.ads;

import android.content.Context;
import android.graphics.Rect;

import com.zjsoft.funnyad.effects.ParticleEffect;
import com.zjsoft.funnyad.effects.particle.Particle;
import com.zjsoft.funnyad.effects.particle.ParticleFactory;
import com.zjsoft.funnyad.effects.provider.ParticleProvider;

public class BubbleParticleProvider implements ParticleProvider {

    private ParticleEffect effect;
    private Context context;

    public BubbleParticleProvider(Context context, ParticleEffect effect) {
        this.effect = effect;
        this.context = context;
    }

    @Override
    public Particle[] createParticles(Rect bounds) {
        // Each call returns exactly eight particles, all made by ParticleFactory.
        Particle[] particles = new Particle[8];
        for (int i = 0; i < particles.length; i++) {
            particles[i] = ParticleFactory.create(context, effect, bounds);
        }
        return particles;
    }

}
