/*
 * Draws an index bar of section letters over a RecyclerView and turns touches on it into scrolls.
 * An adapter observer reloads the sections after every data change. onSizeChanged places the bar,
 * and draw paints the bar and, while it is touched, a bubble. A down event inside the bar takes
 * over the whole gesture. Each down or move picks the section under the finger, scrolls to its
 * first row and sets touchedSection and bubbleText for draw to show; up or cancel clears them.
 */
package power.musicplayer.audioplayer.mp3player.widgets.indexScroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import power.musicplayer.audioplayer.mp3player.widgets.IndexScrollable;

/**
 * A list with an index bar down its right edge: the section letters of an adapter that is
 * SectionIndexable. Touching or dragging along the bar scrolls to the touched section and shows
 * its letter in a bubble.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {
    /** Corner radius of the index bar, px. */
    public static int indexBarCornerRadius;

    /**
     * Pixels per dp, used to turn every dp size here into pixels.
     */
    private final float density;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    /**
     * Null when the adapter is not SectionIndexable; both null and an empty array hide the bar and
     * turn off its touch handling.
     */
    private Object[] sections;
    /** The touched section, or -1 when the bar is not touched. */
    private int touchedSection = -1;
    private String bubbleText;

    /**
     * Every kind of change reloads the sections, because added, removed or moved rows can add or
     * remove letters.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            refreshSections();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            refreshSections();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshSections();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshSections();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            refreshSections();
        }
    };

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        barPaint.setColor(0x40808080);
        letterPaint.setColor(0xff808080);
        letterPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter drops the observer first, so its later changes no longer reload this
        // view's sections.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // Also runs when the adapter is null, which clears the sections and hides the bar.
        refreshSections();
    }

    /** Reads the sections again; the adapter rebuilds them from its current rows. */
    private void refreshSections() {
        Adapter adapter = getAdapter();
        sections = adapter instanceof SectionIndexable ? ((SectionIndexable) adapter).getSections() : null;
        invalidate();
    }

    private boolean hasBar() {
        return sections != null && sections.length > 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float margin = 4 * density;
        // A bar 20 dp wide and 4 dp in from the right edge, with 12 dp left above and below it; at
        // density 3 and width 1080 it spans x 1008 to 1068 and y 36 to h - 36.
        bar.set(w - 20 * density - margin, 8 * density + margin, w - margin, h - 8 * density - margin);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!hasBar()) {
            return;
        }
        canvas.drawRoundRect(bar, indexBarCornerRadius, indexBarCornerRadius, barPaint);
        // Letters get at most 12 dp, or 90% of a cell when many sections crowd the bar. The
        // baseline treats a letter as about 0.7 of the text size tall, so with a 40 px cell and 36
        // px text it lands 32.6 px below the cell's top.
        float cell = bar.height() / sections.length;
        letterPaint.setColor(0xff808080);
        letterPaint.setTextSize(Math.min(12 * density, cell * 0.9f));
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(),
                    bar.top + cell * i + (cell + letterPaint.getTextSize() * 0.7f) / 2, letterPaint);
        }
        if (touchedSection >= 0) {
            // The bubble: a dark square left of the bar with the letter in white.
            float size = 64 * density;
            float left = bar.left - 16 * density - size;
            float top = (getHeight() - size) / 2;
            // barPaint is shared with the bar, so it is set back to the bar colour once the bubble
            // is drawn.
            barPaint.setColor(0xcc303030);
            canvas.drawRoundRect(new RectF(left, top, left + size, top + size), 8 * density, 8 * density, barPaint);
            barPaint.setColor(0x40808080);
            letterPaint.setColor(Color.WHITE);
            letterPaint.setTextSize(size / 2);
            canvas.drawText(bubbleText, left + size / 2, top + size * 0.68f, letterPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Claims a gesture only when it starts inside the bar, so those touches never reach the
        // rows; any other touch scrolls the list as usual.
        return isBarDown(e) || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A gesture belongs to the bar if it began there, in which case touchedSection is still
        // set, or if this is a down inside the bar. Any other action, such as up or cancel, ends
        // it and hides the bubble.
        if (touchedSection < 0 && !isBarDown(e)) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                scrollToSection(e.getY());
                break;
            default:
                touchedSection = -1;
                invalidate();
                break;
        }
        return true;
    }

    private boolean isBarDown(MotionEvent e) {
        return e.getActionMasked() == MotionEvent.ACTION_DOWN && hasBar() && bar.contains(e.getX(), e.getY());
    }

    private void scrollToSection(float y) {
        // Maps y linearly onto the sections: with the bar top at 36, height 1000 and 26 sections,
        // y = 536 gives 13. A finger dragged above or below the bar is clamped to the first or
        // last section.
        int section = (int) ((y - bar.top) / bar.height() * sections.length);
        touchedSection = Math.max(0, Math.min(section, sections.length - 1));
        // A negative position means the section has no row, so nothing scrolls and the bubble
        // shows the section's own letter.
        int position = ((SectionIndexable) getAdapter()).getPositionForSection(touchedSection);
        bubbleText = getAdapter() instanceof IndexScrollable && position >= 0
                ? ((IndexScrollable) getAdapter()).getSectionName(position)
                : String.valueOf(sections[touchedSection]);
        if (position >= 0) {
            // An offset of 0 puts the section's first row at the top of the list; scrollToPosition
            // would only bring it into view.
            if (getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
            } else {
                scrollToPosition(position);
            }
        }
        invalidate();
    }
}
