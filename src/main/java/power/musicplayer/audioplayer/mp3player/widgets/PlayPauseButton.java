package power.musicplayer.audioplayer.mp3player.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A play (triangle) or pause (two bars) icon drawn in one colour; startAnimation morphs between
 * the two shapes. "Played" means playing, so the pause shape shows.
 */
public class PlayPauseButton extends View {
    private static final long MORPH_MS = 200;
    // Two quadrilaterals as x,y pairs in a unit square (top-left, top-right, bottom-right,
    // bottom-left): the triangle's left and right halves, and the two pause bars.
    private static final float[] PLAY = {
            0.25f, 0.15f, 0.55f, 0.325f, 0.55f, 0.675f, 0.25f, 0.85f,
            0.55f, 0.325f, 0.85f, 0.5f, 0.85f, 0.5f, 0.55f, 0.675f};
    private static final float[] PAUSE = {
            0.2f, 0.15f, 0.42f, 0.15f, 0.42f, 0.85f, 0.2f, 0.85f,
            0.58f, 0.15f, 0.8f, 0.15f, 0.8f, 0.85f, 0.58f, 0.85f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean played;
    private ValueAnimator morph;

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
        invalidate();
    }

    /** Morphs from the other shape to the one setPlayed chose. */
    public void startAnimation() {
        if (morph != null) {
            morph.cancel();
        }
        morph = ValueAnimator.ofFloat(played ? 0f : 1f, played ? 1f : 0f).setDuration(MORPH_MS);
        morph.addUpdateListener(animation -> invalidate());
        morph.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 0 is the play shape, 1 the pause shape.
        float t = morph != null && morph.isRunning() ? (float) morph.getAnimatedValue() : played ? 1f : 0f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        path.reset();
        for (int i = 0; i < PLAY.length; i += 2) {
            float x = left + size * (PLAY[i] + (PAUSE[i] - PLAY[i]) * t);
            float y = top + size * (PLAY[i + 1] + (PAUSE[i + 1] - PLAY[i + 1]) * t);
            if (i % 8 == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
