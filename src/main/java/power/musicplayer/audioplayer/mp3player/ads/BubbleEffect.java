package power.musicplayer.audioplayer.mp3player.ads;

import android.content.Context;

import power.musicplayer.audioplayer.mp3player.R;

/**
 * Passes three bubble drawables, in this order, to the effect base class.
 */
public class BubbleEffect extends com.zjsoft.funnyad.effects.a_2 {

    private static final int[] bubbleDrawables = new int[]{
            R.drawable.bubble_1, R.drawable.bubble_2, R.drawable.bubble_3};

    public BubbleEffect(Context context) {
        super(context, bubbleDrawables);
    }

}
