/*
 * Turns gestures on one view into playback commands. attach hooks a GestureDetector to the view,
 * and onTouch feeds it every event. The handler maps double taps and horizontal flings to
 * MusicController calls run through BackgroundExecutor. The returned disposables are collected so
 * detach can dispose them while unhooking the view. Vertical flings and single taps call empty
 * hooks that a subclass can override.
 */
package power.musicplayer.audioplayer.mp3player.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import io.reactivex.disposables.CompositeDisposable;

import power.musicplayer.audioplayer.mp3player.MusicController;
import power.musicplayer.audioplayer.mp3player.tasks.BackgroundExecutor;

public class SwipeTouchListener implements View.OnTouchListener {

    private GestureDetector detector;
    private View view;
    private CompositeDisposable disposables = new CompositeDisposable();

    public void attach(View view) {
        this.view = view;
        detector = new GestureDetector(view.getContext(), new GestureHandler());
        view.setOnTouchListener(this);
    }

    public void detach() {
        disposables.clear();
        if (view != null) {
            view.setOnTouchListener(null);
            view = null;
        }
        detector = null;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // detector is set only by attach, and its return value decides whether the view keeps
        // receiving the rest of the gesture.
        return detector.onTouchEvent(motionEvent);
    }

    public void onSwipeLeft() {
        disposables.add(BackgroundExecutor.execute(() -> MusicController.previous(view.getContext(), true)));
    }

    public void onSwipeRight() {
        disposables.add(BackgroundExecutor.execute(() -> MusicController.next()));
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onSingleTap() {
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 200;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(final MotionEvent motionEvent) {
            // Returning true makes the down event count as consumed, so the view keeps getting the
            // move and up events a fling needs.
            return true;
        }

        @Override
        public boolean onDoubleTap(final MotionEvent motionEvent) {
            disposables.add(BackgroundExecutor.execute(() -> MusicController.playOrPause()));
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent motionEvent) {
            onSingleTap();
            // The base method returns false, so single taps are never reported as consumed.
            return super.onSingleTapConfirmed(motionEvent);
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            boolean handled = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger of the two displacements decides the axis.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        // A fling to the right, say diffX 250 with velocityX 500, passes both
                        // thresholds and calls onSwipeLeft, which goes to the previous song; a
                        // fling to the left calls onSwipeRight for the next song.
                        if (diffX > 0) {
                            onSwipeLeft();
                        } else {
                            onSwipeRight();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        // Likewise, a downward fling (positive diffY) calls onSwipeUp and an
                        // upward one calls onSwipeDown.
                        if (diffY > 0) {
                            onSwipeUp();
                        } else {
                            onSwipeDown();
                        }
                    }
                }
                // A fling below either threshold still counts as handled; only an exception makes
                // this return false.
                handled = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return handled;
        }
    }
}
