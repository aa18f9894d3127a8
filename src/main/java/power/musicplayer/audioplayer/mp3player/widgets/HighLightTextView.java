package power.musicplayer.audioplayer.mp3player.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text whose letters are dimmed while one bright band sweeps across them (the "slide to
 * unlock" prompt); the listener hears when a sweep has crossed the whole text.
 */
public class HighLightTextView extends TextView {
    private static final long SWEEP_MS = 1500;

    /** The way the band travels. */
    public enum Direction { LEFT, RIGHT }

    public interface OnHighlightListener {
        void onHighlightEnd();
    }

    private final Matrix matrix = new Matrix();
    private ValueAnimator sweep;

    public HighLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts one sweep, replacing a running one, and calls the listener when it ends. */
    public void startHighlight(Direction direction, final OnHighlightListener listener) {
        stopHighlight();
        int bright = getCurrentTextColor();
        int dim = (bright & 0x00ffffff) | 0x80000000;
        float band = Math.max(getWidth() / 3f, 1f);
        final LinearGradient gradient = new LinearGradient(0, 0, band, 0,
                new int[]{dim, bright, dim}, null, Shader.TileMode.CLAMP);
        getPaint().setShader(gradient);
        sweep = direction == Direction.RIGHT
                ? ValueAnimator.ofFloat(-band, getWidth()) : ValueAnimator.ofFloat(getWidth(), -band);
        sweep.setDuration(SWEEP_MS);
        sweep.addUpdateListener(animation -> {
            matrix.setTranslate((float) animation.getAnimatedValue(), 0);
            gradient.setLocalMatrix(matrix);
            invalidate();
        });
        sweep.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                getPaint().setShader(null);
                invalidate();
                if (!cancelled && listener != null) {
                    listener.onHighlightEnd();
                }
            }
        });
        sweep.start();
    }

    /** Stops the sweep without calling the listener. */
    public void stopHighlight() {
        if (sweep != null) {
            ValueAnimator running = sweep;
            sweep = null;
            running.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopHighlight();
        super.onDetachedFromWindow();
    }
}
