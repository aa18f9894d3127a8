package power.musicplayer.audioplayer.mp3player.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A pager whose pages are narrower than the pager, so the edges of the neighbouring pages show
 * on both sides of the current one.
 */
public class MultiViewPager extends ViewPager {

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pages are laid out inside the padding but drawn across it.
        setClipToPadding(false);
        setPageMargin((int) (8 * getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A sixth of the width on each side is left to the neighbours.
        int side = MeasureSpec.getSize(widthMeasureSpec) / 6;
        setPadding(side, getPaddingTop(), side, getPaddingBottom());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
