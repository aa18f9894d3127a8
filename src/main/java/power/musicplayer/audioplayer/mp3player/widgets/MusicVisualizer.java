package power.musicplayer.audioplayer.mp3player.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Equaliser bars that jump to new heights every frame, marking the song that is playing.
 */
public class MusicVisualizer extends View {
    private static final int BARS = 3;
    private static final long FRAME_MS = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bars and the gaps between them are equally wide; each bar is 20% to 100% high.
        float slot = getWidth() / (BARS * 2f - 1);
        int height = getHeight();
        for (int i = 0; i < BARS; i++) {
            float left = i * 2 * slot;
            canvas.drawRect(left, height * 0.8f * random.nextFloat(), left + slot, height, paint);
        }
        // The next frame is asked for only from a drawn, shown view: a hidden or detached
        // visualizer is not drawn, so its animation stops until it shows again.
        if (isShown()) {
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
