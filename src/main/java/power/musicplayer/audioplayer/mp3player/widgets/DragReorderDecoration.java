package power.musicplayer.audioplayer.mp3player.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user drag a row of a list by its handle view: a picture of the row floats under the
 * finger, the list scrolls while the finger rests near its top or bottom edge, and on release the
 * listener hears the row's old and new positions (it moves the data itself).
 */
public class DragReorderDecoration extends RecyclerView.ItemDecoration
        implements RecyclerView.OnItemTouchListener {

    /** Hears a finished drag. */
    public interface OnItemMovedListener {
        void onItemMoved(int from, int to);
    }

    private int handleViewId;
    private OnItemMovedListener listener;
    private final Paint floatingPaint = new Paint();
    private RecyclerView recyclerView;
    private Bitmap floating;
    private int fromPosition;
    private float floatingLeft;
    /** Distance from the row's top to the finger when the drag began. */
    private float grabOffset;
    private float fingerY;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (floating != null) {
                // Within a row's height of an edge, scroll a quarter row that way per step.
                int edge = floating.getHeight();
                int step = fingerY < edge ? -edge / 4
                        : fingerY > recyclerView.getHeight() - edge ? edge / 4 : 0;
                if (step != 0) {
                    recyclerView.scrollBy(0, step);
                }
            }
        }
    };

    // Each scroll step made while dragging asks for the next one; the steps end when the list
    // cannot scroll further, the finger leaves the edge or the row is dropped.
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (floating != null && dy != 0) {
                rv.removeCallbacks(autoScroll);
                rv.postOnAnimation(autoScroll);
            }
        }
    };

    public DragReorderDecoration() {
        floatingPaint.setAlpha(200);
    }

    /** The id of the view inside each row that starts a drag. */
    public void setHandleViewId(int handleViewId) {
        this.handleViewId = handleViewId;
    }

    public void setOnItemMovedListener(OnItemMovedListener listener) {
        this.listener = listener;
    }

    /** Must be added to the same list to keep it scrolling near the edges during a drag. */
    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // RecyclerView hands the first event after the down only to this method.
            boolean dragging = floating != null;
            if (dragging) {
                onTouchEvent(rv, e);
            }
            return dragging;
        }
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        View handle = row == null ? null : row.findViewById(handleViewId);
        if (handle == null || rv.getChildAdapterPosition(row) == RecyclerView.NO_POSITION) {
            return false;
        }
        Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        rv.offsetDescendantRectToMyCoords(handle, bounds);
        if (!bounds.contains((int) e.getX(), (int) e.getY())) {
            return false;
        }
        recyclerView = rv;
        fromPosition = rv.getChildAdapterPosition(row);
        floating = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floating));
        floatingLeft = row.getLeft();
        grabOffset = e.getY() - row.getTop();
        fingerY = e.getY();
        rv.invalidate();
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (floating == null) {
            return;
        }
        fingerY = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                autoScroll.run();
                rv.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                int to = targetPosition(rv);
                finishDrag(rv);
                if (to != fromPosition && listener != null) {
                    listener.onItemMoved(fromPosition, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                finishDrag(rv);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (floating != null) {
            c.drawBitmap(floating, floatingLeft, fingerY - grabOffset, floatingPaint);
        }
    }

    /**
     * The position of the row under the floating row's middle, held within the shown rows; over
     * a gap between rows the row stays where it was.
     */
    private int targetPosition(RecyclerView rv) {
        View first = rv.getChildAt(0);
        View last = rv.getChildAt(rv.getChildCount() - 1);
        float middle = fingerY - grabOffset + floating.getHeight() / 2f;
        middle = Math.max(first.getTop(), Math.min(middle, last.getBottom() - 1));
        View row = rv.findChildViewUnder(floatingLeft + 1, middle);
        int to = row == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(row);
        return to == RecyclerView.NO_POSITION ? fromPosition : to;
    }

    private void finishDrag(RecyclerView rv) {
        rv.removeCallbacks(autoScroll);
        floating.recycle();
        floating = null;
        rv.invalidate();
    }
}
