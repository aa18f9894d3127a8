/*
 * A particle effect whose particles are drawn from three bubble drawables, which are passed to the
 * ParticleEffect base.
 */
package power.musicplayer.audioplayer.mp3player.ads;

import android.content.Context;

import com.zjsoft.funnyad.effects.ParticleEffect;

import power.musicplayer.audioplayer.mp3player.R;

public class BubbleEffect extends ParticleEffect {

    private static final int[] bubbleDrawables = new int[]{
            R.drawable.bubble_1, R.drawable.bubble_2, R.drawable.bubble_3};

    public BubbleEffect(Context context) {
        super(context, bubbleDrawables);
    }

}
