/*
 * Turns touch events on one view into vertical swipe callbacks through a GestureDetector. attach
 * installs this object as the view's touch listener, and onTouch passes each event to the
 * detector. The detector's onFling decides between up and down. Subclasses override onGesture and
 * onSwipeDown, which do nothing by default.
 */
package lucky.music.player.mp3.trending.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Watches a view for vertical swipes: a swipe up calls onGesture, a swipe down onSwipeDown.
 * attach installs it as the view's touch listener, detach removes it.
 */
public abstract class GestureTouchListener implements View.OnTouchListener {
    /**
     * Minimum vertical travel in pixels and minimum vertical fling speed in pixels per second.
     */
    private static final int MIN_DISTANCE = 100;
    private static final int MIN_VELOCITY = 100;

    private GestureDetector detector;
    private View view;

    public void onGesture() {
    }

    public void onSwipeDown() {
    }

    public void attach(View target) {
        // Releases any earlier view first, so one listener serves at most one view at a time.
        detach();
        if (target == null) return;
        view = target;
        detector = new GestureDetector(target.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the detector tracking the gesture, so it can later
                // report a fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) return false;
                float dy = e2.getY() - e1.getY();
                // Rejects a fling that moves less than 100 px vertically, moves more sideways than
                // vertically, or is slower than 100 px/s vertically. A fling with dy -150, dx 40
                // and vertical velocity -800 counts as a swipe up.
                if (Math.abs(dy) < MIN_DISTANCE || Math.abs(dy) < Math.abs(e2.getX() - e1.getX())
                        || Math.abs(velocityY) < MIN_VELOCITY) {
                    return false;
                }
                // Screen y grows downward, so a negative dy is an upward swipe.
                if (dy < 0) onGesture(); else onSwipeDown();
                return true;
            }
        });
        // Replaces whatever touch listener the view had before.
        target.setOnTouchListener(this);
    }

    public void detach() {
        if (view != null) view.setOnTouchListener(null);
        view = null;
        detector = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Before attach or after detach, no event is consumed.
        return detector != null && detector.onTouchEvent(event);
    }
}
